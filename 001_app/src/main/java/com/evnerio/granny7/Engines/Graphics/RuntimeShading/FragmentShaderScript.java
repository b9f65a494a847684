/*
 * Holds editable fragment shader source that the inspector can show. The transient compiledSource
 * field is left out of serialization.
 */
package com.evnerio.granny7.Engines.Graphics.RuntimeShading;

import inspector.Inspectable;

public class FragmentShaderScript {


    transient public String compiledSource;
    @Inspectable
    private String code;

    public FragmentShaderScript (String code){
        this.code=code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


}
