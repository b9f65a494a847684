package JAVARuntime;

/**
 * An entry that an editor script adds to the objects panel's menu, under a path such as
 * "Npc/Make NPC"; onClick gets the object the menu was opened on.
 */
public class ObjectsPanelMenu {
    public final String path;

    public ObjectsPanelMenu(String path) {
        this.path = path;
    }

    public void onClick(SpatialObject object) {
    }
}
