/*
 * Builds a tree of HierarchyNode drawables from the current world's game objects. collectScene
 * clears the scene node and walks each top-level object depth-first. For each object, collectMasks
 * nests its ready mask drawables one inside another under the current parent. It then places the
 * object's visible provider items under the innermost mask and recurses into the children with
 * that innermost node as their parent. Invisible items go to a separate item root, which
 * collectScene sets to the scene itself. Masks and items are gathered only once a controller has
 * been found on the object or inherited from an ancestor.
 */
package render.scene;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUICircularMask;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIMask;
import com.evnerio.granny7.Engines.Engine.World.World;

import app.scene2.EngineState;
import app.ui.ControllerComponent;
import app.view.ItemProvider;
import hierarchy.HierarchyNode;
import ui.widgets.WidgetBase;

import java.util.List;

public class MaskCollector {

    /**
     * root is the parent node for this object's masks, itemRoot collects invisible items, and
     * controller is the one inherited from ancestors. It is null until some ancestor has an active
     * controller.
     */
    public static void collectMasks(GameObject object, HierarchyNode root, HierarchyNode itemRoot, ControllerComponent controller) {
        boolean hasItemProvider = false;
        // An active controller on this object replaces the one inherited from the parent
        for (int i = 0; i < object.getComponentCount(); i++) {
            Component component = object.getComponent(i);
            if (component instanceof ControllerComponent) {
                ControllerComponent tmp = (ControllerComponent) component;
                if(tmp.isActive()) {
                    // Only the first active controller is taken. clearActive() is called on it,
                    // and root.controller records it on the parent node before the scan stops.
                    tmp.clearActive();
                    root.controller = tmp;
                    controller = tmp;
                    break;
                }
            }
        }

        // drawable tracks the innermost mask attached so far. Each further ready mask becomes a
        // child of the previous one, so masks A then B give root → A → B.
        HierarchyNode drawable = null;
        if (controller != null) {
            for (int i = 0; i < object.getComponentCount(); i++) {
                Component component = object.getComponent(i);
                if (component instanceof SUIMask) {
                    SUIMask sUIMask = (SUIMask) component;
                    // Masks whose ready flag is false are skipped. The flag is set to false after
                    // attaching, so a mask is attached again only once something sets ready back
                    // to true.
                    if (!sUIMask.ready) {
                        continue;
                    }
                    HierarchyNode maskDrawable = sUIMask.getMaskDrawable();
                    maskDrawable.clear();
                    if (drawable == null) {
                        maskDrawable.setParent(root);
                        root.children.add(maskDrawable);
                    } else {
                        maskDrawable.setParent(drawable);
                        drawable.children.add(maskDrawable);
                    }
                    sUIMask.ready = false;
                    drawable = maskDrawable;
                } else if (component instanceof SUICircularMask) {
                    SUICircularMask sUICircularMask = (SUICircularMask) component;
                    if (!sUICircularMask.ready) {
                        continue;
                    }
                    HierarchyNode maskDrawable = sUICircularMask.getMaskDrawable();
                    maskDrawable.clear();
                    if (drawable == null) {
                        maskDrawable.setParent(root);
                        root.children.add(maskDrawable);
                    } else {
                        maskDrawable.setParent(drawable);
                        drawable.children.add(maskDrawable);
                    }
                    sUICircularMask.ready = false;
                    drawable = maskDrawable;
                } else if (component instanceof ItemProvider) {
                    // Providers are only noted here; their items are placed in a later scan, once
                    // the innermost mask is known.
                    hasItemProvider = true;
                }
            }
        }
        // With no controller, or no ready mask, items and children attach directly to root.
        if (drawable == null) {
            drawable = root;
        }
        // This second scan runs after all masks are known, so masked items can go under the
        // innermost one. Items are added only when isEmpty() returns false, while refresh() runs on
        // every provider.
        if (hasItemProvider) {
            for (int i = 0; i < object.getComponentCount(); i++) {
                Component component = object.getComponent(i);
                if (component instanceof ItemProvider) {
                    ItemProvider provider = (ItemProvider) component;
                    if (!provider.isEmpty()) {
                        for (int k = 0; k < provider.size(); k++) {
                            WidgetBase node = provider.getItem(k);
                            // Visible items are drawn under the innermost mask. Invisible ones go
                            // to itemRoot instead, which is the scene node when called from
                            // collectScene.
                            if (node.visible) {
                                drawable.elements.add(node);
                            } else {
                                itemRoot.elements.add(node);
                            }
                        }
                    }
                    provider.refresh();
                }
            }
        }

        // Children are collected under the innermost mask drawable, so nested objects sit inside
        // this object's masks. With no masks this stays the same root.
        if (drawable != null) {
            root = drawable;
        }
        for (int i = 0; i < object.getChildCount(); i++) {
            collectMasks(object.getChild(i), root, itemRoot, controller);
        }
    }

    /**
     * The scene serves as both the parent and the item root. null is passed as the controller, so
     * each top-level object starts without one. With no current world, the scene is left cleared
     * and empty.
     */
    public static void collectScene(HierarchyNode scene) {
        scene.clear();
        scene.setParent(null);
        World world = EngineState.currentWorld;
        if (world != null) {
            List<GameObject> objects = world.getObjects();
            for (int i = 0; i < objects.size(); i++) {
                GameObject object = objects.get(i);
                MaskCollector.collectMasks(object, scene, scene, null);
            }
        }
    }

}
