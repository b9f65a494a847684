/*
 * Pairs a vertex, held only weakly so it can still be collected, with a name that stays readable
 * after the vertex is gone.
 */
package app.refs;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.lang.ref.WeakReference;

public class NamedVertexRef {
	
	public WeakReference<Vertex> vertexRef = null;
	
	public String name;
	
	public NamedVertexRef(Vertex vertex, String name) {
		this.vertexRef = new WeakReference<>(vertex);
		this.name = name;
	}
	
	/**
	 * The stored name must be non-null. A null argument simply gives false.
	 */
	public boolean matchesName(String name) {
		return this.name.equals(name);
	}
	
	public Vertex getVertex() {
		return this.vertexRef.get();
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Once the vertex is collected, both checks return false and getVertex returns null.
	 */
	public boolean isAlive() {
		return this.vertexRef.get() != null;
	}
	
	public boolean isPresent() {
		return this.vertexRef.get() != null;
	}
	
}
