/*
 * Has no state or methods, so the type itself is the only information it holds.
 */
package ak.im.event;

public class PlaceholderJuliet { }
