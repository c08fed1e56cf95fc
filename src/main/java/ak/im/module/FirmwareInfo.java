/*
 * Carries one firmware image's details: two MD5 digests as byte arrays, a type, a version string
 * and the file path, all settable without checks.
 */
package ak.im.module;

public class FirmwareInfo {
    private static final String TAG = "FirmwareInfo";

    private byte[] md5A;
    private byte[] md5B;
    private String type;
    private String filePath;
    private String version;

    public String getFilePath() {
        return filePath;
    }

    public byte[] getMd5A() {
        return md5A;
    }

    public byte[] getMd5B() {
        return md5B;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Keeps the caller's array by reference, so later changes to that array show through getMd5A.
     */
    public void setMd5A(byte[] md5a) {
        this.md5A = md5a;
    }

    public void setMd5B(byte[] md5b) {
        this.md5B = md5b;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The byte arrays are concatenated as Java's default array text (type and hash code), not
        // as their bytes.
        return "FirmwareInfo [" + "md5A=" + md5A + ", md5B=" + md5B + ", type=" + type + ", filePath=" + filePath
                + ", version=" + version + "]";
    }

}
