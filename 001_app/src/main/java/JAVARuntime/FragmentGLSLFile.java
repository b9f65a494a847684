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

@SuppressWarnings("unused")
@ClassCategory(cat = {"Shaders"})
public class FragmentGLSLFile extends PathHolder {
    @Exported
    private static String FILE_FORMAT = ".fglsl";

    // Used by the newInstance handlers, which build an instance with no path set.
    public FragmentGLSLFile(){

    }

    @Exported
    public FragmentGLSLFile(String url){
        super(url);
    }

    @Exported
    public static GenericDescriptor genericInterface(){
        final Class thisClass = FragmentGLSLFile.class;

        return new GenericDescriptor(new GenericHandler() {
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
            public Object newInstance(SerializationContext ctx) {
                return new FragmentGLSLFile();
            }

            @Override
            public Object restore(Variable variable, SerializationContext ctx) {
                // Only File-typed variables are restored; any other type gives null instead of an
                // instance.
                if(variable.type == Variable.Type.File){
                    return new FragmentGLSLFile(variable.str_value);
                }

                return null;
            }

            @Override
            public Variable save(String property_name, Object data, SerializationContext ctx) {
                // A non-null object of another class throws ClassCastException here, while null
                // passes the cast and reaches the else branch.
                PathHolder item = (FragmentGLSLFile)data;

                if(item != null){
                    return new Variable(property_name, item.getFilePath(), Variable.Type.File);
                }else{
                    // A null field is saved as an empty path, still File-typed, so restoring it
                    // yields an instance with an empty path rather than null.
                    return new Variable(property_name, "", Variable.Type.File);
                }
            }
        });
    }

    @Exported
    public static ObjectInspector inspectorController(){
        final Class thisClass = FragmentGLSLFile.class;

        return new ObjectInspector(new InspectorHandler() {

            /**
             * Retrieves the simple name of this class.
             *
             * @return A String containing this class's simple name.
             */
            @Override
            public String getSimpleName(SerializationContext ctx) {
                return thisClass.getSimpleName();
            }

            /**
             * Tells whether this class is handled as a restorable item.
             *
             * @return always true for this class.
             */
            @Override
            public boolean isRestorable() {
                return true;
            }

            /**
             * Compares this class's name with the provided type name, ignoring the package prefix.
             *
             * @param info    the type name to compare with
             * @param context the serialization context used to complete the task
             * @return true if both names are equal
             */
            @Override
            public boolean match(String info, SerializationContext context) {
                // Only the part after the package prefix is compared, so a type name from any
                // package with the same class name also matches.
                String elem1 = ScriptRuntime.stripPackagePrefix(thisClass.getName());
                String elem2 = ScriptRuntime.stripPackagePrefix(info);

                if(elem1.equals(elem2)){
                    return true;
                }

                return false;
            }

            /**
             * Creates a new instance of the controlled class.
             *
             * @return a new instance of the controlled class
             */
            @Override
            public Object newInstance(SerializationContext ctx) {
                return new FragmentGLSLFile();
            }

            /**
             * Restores an instance from the given variable.
             *
             * @param variable the variable containing the data required to restore the instance
             * @param ctx      the serialization context used to complete the task
             * @return the restored instance, or null if it cannot be restored
             */
            @Override
            public Object restore(Variable variable, SerializationContext ctx) {
                // Same rule as the generic handler: only File-typed variables restore, anything
                // else gives null.
                if(variable.type == Variable.Type.File){
                    return new FragmentGLSLFile(variable.str_value);
                }

                return null;
            }

            /**
             * Saves the given object's data into a Variable.
             *
             * @param property_name the name of the property to be saved
             * @param data the object whose data is to be saved
             * @param ctx the serialization context used to complete the task
             * @return a Variable representing the saved data
             */
            @Override
            public Variable save(String property_name, Object data, SerializationContext ctx) {
                PathHolder item = (FragmentGLSLFile)data;

                if(item != null){
                    return new Variable(property_name, item.getFilePath(), Variable.Type.File);
                }else{
                    // Null becomes an empty File-typed path, which restore turns into an instance
                    // rather than null.
                    return new Variable(property_name, "", Variable.Type.File);
                }
            }
        });
    }

    @Override
    public String toString() {
        // Returns the class name, not the stored path.
        return getClass().getName();
    }
}
