/*
 * Uses the ComponentFilter hooks to decide whether a component set is acceptable for a layout: an
 * SUIRect must be present, and a LayoutHolder must not already be there. filterPair checks the
 * incoming and existing component lists and falls back to the owner. When a check fails, it
 * records a message under the "Ops!" property. filterList and filterComponent apply the same tests
 * to a single list or a single component, with no owner and no messages.
 */
package app.layout;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import engine.component.ComponentFilter;
import engine.component.ObjectContext;
import app.view.LayoutHolder;

import java.util.List;

public class RectLayoutRule extends ComponentFilter {
    @Override
    public boolean filterPair(List<Component> newComponents, List<Component> previousComponents, ObjectContext owner) {

        // Matches SUIRect or any subclass in either list, and stops at the first hit. The previous
        // list is scanned only if the new one has none.
        boolean indispensable = false;
        for (int i=0;i<newComponents.size();i++) {
            Component comp = newComponents.get(i);
            if (SUIRect.class.isAssignableFrom(comp.getClass()))
            {
                indispensable = true;
                break;
            }
        }
        if (!indispensable) for (int i=0;i<previousComponents.size();i++) {
            Component comp = previousComponents.get(i);
            if (SUIRect.class.isAssignableFrom(comp.getClass()))
            {
                indispensable = true;
                break;
            }
        }

        // If neither list has an SUIRect but the owner already carries one, the pair is accepted
        // at once and the LayoutHolder check is skipped. Otherwise a message naming the owner's
        // object is stored and execution continues.
        if (!indispensable){
            if (owner.hasComponent(new SUIRect())) {
                return true;
            }else{
                owner.putProperty("Ops!","A layout needs a SUIRect on the same object: "+ owner.getOwner().getName() );
            }
        }

        // The result becomes false as soon as either list holds a LayoutHolder or subclass. For
        // example, new=[SUIRect, LayoutHolder] stores the duplicate message and returns false.
        boolean simultaneous = true;
        for (int i=0;i<newComponents.size();i++) {
            Component comp = newComponents.get(i);
            if (LayoutHolder.class.isAssignableFrom(comp.getClass()))
            {
                simultaneous = false;
                break;
            }
        }
        if (simultaneous) for (int i=0;i<previousComponents.size();i++){
            Component comp = previousComponents.get(i);
            if (LayoutHolder.class.isAssignableFrom(comp.getClass()))
            {
                simultaneous = false;
                break;
            }
        }
        if (!simultaneous)
            owner.putProperty("Ops!","A layout component is already associated with this object: "+ owner.getOwner().getName() );
        return simultaneous;
    }

    @Override
    public boolean filterList(List<Component> lastList) {
        // Runs the same two tests on one list: no SUIRect gives false, and any LayoutHolder gives
        // false. An empty list therefore returns false.
        boolean indispensable = false;
        for (int i=0;i<lastList.size();i++) {
            Component comp = lastList.get(i);
            if (SUIRect.class.isAssignableFrom(comp.getClass()))
            {
                indispensable = true;
                break;
            }
        }
        if (!indispensable)
            return false;

        boolean simultaneous = true;
        for (int i=0;i<lastList.size();i++) {
            Component comp = lastList.get(i);
            if (LayoutHolder.class.isAssignableFrom(comp.getClass()))
            {
                simultaneous = false;
                break;
            }
        }
        return simultaneous;
    }

    @Override
    public boolean filterComponent(Component newComp) {
        // Accepts only SUIRect instances, subclasses included.
        if (SUIRect.class.isAssignableFrom(newComp.getClass())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
