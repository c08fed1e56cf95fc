/*
 * Empty class, so an instance carries meaning only by its type.
 */
package ak.im.event;

public class PlaceholderPapa { }
