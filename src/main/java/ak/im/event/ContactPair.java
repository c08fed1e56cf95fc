/*
 * Stores the constructor's kind argument in the public field first and its valuePayload argument
 * in second.
 */
package ak.im.event;

public class ContactPair {
    public String first;
    public String second;

    public ContactPair(String kind, String valuePayload) {
        super();
        this.first = kind;
        this.second = valuePayload;
    }
}
