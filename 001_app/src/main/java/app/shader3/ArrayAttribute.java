/*
 * Tracks the location of a named array input and of its elements name[0], name[1] and so on, for
 * one ShaderProgram at a time. Each entry is an AttributeLocation created on demand, and the
 * element list is dropped whenever the program's id changes.
 */
package app.shader3;

import java.util.ArrayList;
import java.util.List;

import shader.ShaderProgram;

public class ArrayAttribute {
    public final String name;
    public final AttributeLocation base;
    public final List<AttributeLocation> elements = new ArrayList<>();
    /**
     * -99 stands for no program yet, so the first refresh clears the list.
     */
    public int cachedProgramId = -99;

    public ArrayAttribute(String s) {
        this.name = s;
        this.base = new AttributeLocation(this.name);
    }

    /**
     * Reads the location from the last isPresent lookup. i must already be in the list, so call
     * isElementPresent first; otherwise get throws IndexOutOfBoundsException.
     */
    public int getElementLocation(int i) {
        return this.elements.get(i).getLocation();
    }

    public int getBaseLocation() {
        return this.base.getLocation();
    }

    public boolean isElementPresent(ShaderProgram program, int index) {
        // The list is reset for the current program first, so its entries never mix programs.
        this.refresh(program);
        AttributeLocation attributeLocation = null;
        // Grow the list so each slot is named after its own position.
        while (this.elements.size() <= index) {
            attributeLocation = new AttributeLocation(this.name + "[" + this.elements.size() + "]");
            this.elements.add(attributeLocation);
        }
        // When the loop added entries, the last one added sits at index and answers directly; for
        // example, index 2 on an empty list creates name[0] to name[2].
        if (attributeLocation != null) {
            return attributeLocation.isPresent(program);
        }
        return elements.get(index).isPresent(program);
    }

    public boolean isBasePresent(ShaderProgram program) {
        return this.base.isPresent(program);
    }

    public final void refresh(ShaderProgram program) {
        if (this.cachedProgramId != program.getProgram()) {
            this.cachedProgramId = program.getProgram();
            this.elements.clear();
        }
    }

}
