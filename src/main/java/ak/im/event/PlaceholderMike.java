/*
 * Declares no members, so an instance conveys nothing except its type.
 */
package ak.im.event;

public class PlaceholderMike { }
