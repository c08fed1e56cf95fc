/*
 * Has no fields or methods, so its type alone distinguishes its instances.
 */
package ak.im.event;

public class PlaceholderFoxtrot { }
