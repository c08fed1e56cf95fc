package ak.im.module;

/**
 * One row of a language list: its code (the hash of its tag; 0 for the system language), its name
 * in the current language, its own name, whether it is the chosen one, and its language tag.
 */
public class LanItemData {
    private int code;
    private String current_name;
    private String local_name;
    private boolean status;
    private String tag;

    public LanItemData(int code, String current_name, String local_name, boolean status, String tag) {
        this.code = code;
        this.current_name = current_name;
        this.local_name = local_name;
        this.status = status;
        this.tag = tag;
    }

    public int getCode() {
        return code;
    }

    public String getCurrent_name() {
        return current_name;
    }

    public String getLocal_name() {
        return local_name;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }
}
