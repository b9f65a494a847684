/*
 * Each frame casts a 30-unit ray from the Enemy helper object toward the player. While the ray
 * hits the player, this object chases at speed 2 and moves region to the player's spot; otherwise
 * it walks at speed 1 toward region.
 */
package JAVARuntime;

public class Enemy extends Component
{
    public SpatialObject Enemy, region, player;
    public LaserHit hit;
    public Laser looklaser = new Laser();
    public SUIText text;

    
    public void repeat()
    {


        Enemy.getTransform().lookTo(player);

        // The helper follows this object so the ray starts where the enemy stands.
        Enemy.getTransform().setPosition(myObject.getTransform().getPosition()); ///coloca o imvisible no mesmo local que o inimigo
        
        hit = looklaser.trace(Enemy.getTransform().getGlobalPosition(), Enemy.getTransform().forward(), 30);
        
        

        if(hit.getObject() == player)
        {
            text.setText("He see's you");
            myObject.getTransform().moveInSeconds(0,0, 2);
            myObject.getTransform().lerpLookToIgnoreY(player, 0.3f);
            region.getTransform().setPosition(player.getTransform().getPosition());
        }

        if (hit.getObject() != player)
        {
            text.setText("He doesn't see you");
            myObject.getTransform().moveInSeconds(0,0, 1);
            myObject.lerpLookToIgnoreY(region, 0.3f);
        }
    }
}
