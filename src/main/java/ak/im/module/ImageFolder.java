/*
 * A plain mutable holder with no logic. Each field is written by its setter and read by its
 * getter, so every value stays null or zero until it is set.
 */
package ak.im.module;

/**
 * An album of the picture picker: its directory, shown name, the path of its first picture (the
 * cover) and how many pictures (or videos) it holds.
 */
public class ImageFolder {
    private String dir;
    private String name;
    private String firstImagePath;
    /**
     * Stays 0 until setCount is called; nothing here keeps it in step with what the directory
     * holds.
     */
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
