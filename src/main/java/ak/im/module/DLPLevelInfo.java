/*
 * Holds the two names in final fields set once by the constructor; with no setters, a level built
 * as SECRET keeps that name and its display name.
 */
package ak.im.module;

/**
 * A DLP security level: the name shown to the user and the level's name as the server knows it
 * (TOP_SECRET, SECRET, CONFIDENTIAL, NO_CONFIDENTIAL).
 */
public class DLPLevelInfo {
    private final String levelDisplayName;
    private final String levelName;

    public DLPLevelInfo(String levelDisplayName, String levelName) {
        this.levelDisplayName = levelDisplayName;
        this.levelName = levelName;
    }

    public String getLevelDisplayName() {
        return levelDisplayName;
    }

    public String getLevelName() {
        return levelName;
    }
}
