/*
 * Scans the component list twice, so a LayoutHolder is preferred even when a SUIRect comes earlier
 * in the list. Inactive components are skipped in both passes.
 */
package ui;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import app.view.LayoutHolder;

// Returns the value of the first active LayoutHolder, otherwise of the first active SUIRect
public class ComponentValueFinder {
    public static int findValue(GameObject gameObject){
        for (int i = 0; i < gameObject.getComponentCount(); i++) {
            Component component = gameObject.getComponent(i);
            if(component instanceof LayoutHolder){
                LayoutHolder layoutHolder = (LayoutHolder) component;
                if(component.isHierarchyActive())
                    return layoutHolder.getCount();
            }
        }
        for (int i = 0; i < gameObject.getComponentCount(); i++) {
            Component component = gameObject.getComponent(i);
            if(component instanceof SUIRect){
                SUIRect rect = (SUIRect) component;
                if(component.isHierarchyActive())
                    return rect.getViewId();
            }
        }
        // Reached when neither pass finds an active match, and it cannot be told apart from an
        // active component whose count or view id is 0.
        return 0;
    }
}
