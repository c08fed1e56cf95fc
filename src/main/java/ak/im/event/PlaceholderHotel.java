/*
 * Declares nothing, so an instance carries meaning only through its type.
 */
package ak.im.event;

public class PlaceholderHotel { }
