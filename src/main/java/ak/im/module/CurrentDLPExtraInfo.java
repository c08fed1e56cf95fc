/*
 * Pairs a file path with its DLP info in final fields set once by the constructor, so neither
 * reference changes after creation.
 */
package ak.im.module;

import ak.im.modules.dlp.DLPInfo;

/**
 * The DLP settings chosen for the file being sent: the file's path and its DLP info.
 */
public class CurrentDLPExtraInfo {
    private final String filePath;
    private final DLPInfo dlpInfo;

    public CurrentDLPExtraInfo(String filePath, DLPInfo dlpInfo) {
        this.filePath = filePath;
        this.dlpInfo = dlpInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public DLPInfo getDlpInfo() {
        return dlpInfo;
    }
}
