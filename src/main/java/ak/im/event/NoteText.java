/*
 * Stores the constructor's note argument in the public text field.
 */
package ak.im.event;

public class NoteText {
    public String text;

    public NoteText(String note) {
        this.text = note;
    }
}
