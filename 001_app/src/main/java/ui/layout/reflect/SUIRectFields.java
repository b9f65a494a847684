/*
 * Reads and writes named fields of a layout rect by reflection, so callers can address a rect's
 * values by a string instead of by its concrete layout type. Every method scans the array from
 * getDeclaredFields2, compares names ignoring case, and acts on the first match, throwing
 * NoSuchFieldException when nothing matches. Anchor and unit lookups accept a name with or without
 * its suffix ("Anchor" or "UnitType") and append the suffix when it is missing. Anchor fields hold
 * wrapper objects, so their getters and setters read or change a member of the stored object
 * rather than the field itself.
 */
package ui.layout.reflect;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection.HorizontalAnchorTarget;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection.VerticalAnchorTarget;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.HorizontalSUIAnchorObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.VerticalSUIAnchorObject;

import app.persistence.SavedObject;
import ui.SizeModeMapper.SizeMode;

import java.lang.reflect.Field;

public class SUIRectFields {

    /**
     * this utility class exists to make(at least to some degree) abstraction of layouts, which allows to provide components for modification of layouts and constraints without hard coding based on certain layout type
     * */

    public static GameObject getAnchorTarget(SUILayoutInjection rect,String name) throws Exception{
        // The suffix test is case-sensitive while the name comparison is not: "left" and
        // "leftAnchor" both match a field named leftAnchor, but "leftanchor" fails endsWith,
        // becomes "leftanchorAnchor" and matches nothing, ending in NoSuchFieldException.
        boolean end1 = name.endsWith("Anchor");
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(( end1 && field.getName().equalsIgnoreCase(name) ) || ( !end1 && field.getName().equalsIgnoreCase(name+"Anchor") )) {
                // A field holding another type throws ClassCastException here, and a null value
                // makes the next line throw NullPointerException.
                SavedObject o = (SavedObject) field.get(rect);
                return o.getGameObject();
            }
        }
        throw new NoSuchFieldException("the entry " + name  + " cannot be found at this SUIRect");
    }

    /**
     * No suffix is added, so the name must match a field exactly apart from case; Field.getFloat
     * also widens byte, short, char, int or long fields, so an int field holding 5 returns 5.0.
     */
    public static float getFloatValue(SUILayoutInjection rect,String name) throws Exception{
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(field.getName().equalsIgnoreCase(name)) {
                return field.getFloat(rect);
            }
        }
        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");
    }

    /**
     * Field.setFloat only stores into float or double fields, so an int field that getFloatValue
     * can read throws IllegalArgumentException here.
     */
    public static void setFloatValue(SUILayoutInjection rect,String name, float value) throws Exception{
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(field.getName().equalsIgnoreCase(name)) {
                field.setFloat(rect, value);
                return;
            }
        }
        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");
    }



    /**
     * Returns the constraintTarget member of the HorizontalSUIAnchorObject stored in the field,
     * using the same suffix rule as getAnchorTarget.
     */
    public static HorizontalAnchorTarget getHorizontalConstraint(SUILayoutInjection rect,String name) throws Exception{
        boolean end1 = name.endsWith("Anchor");
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(( end1 && field.getName().equalsIgnoreCase(name) ) || ( !end1 && field.getName().equalsIgnoreCase(name+"Anchor") )) {
                HorizontalSUIAnchorObject o = (HorizontalSUIAnchorObject) field.get(rect);
                return o.constraintTarget;
            }
        }
        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");
    }
    /**
     * Field.getInt widens byte, short, char or int fields; a float or long field throws
     * IllegalArgumentException.
     */
    public static int getIntValue(SUILayoutInjection rect,String name) throws Exception{
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(field.getName().equalsIgnoreCase(name)){
                return field.getInt(rect);
            }
        }

        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");
    }

    /**
     * Appends "UnitType" unless the name already ends with it, so "width" looks for a field named
     * widthUnitType; the stored value is cast to SizeMode and may be null.
     */
    public static SizeMode getUnitTypeValue(SUILayoutInjection rect,String name) throws Exception{
        boolean end1 = name.endsWith("UnitType");
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(( end1 && field.getName().equalsIgnoreCase(name) ) || ( !end1 && field.getName().equalsIgnoreCase(name+"UnitType") )){
                return (SizeMode) field.get(rect);
            }
        }
        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");
    }

    /**
     * Mirrors getHorizontalConstraint for VerticalSUIAnchorObject fields; a field holding the
     * horizontal anchor type throws ClassCastException at the cast.
     */
    public static VerticalAnchorTarget getVerticalConstraint(SUILayoutInjection rect,String name) throws Exception{
        boolean end1 = name.endsWith("Anchor");
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(( end1 && field.getName().equalsIgnoreCase(name) ) || ( !end1 && field.getName().equalsIgnoreCase(name+"Anchor") )) {
                VerticalSUIAnchorObject o = (VerticalSUIAnchorObject) field.get(rect);
                return o.constraintTarget;
            }
        }
        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");
    }

    /**
     * Changes the GameObject inside the SavedObject already in the field instead of replacing the
     * field, so anything else holding that SavedObject sees the new target.
     */
    public static void setAnchorTarget(SUILayoutInjection rect,String name,GameObject target) throws Exception{
        boolean end1 = name.endsWith("Anchor");
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(( end1 && field.getName().equalsIgnoreCase(name) ) || ( !end1 && field.getName().equalsIgnoreCase(name+"Anchor") )) {
                SavedObject o = (SavedObject) field.get(rect);
                o.setGameObject(target);
                return;
            }
        }
        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");

    }

    /**
     * Writes constraintTarget on the anchor object already stored, so the field keeps pointing to
     * the same HorizontalSUIAnchorObject.
     */
    public static void setHorizontalConstraint(SUILayoutInjection rect,String name,HorizontalAnchorTarget value) throws Exception{
        boolean end1 = name.endsWith("Anchor");
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(( end1 && field.getName().equalsIgnoreCase(name) ) || ( !end1 && field.getName().equalsIgnoreCase(name+"Anchor") )) {
                HorizontalSUIAnchorObject o = (HorizontalSUIAnchorObject) field.get(rect);
                o.constraintTarget = value;
                return;
            }
        }
        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");
    }

    /**
     * Field.setInt widens into int, long, float or double fields, so this can also fill a float
     * field, storing 3 as 3.0.
     */
    public static void setIntValue(SUILayoutInjection rect,String name,int value) throws Exception{
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(field.getName().equalsIgnoreCase(name)){
                field.setInt(rect, value);
                return;
            }
        }
        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");
    }

    /**
     * Unlike the anchor setters, this replaces the field value itself through Field.set; a value
     * that does not fit the field's type throws IllegalArgumentException.
     */
    public static void setUnitTypeValue(SUILayoutInjection rect,String name,SizeMode value) throws Exception{
        boolean end1 = name.endsWith("UnitType");
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(( end1 && field.getName().equalsIgnoreCase(name) ) || ( !end1 && field.getName().equalsIgnoreCase(name+"UnitType") )){
                field.set(rect, value);
                return;
            }
        }
        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");

    }

    /**
     * Mirrors setHorizontalConstraint for VerticalSUIAnchorObject fields, changing the stored
     * anchor object in place.
     */
    public static void setVerticalConstraint(SUILayoutInjection rect,String name,VerticalAnchorTarget value) throws Exception{
        boolean end1 = name.endsWith("Anchor");
        Field[] fields = rect.getDeclaredFields2();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if(( end1 && field.getName().equalsIgnoreCase(name) ) || ( !end1 && field.getName().equalsIgnoreCase(name+"Anchor") )) {
                VerticalSUIAnchorObject o = (VerticalSUIAnchorObject) field.get(rect);
                o.constraintTarget = value;
                return;
            }
        }
        throw new NoSuchFieldException("the entry " + name + " cannot be found at this SUIRect");

    }

}
