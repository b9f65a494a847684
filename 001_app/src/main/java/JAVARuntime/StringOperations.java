/*
 * Compares text null-safely: two nulls match, one null does not.
 */
package JAVARuntime;

import java.util.Objects;

/**
 * Text helpers for scripts.
 */
public final class StringOperations {
    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
