/*
 * Holds a List of strings returned by getmListDatas. The list reference is stored as passed rather
 * than copied.
 */
package ak.im.event;

import java.util.List;

public class ListHolder {
    private List<String> list;
    public ListHolder(List<String> list){
        super();
        this.list=list;
    }

    public List<String> getmListDatas() {
        return list;
    }
}
