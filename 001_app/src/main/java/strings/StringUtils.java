package strings;

import java.util.UUID;

/**
 * Text helpers of the engine.
 */
public class StringUtils {
    /**
     * A new unique identifier text.
     */
    public static String generateGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The path with '/' separators and no repeated or trailing separators, for example
     * "a//b\\c/" gives "a/b/c".
     */
    public static String normalizePath(String path) {
        if (path == null) return null;
        String p = path.replace('\\', '/');
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * The path up to its last separator ("a/b/c" gives "a/b"), or "" when it has none.
     */
    public static String getParentPath(String path) {
        String p = normalizePath(path);
        int i = p.lastIndexOf('/');
        return i < 0 ? "" : p.substring(0, i);
    }

    /**
     * A random 16-character hexadecimal tag, used to name saved chunks and regions.
     */
    public static String randomTag() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /**
     * The name without its last extension ("trees.chunk" gives "trees"); a name without a dot,
     * or whose only dot is the first character, is returned as it is.
     */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        int slash = java.lang.Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return dot > slash + 1 ? name.substring(0, dot) : name;
    }

    /**
     * text written count times in a row; a count of 0 or less gives "".
     */
    public static String repeat(String text, int count) {
        if (count <= 0) return "";
        StringBuilder sb = new StringBuilder(text.length() * count);
        for (int i = 0; i < count; i++) sb.append(text);
        return sb.toString();
    }

    /**
     * The file name at the end of path ("Scripts/move.py" gives "move.py", or "move" when
     * removeExtension is true).
     */
    public static String fileNameOf(String path, boolean removeExtension) {
        String p = normalizePath(path);
        String name = p.substring(p.lastIndexOf('/') + 1);
        return removeExtension ? removeExtension(name) : name;
    }

    /**
     * text with every occurrence of target replaced by replacement, taken literally (not as a
     * pattern).
     */
    public static String replaceAll(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }

    /**
     * The file at path; a relative path is taken under the app's files folder.
     */
    public static java.io.File getFile(String path) {
        return fileio.JsonFiles.resolve(path, host.EngineHost.getContext());
    }
}
