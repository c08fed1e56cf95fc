/*
 * Stores the constructor's first argument in name and its second argument in value, both as public
 * fields.
 */
package ak.im.event;

public class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String organizationId, String organizationName) {
        this.name = organizationId;
        this.value = organizationName;
    }
}
