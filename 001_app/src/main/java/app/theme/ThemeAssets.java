/*
 * Holds the ten UI theme textures as public references that stay null until loadAssets runs; each
 * getter simply returns the current reference. loadAssets loads each texture by its asset path
 * through DefaultTextures and overwrites every field, so calling it again replaces all ten
 * references.
 */
package app.theme;

import app.ref.DefaultTextures;
import texture.ReferencedObject;

public class ThemeAssets {

    /**
     * Every field starts null, so any getter called before loadAssets returns null and its caller
     * has to cope with that.
     */
    public ReferencedObject sprite = null;
    public ReferencedObject panel = null;
    public ReferencedObject checkboxOn = null;
    public ReferencedObject checkboxOff = null;
    public ReferencedObject buttonNormal = null;
    public ReferencedObject buttonPressed = null;
    public ReferencedObject joystickHandle = null;
    public ReferencedObject joystickBackground = null;
    public ReferencedObject drivingWheel = null;
    public ReferencedObject progressBarHandle = null;

    public ReferencedObject getButtonNormal() {
        return buttonNormal;
    }

    public ReferencedObject getButtonPressed() {
        return buttonPressed;
    }

    public ReferencedObject getCheckboxOff() {
        return checkboxOff;
    }

    public ReferencedObject getCheckboxOn() {
        return checkboxOn;
    }

    public ReferencedObject getProgressBarHandle() {
        return progressBarHandle;
    }

    public ReferencedObject getDrivingWheel() {
        return drivingWheel;
    }

    public ReferencedObject getJoystickBackground() {
        return joystickBackground;
    }

    public ReferencedObject getJoystickHandle() {
        return joystickHandle;
    }

    public ReferencedObject getPanel() {
        return panel;
    }

    public ReferencedObject getSprite() {
        return sprite;
    }

    /**
     * One load per field, all from Engine/SUI/theme under the shared asset prefix; the joystick,
     * wheel and progress-bar files use underscored names that differ from their field names, so
     * renaming a field does not change its path.
     */
    public void loadAssets() {
        sprite = DefaultTextures.load("@@ASSET@@/Engine/SUI/theme/sprite.png");
        panel = DefaultTextures.load("@@ASSET@@/Engine/SUI/theme/panel.png");
        checkboxOn = DefaultTextures.load("@@ASSET@@/Engine/SUI/theme/checkboxOn.png");
        checkboxOff = DefaultTextures.load("@@ASSET@@/Engine/SUI/theme/checkboxOff.png");
        buttonNormal = DefaultTextures.load("@@ASSET@@/Engine/SUI/theme/buttonNormal.png");
        buttonPressed = DefaultTextures.load("@@ASSET@@/Engine/SUI/theme/buttonPressed.png");
        joystickHandle = DefaultTextures.load("@@ASSET@@/Engine/SUI/theme/joystick_handle.png");
        joystickBackground = DefaultTextures.load("@@ASSET@@/Engine/SUI/theme/joystick_background.png");
        drivingWheel = DefaultTextures.load("@@ASSET@@/Engine/SUI/theme/driving_wheel.png");
        progressBarHandle = DefaultTextures.load("@@ASSET@@/Engine/SUI/theme/circular_progress_bar_handle.png");
    }
}
