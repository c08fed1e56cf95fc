/*
 * Declares an empty final class with no members.
 */
package ak.im.presenter2;

public final class PresenterUtils {
}
