/*
 * Describes one ray cast: a RayLine, a length, an optional Layer and a lazily created Ray wrapper
 * around this query. The origin and direction accessors forward to the held line, so queries that
 * share one RayLine see each other's changes. setLine swaps the line out entirely.
 */
package raycast;

import JAVARuntime.Ray;

import androidx.annotation.NonNull;

import com.evnerio.granny7.Engines.Engine.Settings.Physics.Layer;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

public class RayQuery {
    public RayLine line;
    public float length;

    /**
     * Stays null until setLayer is called; clone does not copy it, so a cloned query has no layer.
     */
    public Layer layer = null;

    /**
     * Made on the first getRay call and returned from then on; no setter clears it, and clone
     * starts without one.
     */
    public Ray cachedRay;

    public RayQuery() {
        line = new RayLine();
    }

    public RayQuery(Vector3 origin, Vector3 direction, float length) {
        line = new RayLine(origin,direction);
        this.length = length;
    }

    /**
     * The length is set to 0 here, the same value the no-argument constructor leaves by default.
     */
    public RayQuery(RayLine line){
        this.line = line;
        length = 0.0f;
    }

    public RayQuery(RayLine line,float length){
        this.line = line;
        this.length = length;
    }

    //Clone

    @Override
    public RayQuery clone(){
        return new RayQuery(line.clone(),length);
    }

    //Getters

    public Vector3 getDirection(){
        return line.getDirection();
    }

    public float getLength(){
        return length;
    }

    public Layer getLayer(){
        return layer;
    }

    public Vector3 getOrigin(){
        return line.getOrigin();
    }

    public RayLine getLine(){
        return line;
    }

    //Setters

    public void setDirection(Vector3 dir){
        line.setDirection(dir);
    }

    public void setLength(float l){
        length = l;
    }

    public void setLayer(Layer lay) {
        layer = lay;
    }

    public void setOrigin(Vector3 ori){
        line.setOrigin(ori);
    }

    public void setLine(RayLine line){
        this.line = line;
    }

    public Ray getRay(){
        if(cachedRay==null)
            cachedRay = new Ray(this);
        return cachedRay;
    }

    @NonNull
    @Override
    public String toString() {
        return "RD " + line.toString() + " D " + length;
    }
}
