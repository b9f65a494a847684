package JAVARuntime;

public class Door extends Component
{
    ///<summary>The sound objects instantiated when closing and opening</summary>
    ObjectFile CloseSound, OpenSound; 
    ///<summary>The open and closed rotation</summary>
    float aberto, fechado;
    ///<summary>The current rotation</summary>
    private float atual;
    ///<summary>Used to check if open or not.</summary>
    boolean open;
    ///<summary>The rotation speed</summary>
    float Speed = 160f;
    ///<summary>If the mode is blocked, the name of the item that unlocks this room. If it is unlocked this is the name of the item being used to unlock the door</summary>
    String keyName = "";

    ///<summary>Changes the work mode of the door</summary>
    mode doorMode = mode.unlocked;

    public void start()
    {

    }

    public void repeat()
    {
        // The target yaw follows the open flag; the door eases toward it every frame.
        float targetRotation = open ? aberto : fechado;

        // The blend factor scales with frame time, e.g. 160 * 0.005 = 0.8 at 200 frames per
        // second.
        atual = Math.lerp(atual, targetRotation, Speed * Time.deltaTime());

        myObject.getRotation().setFromEuler(0, atual, 0);
    }

    public Door.mode getState()
    {
        return doorMode;
    }

    /**
     * Toggles and plays a sound regardless of doorMode or keyName.
     */
    public void open()
    {
        open = !open;

        if(open)
        {  
            myObject.instantiate(OpenSound);
        }
        else
        {
            myObject.instantiate(CloseSound);
        }
    }

    /**
     * Toggles and unlocks only on a matching key, without a sound; key must not be null.
     */
    public void open(String key)
    {
        if(key.equals(keyName))
        {
            open = !open;
            doorMode = mode.unlocked;
        }
    }

    public enum mode
    {
        blocked,
        unlocked
    }
}
