/*
 * Defines a final, memberless class that cannot be subclassed and holds nothing.
 */
package ak.im.sdk.manager;

public final class EmptyPlaceholder {
}
