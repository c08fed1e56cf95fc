/*
 * Holds a name and a groupSimpleName, both readable and writable through m-prefixed accessors.
 */
package ak.im.event;

public class GroupNameHolder {
    private String name;
    private String groupSimpleName;
    /**
     * Takes name first, then groupSimpleName. Both are Strings, so swapping the two arguments
     * still compiles without any error.
     */
    public GroupNameHolder(String name, String groupSimpleName){
        super();
        this.name=name;
        this.groupSimpleName=groupSimpleName;
    }

    public String getmGroupSimpleName() {
        return groupSimpleName;
    }

    public String getmName() {
        return name;
    }

    public void setmGroupSimpleName(String groupSimpleName) {
        this.groupSimpleName = groupSimpleName;
    }

    public void setmName(String name) {
        this.name = name;
    }
}
