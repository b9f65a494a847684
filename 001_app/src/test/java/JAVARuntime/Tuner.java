package JAVARuntime;

/**
 * A test game script that turns its sound player's equalizer band 2 all the way up.
 */
public class Tuner extends Component {
    public void repeat() {
        ((EqualizerEffect) getObject().findComponent(SoundPlayer.class).getEffect(0)).setBandGain(2, 1f);
    }
}
