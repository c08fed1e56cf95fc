package ak.im.event;

/**
 * Unpacking progress of the archive with this name: 0-100, or -1 when the unpack failed.
 */
public class FileProgress {
    private final int progress;
    private final String name;
    private final String size;

    public FileProgress(int progress, String name, String size) {
        this.progress = progress;
        this.name = name;
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }
}
