/*
 * Empty class with no fields or methods, so only its type carries meaning.
 */
package ak.im.event;

public class PlaceholderBravo { }
