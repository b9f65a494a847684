/*
 * Drives the menu from input keys looked up by name each frame. start swaps background for
 * background1; play hides background1, shows loading and loads Realms asynchronously; options
 * hides background; quit exits the game.
 */
package JAVARuntime;

public class MenuScript extends Component {

	public SUIKeyEventListener quit;

	public SpatialObject background;
	public SUIKeyEventListener start;


	public SUIKeyEventListener play;
	public SpatialObject background1;
	public SpatialObject loading;

	public SUIKeyEventListener options;


	public WorldFile Realms = null;

	public void start(){

	}

	public void repeat(){

		if(Input.getKey("start").isDown()) {
			background.setEnabled(false);
			background1.setEnabled(true);
		}
		if(Input.getKey("play").isDown()) {
			background1.setEnabled(false);
			loading.setEnabled(true);
			WorldController.loadWorldAsync(Realms);
		}
		if(Input.getKey("options").isDown()){
			background.setEnabled(false);
		}
		if(Input.getKey("quit").isDown()){
			GameController.quit();
		}
	}
}
