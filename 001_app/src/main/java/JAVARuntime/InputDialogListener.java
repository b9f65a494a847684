/*
 * Callback for an input dialog, which reports either cancellation or the entered text.
 */
package JAVARuntime;

@ClassCategory(cat = "Input")
public interface InputDialogListener {
	void onCancel();
	
	@MethodArgs( args = "text"  )
	void onFinish( String text );
}
