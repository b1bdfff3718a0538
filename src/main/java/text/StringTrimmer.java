package text;

public final class StringTrimmer {
    private StringTrimmer() {
    }

    /** The string without its trailing run of c. */
    public static String trimEnd(String s, char c) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(0, end);
    }
}
