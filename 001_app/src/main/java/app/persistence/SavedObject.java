/*
 * Serializable subclass of SUIRectReference that passes each of its three constructors straight to
 * the superclass and adds no state.
 */
package app.persistence;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import app.text.Guid;
import ui.SUIRectReference;

import java.io.Serializable;

public class SavedObject extends SUIRectReference implements Serializable {
    public SavedObject() {
        super();
    }

    public SavedObject(Guid guid) {
        super(guid);
    }

    public SavedObject(Guid guid, GameObject object) {
        super(guid, object);
    }
}
