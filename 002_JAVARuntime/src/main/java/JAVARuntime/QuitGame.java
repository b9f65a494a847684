/*
 * Quit confirmation: quit shows panel QP, yes exits through GameController.quit and no hides QP,
 * with all three buttons polled every repeat call.
 */
package JAVARuntime;

public class QuitGame extends Component {

    public SUIButton quit;
    public SUIButton yes;
    public SUIButton no;
    public SpatialObject QP;
    private WorldController wc;
    private GameController GC;
    @SuppressWarnings("EmptyMethod")
    public void start()
    {}
    public void repeat(){
        if (quit.isDown()){QP.setEnabled(true);}
        if (yes.isDown())    {GameController.quit();}
        if (no.isDown())    {QP.setEnabled(false);}
    }
}
