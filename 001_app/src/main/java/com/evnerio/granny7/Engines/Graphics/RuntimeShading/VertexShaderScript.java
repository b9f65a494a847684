/*
 * Holds vertex shader source together with an inspector-visible version mode and vs string, plus a
 * transient compiled source left out of serialization. A new script starts in MODE_NONE with vs
 * set to DEFAULT_VS.
 */
package com.evnerio.granny7.Engines.Graphics.RuntimeShading;

import inspector.Inspectable;

public class VertexShaderScript {


    /**
     * Defaults to MODE_NONE. MODE_ACTIVE is the only other mode constant declared here.
     */
    @Inspectable
    public int version=MODE_NONE;
    @Inspectable
    public String vs =null;
    @Inspectable
    private String code;

    transient public String compiledSource;

    public static final String DEFAULT_VS="&e4@seg$5!68#@asd77j#s@#*f@#%64a#eq!54@";

    //region Version values
    public static final int MODE_NONE=0;
    public static final int MODE_ACTIVE =1;
    //endregion



    public VertexShaderScript(String code){
        this.code=code;
        vs =DEFAULT_VS;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }



}
