/*
 * Declares an empty final class with no fields or methods.
 */
package ak.im.sdk.manager;

public final class ManagerConstants {
}
