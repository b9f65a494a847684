/*
 * Represents a texture asset as a file path held through PathHolder, and supplies two handler
 * factories that the serialization and inspector layers use to persist it. Both handlers save a
 * TextureFile as a File-typed Variable that carries its path. They restore one by building a new
 * TextureFile from that Variable's string value. The inspector handler also decides whether a type
 * name refers to this class, comparing names after ScriptRuntime strips their package prefixes.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Utils.Variable;

import annotations.Exported;
import serialization.GenericDescriptor;
import serialization.GenericHandler;
import serialization.InspectorHandler;
import serialization.ObjectInspector;
import serialization.SerializationContext;

import app.io.PathHolder;

import scripting.ScriptRuntime;

@ClassCategory(cat = {"Material","Files"})
public class TextureFile extends PathHolder {
    // Used by both handlers' newInstance, so the path stays at whatever PathHolder's no-argument
    // constructor leaves it.
    public TextureFile(){}
    @Exported
    public TextureFile(String path){
        super(path);
    }
    @Exported
    public static GenericDescriptor genericInterface(){
        // Captured once so every handler method reports the same class object and name.
        var thisClass = TextureFile.class;
        return new GenericDescriptor(
                new GenericHandler() {
                    @Override
                    public Class getCls() {
                        return thisClass;
                    }
                    @Override
                    public String getFullName() {
                        return thisClass.getName();
                    }
                    @Override
                    public boolean isRestorable() {
                        return true;
                    }
                    @Override
                    public Object newInstance(SerializationContext context) {
                        return new TextureFile();
                    }
                    @Override
                    public Object restore(Variable v,SerializationContext context) {
                        // Only File-typed variables restore; a variable of any other type yields
                        // null instead of a TextureFile.
                        if(v.type== Variable.Type.File){
                            return new TextureFile(v.str_value);
                        }
                        return null;
                    }
                    @Override
                    public Variable save(String name,Object val,SerializationContext context) {
                        // Casting null succeeds in Java, so a null value reaches the fallback and
                        // is saved as a File variable with an empty path instead of throwing.
                        PathHolder p = (TextureFile)val;
                        if(p!=null) return new Variable(name,p.getFilePath(),Variable.Type.File);
                        return new Variable(name,"", Variable.Type.File);
                    }
                }
        );
    }
    @Exported
    public static ObjectInspector inspectorController(){
        var thisClass = TextureFile.class;
        return new ObjectInspector(
                new InspectorHandler() {
                    @Override
                    public String getSimpleName(SerializationContext context) {
                        return thisClass.getSimpleName();
                    }
                    @Override
                    public boolean isRestorable() {
                        return true;
                    }
                    @Override
                    public boolean match(String str,SerializationContext context) {
                        // Both names pass through stripPackagePrefix before comparing, so a name
                        // whose package prefix differs from thisClass.getName() can still match.
                        if(ScriptRuntime.stripPackagePrefix(thisClass.getName()).equals(ScriptRuntime.stripPackagePrefix(str))){
                            return true;
                        }else return false;
                    }
                    @Override
                    public Object newInstance(SerializationContext context) {
                        return new TextureFile();
                    }
                    @Override
                    public Object restore(Variable v,SerializationContext context) {
                        // Same rule as the generic handler: any non-File variable restores to
                        // null.
                        if(v.type== Variable.Type.File){
                            return new TextureFile(v.str_value);
                        }
                        return null;
                    }
                    @Override
                    public Variable save(String name,Object val,SerializationContext context) {
                        // As in the generic handler, a null value is saved with an empty path.
                        PathHolder p = (TextureFile)val;
                        if(p!=null) return new Variable(name,p.getFilePath(),Variable.Type.File);
                        return new Variable(name,"", Variable.Type.File);
                    }
                }
        );
    }
    @Exported
    private static String FILE_FORMAT = ".png|.jpg|.jpeg|.bmp|.webp|.heif|.ppm|.tif|.tga|.ivo";
    @Override
    public String toString() {
        // Returns the runtime class name, not the path, so a subclass reports its own name.
        return getClass().getName();
    }
}
