package variables;

import com.evnerio.granny7.Engines.Utils.Variable;

import app.io.PathHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts saved script variables back onto a script instance, field by field, and reads them off it.
 */
public class AttributeSet2 {

    /**
     * For each variable, the public instance field of the same name on type gets the saved value:
     * text for a String field, the parsed number or flag for a primitive (or boxed) field, and for
     * any other type (a file variable) a new instance built from the saved path. Variables whose
     * field is missing, final or not restorable are skipped.
     */
    public static void applyVariables(List<Variable> variables, Class type, Object instance) {
        if (variables == null || type == null || instance == null) return;
        for (int i = 0; i < variables.size(); i++) {
            Variable variable = variables.get(i);
            if (variable == null || variable.name == null) continue;
            try {
                Field field = type.getField(variable.name);
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
                Object value = restore(field.getType(), variable);
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(instance, value);
                }
            } catch (NoSuchFieldException e) {
                // The script no longer declares this variable.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reverse of applyVariables: one variable for each public instance field of type on
     * instance that applyVariables can restore. Text, numbers and flags are saved as their text;
     * a file field (a PathHolder) as its path with the File type, and left out while it is null.
     * Static and final fields are skipped.
     */
    public static List<Variable> loadVariables(Class type, Object instance) {
        List<Variable> variables = new ArrayList<>();
        if (type == null || instance == null) return variables;
        Field[] fields = type.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
            Class<?> t = field.getType();
            try {
                Object value = field.get(instance);
                if (t == String.class || t == int.class || t == Integer.class || t == float.class
                        || t == Float.class || t == double.class || t == Double.class || t == long.class
                        || t == Long.class || t == boolean.class || t == Boolean.class) {
                    variables.add(new Variable(field.getName(), value == null ? null : String.valueOf(value), null));
                } else if (PathHolder.class.isAssignableFrom(t) && value != null) {
                    variables.add(new Variable(field.getName(), ((PathHolder) value).getFilePath(), Variable.Type.File));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return variables;
    }

    public static Object restore(Class<?> t, Variable variable) throws Exception {
        String text = variable.str_value;
        if (t == String.class) return text;
        if (text == null) return null;
        if (t == int.class || t == Integer.class) return Integer.parseInt(text.trim());
        if (t == float.class || t == Float.class) return Float.parseFloat(text.trim());
        if (t == double.class || t == Double.class) return Double.parseDouble(text.trim());
        if (t == long.class || t == Long.class) return Long.parseLong(text.trim());
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(text.trim());
        if (variable.type == Variable.Type.File) {
            return t.getConstructor(String.class).newInstance(text);
        }
        return null;
    }
}
