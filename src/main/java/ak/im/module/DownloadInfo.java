/*
 * Describes one download's progress: current and total amounts, a list position, and an id. The
 * status constants are the values DownloadFileHandler compares with Message.what.
 */
package ak.im.module;

public class DownloadInfo {
    /**
     * Codes 1 to 5; DownloadFileHandler acts on 2, 3, 4 and 5.
     */
    public static final int DOWNLOADSTATUS_UNDOWNLOAD = 1;
    public static final int DOWNLOADSTATUS_DOWNLOADING = 2;
    public static final int DOWNLOADSTATUS_DOWNLOADED = 3;
    public static final int DOWNLOADSTATUS_DECRYP=4;
    public static final int DOWNLOADSTATUS_ERR = 5;
    long currentProgerss;
    long total;
    int pos;
    /**
     * These public fields are not set by the constructor and default to 0, 0 and null. toString
     * includes what and progress but not srcPath.
     */
    public int what;
    public int progress;
    public String srcPath;

    String uniID;


    /**
     * currentProgerss has no setter, so it is fixed once the object is built; the total and the
     * position can be changed later.
     */
    public DownloadInfo(long currentProgerss, long total, int pos,String uniID) {
        this.currentProgerss = currentProgerss;
        this.total = total;
        this.pos = pos;
        this.uniID = uniID;
    }

    public long getCurrentProgerss() {
        return currentProgerss;
    }

    public int getPos() {
        return pos;
    }

    public long getTotal() {
        return total;
    }

    public String getUniID() {
        return uniID;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "currentProgerss=" + currentProgerss +
                ", total=" + total +
                ", pos=" + pos +
                ", what=" + what +
                ", progress=" + progress +
                ", uniID='" + uniID + '\'' +
                '}';
    }
}
