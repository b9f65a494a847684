/*
 * Describes one generated method as a list of MethodOut entries, a list of MethodIn entries and a
 * code value built up by successive appends, with each instance getting its own GUID prefixed with
 * "S:".
 */
package com.evnerio.granny7.Engines.Graphics.CodeBlock;

import app.text.Guid;

import java.util.ArrayList;
import java.util.List;

import inspector.Inspectable;

import strings.StringUtils;

public class CodeMethod {

    @Inspectable
    public final Guid GUID = new Guid("S:" + StringUtils.generateGuid());

    @Inspectable
    public final List<MethodOut> outs = new ArrayList<>();

    @Inspectable
    public final List<MethodIn> ins = new ArrayList<>();

    @Inspectable
    public final Guid code = new Guid();


    public void appendCodeText(String string) {
        this.code.appendText(string);
    }

    public void appendCode(Guid guidString) {
        this.code.append(guidString);
    }

}
