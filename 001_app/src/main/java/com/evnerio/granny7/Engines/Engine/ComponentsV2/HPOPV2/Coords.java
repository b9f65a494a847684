package com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2;

import java.io.Serializable;

/**
 * Integer cell of the HPOPV2 region grid. Equal coordinates are equal keys, so a new Coords finds
 * the region stored under the same cell.
 */
public class Coords implements Serializable {
    public int x, y, z;

    public Coords() {
    }

    public Coords(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Coords)) return false;
        Coords c = (Coords) o;
        return x == c.x && y == c.y && z == c.z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }
}
