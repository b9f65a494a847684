/*
 * Loads the main world synchronously through WorldController whenever the start button reports
 * down.
 */
package JAVARuntime;

public class LoadMenu extends Component {

	private WorldController wc;
	public WorldFile main;
	public SUIButton start;

	public void start(){

	}

	public void repeat(){

		if(start.isDown()){
			WorldController.loadWorld(main);
		}

	}
}
