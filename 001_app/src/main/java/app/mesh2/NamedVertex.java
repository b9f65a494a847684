/*
 * Pairs a Vertex with a name so it can be found by an exact, case-sensitive string match; both
 * fields are public and can be reassigned.
 */
package app.mesh2;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

public class NamedVertex {

    public String name;
    public Vertex vertex;

    public NamedVertex(String name, Vertex vertex) {
        this.name = name;
        this.vertex = vertex;
    }

    public boolean matchesName(String name) {
        return this.name.equals(name);
    }

    public String getName() {
        return name;
    }

    public Vertex getVertex() {
        return vertex;
    }
}
