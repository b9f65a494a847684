/*
 * Represents a material file by its path and supplies two serialization adapters for it, a
 * GenericDescriptor and an ObjectInspector. Both adapters save a MaterialFile as a Variable of
 * type File that holds its path. They restore it by building a new MaterialFile from that string.
 * Restoring from any other Variable type gives null, and saving null gives a File variable with an
 * empty path.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Utils.Variable;

import annotations.Exported;

import serialization.GenericDescriptor;
import serialization.GenericHandler;
import serialization.InspectorHandler;
import serialization.ObjectInspector;
import serialization.SerializationContext;

import scripting.ScriptRuntime;

import app.io.PathHolder;

@ClassCategory(cat = {"Material", "Files"})
public class MaterialFile extends PathHolder {

    @Exported()
    private static String FILE_FORMAT = ".mat";

    public MaterialFile() {

    }

    @Exported()
    public MaterialFile(String path) {
        super(path);
    }

    @Exported()
    public static GenericDescriptor genericInterface() {
        // Captured by the anonymous handler so that getCls and getFullName report this class.
        Class thisClass = MaterialFile.class;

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
                        // Creates an instance through the empty constructor, without a path.
                        return new MaterialFile();
                    }

                    @Override
                    public Object restore(Variable restorable, SerializationContext context) {
                        if (restorable.type == Variable.Type.File) {
                            return new MaterialFile(restorable.str_value);
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public Variable save(String name, Object value, SerializationContext context) {
                        // The cast throws ClassCastException if it is given another type; null
                        // passes the cast and takes the empty-path branch.
                        PathHolder material = (MaterialFile) value;
                        if (material != null) {
                            return new Variable(name, material.getFilePath(), Variable.Type.File);
                        } else {
                            // For example, saving null under the name "mat" yields Variable("mat",
                            // "", File).
                            return new Variable(name, "", Variable.Type.File);
                        }
                    }
                }
        );
    }

    @Exported()
    public static ObjectInspector inspectorController() {
        Class thisClass = MaterialFile.class;

        return new ObjectInspector(
                new InspectorHandler() {
                    @Override
                    public String getSimpleName(SerializationContext context) {

                        // Gives the simple class name, "MaterialFile", without the package.
                        return thisClass.getSimpleName();
                    }

                    @Override
                    public boolean isRestorable() {
                        return true;
                    }

                    @Override
                    public boolean match(String className, SerializationContext context) {
                        // Both names pass through ScriptRuntime.stripPackagePrefix before the
                        // comparison, so a class name matches whenever the stripped forms are
                        // equal.
                        if (ScriptRuntime.stripPackagePrefix(thisClass.getName()).equals(ScriptRuntime.stripPackagePrefix(className))) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public Object newInstance(SerializationContext context) {
                        return new MaterialFile();
                    }

                    @Override
                    public Object restore(Variable restorable, SerializationContext context) {

                        // Uses the same rule as the generic handler: only a File variable produces
                        // an instance, and its str_value becomes the path.
                        if (restorable.type == Variable.Type.File) {
                            return new MaterialFile(restorable.str_value);
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public Variable save(String name, Object value, SerializationContext context) {
                        PathHolder material = (MaterialFile) value;
                        if (material != null) {
                            return new Variable(name, material.getFilePath(), Variable.Type.File);
                        } else {
                            return new Variable(name, "", Variable.Type.File);
                        }
                    }
                }
        );
    }

    @Override
    public String toString() {
        // Returns the fully qualified class name, "JAVARuntime.MaterialFile", not the file path.
        return getClass().getName();
    }
}
