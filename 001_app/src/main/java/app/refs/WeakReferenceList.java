/*
 * Keeps a lock-guarded list of weak references to objects, matched by identity, so listing an
 * object never keeps it alive. Entries whose objects were collected stay in the list until
 * removeCleared prunes them.
 */
package app.refs;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import core.Node;

public class WeakReferenceList extends Node {
	
	/**
	 * Every method here takes this lock before touching refs.
	 */
	public final Object lock = new Object();
	
	public final List<WeakObjectRef> refs = new LinkedList<>();
	
	// Matches entries whose referent has been garbage collected
	public final Predicate<WeakObjectRef> deadRefFilter = new Predicate<WeakObjectRef>() {
		@Override
		public boolean test(WeakObjectRef ref) {
			// Null entries are not counted as dead, so removeCleared leaves them in place.
			return ref != null && !ref.isAlive();
		}
	};
	
	/**
	 * Matching uses ==, so an equal but distinct object gets its own entry, while adding the same
	 * object twice keeps one entry. Cleared entries never match.
	 */
	public void addReference(Object object) {
		
		synchronized (this.lock) {
			
			for (int i = 0; i < this.refs.size(); i++) {
				
				WeakObjectRef ref = this.refs.get(i);
				
				if (ref != null && ref.isPresent() && ref.getObject() == object) {return;}
				
			}
			
			this.refs.add(new WeakObjectRef(object));
			
		}
		
	}
	
	public void clearReferences() {
		synchronized (this.lock) {this.refs.clear();}
	}
	
	/**
	 * Cleared entries still count, so this returns true until removeCleared drops them.
	 */
	public boolean hasReferences() {
		
		synchronized (this.lock) {
			if (this.refs.isEmpty()) {return false;}
		}
		
		return true;
	}
	
	/**
	 * Removes only the first entry that holds this exact object. An object that is already
	 * collected cannot be matched.
	 */
	public void removeReference(Object object) {
		
		synchronized (this.lock) {
			
			for (int i = 0; i < this.refs.size(); i++) {
				
				WeakObjectRef ref = this.refs.get(i);
				
				if (ref != null && ref.isPresent() && ref.getObject() == object) {
					this.refs.remove(ref);
					break;
				}
				
			}
			
		}
		
	}
	
	public void removeCleared() {
		
		synchronized (this.lock) {if (!this.refs.isEmpty()) {this.refs.removeIf(deadRefFilter);}}
		
	}
	
	public static class WeakObjectRef {
		
		public final WeakReference<Object> ref;
		
		public WeakObjectRef(Object object) {
			this.ref = new WeakReference<>(object);
		}
		
		public Object getObject() {
			return this.ref.get();
		}
		
		public boolean isAlive() {
			return this.ref.get() != null;
		}
		
		public boolean isPresent() {
			return this.ref.get() != null;
		}
		
	}
	
}
