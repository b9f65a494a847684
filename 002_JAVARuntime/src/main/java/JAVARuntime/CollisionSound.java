/*
 * Tracks how far the object has fallen and, on touching something after a fall of at least
 * DistanciaMaximaDeQueda, spawns one random entry of son. Any collision resets the fall count.
 */
package JAVARuntime;

import java.util.ArrayList;
import java.util.List;

public class CollisionSound extends Component
{
    float DistanciaDeQueda, UltimaPosicaoEmY;
    @AutoWired Rigidbody rb;
    List<ObjectFile> son = new ArrayList<>();
    float DistanciaMaximaDeQueda = 4f, DanoPorMetro = 5f;

    public void start()
    {

    }

    public void repeat()
    {
        // Height is added only while the object is lower than last frame and the rigidbody moves
        // downward, so upward bounces don't count.
        if(UltimaPosicaoEmY > myObject.getPosition().getY() && rb.getVelocity().getY() < 0)
        DistanciaDeQueda += UltimaPosicaoEmY - myObject.getPosition().getY();

        UltimaPosicaoEmY = myObject.getPosition().getY();

        if(DistanciaDeQueda >= DistanciaMaximaDeQueda && myObject.isColliding())
        {
            myObject.instantiate(son.get(Random.range(0, son.size())));
            reset();
        }

        if(DistanciaDeQueda < DistanciaMaximaDeQueda && myObject.isColliding())
        {
            reset();
        }
    }

    void reset()
    {
        DistanciaDeQueda = 0;
        UltimaPosicaoEmY = myObject.getPosition().getY();
    }
}
