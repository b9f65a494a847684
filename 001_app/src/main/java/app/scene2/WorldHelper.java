/*
 * Static helpers for editor and runtime work on worlds: writing new material, HPOP and terrain
 * asset files and returning their paths, searching object trees for components or objects,
 * building the path of a world's .meta folder, collecting components across hierarchies,
 * submitting spawn records, and starting Java components. Most methods read
 * GameContext.currentWorld, so they act on whichever world is loaded at call time. The searches
 * return the first match in list order, checking each object before its children, and return null
 * when nothing matches; the collectors return whatever they had gathered when an exception stopped
 * the walk.
 */
package app.scene2;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.Utils.HPOPFile;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.World.World;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.assets.AssetPaths;
import app.collections.ListElements;
import assets.AssetLoader;
import app.lists.ListVisitor;
import app.collections.ListWalker;
import core.AssetRoot;
import app.scene.GameObjectUtils;
import app.spawn.SpawnDefinition;
import app.spawn.SpawnRecord;
import app.terrain.TerrainData;
import app.text.Guid;
import strings.StringUtils;

public class WorldHelper {
    /**
     * Saves a SelfIlumin/DIF material as <name>.mat in the _EDITOR folder and returns that path
     * relative to the asset root.
     */
    public static String createSelfIluminMaterial(String ColorNameFile, ColorINT Color){
        Material materialPreview = new Material();
        materialPreview.setShader("SelfIlumin/DIF");
        materialPreview.setProperty("Color",Color);


        // Adding the asset root and then stripping it with its trailing slash leaves a relative
        // folder: with a root of /a, "/a/_EDITOR" becomes "_EDITOR".
        String Folder = (AssetPaths.getAssetPath() + "/_EDITOR").replace(AssetPaths.getAssetPath()+"/","");
        String MatData = materialPreview.toJson();

        AssetLoader.save(Folder,ColorNameFile+".mat",MatData);


        return Folder+"/"+ColorNameFile+".mat";
    }

    /**
     * Serialises a fresh HPOPFile with the loader's Gson and writes it under folder/HPOP/; the
     * returned path is built from the same parts passed to save.
     */
    public static String createHpopFile(String FileName,String folder){
        HPOPFile hpopFile = new HPOPFile();
        String hpopJson = AssetLoader.getGson().toJson(hpopFile);

        AssetLoader.save(folder+"/HPOP/",FileName,hpopJson);


        return folder+"/HPOP/"+FileName;
    }

    /**
     * Unlike the color and texture variants, no reset is called before the material is serialised.
     */
    public static String createEmptyMaterial(String FileName, String folder){
        Material mat = new Material();
        AssetLoader.save(folder,FileName,mat.toJson());
        return folder+"/"+FileName;
    }

    public static String createColorMaterial(String FileName,String folder,ColorINT Color){
        Material mat = new Material();
        // reset comes before the property is set, so it cannot clear the color.
        mat.reset();
        mat.setProperty("Color",Color);
        AssetLoader.save(folder,FileName,mat.toJson());
        return folder+"/"+FileName;
    }

    public static String createTextureMaterial(String FileName,String folder,String textureRef){
        Material mat = new Material();
        mat.reset();
        mat.setTextureProperty("Texture",textureRef);
        AssetLoader.save(folder,FileName,mat.toJson());
        return folder+"/"+FileName;
    }

    /**
     * File work uses absolute paths under the asset root, but the returned path is relative to it.
     * mkdirs creates any missing parent folders; an IOException from createNewFile is printed and
     * initializeFile still runs on the file.
     */
    public static String createTerrainFile(String FileName,String worldFolder){
        File folder = new File(StringUtils.normalizePath(AssetPaths.getAssetPath()+"/"+worldFolder+"/Terrain/"));
        if(!folder.exists()){
             folder.mkdirs();
        }

        File terraFile = new File(StringUtils.normalizePath(AssetPaths.getAssetPath()+"/"+worldFolder+"/Terrain/"+FileName));
        if(!terraFile.exists()){
            try {
                terraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        TerrainData.getDefault().initializeFile(terraFile);

        return worldFolder+"/Terrain/"+FileName;
    }

    /**
     * Same steps as createSelfIluminMaterial but with the transparent shader, writing into the
     * same _EDITOR folder, so both share one set of .mat names.
     */
    public static String createTransparentMaterial(String ColorNameFile,ColorINT Color){
        Material materialPreview = new Material();
        materialPreview.setShader("SelfIlumin/Transparent");
        materialPreview.setProperty("Color",Color);


        String Folder = (AssetPaths.getAssetPath() + "/_EDITOR").replace(AssetPaths.getAssetPath()+"/","");
        String MatData = materialPreview.toJson();

        AssetLoader.save(Folder,ColorNameFile+".mat",MatData);


        return Folder+"/"+ColorNameFile+".mat";
    }

    /**
     * Returns null for a null world or guid. Each root's whole hierarchy is searched, in list
     * order, before the next root; null roots are skipped.
     */
    public static Component findComponentInWorld(Guid filterGuid,World world) {
        if (world == null || filterGuid == null) {
            return null;
        }
        for (int i = 0; i < world.objects.size(); i++) {
            GameObject obj = world.objects.get(i);
            if (obj == null) {
                continue;
            }
            Component result = GameObjectUtils.findComponentInHierarchy(obj, filterGuid);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public static GameObject findGameObjectWithComponent(Component.ComponentKind componentKind) {
        List<GameObject> rootObjects;
        try {
            // Any exception here, including the one thrown when no world is loaded, is printed and
            // treated as having no objects.
            rootObjects = GameContext.currentWorld.getObjects();
        } catch (Exception e) {
            e.printStackTrace();
            rootObjects = null;
        }
        if (rootObjects != null) {
            // Returns the first root object, or descendant, that holds a component of the given kind
            return (GameObject) new ListWalker().walk(
                    rootObjects,
                    new ListVisitor() {
                        @Override
                        public Object visit(Object item, int i) {
                            // A root matches before any of its children are searched; otherwise
                            // the recursive call searches its subtree depth first.
                            GameObject obj = (GameObject) item;
                            if (GameObjectUtils.hasComponentOfType(obj, componentKind)) {
                                return obj;
                            }
                            GameObject result = WorldHelper.findGameObjectInChildren(componentKind, obj);
                            if (result != null) {
                                return result;
                            }
                            return null;
                        }

                        @Override
                        public Object empty(int i) {
                            return null;
                        }
                    });
        }
        return null;
    }

    /**
     * Recursive step behind findGameObjectWithComponent: each child is checked, then its own
     * subtree, before the next sibling. An exception from getChildren is printed and yields null
     * for that branch.
     */
    public static GameObject findGameObjectInChildren(Component.ComponentKind componentKind, GameObject parent_object) {
        List<GameObject> childrenObjects;
        try {
            childrenObjects = parent_object.getChildren();
        } catch (Exception e) {
            e.printStackTrace();
            childrenObjects = null;
        }
        if (childrenObjects != null) {
            return (GameObject) new ListWalker().walk(
                    childrenObjects,
                    new ListVisitor() {
                        @Override
                        public Object visit(Object item, int i) {
                            GameObject obj = (GameObject) item;
                            if (GameObjectUtils.hasComponentOfType(obj, componentKind)) {
                                return obj;
                            }
                            GameObject result = WorldHelper.findGameObjectInChildren(componentKind, obj);
                            if (result != null) {
                                return result;
                            }
                            return null;
                        }

                        @Override
                        public Object empty(int i) {
                            return null;
                        }
                    });
        }
        return null;
    }

    /**
     * Checks a root's own identity before its descendants, so a matching root wins over a matching
     * child. Null roots are skipped, and a null world or guid returns null.
     */
    public static GameObject findGameObjectInWorld(Guid filterGuid,World world) {
        if (world == null || filterGuid == null) {
            return null;
        }
        for (int i = 0; i < world.objects.size(); i++) {
            GameObject obj = world.objects.get(i);
            if (obj != null) {
                if (obj.getIdentity().matches(filterGuid)) {
                    return obj;
                }
                GameObject result = GameObjectUtils.findDescendantMatchingDeep(obj, filterGuid);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Resets physics on every root and, through the recursive call, on its descendants; a null
     * world does nothing.
     */
    public static void startWorldObjects(World world){
        if(world != null){
            for (GameObject object : world.getObjects()) {
                GameObjectUtils.resetPhysicsRecursive(object);
            }
        }

    }

    /**
     * Cuts the file name at its first dot and drops one leading slash, then makes the folder if it
     * is absent. For example, fileName "/Level1.world" in folder "Worlds" gives
     * "Worlds/Level1.meta". With no world loaded the fixed error string is returned.
     */
    public static String getWorldMetaDir(){
        if(GameContext.currentWorld != null){
            String FileName = GameContext.currentWorld.fileName.contains(".")?
                    GameContext.currentWorld.fileName.substring(0,GameContext.currentWorld.fileName.indexOf(".")):
                    GameContext.currentWorld.fileName;

            if(FileName.startsWith("/")){
                FileName = FileName.substring(1);
            }

            String MetaDir = GameContext.currentWorld.folder+"/"+FileName+".meta";
            File path = new File(MetaDir);
            if(!path.exists()){

                // mkdir makes only the last path segment, not missing parents.
                path.mkdir();

            }
            return StringUtils.normalizePath(MetaDir);
        }
        return "WorldMetaError.error";
    }

    /**
     * Uses the same name rule as getWorldMetaDir but creates nothing. The asset root, when asked
     * for, is joined directly to the folder with no separator added.
     */
    public static String buildWorldMetaPath(boolean includeAssetRoot){
        if(AssetRoot.instance == null){
            return "WorldMetaError.error";
        }
        if(GameContext.currentWorld == null){
            return "WorldMetaError.error";
        }

        String FileName = GameContext.currentWorld.fileName.contains(".")?
                GameContext.currentWorld.fileName.substring(0,GameContext.currentWorld.fileName.indexOf(".")):
                GameContext.currentWorld.fileName;

        if(FileName.startsWith("/")){
            FileName = FileName.substring(1);
        }

        String prefix = "";
        if(includeAssetRoot){
            prefix = AssetPaths.getAssetPath();

        }

        return prefix+
                GameContext.currentWorld.folder+"/"+FileName+".meta";
    }

    /**
     * Works on the given world rather than the current one, and returns null instead of the error
     * string when the world, its file name or its folder is missing or empty.
     */
    public static String buildWorldMetaPathFor(boolean includeAssetRoot, World world){
        if(world == null){
            return null;
        }
        if(world.fileName == null || world.fileName.isEmpty()){
            return null;
        }
        if(world.folder == null || world.folder.isEmpty()){
            return null;
        }

        String FileName = world.fileName.contains(".")?
                world.fileName.substring(0,world.fileName.indexOf(".")):
                world.fileName;

        if(FileName.startsWith("/")){
            FileName = FileName.substring(1);
        }

        String prefix = "";
        if(includeAssetRoot){
            prefix = AssetPaths.getAssetPath();

        }

        return prefix+
                world.folder+"/"+FileName+".meta";
    }

    /**
     * Walks every root of the current world; an exception, for example when no world is loaded, is
     * printed and the list gathered so far is returned.
     */
    public static ArrayList getComponentsOfType(Class Kind){
        ArrayList components = new ArrayList();
        try {
            for (GameObject object : GameContext.currentWorld.objects) {
                collectComponentsOfType(Kind,object,components);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return components;
    }

    public static ArrayList getComponentsByName(String className){
        ArrayList components = new ArrayList();
        try {
            for (GameObject object : GameContext.currentWorld.objects) {
                collectComponentsByName(className,object,components);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return components;
    }

    /**
     * Adds an object's own matches before descending, so results come in depth-first pre-order.
     */
    public static void collectComponentsOfType(Class classtype,GameObject object, ArrayList container){
        for (JAVARuntime.Component componentsOfType : object.getComponentsOfType(classtype)) {
            container.add(componentsOfType);
        }
        for (GameObject child : object.getChildren()) {
            collectComponentsOfType(classtype,child,container);
        }
    }

    /**
     * Java components contribute their script instance and other kinds their runtime component; an
     * exception from getInstance is swallowed and that component is left out.
     */
    public static void collectComponentsByName(String className,GameObject object, ArrayList container){

        for (Component componentsOfType : object.getComponentsByName(className)) {
            if (componentsOfType.getKind() != Component.ComponentKind.JavaComponent) {
                container.add(componentsOfType.getRuntimeComponent());
            }else{
                try {
                    container.add(((JavaComponent)componentsOfType).getInstance());
                } catch (Exception e) {
                }
            }

        }
        for (GameObject child : object.getChildren()) {
            collectComponentsByName(className,child,container);
        }
    }

    /**
     * Submits an OBJ spawn record; unlike spawnPrefab, it hands nothing back to the caller.
     */
    public static void spawnObject(String path,String name){
         ScriptSource.submit(new SpawnRecord(new SpawnDefinition(name,path, SpawnDefinition.SpawnKind.OBJ)));
    }

    /**
     * Returns the submitted definition so the caller keeps a handle to the request.
     */
    public static SpawnDefinition spawnPrefab(String path,String name){
        SpawnDefinition spawn = new SpawnDefinition(name,path, SpawnDefinition.SpawnKind.PREFAB);
        ScriptSource.submit(new SpawnRecord(spawn));
        return spawn;
    }

    public static void spawnPrefabAt(String path,String name,Vector3 pos){
        ScriptSource.submit(new SpawnRecord(new SpawnDefinition(name,path, SpawnDefinition.SpawnKind.PREFAB, pos)));
    }

    /**
     * Reads elements through ListElements.getOrNull and skips nulls; the size is read again on
     * every step of the loop.
     */
    public static void startAllObjects(){
        if(GameContext.currentWorld != null){
            List<GameObject> objects = GameContext.currentWorld.objects;
            for(int i = 0;i<objects.size();i++){
                GameObject object = ListElements.getOrNull(i,objects);
                if(object != null){
                    startObject(object);
                }
            }
        }

    }

    /**
     * Starts the object's Java components in component order, then recurses into its children, so
     * a parent's components start before any child's. Components of other kinds are not started.
     */
    public static void startObject(GameObject object){
        for(int i = 0;i<object.getComponentCount();i++){
            Component component = object.getComponent(i);
            if(component != null){
                if(component.getKind() == Component.ComponentKind.JavaComponent){
                    ((JavaComponent)component).start();
                }
            }
        }
        List<GameObject> children = object.getChildren();
        for(int i = 0;i<children.size();i++){
            GameObject nObject = ListElements.getOrNull(i,children);
            if(nObject != null){
                startObject(nObject);
            }
        }
    }
}
