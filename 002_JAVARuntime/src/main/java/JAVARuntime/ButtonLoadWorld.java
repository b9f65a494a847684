package JAVARuntime;

@Order(idx = 0)
public final class ButtonLoadWorld extends Component
{
    ///<summary> Set in the editor for which Button this script should work with </summary>
    @AutoWired private SUIButton button;

    ///<summary> Set in the editor for which world to load </summary>
    @Order(idx = 0) public WorldFile world;
    
    ///<summary> Delay configurable in the Editor that prevents double clicking from spawning two worlds </summary>
    @Order(idx = 1) public float SpamCooldown = 1f;

    ///<summary> Internal timer that restricts the use of the cooldown </summary>
    private float cooldown_timer = 0;

    ///<summary> If true it will load the world asynchronously </summary>
    @Order(idx = 2) public boolean loadAsync = false;
    
    public String getComponentMenu()
    {
        return "ExampleDev/SUI/Button/World";
    }

    /**
     * Starting the timer full lets the first press load at once.
     */
    public void start()
    {
        cooldown_timer = SpamCooldown;
    }

    public void repeat()
    {
        if(button == null)
        {
            print(getClass().getSimpleName() + ": SUIButton is null.");
            return;
        }

        // The timer keeps growing while idle and is reset only by a press, so the cooldown counts
        // from the last load.
        cooldown_timer += Math.bySecond();
        
        // Presses made during the cooldown are not read at all.
        if(cooldown_timer >= SpamCooldown)
        {
            try
            {
                if(button.isDown())
                {
                    // Reset before loading, so a load that throws still starts a new cooldown.
                    cooldown_timer = 0f;

                    if(loadAsync)
                    WorldController.loadWorldAsync(world);
                    else
                    WorldController.loadWorld(world);
                }
            }
            catch(RuntimeException e)
            {
                // Any RuntimeException from either load call is reported with its cause.
                print(getClass().getSimpleName() + ": world load failed: " + e);
            }
        }
    }
}
