/*
 * Mutable record for one directory or category node, holding its id, its parent's id, a name and a
 * count. Each setter returns the same instance so calls can be chained, and instances are ordered
 * by directory id alone.
 */
package ak.im.module;

public class AsimMiYunClassifyItem implements Comparable<AsimMiYunClassifyItem>{
    private long directoryId = 0;
    private long parentId = 0;
    private String name = "";
    private long count = 0;

    public AsimMiYunClassifyItem() {}

    public long getCount() {
        return count;
    }

    public long getDirectoryId() {
        return directoryId;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public AsimMiYunClassifyItem setCount(long count) {
        this.count = count;
        return this;
    }

    public AsimMiYunClassifyItem setDirectoryId(long directoryId) {
        this.directoryId = directoryId;
        return this;
    }

    public AsimMiYunClassifyItem setName(String name) {
        this.name = name;
        return this;
    }

    public AsimMiYunClassifyItem setParentId(long parentId) {
        this.parentId = parentId;
        return this;
    }

    @Override
    public String toString() {
        return "id:"+getDirectoryId()+" name:"+getName()+" count:"+getCount();
    }


    /**
     * Orders ascending by directory id; for example ids 3 and 7 give -1, so 3 sorts first.
     * Explicit comparisons avoid the overflow that subtracting two longs into an int could cause.
     * A null argument yields 0 rather than throwing.
     */
    @Override
    public int compareTo(AsimMiYunClassifyItem o) {
        if(o == null)
            return 0;
        if(getDirectoryId()>o.getDirectoryId()){
            return 1;
        }else if(getDirectoryId()<o.getDirectoryId()){
            return -1;
        }else
            return 0;
    }
}
