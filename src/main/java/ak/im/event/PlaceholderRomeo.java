/*
 * Empty class with no members, so only its type distinguishes it.
 */
package ak.im.event;

public class PlaceholderRomeo { }
