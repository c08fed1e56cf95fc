/*
 * Has no state, so the class alone identifies what an instance represents.
 */
package ak.im.event;

public class PlaceholderOscar { }
