/*
 * Static helpers over a GameObject tree: liveness and component checks, recursive walks that apply
 * a transform modifier, material file or material name, conversion of pending V1 component
 * descriptions into live components, moving components from descendants onto a target, and
 * depth-first searches by Guid with three matching modes. Recursion runs either through ListWalker
 * with IndexedVisitor callbacks or through index loops over getChild. The retry helpers call an
 * add or initialize again after an exception, up to a fixed count. unifyModelRendererMaterials
 * groups equivalent materials into MaterialGroup entries and points renderers at one file per
 * group.
 */
package app.scene;

import android.content.Context;

import com.evnerio.granny7.Engines.Engine.ComponentsV1.Component.ComponentType;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;

import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;

import app.collections.IndexedVisitor;
import app.collections.ListWalker;
import app.text.Guid;

/**
 * Utility methods for GameObject safety and convenience
 */
public class GameObjectUtils {

    // Retry constants for iterator safety
    public static final int MAX_RETRIES = 5;

    // ==================== NULL SAFETY & VALIDATION ====================

    public static boolean isAlive(GameObject obj) {
        return obj != null && !obj.isDestroyed();
    }

    public static boolean isDead(GameObject obj) {
        return obj == null || obj.isDestroyed();
    }

    public static boolean isActiveAndEnabled(GameObject obj) {
        // The checks short-circuit in order, so a null or destroyed object never reaches the
        // transform or isEnabled access.
        return obj != null && !obj.isDestroyed() && obj.transform != null && obj.isEnabled();
    }

    public static boolean hasComponentOfType(GameObject obj, ComponentKind type) {
        // findComponent is only called on a live object; null or destroyed objects give false.
        return isAlive(obj) && obj.findComponent(type) != null;
    }

    public static boolean hasComponentNamed(GameObject obj, String name) {
        if (isAlive(obj)) {
            for (int i = 0; i < obj.getComponentCount(); i++) {
                // The first component whose type name equals name, ignoring case, ends the search;
                // an object with no components gives false.
                if (obj.getComponent(i).getTypeName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int indexOfComponent(GameObject obj, Component c) {
        if (isAlive(obj)) {
            try {
                for (int i = 0; i < obj.getComponentCount(); i++) {
                    // Components are compared by reference, not equals; -1 means dead object, no
                    // match, or an exception while iterating.
                    if (obj.getComponent(i) == c) {
                        return i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static boolean isComponentEnabled(GameObject obj, ComponentKind type) {
        // Unlike hasEnabledComponent, obj is not checked, so it must be non-null.
        Component c = obj.findComponent(type);
        return c != null && c.enabled;
    }

    public static boolean hasEnabledComponent(GameObject obj, ComponentKind type) {
        if (isAlive(obj)) {
            Component c = obj.findComponent(type);
            return c != null && c.enabled;
        }
        return false;
    }

    public static boolean isValidTransform(Transform transform) {
        return transform != null;
    }

    // ==================== TRANSFORM OPERATIONS ====================

    public static void applyTransformToChildren(GameObject obj, Transform.Modifier matrix) {
        // The modifier is applied to the parent before its children, depth-first, so each node in
        // the subtree receives it exactly once.
        obj.transform.applyModifier(matrix);
        new ListWalker<GameObject>().walk(obj.getChildren(), new IndexedVisitor<GameObject>() {
            @Override
            public void visit(GameObject child, int index) {
                applyTransformToChildren(child, matrix);
            }
            @Override public void begin(int size) {}
        });
    }

    // ==================== ITERATION & CHILD MANAGEMENT ====================

    public static int countDescendants(GameObject parent) {
        // Counts every descendant but not parent itself; a parent with two children, one of which
        // has three leaf children, gives 2 + (3 + 0) + 0 = 5.
        int count = parent.getChildren().size();
        for (GameObject child : parent.getChildren()) {
            count += countDescendants(child);
        }
        return count;
    }

    public static void attachPendingComponents(GameObject object, boolean initCompiledComponentsInAllChildren) {
        if (object == null || object.getPendingComponents() == null)
            return;

        // Each pending entry is converted inside its own try, so one failing entry does not stop
        // the rest.
        for (com.evnerio.granny7.Engines.Engine.ComponentsV1.Component c : object.getPendingComponents()) {
            try {
                // Rigidbody, AreaTrigger, ForceField and Staticbody entries only install a physics
                // controller when none exists, so the first such entry in the list wins.
                if (c.type == ComponentType.Rigidbody) {
                    if (object.getPhysics().getComponent() == null)
                        object.getPhysics().setController(c.rigidbody.toRigidbody());
                }
                if (c.type == ComponentType.AreaTrigger) {
                    if (object.getPhysics().getComponent() == null)
                        object.getPhysics().setController(c.areaTrigger.toAreaTrigger());
                }
                if (c.type == ComponentType.ForceField) {
                    if (object.getPhysics().getComponent() == null)
                        object.getPhysics().setController(c.forceField.toForceField());
                } else if (c.type == ComponentType.Camera) {
                    object.addComponent(c.camera.toCamera());
                } else if (c.type == ComponentType.MeshRenderer) {
                    object.addComponent(c.meshRenderer.toModelRenderer());
                } else if (c.type == ComponentType.Staticbody) {
                    if (object.getPhysics().getComponent() == null)
                        object.getPhysics().setController(c.staticBody.toStaticbody());
                } else if (c.type == ComponentType.Light) {
                    object.addComponent(c.light_value.toLight());
                } else if (c.type == ComponentType.AnimationPlayer) {
                    object.addComponent(c.animationPlayer.toAnimationPlayer());
                } else if (c.type == ComponentType.Collider) {
                    object.addComponent(c.collider.toCollider());
                } else if (c.type == ComponentType.SoundListener) {
                    object.addComponent(c.soundListener.toSoundListener());
                } else if (c.type == ComponentType.HPOP) {
                    object.addComponent(c.hpop.toHPOP());
                } else if (c.type == ComponentType.VehicleWheel) {
                    object.addComponent(c.vehicleWheel.toVehicleWheel());
                } else if (c.type == ComponentType.VehiclePhysics) {
                    // Vehicle physics is set without the existing-controller check, so a later
                    // entry replaces an earlier one.
                    object.getPhysics().setVehicleComponent(c.vehiclePhysics.toVehiclePhysics());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing and then nulling the pending list makes a second call return early at the null
        // check.
        object.getPendingComponents().clear();
        object.setPendingComponents(null);

        // Children are handled only after the parent's own entries, and only when the flag is set.
        if (initCompiledComponentsInAllChildren) {
            for (int i = 0; i < object.getChildCount(); i++) {
                attachPendingComponents(object.getChild(i), true);
            }
        }
    }

    // ==================== HIERARCHY MANAGEMENT ====================

    public static void addChild(GameObject parent, GameObject child) {
        addChildWithRetry(parent, child, 0);
    }

    /**
     * Any exception triggers another attempt, giving up to MAX_RETRIES + 1 = 6 attempts; after the
     * last failure the exception is swallowed and the child is not added.
     */
    public static void addChildWithRetry(GameObject parent, GameObject child, int attempt) {
        try {
            parent.getChildren().add(child);
        } catch (Exception e) {
            if (attempt < MAX_RETRIES) {
                addChildWithRetry(parent, child, attempt + 1);
            }
        }
    }

    public static void insertChildWithRetry(GameObject parent, GameObject child, int index, int attempt) {
        try {
            // Only ConcurrentModificationException is retried, up to 3 retries (4 attempts); other
            // exceptions such as a bad index propagate to the caller.
            parent.getChildren().add(index, child);
        } catch (ConcurrentModificationException e) {
            if (attempt < 3) {
                insertChildWithRetry(parent, child, index, attempt + 1);
            }
        }
    }

    // ==================== MATERIAL MANIPULATION ====================

    public static void setMaterialFileRecursive(GameObject object, String filename) {
        // Set for all ModelRenderer components on this object
        for (int i = 0; i < object.getComponentCount(); i++) {
            Component c = object.getComponent(i);
            // Null entries and components of other kinds are skipped; only ModelRenderer
            // components get the new file name.
            if (c != null && c.getKind() == ComponentKind.ModelRenderer) {
                ((ModelRenderer) c).materialFile = filename;
            }
        }

        // Recursively apply to all children
        new ListWalker<GameObject>().walk(object.getChildren(), new IndexedVisitor<GameObject>() {
            @Override
            public void visit(GameObject child, int index) {
                // Children are visited after this object's own renderers, so the whole subtree
                // ends up with the same file name.
                setMaterialFileRecursive(child, filename);
            }
            @Override public void begin(int size) {}
        });
    }

    public static void applyMaterialNameRecursive(GameObject object, String name) {
        // Apply to all ModelRenderer components on this object
        for (int i = 0; i < object.getComponentCount(); i++) {
            Component c = object.getComponent(i);
            if (c != null && c.getKind() == ComponentKind.ModelRenderer) {
                // The Material object itself is renamed, so renderers sharing one Material all see
                // the new name.
                final Material material = ((ModelRenderer) c).material;

                if (material != null) {

                    material.setName(name);
                }
            }


        }

        // Recursively apply to all children
        new ListWalker<GameObject>().walk(object.getChildren(), new IndexedVisitor<GameObject>() {
            @Override
            public void visit(GameObject child, int index) {
                applyMaterialNameRecursive(child, name);
            }

            @Override
            public void begin(int size) {
            }
        });
    }

    // ==================== COMPONENT MANIPULATION ====================

    public static void copyComponentsRecursive(GameObject fromObject, final Context context) {
        // The object serves as both source and target: components of all its descendants, not its
        // own, are moved onto it.
        copyComponentsFrom(fromObject, fromObject, context);
    }

    public static void copyComponentsOfTypeRecursive(final GameObject fromObject,
                                                     final Context context,
                                                     final ComponentKind type) {
        copyComponentsOfTypeFrom(fromObject, fromObject, context, type);
    }

    public static void copyComponentsFrom(GameObject object,
                                          final GameObject targetObject,
                                          final Context context) {
        // Only the children of object are walked; object's own components stay where they are.
        new ListWalker<GameObject>().walk(object.getChildren(),
                new CopyComponentsCallback(targetObject, context));
    }

    public static void copyComponentsOfTypeFrom(GameObject object,
                                                final GameObject targetObject,
                                                final Context context,
                                                final ComponentKind type) {
        // Same walk as copyComponentsFrom, but only components of the given kind are moved.
        new ListWalker<GameObject>().walk(object.getChildren(),
                new CopyTypedComponentsCallback(type, targetObject, context));
    }

    // ==================== INITIALIZATION ====================

    public static void initializeRecursive(GameObject obj) {
        // Only obj itself is initialized here; its children are not visited.
        initializeWithRetry(obj, 0);
    }

    public static void initializeWithRetry(GameObject obj, int attempt) {
        // Null or destroyed objects are skipped without any attempt.
        if (!isAlive(obj)) return;

        try {
            // Each retry calls initialize again from the start; after MAX_RETRIES retries the last
            // exception is swallowed.
            obj.initialize();
        } catch (Exception e) {
            if (attempt < MAX_RETRIES) {
                initializeWithRetry(obj, attempt + 1);
            }
        }
    }

    // ==================== SEARCH OPERATIONS ====================

    public static GameObject findSelfOrDescendantMatching(GameObject start, Guid guid) {
        // start is checked first; the descendant search only runs when start itself does not
        // match.
        return start.getIdentity().matches(guid)
                ? start
                : findDescendantMatching(start, guid);
    }

    public static GameObject findSelfOrDescendantMatchingStrict(GameObject start, Guid guid) {
        return start.getIdentity().matchesStrict(guid)
                ? start
                : findDescendantMatchingStrict(start, guid);
    }

    public static GameObject findSelfOrDescendantMatchingLoose(GameObject start, Guid guid) {
        return start.getIdentity().matchesLoose(guid)
                ? start
                : findDescendantMatchingLoose(start, guid);
    }

    /**
     * Depth-first pre-order: a child is tested, then its whole subtree, before the next sibling,
     * so the first match in that order is returned; null children are skipped.
     */
    public static GameObject findDescendantMatching(GameObject start, Guid guid) {
        for (int i = 0; i < start.getChildCount(); i++) {
            GameObject child = start.getChild(i);
            if (child == null) continue;

            if (child.getIdentity().matches(guid))
                return child;

            GameObject found = findDescendantMatching(child, guid);
            if (found != null) return found;
        }
        return null;
    }

    public static GameObject findDescendantMatchingDeep(GameObject start, Guid guid) {
        for (int i = 0; i < start.getChildCount(); i++) {
            // Uses the same traversal and the same matches test as findDescendantMatching.
            GameObject child = start.getChild(i);
            if (child == null) continue;

            if (child.getIdentity().matches(guid))
                return child;

            // Recursive deep search
            GameObject found = findDescendantMatchingDeep(child, guid);
            if (found != null) return found;
        }
        return null;
    }

    public static GameObject findChildMatching(GameObject parent, Guid guid) {
        // Only direct children are tested; grandchildren are never reached.
        for (int i = 0; i < parent.getChildCount(); i++) {
            GameObject child = parent.getChild(i);
            if (child != null && child.getIdentity().matches(guid)) {
                return child;
            }
        }
        return null;
    }

    public static GameObject findDescendantMatchingStrict(GameObject start, Guid guid) {
        for (int i = 0; i < start.getChildCount(); i++) {
            GameObject child = start.getChild(i);
            if (child == null) continue;

            // Same traversal as findDescendantMatching, using matchesStrict as the test.
            if (child.getIdentity().matchesStrict(guid))
                return child;

            GameObject found = findDescendantMatchingStrict(child, guid);
            if (found != null) return found;
        }
        return null;
    }

    public static GameObject findChildMatchingStrict(GameObject parent, Guid guid) {
        // Direct children only, tested with matchesStrict.
        for (int i = 0; i < parent.getChildCount(); i++) {
            GameObject child = parent.getChild(i);
            if (child != null && child.getIdentity().matchesStrict(guid)) {
                return child;
            }
        }
        return null;
    }

    public static GameObject findDescendantMatchingLoose(GameObject start, Guid guid) {
        for (int i = 0; i < start.getChildCount(); i++) {
            GameObject child = start.getChild(i);
            if (child == null) continue;

            // Same traversal, using matchesLoose as the test.
            if (child.getIdentity().matchesLoose(guid))
                return child;

            GameObject found = findDescendantMatchingLoose(child, guid);
            if (found != null) return found;
        }
        return null;
    }

    public static Component findComponentInHierarchy(GameObject start, Guid type) {
        // Check self
        Component c = start.findComponentByGuid(type);
        if (c != null) return c;

        // Check descendants
        for (int i = 0; i < start.getChildCount(); i++) {
            GameObject child = start.getChild(i);
            if (child == null) continue;

            // Each child's subtree is searched in full before the next child, so the first
            // component found in pre-order wins.
            c = findComponentInHierarchy(child, type);
            if (c != null) return c;
        }
        return null;
    }

    // ==================== PHYSICS OPERATIONS ====================

    public static void resetPhysicsRecursive(GameObject object) {
        // The null check also covers null children passed in by the loop below.
        if (object == null) return;

        // Calls reset on the identity of this object and then on that of every descendant.
        object.getIdentity().reset();

        for (int i = 0; i < object.getChildCount(); i++) {
            resetPhysicsRecursive(object.getChild(i));
        }
    }

    // ==================== OPTIMIZATION HELPERS ====================

    public static void unifyModelRendererMaterials(GameObject object, Context context, boolean onlyTheSame) {

        // Renderers are collected, their distinct materials are grouped by equivalence, and
        // renderers whose material is not a group's head get the head's file path.
        List<Component> modelRenderers = new LinkedList<>();
        List<Material> uniqueMaterials = new LinkedList<>();
        List<MaterialGroup> sameMaterials = new LinkedList<>();


        // The object's own renderers come first, then those of every descendant.
        modelRenderers.addAll(object.findComponents(ComponentKind.ModelRenderer));
        modelRenderers.addAll(collectComponentsOfType(ComponentKind.ModelRenderer, object));

        // collect the distinct materials used by the renderers
        for (Component mr : modelRenderers) {


            // Each renderer's cast and checks run in their own try, so one failing renderer does
            // not stop the rest.
            try {
                if (((ModelRenderer) mr).material != null) {

                    // Materials are deduplicated by reference, so two distinct but identical
                    // Material objects are both kept here.
                    boolean contains = false;
                    for(Material mat : uniqueMaterials){
                        if(mat == ((ModelRenderer) mr).material){
                            contains = true;
                            break;
                        }
                    }
                    if(contains == false){
                        uniqueMaterials.add(((ModelRenderer) mr).material);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // group materials that use the same material data

        for (Material m : uniqueMaterials) {

            // The first material of each group becomes its head; with A, B, C where only B is
            // equivalent to A, the groups become A with others [B] and C with no others.
            boolean found = false;
            for (MaterialGroup mg : sameMaterials) {
                // onlyTheSame is passed straight to isEquivalent and decides how strict the
                // grouping is.
                if (m.isEquivalent(mg.material, onlyTheSame)) {

                    mg.otherMaterials.add(m);
                    System.out.println("Found a another material, adding to unique material others list");
                    found = true;
                    break;
                }
            }

            if(found == false){

                System.out.println("Found a unique material, adding to list");
                sameMaterials.add(new MaterialGroup(m));
            }
        }


        // Only materialFile is changed; the renderer's material reference is left as it was.
        for (Component mr : modelRenderers) {
            try {
                if (((ModelRenderer) mr).material != null) {



                    for (MaterialGroup mg : sameMaterials) {
                        // A renderer whose material is a group head keeps it; otherwise that
                        // group's other materials are searched.
                        if(mg.material == ((ModelRenderer) mr).material){

                            System.out.println("Modelrenderer already using unique material " + ((ModelRenderer) mr).materialFile);

                        }else {
                            // point the renderer to the file of the group's material
                            for (Material m : mg.otherMaterials) {

                                // In the A, B, C example, a renderer using B gets A's filePath as
                                // its material file.
                                if (m == ((ModelRenderer) mr).material) {
                                    System.out.println("Changing material from " + ((ModelRenderer) mr).materialFile + " to " + mg.material.filePath);
                                    ((ModelRenderer) mr).materialFile = mg.material.filePath;
                                }
                            }
                        }
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }




    }

    /**
     * Collects from descendants in pre-order; components on from itself are not included.
     */
    public static List<Component> collectComponentsOfType(ComponentKind type, GameObject from) {
        List<Component> result = new LinkedList<Component>();

        for (GameObject object : from.getChildren()) {
            result.addAll(object.findComponents(type));
            // Recursively look for children
            result.addAll(collectComponentsOfType(type, object));
        }
        return result;
    }

    // ==================== CALLBACK IMPLEMENTATIONS ====================

    private static class CopyComponentsCallback implements IndexedVisitor<GameObject> {
        private final GameObject target;
        private final Context context;

        public CopyComponentsCallback(GameObject target, Context context) {
            this.target = target;
            this.context = context;
        }

        /**
         * Each component of sourceObject is cloned onto target and then removed from the source.
         */
        @Override
        public void visit(GameObject sourceObject, int index) {
            for (int i = 0; i < sourceObject.getComponentCount(); i++) {
                Component sourceComponent = sourceObject.getComponent(i);
                Component clone = sourceComponent.clone();
                target.addComponent(clone);
                sourceObject.removeComponent(sourceComponent);
                // Removal shifts the list down, so i-- keeps reading index 0; with 3 components
                // the loop moves each in turn until the count is 0.
                i--;
            }

            // Recursively copy from children
            new ListWalker<GameObject>().walk(sourceObject.getChildren(),
                    new CopyChildrenCallback(this));
        }

        @Override public void begin(int size) {}
    }

    private static class CopyChildrenCallback implements IndexedVisitor<GameObject> {
        private final CopyComponentsCallback outer;

        /**
         * Holds the parent callback so child visits reuse the same target and context.
         */
        public CopyChildrenCallback(CopyComponentsCallback outer) {
            this.outer = outer;
        }

        @Override
        public void visit(GameObject child, int index) {
            // Continues through the outer callback, which moves child's components and walks its children.
            outer.visit(child, index);
        }

        @Override public void begin(int size) {}
    }

    private static class CopyTypedComponentsCallback implements IndexedVisitor<GameObject> {
        private final ComponentKind type;
        private final GameObject target;
        private final Context context;

        public CopyTypedComponentsCallback(ComponentKind type, GameObject target, Context context) {
            this.type = type;
            this.target = target;
            this.context = context;
        }

        @Override
        public void visit(GameObject sourceObject, int index) {
            for (int i = 0; i < sourceObject.getComponentCount(); i++) {
                Component sourceComponent = sourceObject.getComponent(i);

                // Null entries and other kinds stay on the source object.
                if (sourceComponent != null && sourceComponent.getKind() == type) {
                    Component clone = sourceComponent.clone();
                    target.addComponent(clone);
                    sourceObject.removeComponent(sourceComponent);
                    // i-- only follows a removal; with kinds [A, B, A] and type A, the first A is
                    // moved, B is stepped past, then the second A is moved, leaving [B].
                    i--;
                }
            }

            // Recursively copy from children
            new ListWalker<GameObject>().walk(sourceObject.getChildren(),
                    new CopyTypedChildrenCallback(this));
        }

        @Override public void begin(int size) {}
    }

    private static class CopyTypedChildrenCallback implements IndexedVisitor<GameObject> {
        private final CopyTypedComponentsCallback outer;

        /**
         * Holds the parent callback so child visits keep the same kind, target and context.
         */
        public CopyTypedChildrenCallback(CopyTypedComponentsCallback outer) {
            this.outer = outer;
        }

        @Override
        public void visit(GameObject child, int index) {
            // Continues through the outer callback, keeping the same kind and target.
            outer.visit(child, index);
        }

        @Override public void begin(int size) {}
    }
}
