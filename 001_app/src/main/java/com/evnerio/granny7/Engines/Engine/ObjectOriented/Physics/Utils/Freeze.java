package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Utils;

import java.io.Serializable;

/**
 * The axes a body may not move along (PX, PY, PZ) or turn about (RX, RY, RZ).
 */
public class Freeze implements Serializable {
    public boolean PX, PY, PZ;
    public boolean RX, RY, RZ;

    @Override
    public Freeze clone() {
        Freeze f = new Freeze();
        f.PX = PX;
        f.PY = PY;
        f.PZ = PZ;
        f.RX = RX;
        f.RY = RY;
        f.RZ = RZ;
        return f;
    }
}
