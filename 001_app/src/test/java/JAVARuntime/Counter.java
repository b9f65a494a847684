package JAVARuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * A test game script that writes down its calls and the fields the world file gave it.
 */
public class Counter extends Component {
    public static final List<String> calls = new ArrayList<>();
    public String label;
    public SpatialObject target;
    @AutoWired
    private Counter self;

    public void start() {
        calls.add("start " + label + " " + target.getName() + " " + (self == this));
    }

    public void repeat() {
        calls.add("repeat " + Time.deltaTime());
        print("counted");
    }
}
