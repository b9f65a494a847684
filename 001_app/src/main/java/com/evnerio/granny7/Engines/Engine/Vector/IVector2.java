/*
 * Holds a mutable pair of int components, x and y, marked @Inspectable, built from zero, one
 * shared value, or two values.
 */
package com.evnerio.granny7.Engines.Engine.Vector;

import java.io.Serializable;

import inspector.Inspectable;

public class IVector2 implements Serializable {
    @Inspectable
    public int x,y;
    public IVector2() {
        this.x=this.y=0;
    }
    public IVector2(int v){
        this.x=this.y=v;
    }
    public IVector2(int x,int y){
        this.x = x;
        this.y = y;
    }
}
