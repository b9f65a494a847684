/*
 * Component with no code of its own; it passes null to its parent constructor and is the element
 * type of ParticleRenderer's emitter list.
 */
package app.particles.render;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

public class EmitterComponent extends Component {

	public EmitterComponent() {
		super(null);
	}
}
