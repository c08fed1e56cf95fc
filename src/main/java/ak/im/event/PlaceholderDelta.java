/*
 * Empty class, and an instance conveys nothing beyond its own type.
 */
package ak.im.event;

public class PlaceholderDelta { }
