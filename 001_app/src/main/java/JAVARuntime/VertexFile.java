/*
 * Represents a vertex-data file by its path, reusing PathHolder for the path itself. Two static
 * factories build a serialization descriptor and an inspector. Each one saves a VertexFile as a
 * File-typed Variable that carries the path, and restores it by building a new VertexFile from
 * that variable's string value. The two handlers hold the same save and restore logic, so data
 * written through one can be read back through the other.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Utils.Variable;

import app.io.PathHolder;

import serialization.GenericDescriptor;
import serialization.GenericHandler;
import serialization.InspectorHandler;
import serialization.ObjectInspector;
import serialization.SerializationContext;

import scripting.ScriptRuntime;

import annotations.Exported;

@ClassCategory(cat = "Files")
public class VertexFile extends PathHolder{

    /**
     * Accepted extensions, written as alternatives split by a vertical bar.
     */
    @Exported
    private static String FILE_FORMAT = ".vertex|.obj";

    /**
     * The empty form is what both handlers' newInstance return.
     */
    public VertexFile() {}

    @Exported
    public VertexFile(String c) {
        super(c);
    }
    
    /**
     * Returns the fully qualified class name, not the path, so printing an instance shows only its
     * type.
     */
    @Override
    public String toString() {
        return getClass().getName();
    }

    @Exported
    public static GenericDescriptor genericInterface() {
        // Captured by the anonymous handler below, which needs a final local.
        final Class cls = VertexFile.class;

        return new GenericDescriptor(new GenericHandler() {
            @Override
            public boolean isRestorable() {
                return true;
            }

            @Override
            public String getFullName() {
                return cls.getName();
            }

            @Override
            public Class getCls() {
                return cls;
            }

            @Override
            public Object newInstance(SerializationContext sContext) {
                return new VertexFile();
            }

            @Override
            public Variable save(String name, Object script, SerializationContext sContext) {
                // The cast throws ClassCastException for any other type. A null instance is still
                // written, as a File variable with an empty path, so a saved entry always exists.
                VertexFile instance = (VertexFile)script;
                if(instance != null) {
                    return new Variable(name, instance.getFilePath(), Variable.Type.File);
                }
                return new Variable(name, "", Variable.Type.File);
            }

            @Override
            public Object restore(Variable variable, SerializationContext sContext) {
                // Only File-typed variables are restored; any other type yields null, which
                // callers must handle.
                if(variable.type == Variable.Type.File) {
                    return new VertexFile(variable.str_value);
                }
                return null;
            }
        });
    }

    @Exported
    public static ObjectInspector inspectorController() {
        final Class cls = VertexFile.class;

        return new ObjectInspector(new InspectorHandler() {
            @Override
            public boolean isRestorable() {
                return true;
            }

            @Override
            public String getSimpleName(SerializationContext serializationContext) {
                return cls.getSimpleName();
            }

            @Override
            public boolean match(String s, SerializationContext serializationContext) {
                // Both names are passed through ScriptRuntime.stripPackagePrefix before comparing,
                // so the test works on the stripped forms, not on the raw names.
                if(ScriptRuntime.stripPackagePrefix(cls.getName()).equals(ScriptRuntime.stripPackagePrefix(s))) {
                    return true;
                }
                return false;
            }

            @Override
            public Object newInstance(SerializationContext serializationContext) {
                return new VertexFile();
            }

            // Mirrors the save in genericInterface. Keep the two in step so each handler can
            // restore what the other saved.
            @Override
            public Variable save(String s, Object o, SerializationContext serializationContext) {
                VertexFile instance = (VertexFile) o;
                if(instance != null) {
                    return new Variable(s, instance.getFilePath(), Variable.Type.File);
                }
                return new Variable(s, "", Variable.Type.File);
            }

            @Override
            public Object restore(Variable variable, SerializationContext serializationContext) {
                if(variable.type == Variable.Type.File) {
                    return new VertexFile(variable.str_value);
                }
                return null;
            }
        });
    }
}
