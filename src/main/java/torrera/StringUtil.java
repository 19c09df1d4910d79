package torrera;

public class StringUtil {
    /**
     * Trims the text. With eachLine, every line is trimmed too and the line breaks are kept.
     */
    public static String trimWhitespace(String text, boolean eachLine) {
        if (!eachLine) {
            return text.trim();
        }
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n")) {
            out.append(line.trim()).append('\n');
        }
        return out.toString().trim();
    }

    /** Removes all whitespace, line breaks included. */
    public static String stripWhitespace(String text) {
        return text.replaceAll("\\s+", "");
    }
}
