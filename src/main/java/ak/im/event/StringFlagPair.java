/*
 * Has a selected flag initialised to false and a text string left null, and declares no
 * constructor.
 */
package ak.im.event;

public class StringFlagPair {
    public boolean selected = false;
    public String text;
}
