/*
 * Re-indents JSON in one pass, tracking only the nesting depth and whether it is inside a string
 * literal. Nothing is validated, so malformed text is still reformatted. Whitespace outside
 * strings is dropped and replaced by the method's own newlines and indents.
 */
package ak.im.utils;

/**
 * Indents JSON text for the HTTP log, four spaces a level; text inside strings is kept as it is.
 */
public class JsonFormatUtil {

    public static String formatJson(String json) {
        if (json == null) return null;
        StringBuilder sb = new StringBuilder();
        int indent = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                sb.append(c);
                // A backslash copies the next character with it, so an escaped quote \" does not
                // end the string.
                if (c == '\\' && i + 1 < json.length()) {
                    sb.append(json.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
                continue;
            }
            switch (c) {
                case '"':
                    inString = true;
                    sb.append(c);
                    break;
                case '{':
                case '[':
                    // An empty object "{}" comes out as "{", an indented blank line and "}",
                    // because the line break and indent are written before the closing brace is
                    // seen.
                    sb.append(c).append('\n');
                    indent++;
                    pad(sb, indent);
                    break;
                case '}':
                case ']':
                    sb.append('\n');
                    // Math.max keeps a surplus closing bracket from driving the depth below zero.
                    indent = Math.max(0, indent - 1);
                    pad(sb, indent);
                    sb.append(c);
                    break;
                case ',':
                    sb.append(c).append('\n');
                    pad(sb, indent);
                    break;
                case ':':
                    sb.append(": ");
                    break;
                default:
                    if (!Character.isWhitespace(c)) sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    private static void pad(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) sb.append("    ");
    }
}
