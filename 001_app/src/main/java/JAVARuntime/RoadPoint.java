/*
 * Exposes a road point component to script code by wrapping a RoadPointComponent. Its two methods
 * call Thread.requestEngineThread() and then forward to the same-named subdivision calls on that
 * component.
 */
package JAVARuntime;

import app.road.RoadPointComponent;

import engine.RenderStats;

import callbacks.LodLevel;

import annotations.Exported;

@ClassCategory(cat = {"Roads", "Components"})
public final class RoadPoint extends Component{


    @Exported
    public transient RoadPointComponent instance;

    public RoadPoint(){
        this(new RoadPointComponent());
    }

    // Leaves instance null, so both schedule methods need another constructor.
    @LodLevel
    public RoadPoint(RenderStats stats){
        super();
    }

    @Exported
    public RoadPoint(RoadPointComponent point){
        super(point);
        this.instance = point;
        point.setRuntimeComponent(this);
    }

    // Passes the request on to the component without running any subdivision here.
    public void scheduleSubdivideForward(){
        Thread.requestEngineThread();
        instance.scheduleSubdivideForward();
    }

    public void scheduleSubdivideBackward(){
        Thread.requestEngineThread();
        instance.scheduleSubdivideBackward();
    }
}
