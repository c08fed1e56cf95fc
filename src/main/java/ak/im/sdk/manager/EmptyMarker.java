/*
 * Declares a final class with no members, so it carries no state or behavior.
 */
package ak.im.sdk.manager;

public final class EmptyMarker {
}
