/*
 * Describes one method input as a DataType and a name, with a newly generated GUID for each
 * instance. The type stays Float unless a constructor sets it, and constructors fill the empty
 * name Guid by appending either a Guid or plain text.
 */
package com.evnerio.granny7.Engines.Graphics.CodeBlock;

import app.text.Guid;

import inspector.Inspectable;

import glsl.DataType;

import strings.StringUtils;

public class MethodIn {

    @Inspectable
    public final Guid GUID = new Guid(StringUtils.generateGuid());

    @Inspectable
    public DataType dataType = DataType.Float;

    @Inspectable
    public final Guid name = new Guid();


    public MethodIn(DataType dataType) {
        this.dataType = dataType;
    }

    public MethodIn(DataType dataType, Guid name) {
        this.dataType = dataType;
        this.name.append(name);
    }

    public MethodIn(DataType dataType, String name) {
        this.dataType = dataType;
        this.name.appendText(name);
    }
}
