/*
 * Groups type, value and result strings, set in that order by the constructor. The fields are
 * public but also have getters and setters, so both routes read and write the same state.
 */
package ak.im.event;

public class TypedValueResult {
    public String type;
    public String value;
    public String result;

    public TypedValueResult(String t, String v, String r) {
        this.type = t;
        this.value = v;
        this.result = r;
    }

    public String getResult() {
        return this.result;
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
