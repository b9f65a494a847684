/*
 * Opens a pause menu and freezes time on the "pausar" input, and restores play on "continuar".
 */
package JAVARuntime;

public class pausar extends Component{
    
    public SpatialObject menuPausar;
    public SpatialObject buttonPausar;
    public SpatialObject Playui;

    public void start(){
        menuPausar.setEnabled(false);
        Playui.setEnabled(true);
    }

    public void repeat(){
        if(Input.getKey("pausar").isDown()){
            menuPausar.setEnabled(true);
            buttonPausar.setEnabled(false);
            Playui.setEnabled(false);
            // A time scale of 0 freezes game time; continuar sets it back to 1.
            Time.setTimeScale(0);
        }
        // This is checked after pausar, so if both keys are down in the same frame, play resumes.
        if(Input.getKey("continuar").isDown()){
            menuPausar.setEnabled(false);
            buttonPausar.setEnabled(true);
            Playui.setEnabled(true);
            Time.setTimeScale(1);
        }
    }

}
