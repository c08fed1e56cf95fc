/*
 * Empty class, so instances are told apart only by their class.
 */
package ak.im.event;

public class PlaceholderKilo { }
