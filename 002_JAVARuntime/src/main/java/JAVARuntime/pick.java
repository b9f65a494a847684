/*
 * Casts a ray from the camera each frame and shows a pick button when it hits object. On pick,
 * object is parented to arm; on drop, it is unparented.
 */
package JAVARuntime;

public class pick extends Component{
    
    public Laser laser = new Laser();
    private Vector3 origin;
    private Vector3 direction;
    public LaserHit lh;
    /**
     * Maximum length of the laser trace.
     */
    private float dis = 100;
    
    public SpatialObject object;
    public SpatialObject camera;
    public SpatialObject arm;
    
    public SUIButton pickbut;
    public SpatialObject pickobj;
    public SUIButton dropbut;
    public SpatialObject dropobj;


    public void start(){
        pickobj.setEnabled(false);
        dropobj.setEnabled(false);
    }

    public void repeat(){
        origin=camera.getTransform().getGlobalPosition();
        direction=camera.getTransform().forward();
        
        lh=laser.trace(origin,direction,dis);
        
        // Runs before the hit checks below, so a pick press is handled before this frame's pick
        // button visibility is set.
        pickup();
        
        
    if(lh != null && lh.getObject() == object){
        pickobj.setEnabled(true);
        }
    if(lh != null && StringOperations.equals(lh.getObject().getName(),"ground")){
        pickobj.setEnabled(false);
    }
    }

    public void disabledRepeat(){}

    public void pickup(){
        if(pickbut.isDown()){
            object.setParent(arm);
            pickobj.setEnabled(false);
        }
        
        // While held, the object is set to position 0,0,0 every frame and the drop button is
        // shown.
        if(object.getParent() == arm){
            object.getTransform().setPosition(0,0,0);
            dropobj.setEnabled(true);
        }
        
        if(dropbut.isDown()){
            object.removeParent();
        }
    }

}
