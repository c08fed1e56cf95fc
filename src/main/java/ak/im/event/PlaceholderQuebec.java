/*
 * Declares nothing, so instances differ from others solely by their class.
 */
package ak.im.event;

public class PlaceholderQuebec { }
