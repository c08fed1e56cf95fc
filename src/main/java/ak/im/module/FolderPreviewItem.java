/*
 * Describes one entry of the folder preview list. Everything but select is final and set by the
 * constructor; select starts false and is the one value that changes, flipped through setSelect as
 * the user picks entries.
 */
package ak.im.module;

/**
 * One entry of an unpacked folder attachment: a file or a sub-folder, with its size, file type,
 * the sender of the message it came in (a jid) and that message's time. isSelect is the entry's
 * state in select mode.
 */
public class FolderPreviewItem {
    private final String filePath;
    private final String fileName;
    private final boolean folder;
    /**
     * Taken as given; nothing here computes it, for folders or files.
     */
    private final long size;
    private final String type;
    private final String from;
    private final long timestamp;
    private boolean select;

    public FolderPreviewItem(String filePath, String fileName, boolean folder, long size, String type, String from, long timestamp) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.folder = folder;
        this.size = size;
        this.type = type;
        this.from = from;
        this.timestamp = timestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isFolder() {
        return folder;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
