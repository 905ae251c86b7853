/*
 * Static wrappers over String.startsWith and String.replace; a null text throws
 * NullPointerException.
 */
package text;

public final class StringMatching {
    private StringMatching() {
    }

    public static boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }

    // Replaces every literal occurrence, with no regex meaning.
    public static String replace(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
