/*
 * Has no fields or methods, so its type is the only information it carries.
 */
package ak.im.event;

public class PlaceholderSierra { }
