/*
 * Describes one method output with a precision, a DataType and a name, and tags each instance with
 * a newly generated GUID. Precision starts as Highp and no constructor changes it, so only
 * setPrecision alters it.
 */
package com.evnerio.granny7.Engines.Graphics.CodeBlock;

import app.text.Guid;

import inspector.Inspectable;

import glsl.DataType;
import glsl.Precision;

import strings.StringUtils;

public class MethodOut {

    @Inspectable
    public final Guid GUID = new Guid(StringUtils.generateGuid());

    @Inspectable
    public Precision precision = Precision.Highp;

    @Inspectable
    public DataType dataType = DataType.Float;

    @Inspectable
    public final Guid name = new Guid();

    public MethodOut(DataType dataType) {
        this.dataType = dataType;
    }

    public MethodOut(DataType dataType, Guid name) {
        this.dataType = dataType;
        this.name.append(name);
    }

    public MethodOut(DataType dataType, String name) {
        this.dataType = dataType;
        this.name.appendText(name);
    }

    public Precision getPrecision() {
        return precision;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Guid getName() {
        return name;
    }

    public void setPrecision(Precision precision) {
        this.precision = precision;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Appends to the existing name rather than replacing it, so two setName calls on the same
     * object join both values; the Guid overload below behaves the same way.
     */
    public void setName(String name) {
        this.name.appendText(name);
    }

    /**
     * Like the String overload, this appends to the name, so clearing it is not part of setting
     * it.
     */
    public void setName(Guid name) {
        this.name.append(name);
    }
}
