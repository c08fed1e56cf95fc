/*
 * Holds package-private type and with strings that have getters only, so code outside the package
 * cannot change them after construction.
 */
package ak.im.event;

public class TypedWithRecord {
    String type;

    String with;

    public TypedWithRecord(String type, String withStr) {
        this.type = type;
        this.with = withStr;
    }

    public String getType() {
        return this.type;
    }

    public String getWith() {
        return this.with;
    }
}
