/*
 * Declares an empty final class with no members or behavior.
 */
package ak.im.ui.activity;

public final class EmptyHolder {
}
