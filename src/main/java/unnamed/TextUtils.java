package unnamed;

import java.util.regex.Pattern;

public final class TextUtils {
    private TextUtils() {
    }

    public static boolean contains(String text, String part) {
        return text.indexOf(part) >= 0;
    }

    public static int lastIndexOf(String text, char c) {
        return text.lastIndexOf(c);
    }

    /** Replaces every literal occurrence of target; the replacement is read as in Matcher.replaceAll (a backslash escapes). */
    public static String replace(String text, String target, String replacement) {
        return Pattern.compile(target, Pattern.LITERAL).matcher(text).replaceAll(replacement);
    }

    /** The tail of an Android path ("/a/b") in DOS form ("\a\b"). */
    public static String normalize(String tail) {
        return tail.replace('/', '\\');
    }
}
