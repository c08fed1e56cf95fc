package ak.im.event;

/**
 * A text for the call screen to show as a toast.
 */
public class DescriptionHolder2 {
    private final String des;

    public DescriptionHolder2(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }
}
