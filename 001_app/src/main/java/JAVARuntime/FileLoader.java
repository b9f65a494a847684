/*
 * Static helpers that read and write whole text files through ScriptSource; the String overload of
 * exportTextToFile wraps the path in a java.io.File, and the ProjectFile overload of
 * loadTextFromFile reads from that file's input stream rather than a path.
 */
package JAVARuntime;

import java.io.IOException;

import files.ScriptSource;

@ClassCategory(cat = "Files")
public final class FileLoader {
    private FileLoader()
    {
    }
    @MethodArgs(args = { "text", "file" })
    public static void exportTextToFile(String text, java.io.File file) throws IOException
    {
        ScriptSource.writeTextToFile(text, file);
    }
    @MethodArgs(args = { "text", "file" })
    public static void exportTextToFile(String text, String file) throws IOException
    {
        ScriptSource.writeTextToFile(text, new java.io.File(file));
    }
    @MethodArgs(args = { "file" })
    public static String loadTextFromFile(ProjectFile file)
    {
        // Unlike the java.io.File overload, this one declares no IOException.
        return ScriptSource.readTextFromStream(file.getInputStream());
    }
    @MethodArgs(args = { "file" })
    public static String loadTextFromFile(java.io.File file) throws IOException
    {
        return ScriptSource.readTextFromFile(file);
    }
}
