package app.ui3;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import java.util.List;

import app.scene2.EngineState;

public class UiTraversal {
    /**
     * Each root starts with no inherited dimensions, the matrix flag false and no parent rect.
     */
    public void traverseRoots() {
        List<GameObject> roots = EngineState.currentWorld.getObjects();
        for(int i=0; i<roots.size(); i++) {
            traverseNode(roots.get(i),null,false,null);
        }
    }
    // Updates the first active UI rect of each object, then passes its results down to the children
    public final void traverseNode(GameObject obj, float[] dimensionAdd, boolean updatedMatrix, SUIRect parentRect) {
        // This ends as the last SUIRect scanned: the active one if found, else the last inactive
        // one, else null. Children receive it as parentRect.
        SUIRect rect = null;
        for(int i=0; i<obj.getComponentCount() ; i++) {
            Component c = obj.getComponent(i);

            if(c instanceof SUIRect) {
                rect = (SUIRect) c;
                if(rect.isHierarchyActive()) {
                    updatedMatrix = rect.updateTransform(
                            dimensionAdd,
                            updatedMatrix,
                            parentRect);
                    dimensionAdd = rect.getLocalMatrix();
                    break;
                }
            }
        }
        // Children get this node's results, or the inherited values unchanged when no rect here is
        // active.
        for(int i=0; i<obj.getChildren().size(); i++)
            traverseNode(obj.getChildren().get(i),dimensionAdd,updatedMatrix,rect);
    }
}
