/*
 * Decodes the challenge bytes as UTF-8 and splits the text into DigestDirective objects, which
 * getDirectives hands out in the order they appear. parse must run first, because before it the
 * iterator is empty. A second call appends the directives again.
 */
package app.smack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.sasl.SaslException;

/**
 * The directives of a digest challenge: comma-separated name=value pairs, a value either a token
 * or a quoted string (with backslash escapes).
 */
class DigestChallenge {

    private final String text;
    private final List<DigestDirective> directives = new ArrayList<>();

    DigestChallenge(byte[] value) {
        this.text = new String(value, StandardCharsets.UTF_8);
    }

    void parse() throws SaslException {
        int i = 0, n = text.length();
        while (i < n) {
            while (i < n && (text.charAt(i) == ',' || Character.isWhitespace(text.charAt(i)))) i++;
            if (i >= n) break;
            int eq = text.indexOf('=', i);
            if (eq < 0) throw new SaslException("Directive without a value: " + text.substring(i));
            String name = text.substring(i, eq).trim();
            if (name.isEmpty()) throw new SaslException("Directive without a name at " + i);
            i = eq + 1;
            while (i < n && Character.isWhitespace(text.charAt(i))) i++;
            StringBuilder v = new StringBuilder();
            if (i < n && text.charAt(i) == '"') {
                i++;
                while (i < n && text.charAt(i) != '"') {
                    // A backslash makes the next character literal, so the quoted value a\"b
                    // yields a"b. A backslash as the last character is kept.
                    if (text.charAt(i) == '\\' && i + 1 < n) i++;
                    v.append(text.charAt(i++));
                }
                if (i >= n) throw new SaslException("Unterminated quoted value of " + name);
                i++;
            } else {
                while (i < n && text.charAt(i) != ',') v.append(text.charAt(i++));
            }
            directives.add(new DigestDirective(name, v.toString().trim()));
        }
    }

    Iterator<DigestDirective> getDirectives() {
        return directives.iterator();
    }
}
