/*
 * Wraps a Vertex reference that may be null; copy returns a new holder that points at the same
 * Vertex object rather than a duplicate of it.
 */
package app.vertex2;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

public class VertexHolder {
    public Vertex vertex;
    public VertexHolder copy(){
        return new VertexHolder(vertex);
    }
    public VertexHolder(){}

    public VertexHolder(Vertex vertex) {
        this.vertex = vertex;
    }

    public Vertex getVertex() {
        return vertex;
    }

    public boolean hasVertex(){
        return vertex!=null;
    }

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }
}
