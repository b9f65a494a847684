/*
 * Holds editable geometry shader source that the inspector can show. The transient compiledSource
 * field is left out of serialization.
 */
package com.evnerio.granny7.Engines.Graphics.RuntimeShading;

import inspector.Inspectable;

public class GeometryShaderScript {

    transient public String compiledSource;
    @Inspectable
    private String code;

    public GeometryShaderScript (String code){
        this.code=code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }



}
