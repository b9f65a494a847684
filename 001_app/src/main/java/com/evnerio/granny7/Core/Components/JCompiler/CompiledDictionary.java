/*
 * Serializable container holding a list of ClassDic entries; the list starts empty and is exposed
 * to the inspector.
 */
package com.evnerio.granny7.Core.Components.JCompiler;

import java.io.Serializable;
import java.util.ArrayList;

import inspector.Inspectable;

public class CompiledDictionary implements Serializable {

    @Inspectable
    public ArrayList<ClassDic> javaScripts;

    public CompiledDictionary() {
        javaScripts = new ArrayList<>();
    }

}
