package JAVARuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * A test game script that writes down the name of its object each time its button goes down.
 */
public class Presses extends Component {
    public static final List<String> pressed = new ArrayList<>();
    @AutoWired
    private SUIButton button;

    public void repeat() {
        if (button.isDown()) pressed.add(myObject.getName());
    }
}
