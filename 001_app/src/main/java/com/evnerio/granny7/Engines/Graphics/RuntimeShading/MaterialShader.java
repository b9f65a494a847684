/*
 * Wraps a runtime material shader script and runs its lifecycle (start, preRender, render,
 * posRender) by posting lazily created, reused tasks to RenderStats. Each scheduling method first
 * calls prepareShader. That call either attaches the current material to the loaded runtime shader
 * or starts a lookup by shaderName. While runtimeShader is null, nothing is posted. The OGLES
 * wrapper is picked from the renderer's GL version and cached once it exists. Global variables are
 * read from and written back to the runtime shader through AttributeSet2, using shaderClass.
 */
package com.evnerio.granny7.Engines.Graphics.RuntimeShading;

import JAVARuntime.Camera;
import JAVARuntime.Console;
import JAVARuntime.Light;
import JAVARuntime.MSRenderData;
import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;
import JAVARuntime.RenderableVertex;

import com.evnerio.granny7.Engines.Utils.Variable;

import variables.AttributeSet2;

import java.util.List;

import render.RenderStats;

import callbacks.MaterialCallback;
import callbacks.Task;

import core.AssetRoot;

import inspector.Inspectable;

import shader.MaterialSource;

public class MaterialShader{

    @Inspectable
    public List<Variable> global_variables=null;


    public Class shaderClass;
    public JAVARuntime.MaterialShader runtimeShader;


    public Camera camera=null;
    /**
     * This one object is reused on every render. render2 overwrites its vertex and light lists
     * before each post.
     */
    public final MSRenderData renderData = new MSRenderData(null);


    public transient Task startTask;
    public transient Task preRenderTask;
    public transient Task renderTask;
    public transient Task posRenderTask;
    /**
     * Drawn in the frame being drawn; MaterialManager.posRender schedules its posRender once.
     */
    public transient boolean drawn;


    public OGLES ogles;
    public String errorMessage;


    public MaterialSource dataSource;
    public String sourcePath;

    @Inspectable
    public String shaderName;


    /**
     * Set once the start task has been posted, so later scheduleStartOrPreRender calls post
     * preRender instead. reset clears it.
     */
    public boolean started;






    public MaterialShader(){}

    public MaterialShader(String shaderName, JAVARuntime.MaterialShader runtimeShader, Class shaderClass, String sourcePath){
        this.shaderName=shaderName;
        this.runtimeShader=runtimeShader;
        this.shaderClass=shaderClass;
        this.sourcePath=sourcePath;
    }

    public MaterialShader(String shaderName, JAVARuntime.MaterialShader runtimeShader, Class shaderClass, MaterialSource dataSource, String sourcePath){
        this.shaderName=shaderName;
        this.runtimeShader=runtimeShader;
        this.shaderClass=shaderClass;
        this.dataSource=dataSource;
        this.sourcePath=sourcePath;
    }


    //region Static accessors used by the anonymous tasks and callbacks
    public static JAVARuntime.MaterialShader getRuntimeShader(MaterialShader self){
        return self.runtimeShader;
    }
    public static JAVARuntime.MaterialShader setRuntimeShader(MaterialShader self, JAVARuntime.MaterialShader shader){
        self.runtimeShader=shader;
        return shader;
    }

    public static Camera getCamera(MaterialShader self){
        return self.camera;
    }
    public static MSRenderData getRenderData(MaterialShader self){
        return self.renderData;
    }

    public static String setErrorMessage(MaterialShader self, String message){
        self.errorMessage=message;
        return message;
    }

    public static void refreshGlobals(MaterialShader self){
        self.applyGlobalVariables();
    }

    //endregion

    public boolean isTransparent(){
        // Returns false while no runtime shader is loaded.
        if (runtimeShader!=null)
            return runtimeShader.drawInTransparentRenderer();
        return false;
    }



    public OGLES getOGLES() {
        // The cache holds only non-null wrappers. When runtimeShader is null, or the device's
        // maximum GL is below the shader's minimum, null is stored. The check then runs again on
        // the next call, and so does the log message unless the shader hides it.
        if (ogles == null) {
            OGLES wrapper = null;
            if (runtimeShader != null) {
                if (runtimeShader.getMinimalSupportedOGL() <= AssetRoot.engine.renderer.getMaxSupported()) {

                    // The wrapper type follows the renderer's current glVersion, not the shader's
                    // minimum. A shader whose minimum is met on a GL31 renderer gets an OGLES31.
                    switch (AssetRoot.engine.renderer.glVersion) {
                        case GL2:
                            wrapper = new OGLES2(null);
                            break;
                        case GL3:
                            wrapper = new OGLES3(null);
                            break;
                        case GL31:
                            wrapper = new OGLES31(null);
                            break;
                        default:
                            throw new IllegalArgumentException("The OGL Version: " + AssetRoot.engine.renderer.glVersion + " was not registered here!");
                    }
                }
                else {
                    if (!runtimeShader.hideMinimalSupportedOGLError())
                        Console.log("Material shader ("+shaderClass+") name("+shaderName+") requires Opengl"+runtimeShader.getMinimalSupportedOGL()+" but the current device support up to Opengl"+AssetRoot.engine.renderer.getMaxSupported()+"! a null OGLES will be applied");
                }
                ogles =wrapper;
            }
        }
        return ogles;
    }

    public Task getPosRenderTask() {
        // Created on first request and reused after that. Every task fetches runtimeShader when it
        // runs, not when it is posted.
        if (posRenderTask==null) {
            posRenderTask=new Task() {
                @Override
                public void run() {
                    getRuntimeShader(MaterialShader.this).posRender(getOGLES());
                }
            };
        }
        return posRenderTask;
    }

    public Task getPreRenderTask() {
        if (preRenderTask==null){
            preRenderTask=new Task() {
                @Override
                public void run() {
                    getRuntimeShader(MaterialShader.this).preRender(getOGLES());
                }
            };
        }
        return preRenderTask;
    }

    public Task getRenderTask() {
        if (renderTask==null) {
            renderTask=new Task() {
                @Override
                public void run() {
                    // camera and renderData are read when the task runs, so it sees whatever
                    // render2 last stored in them.
                    getRuntimeShader(MaterialShader.this).render(getOGLES(),getCamera(MaterialShader.this),getRenderData(MaterialShader.this));
                }
            };
        }
        return renderTask;
    }


    public JAVARuntime.MaterialShader getRuntimeShader() {
        return runtimeShader;
    }

    public Task getStartTask(){
        if (startTask==null) {
            startTask=new Task() {
                @Override
                public void run() {
                    getRuntimeShader(MaterialShader.this).start();
                }
            };
        }
        return startTask;
    }

    //region Scheduling runtimes
    public void schedulePosRender() {

        // prepareShader runs first so the material is attached, or a load is started. If no
        // runtime shader is available after it, this frame posts nothing.
        prepareShader();



        if (runtimeShader != null)
            RenderStats.post(getPosRenderTask()::run);
    }

    public void scheduleStartOrPreRender() {
        prepareShader();

        if (runtimeShader != null) {
            // The first successful call posts only start, and preRender begins with the next call.
            // Three calls post start, preRender, preRender.
            if (!started) {
                RenderStats.post(getStartTask()::run);
                started = true;
            } else {
                RenderStats.post(getPreRenderTask()::run);
            }
        }
    }

    /**
     * After reset, the next prepareShader looks the shader up again by name, and the next schedule
     * posts start again.
     */
    public void reset(){
        runtimeShader =null;
        started=false;
    }

    //endregion




    public void render2(com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera camera, List<RenderableVertex> vertexes, List<Light> lights){
        prepareShader();
        // The camera is stored even when no runtime shader is loaded and nothing is posted.
        this.camera=(Camera) camera.getRuntimeComponent();
        if (runtimeShader!=null) {
            renderData.vertexes=vertexes;
            renderData.lights=lights;
            RenderStats.post(getRenderTask()::run);
            drawn = true;
        }

        // releaseShader is called right after posting, and also when nothing was posted, as long
        // as a cached wrapper exists.
        OGLES ogles=getOGLES();
        if (ogles!=null) {
            ogles.releaseShader();
        }
    }
    public final void applyGlobalVariables() {
        if(global_variables!=null){
            // Does nothing until global_variables has been loaded or set.
            AttributeSet2.applyVariables(global_variables, shaderClass,runtimeShader);
        }
    }
    public void loadShader(){
        // Looks up only when no runtime shader is held. On success it stores the shader, its
        // class, the back reference and the path, clears the error and reapplies the globals. On
        // error only the message is stored, so runtimeShader stays null and the next prepareShader
        // tries again.
        if (runtimeShader ==null) {
            AssetRoot.scripts.findShader(shaderName, new MaterialCallback() {
                @Override
                public void onError(String error) {
                    setErrorMessage(MaterialShader.this,error);
                }
                @Override
                public void onMaterial(JAVARuntime.MaterialShader shader, Class aClass, String path) {
                    // A callback with a null shader or class changes nothing, including the error
                    // message.
                    if (shader!=null && aClass!=null) {
                        setRuntimeShader(MaterialShader.this, shader);
                        shaderClass = aClass;
                        (shader).materialShader= MaterialShader.this;
                        sourcePath=path;
                        setErrorMessage(MaterialShader.this,null);
                        refreshGlobals(MaterialShader.this);
                    }
                }
            });
        }
    }
    /**
     * Only the field is set. The materialShader back reference and the material are attached on
     * the next prepareShader.
     */
    public void assignRuntimeShader(JAVARuntime.MaterialShader runtimeShader){
        this.runtimeShader = runtimeShader;
    }

    public void loadGlobalVariables(){
        // Needs both the class and the runtime shader. Otherwise global_variables is left as it
        // is.
        if (shaderClass!=null && runtimeShader !=null){
            global_variables= AttributeSet2.loadVariables(shaderClass, runtimeShader);
        }
    }

    public final void prepareShader(){

        if (runtimeShader!=null){

            // Any exception here is caught, for example when dataSource is null (as after the
            // four-argument constructor). Scheduling then goes on without setting a material.
            try {
                runtimeShader.materialShader=this;
                runtimeShader.setMaterial(dataSource.getMaterial().toJAVARuntime());
            }
            catch (Exception ignored){}

        }
        else
            loadShader();
    }


}
