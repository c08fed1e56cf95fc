/*
 * Declares an empty final class with no members.
 */
package ak.im.utils;

public final class ReservedHelper {

}
