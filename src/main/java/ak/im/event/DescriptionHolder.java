/*
 * Wraps one public description string that is passed to the constructor.
 */
package ak.im.event;

public class DescriptionHolder {
    public String description;

    public DescriptionHolder(String description) {
        this.description = description;
    }
}
