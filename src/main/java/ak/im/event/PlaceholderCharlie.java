/*
 * Declares no state or behaviour, so instances differ only by their type.
 */
package ak.im.event;

public class PlaceholderCharlie { }
