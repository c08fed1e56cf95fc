/*
 * An immutable pair built by DigestChallenge.parse, whose value is already trimmed and stripped of
 * quotes and escapes.
 */
package app.smack;

/**
 * One name=value directive of a digest challenge; a quoted value is kept without its quotes.
 */
class DigestDirective {

    private final String name;
    private final String value;

    DigestDirective(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    String getValue() {
        return value;
    }
}
