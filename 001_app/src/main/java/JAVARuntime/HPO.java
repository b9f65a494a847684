/*
 * Script-facing wrapper that forwards position, rotation, scale and static-flag access to an
 * engine HPO object kept in the public hpo field. Getters turn engine values into runtime types,
 * and setters pass on the wrapped instance of their argument.
 */
package JAVARuntime;

import annotations.Exported;

@ClassCategory(cat = "HPOP")
public class HPO {
	@Exported
	public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.Utils.HPO hpo;

	public HPO() {
		hpo = new com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.Utils.HPO();
	}

	public HPO(Vector3 position, Quaternion rotation, Vector3 scale){
		// Reads each argument's instance field, so a null argument throws NullPointerException
		// here.
		hpo = new com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.Utils.HPO( position.instance, rotation.instance, scale.instance, true );
	}

	@Exported
	public HPO(com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.Utils.HPO hpo){
		this.hpo = hpo;
	}


	public float[] getMatrix(){
		return hpo.getMatrix();
	}

	@HideGetSet
	public Vector3 getPosition() {
		return hpo.getPosition().getRuntimeVector();
	}

	@HideGetSet
	public Quaternion getRotation() {
		// Builds a new Quaternion on every call, so two calls give two separate objects.
		return new Quaternion(hpo.getRotation());
	}

	@HideGetSet
	public Vector3 getScale() {
		return hpo.getScale().getRuntimeVector();
	}

	@HideGetSet
	public boolean isStatic() {
		return hpo.isStatic();
	}

	@HideGetSet
	@MethodArgs( args = "quaternion"  )
	public void setPosition(Quaternion quaternion) {
		hpo.setRotation(quaternion.instance);
	}

	@HideGetSet
	@MethodArgs( args = "vector3"  )
	public void setPosition(Vector3 position) {
		hpo.setPosition(position.instance);
	}

	@HideGetSet
	@MethodArgs( args = "vector3"  )
	public void setScale(Vector3 scale) {
		hpo.setScale(scale.instance);
	}

	@HideGetSet
	@MethodArgs( args = "value"  )
	public void setStatic(boolean isStatic) {
		hpo.setStatic(isStatic);
	}
}
