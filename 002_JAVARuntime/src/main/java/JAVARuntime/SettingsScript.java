/*
 * Toggles the settings panel: start hides background, settings shows it and hides text, and
 * exitsettings reverses both.
 */
package JAVARuntime;

public class SettingsScript extends Component {

	public SUIButton settings;
	public SpatialObject background;
	public SpatialObject text;
	public SUIButton exitsettings;




	public void start(){
		background.setEnabled(false);
	}

	public void repeat(){
		if(settings.isPressed()) {
			background.setEnabled(true);
			text.setEnabled(false);
		}
		if(exitsettings.isPressed()) {
			background.setEnabled(false);
			text.setEnabled(true);
		}
	}
}
