/*
 * Object reference that also caches the SUIRect found on its resolved GameObject. getRect resolves
 * the target first and drops a cached rect that belongs to a different GameObject. When nothing is
 * cached, it looks the rect up again, so a retargeted reference never returns the old rect.
 */
package ui;

import com.evnerio.granny7.Engines.Engine.ComponentUtils.ObjectReference;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import app.text.Guid;

import java.io.Serializable;

public class SUIRectReference extends ObjectReference implements Serializable {
    public SUIRect rect;

    public SUIRectReference(){
        super();
    }

    public SUIRectReference(Guid target){
        super(target);
    }

    public SUIRectReference(Guid object, GameObject holder){
        super(object,holder);
    }

    @Override
    public SUIRectReference clone(){
        // The copy keeps only the guid; the holder GameObject and the cached rect are not carried
        // over.
        return new SUIRectReference(guid);
    }

    public SUIRect getRect(){
        resolveGameObject();
        if(rect==null||rect.gameObject!= getGameObject()){
            rect = null;
        }
        if(rect==null){
            Component component = getGameObject().findComponent(Component.ComponentKind.SUIRect);
            rect = (SUIRect) component;
        }
        return rect;
    }
}
