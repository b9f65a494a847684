/*
 * Quit shows the QP panel, no hides it again, and yes ends the game through GameController.quit.
 */
package JAVARuntime;

public class ExitSystem extends Component
{

public SUIButton yes, no, Quit;

public SpatialObject QP; 

private GameController GC;

public void start()
{

}

public void repeat()
{
    if (Quit.isDown())
    QP.setEnabled(true);

    if(yes.isDown())
    {
        GameController.quit();
    }

    if(no.isDown())
    {
        QP.setEnabled(false);
    }
    

}
        
}
