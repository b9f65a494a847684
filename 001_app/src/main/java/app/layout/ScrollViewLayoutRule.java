/*
 * Applies the layout-rule checks to scroll views: a component set must include an SUIRect and must
 * not already contain an SUIScrollView. filterPair also consults the owner and writes an "Ops!"
 * property describing a failed check. filterList and filterComponent test one list or one
 * component without side effects.
 */
package app.layout;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIScrollView;
import engine.component.ComponentFilter;
import engine.component.ObjectContext;

import java.util.List;

public class ScrollViewLayoutRule extends ComponentFilter {
    @Override
    public boolean filterPair(List<Component> newComponents, List<Component> previousComponents, ObjectContext owner) {

        // The search stops at the first SUIRect. previousComponents is read only when
        // newComponents had none.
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

        // Owner fallback: if the owner already carries an SUIRect, the pair is accepted
        // immediately without the scroll-view duplicate test. If not, the warning naming the
        // owner's object is stored and execution falls through.
        if (!indispensable){
            if (owner.hasComponent(new SUIRect())) {
                return true;
            }else{
                owner.putProperty("Ops!","A ScrollView needs a SUIRect on the same object:" + owner.getOwner().getName() );
            }
        }

        // Any SUIScrollView or subclass in either list makes the result false. For example,
        // previous=[SUIRect, SUIScrollView] stores the duplicate message and returns false.
        boolean simultaneous = true;
        for (int i=0;i<newComponents.size();i++) {
            Component comp = newComponents.get(i);
            if (SUIScrollView.class.isAssignableFrom(comp.getClass()))
            {
                simultaneous = false;
                break;
            }
        }
        if (simultaneous) for (int i=0;i<previousComponents.size();i++){
            Component comp = previousComponents.get(i);
            if (SUIScrollView.class.isAssignableFrom(comp.getClass()))
            {
                simultaneous = false;
                break;
            }
        }
        if (!simultaneous)
            owner.putProperty("Ops!","A ScrollView component is already associated with this object:" + owner.getOwner().getName() );
        return simultaneous;
    }

    @Override
    public boolean filterList(List<Component> lastList) {
        // Requires an SUIRect first, then rejects any SUIScrollView, so an empty list returns
        // false.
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
            if (SUIScrollView.class.isAssignableFrom(comp.getClass()))
            {
                simultaneous = false;
                break;
            }
        }
        return simultaneous;
    }

    @Override
    public boolean filterComponent(Component newComp) {
        // Only SUIRect-compatible components pass.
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
