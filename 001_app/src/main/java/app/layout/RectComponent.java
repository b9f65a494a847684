package app.layout;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import app.scene.GameObjectUtils;

public class RectComponent extends Component {
    /**
     * Can hold a rect that is destroyed or on another object; read it through getRect(), which
     * revalidates it.
     */
    public SUIRect rect;
    public RectComponent(String name) {
        super(name);
    }
    // Drops the cached rect if its object is gone or it belongs to another object, then looks it up again.
    public SUIRect getRect() {
        if (rect!=null)
            if (GameObjectUtils.isDead(rect.gameObject))
                rect=null;
        if (rect!=null)
            if (rect.gameObject!=gameObject)
                rect=null;
        if (rect==null)
            this.rect = (SUIRect) gameObject.findComponent(Component.ComponentKind.SUIRect);
        return rect;
    }

    @Override
    public void update(GameObject gameObject, boolean fromOld) {
        // getRect() reads gameObject, so the base update runs first; the lookup then fills the
        // rect field right away.
        super.update(gameObject, fromOld);
        getRect();
    }
}
