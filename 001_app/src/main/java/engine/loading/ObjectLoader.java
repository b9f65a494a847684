/*
 * Checks whether a texture reference still matches a wanted name and, if not, gets the named
 * texture from DefaultTextures. resolveByName is the static variant that uses lookup. loadByName
 * uses load instead, and on failure it reports through the optional FailureCallback and returns
 * null. Both return null for a null or empty name when the current object is a ReferencedObject.
 * Both return the object unchanged when it already has the wanted name or is a texture that is not
 * a ReferencedObject.
 */
package engine.loading;

import app.error2.EngineException;
import app.ref.DefaultTextures;
import texture.ReferencedObject;
import texture.Texture2;

public class ObjectLoader {
    public FailureCallback callback = null;

    public ObjectLoader() {

    }

    public ObjectLoader(FailureCallback callback) {
        this.callback = callback;
    }

    // --------------- PUBLIC FUNCTIONS --------------- //

    public static Texture2 resolveByName(String name,Texture2 object) {
        if (name==null||name.isEmpty()) {
            if (object instanceof ReferencedObject) return null;
        } else {
            if (object instanceof ReferencedObject) {
                // For example, an object named "a" with name "b" gives lookup("b"); a matching
                // name falls through and returns the object.
                if (!((ReferencedObject) object).getName().equals(name)) {
                    return DefaultTextures.lookup(name);
                }
            } else if (object == null) {
                return DefaultTextures.lookup(name);
            }
        }
        return object;
    }

    public Texture2 loadByName(String name,Texture2 object) {
        if (name==null||name.isEmpty()) {
            if (object instanceof ReferencedObject) return null;
        } else {
            if (object instanceof ReferencedObject) {
                // check if the given object is same wanted object
                if (((ReferencedObject) object).getName().equals(name)) return object;
                else {
                    try {
                        object = DefaultTextures.load(name);
                    } catch (EngineException e) {
                        e.printStackTrace();
                        if(callback!=null) callback.onFailure();
                        // After a failed load the result is null, so the caller loses its previous
                        // texture.
                        object = null;
                    }

                }
            } else {
                if (object == null) {
                    try {
                        object = DefaultTextures.load(name);
                    } catch (EngineException e) {
                        e.printStackTrace();
                        if(callback!=null) callback.onFailure();
                        object = null;
                    }
                }
            }
        }
        return object;
    }

    // --------------- INNER CLASSES & INTERFACES --------------- //

    public interface FailureCallback {
        void onFailure();
    }
}
