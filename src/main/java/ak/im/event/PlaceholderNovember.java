/*
 * Empty class with no fields or methods, so only its type matters.
 */
package ak.im.event;

public class PlaceholderNovember { }
