/*
 * Base type for camera post-process filters, with a JSON factory that rebuilds the right subclass.
 * Each subclass passes its type name to the constructor, and the name is kept in serialisedType.
 * deserialize reads that field back and chooses the concrete class to hand to Gson. During
 * rendering, prepare and onRender record the camera they were given, so subclasses call super
 * first and can rely on camera afterwards. getCameraFilter creates a script-facing wrapper the
 * first time it is called and returns that same instance after that.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera;

import JAVARuntime.CameraFilter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.AdvancedVignette;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Bloom;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Brightness;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.CBS;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.ChromaticAberration;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Contrast;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Custom;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Flora;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Forest;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.GaussianBlur;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Happy;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.JavaFilter;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.NightForest;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Pikmin;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.RadialFlare;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Rose;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.SSAO;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Saturation;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Suspicious;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Vignette;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.VignetteAverse;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Violeta;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;

import java.io.Serializable;

import inspector.Inspectable;

import app.render2.Framebuffer;

import assets.AssetLoader;

public class Filter implements Serializable{

    /**
     * Discriminator that deserialize matches against class names. The constructor overwrites the
     * empty default, so a serialized subclass always carries its TYPE value.
     */
    @Inspectable
    public String serialisedType = "";

    @Inspectable
    public InspectorEditor editor = new InspectorEditor();

    public Filter(String type){
        this.serialisedType = type;
    }

    /**
     * The base class holds nothing to free. Subclasses that own GPU objects override this and call
     * super.
     */
    public void dispose(){

    }

    public String getName(){
        return "Untitled";
    }

    /**
     * Only stores the camera, so later calls such as getCameraFilter see the current one.
     */
    public void prepare(Framebuffer target, Camera cam){
        this.camera = cam;
    }

    /**
     * Subclasses call this first, so camera is set before they draw.
     */
    public void onRender(Framebuffer gBuffer, Camera cam){
        this.camera = cam;
    }

    public void onReset(){
    }

    /**
     * Cache for the base getCameraFilter. The subclasses in this document keep their own typed
     * renderFilter field and override the getter, so they leave this field null.
     */
    public CameraFilter cameraFilter;

    /**
     * Null until prepare or onRender runs for the first time.
     */
    public Camera camera;

    /**
     * Rebuilds a filter from its JSON form, using the shared Gson instance from AssetLoader to
     * fill the chosen subclass's fields. When the key "serialisedType" is absent, Gson's get
     * returns null and getAsString then throws a NullPointerException. No filter is returned in
     * that case.
     */
    public static Filter deserialize(JsonObject filter){

        Gson gson = AssetLoader.getGson();
        String type = filter.get("serialisedType").getAsString();

        // Matching ignores case, so "bloom" and "BLOOM" both select Bloom. No two names in the
        // chain are equal when case is ignored, so the order of the checks does not change which
        // class is chosen.
        if ("JavaFilter".equalsIgnoreCase(type)) {
            return gson.fromJson(filter, JavaFilter.class);
        } else if ("Flora".equalsIgnoreCase(type)) {
            return gson.fromJson(filter, Flora.class);
        } else if ("Forest".equalsIgnoreCase(type)) {
            return gson.fromJson(filter, Forest.class);
        } else if ("Happy".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Happy.class);
        } else if ("NightForest".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,NightForest.class);
        } else if ("Pikmin".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Pikmin.class);
        }else if ("Rose".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Rose.class);
        }else if ("Suspicious".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Suspicious.class);
        }else if ("Vignette".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Vignette.class);
        }else if ("VignetteAverse".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,VignetteAverse.class);
        }else if ("Violeta".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Violeta.class);
        }else if ("Custom".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Custom.class);
        }else if ("CBS".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,CBS.class);
        }else if ("Saturation".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Saturation.class);
        }else if ("Contrast".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Contrast.class);
        }else if ("Brightness".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Brightness.class);
        }else if ("GaussianBlur".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,GaussianBlur.class);
        }else if ("Bloom".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,Bloom.class);
        }else if ("ChromaticAberration".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,ChromaticAberration.class);
        }else if ("AdvancedVignette".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,AdvancedVignette.class);
        } else if ("RadialFlare".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,RadialFlare.class);
        }else if ("SSAO".equalsIgnoreCase(type)) {
            return gson.fromJson(filter,SSAO.class);
        } else {
            System.out.println("Unknown filter type " + type);
            return null;
        }
    }

    public void setSerialisedType(String serialisedType){
        this.serialisedType = serialisedType;
    }

    /**
     * Lazily builds one CameraFilter for this filter. The camera passed in is whatever camera held
     * at the first call, possibly null if neither prepare nor onRender has run yet.
     */
    public CameraFilter getCameraFilter(){
        if(this.cameraFilter == null){
            this.cameraFilter = new CameraFilter(this, camera);
        }

        return cameraFilter;
    }

}
