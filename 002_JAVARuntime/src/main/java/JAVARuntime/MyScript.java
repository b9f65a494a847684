/*
 * Holds ButtonLoadWorld, which loads world when its auto-wired SUIButton is pressed, either
 * asynchronously or synchronously according to loadAsync, and ignores presses until SpamCooldown
 * has elapsed.
 */
package JAVARuntime;

public class MyScript extends Component
{

    @Order (idx = 0)
    public final class ButtonLoadWorld extends Component
    {

        @Order (idx = 0) public WorldFile world;
        @Order (idx = 1) public float SpamCooldown = 1f;
        private float cooldown_timer = 0f;
        @Order (idx = 2) public boolean loadAsync = false;

        @AutoWired
        private SUIButton button;

        @Override
        public String getComponentMenu()
        { return "SampleStudio/SUI/Button/World"; }

        @Override
        public void start()
        { cooldown_timer = SpamCooldown; }

        @Override
        public void repeat()
        {
            if (button == null)
            { print (this.getClass ().getSimpleName () + ": SUIButton is null."); return; }

            cooldown_timer += Math.bySecond ();

            if (cooldown_timer >= SpamCooldown)
            {
                // Any RuntimeException from the press check or the load is reported with its
                // cause.
                try
                {
                    if (button.isDown ())
                    {
                        // Only an actual press resets the timer, so with SpamCooldown 1 the next
                        // press counts once Math.bySecond sums back to 1.
                        cooldown_timer = 0f;
                        if (loadAsync)
                            WorldController.loadWorldAsync (world);
                        else
                            WorldController.loadWorld (world);
                    }
                }
                catch (RuntimeException err)
                { print (this.getClass ().getSimpleName () + ": world load failed: " + err); }
            }
        }

    }
}
