/*
 * Holds a file path typed as a video output for scripts, building on PathHolder. Two static
 * factories tell serialization and the inspector how to create, save and restore it. Both handlers
 * store an instance as a File-typed Variable that holds the path, and rebuild the instance from
 * that string. Saving null gives an empty path, and restoring any variable that is not File-typed
 * gives null. The inspector handler also matches type names after stripping package prefixes.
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

import util.StringUtil;

import app.io.PathHolder;

@ClassCategory(cat = {"Files", "Video"})
public class OutputVideoFile extends PathHolder {

    @Exported
    private static String FILE_FORMAT = StringUtil.join(".ivo");

    // Gives newInstance a blank object that has no path.
    public OutputVideoFile() {
    }

    @Exported
    public OutputVideoFile(String path) {
        super(path);
    }

    @Exported
    public static GenericDescriptor genericInterface() {
        // Kept in a final local so the anonymous handler methods can use it.
        final Class thisClass = OutputVideoFile.class;
        GenericDescriptor descriptor = new GenericDescriptor(new GenericHandler() {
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
                return new OutputVideoFile();
            }

            @Override
            public Object restore(Variable var, SerializationContext context) {
                // Only File-typed variables restore; any other type yields null instead of
                // throwing.
                if (var.type == Variable.Type.File) {
                    return new OutputVideoFile(var.str_value);
                }
                return null;
            }

            @Override
            public Variable save(String id, Object value, SerializationContext context) {
                // A null value casts without error, but a value of another class throws
                // ClassCastException here.
                OutputVideoFile f = (OutputVideoFile) value;
                if (f != null) {
                    return new Variable(id, f.getFilePath(), Variable.Type.File);
                }
                // Null is saved as an empty path, so a later restore builds new
                // OutputVideoFile("") rather than null.
                return new Variable(id, "", Variable.Type.File);
            }
        });
        return descriptor;
    }

    @Exported
    public static ObjectInspector inspectorController() {
        final Class thisClass = OutputVideoFile.class;
        ObjectInspector insp = new ObjectInspector(new InspectorHandler() {
            @Override
            public String getSimpleName(SerializationContext context) {
                return thisClass.getSimpleName();
            }

            @Override
            public boolean isRestorable() {
                return true;
            }

            @Override
            public boolean match(String typeName, SerializationContext var) {
                // Both names pass through ScriptRuntime.stripPackagePrefix, so names that differ
                // only in what that call removes count as this type.
                if (ScriptRuntime.stripPackagePrefix(thisClass.getName()).equals(ScriptRuntime.stripPackagePrefix(typeName))) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public Object newInstance(SerializationContext context) {
                return new OutputVideoFile();
            }

            @Override
            public Object restore(Variable var, SerializationContext context) {
                // Follows the same restore and save rules as the descriptor handler above, so both
                // paths give the same Variable for the same object.
                if (var.type == Variable.Type.File) {
                    return new OutputVideoFile(var.str_value);
                }
                return null;
            }

            @Override
            public Variable save(String id, Object value, SerializationContext context) {
                OutputVideoFile f = (OutputVideoFile) value;
                if (f != null) {
                    return new Variable(id, f.getFilePath(), Variable.Type.File);
                }
                return new Variable(id, "", Variable.Type.File);
            }
        });
        return insp;
    }

    @Override
    public String toString ()
    {
        // Returns the runtime class name, not the path, so every instance prints the same text
        // whatever file it points to.
        return getClass().getName();
    }

}
