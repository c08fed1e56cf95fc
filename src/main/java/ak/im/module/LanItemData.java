/*
 * Holds one language row as plain mutable state, set in full by the constructor. Each getter and
 * setter touches a single field, and toString shows only the code, tag and status.
 */
package ak.im.module;

/**
 * One row of a language list: its code, its name in the current language and in its own, whether
 * it is the chosen one (status), and its language tag.
 */
public class LanItemData {
    private int code;
    private String current_name;
    private String local_name;
    /**
     * True for the chosen row; nothing here keeps it unique across the list.
     */
    private boolean status;
    private String tag;

    public LanItemData(int code, String current_name, String local_name, boolean status, String tag) {
        this.code = code;
        this.current_name = current_name;
        this.local_name = local_name;
        this.status = status;
        this.tag = tag;
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getCurrent_name() { return current_name; }
    public void setCurrent_name(String current_name) { this.current_name = current_name; }
    public String getLocal_name() { return local_name; }
    public void setLocal_name(String local_name) { this.local_name = local_name; }
    public boolean getStatus() { return status; }
    public void setStatus(boolean status) { this.status = status; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }

    @Override
    public String toString() {
        // The names are left out, so two rows that differ only in their names print alike.
        return "LanItemData{" + code + "," + tag + "," + status + "}";
    }
}
