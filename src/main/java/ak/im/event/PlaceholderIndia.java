/*
 * Empty class with no fields, so only its type distinguishes it.
 */
package ak.im.event;

public class PlaceholderIndia { }
