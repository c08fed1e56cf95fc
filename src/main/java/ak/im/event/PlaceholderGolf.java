/*
 * Empty class with no members, so only its class identifies an instance.
 */
package ak.im.event;

public class PlaceholderGolf { }
