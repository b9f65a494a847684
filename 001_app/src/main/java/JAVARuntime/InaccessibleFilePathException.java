/*
 * Unchecked exception thrown with a fixed guidance message on Android scoped storage, with the
 * offending path added at the end.
 */
package JAVARuntime;

public class InaccessibleFilePathException extends RuntimeException {

	@MethodArgs( args = "path"  )
	public InaccessibleFilePathException(String path) {
		// The text block ends right after the colon, so path follows it with no space or newline,
		// for example a.txt gives "Current file path:a.txt".
		super("""
		After android 11 update, is not possible to write/read files outside Android data folder
		ITsMagic has a function to create files, use Directories.internal() has the root folder
		If you want to manage files in the internal storage of android, is necessary to create files like this: new File( Directories.internal() + "myfile.txt" );
		you can read more about it searching "Android scoped storage update"
		Current file path:"""+path
		);
	}
}
