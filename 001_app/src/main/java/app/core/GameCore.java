/*
 * Holds one scene state, one renderer and one feature gate per instance, and starts the renderer
 * as soon as the instance is built.
 */
package app.core;

import android.content.Context;

import app.feature.FeatureGate;
import render.FrameRenderer;
import scene.SceneState;

public class GameCore {
    public SceneState sceneState =new SceneState();
    public FrameRenderer renderer = new FrameRenderer();
    public final FeatureGate chunkStore = new FeatureGate();

    public GameCore(){
        // Field initializers run before the constructor body, so renderer already exists when init
        // calls start.
        init();
    }

    public void init(){
        renderer.start();
    }

    public void attach(Context context){

    }
}
