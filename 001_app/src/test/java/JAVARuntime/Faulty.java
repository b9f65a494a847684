package JAVARuntime;

/**
 * A test game script whose repeat always throws.
 */
public class Faulty extends Component {
    public void repeat() {
        throw new IllegalStateException("broken script");
    }
}
