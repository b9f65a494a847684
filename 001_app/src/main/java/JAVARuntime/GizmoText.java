/*
 * Holds the settings for a debug gizmo that draws text in 3D: the text, its colour, scale,
 * resolution and font, plus an opaque user object. Each setter only stores its value, and each
 * getter returns the stored field or object itself. The Label renderer and the Layout size object
 * are created once per instance and handed out by reference, so callers work on those same shared
 * objects.
 */
package JAVARuntime;

import app.mesh.Label;

@ClassCategory(cat = "Debug")
public class GizmoText extends GizmoTransform{
	
	 /**
	  * The four transient fields are left out of Java serialization, while textScale, resolution
	  * and font are not.
	  */
	 private transient boolean scaleBasedCamera;
	 private transient String text;
	 /**
	  * Starts as a fresh Color per gizmo, so getColor never returns null unless setColor is given
	  * null.
	  */
	 private transient Color color = new Color();
	 private transient Object userPointer = null;
	 private float textScale = 0.2f;
	 private int resolution = 50;
	 private Font font = null;
	 
	 /**
	  * Final, so this same Label lives as long as the gizmo, and changes made through
	  * getText3DRender persist.
	  */
	 private final Label text3DRender = new Label();
	 private final com.evnerio.granny7.Engines.Engine.ComponentsV2.Text3D.Text3D.Layout measuredSize = new com.evnerio.granny7.Engines.Engine.ComponentsV2.Text3D.Text3D.Layout();
	
	public GizmoText() {
		super();
	}
	
	@MethodArgs(args = "position")
	public GizmoText(Vector3 position) { super( position ); }
	
	@MethodArgs(args = {"position", "rotation"})
	public GizmoText(Vector3 position, Quaternion rotation) { super( position, rotation ); }
	
	@MethodArgs(args = {"position", "rotation", "scale"})
	public GizmoText(Vector3 position, Quaternion rotation, Vector3 scale) { super( position, rotation, scale ); }
	
	@Override
	@HideGetSet
	public Color getColor(){
		return color;
	}
	
	
	/**
	 * text3D font
	 * @return text3D font
	 */
	public Font getFont(){
		return font;
	}

	public com.evnerio.granny7.Engines.Engine.ComponentsV2.Text3D.Text3D.Layout getMeasuredSize(){
		return measuredSize;
	}

	public int getResolution(){
		return resolution;
	}
	
	public String getText(){
		return text;
	}

	public Label getText3DRender(){
		return text3DRender;
	}

	public float getTextScale(){
		return textScale;
	}

	@Override
	@HideGetSet
	public Object getUserPointer() {
		return userPointer;
	}

	@Override
	@HideGetSet
	public boolean isScaleBasedCamera( ) { return scaleBasedCamera; }
	
	/**
	 * Replaces the Color object instead of changing it, so a Color fetched earlier keeps the old
	 * values; each channel is drawn from 0 to 1.
	 */
	public void randomizeColor() {
		color = new Color( Random.range(0f, 1f), Random.range(0f, 1f), Random.range(0f, 1f));
	}
	
	@HideGetSet
	@MethodArgs( args = "color")
	public void setColor(Color color) {
		// The reference is kept as given, so later changes the caller makes to that Color show
		// through getColor.
		this.color = color;
	}

	/**
	 * set the font of the text3D
	 * @param font text3D font
	 */
	public void setFont(Font font){
		this.font = font;
	}

	public void setResolution(int value) {
		this.resolution = value;
	}

	@HideGetSet
	public void setScaleBasedCamera(boolean value) { scaleBasedCamera = value; }
	
	/**
	 * set the text content of the gizmo
	 * @param text given text
	 */
	public void setText(String text) {
		this.text = text;
	}

	public void setTextScale(float value) {
		this.textScale = value;
	}

	@HideGetSet
	@Override
	@MethodArgs( args = "userPointer" )
	public void setUserPointer(Object userPointer) {
		this.userPointer = userPointer;
	}
	
}
