/*
 * Component listed under the AFPP menu whose start and repeat do nothing.
 */
package JAVARuntime;

public class RBFoot extends Component {

	@Override
	public void start(){

	}

	@Override
	public void repeat(){

	}

	@Override
	public String getComponentMenu(){
		return "AFPP";
	}

}
