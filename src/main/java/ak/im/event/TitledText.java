/*
 * Holds a title and a text string taken from the constructor's two arguments.
 */
package ak.im.event;

public class TitledText {
    public String title;
    public String text;

    public TitledText(String t, String x) {
        this.title = t;
        this.text = x;
    }
}
