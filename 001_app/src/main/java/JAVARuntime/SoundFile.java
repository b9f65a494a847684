/*
 * Wraps a file path as a sound-file value for scripts and supplies two matching adapters, one for
 * serialization and one for the inspector. Both adapters store the object as a File-typed Variable
 * holding its path, and rebuild it from that path. A null object is saved with an empty path, and
 * any Variable of another type restores to null.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Utils.Variable;

import app.io.PathHolder;

import annotations.Exported;

import serialization.GenericDescriptor;
import serialization.GenericHandler;
import serialization.InspectorHandler;
import serialization.ObjectInspector;
import serialization.SerializationContext;

import util.StringUtil;

import scripting.ScriptRuntime;

@ClassCategory(cat={"Files", "Sound"})
public class SoundFile extends PathHolder {
    // The accepted extensions are a pipe-separated list passed to StringUtil.join together with
    // ".imvs".
    @Exported
    private static String FILE_FORMAT = StringUtil.join(".mp3|.wav|.ogg|.3gp|.m4a|.aac|.ts|.flac|.gsm|.mid|.xmf|.ota|.imy|.rtx|.mkv", ".imvs");
    public SoundFile() {
    }

    @Exported
    public SoundFile(String path) {
        super(path);
    }

    @Override
    public String toString() {
        // Returns the class name rather than the path, so two SoundFile objects with different
        // paths print the same text.
        return getClass().getName();
    }

    @Exported
    public static GenericDescriptor genericInterface() {
        final Class cls = SoundFile.class;
        // The handler's getCls and getFullName both report SoundFile, which ties this descriptor
        // to that class.
        return new GenericDescriptor(new GenericHandler() {
            @Override
            public Class getCls() {
                return cls;
            }

            @Override
            public Object newInstance(SerializationContext ctx) {
                return new SoundFile();
            }

            @Override
            public Variable save(String name, Object object, SerializationContext context) {
                SoundFile path = (SoundFile) object;

                // A null object is still saved as a File variable, with an empty string as the
                // path.
                if (path != null) return new Variable(name, path.getFilePath(), Variable.Type.File);

                return new Variable(name, "", Variable.Type.File);
            }

            @Override
            public Object restore(Variable variable, SerializationContext context) {
                // Only File-typed variables become a SoundFile, and their str_value is used as the
                // path; any other type restores to null rather than throwing.
                if (variable.type == Variable.Type.File) {
                    return new SoundFile(variable.str_value);
                }

                return null;
            }

            @Override
            public boolean isRestorable() {
                return true;
            }

            @Override
            public String getFullName() {
                return cls.getName();
            }
        });
    }

    @Exported
    public static ObjectInspector inspectorController() {
        final Class cls = SoundFile.class;
        return new ObjectInspector(new InspectorHandler() {
            @Override
            public boolean match(String klassName, SerializationContext context) {
                // Names are compared after ScriptRuntime.stripPackagePrefix is applied to both
                // sides, so a class name written with a different package prefix still matches
                // SoundFile.
                if (ScriptRuntime.stripPackagePrefix(cls.getName()).equals(
                        ScriptRuntime.stripPackagePrefix(klassName)
                ))
                    return true;
                return false;
            }

            @Override
            public Object newInstance(SerializationContext ctx) {
                return new SoundFile();
            }

            @Override
            public Variable save(String name, Object object, SerializationContext context) {
                SoundFile path = (SoundFile) object;

                // Saving uses the same rule as the generic descriptor: the object's path, or an
                // empty string when the object is null.
                if (path != null) return new Variable(name, path.getFilePath(), Variable.Type.File);

                return new Variable(name, "", Variable.Type.File);
            }

            @Override
            public Object restore(Variable variable, SerializationContext context) {
                // As in the descriptor, a Variable of any type other than File yields null.
                if (variable.type == Variable.Type.File) {
                    return new SoundFile(variable.str_value);
                }

                return null;
            }

            @Override
            public boolean isRestorable() {
                return true;
            }

            @Override
            public String getSimpleName(SerializationContext ctx) {
                // The inspector shows the simple class name, without the package.
                return cls.getSimpleName();
            }
        });
    }
}
