/*
 * Holds the metadata of one message attachment, such as hashes, keys, URIs, sizes, dimensions,
 * quoted-message fields, article fields and flags. It converts that metadata between three forms:
 * a fastjson string (the deprecated loads(String) and dumps), an org.json object (the second
 * loads, which reads only six fields) and an Android Parcel (writeToParcel, read back by the
 * protected Parcel constructor through CREATOR). The no-arg constructor sets empty strings and
 * sentinel values, and each loader starts from that state before overwriting what it can read.
 * Display helpers derive a shortened file name from srcUri or key, cache parsed width and height,
 * and build the file size, type and folder name on top of getFilename.
 */
package ak.im.module;

import ak.im.modules.dlp.DLPInfo;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class Attachment implements Parcelable {
    /**
     * Number of leading characters of key that getFilename skips before it looks for the file
     * name.
     */
    static final int filenameOffset = 27;
    /**
     * Upper bound on the length of the part of a name before its last dot in getFilename; the
     * extension is appended in full after that part.
     */
    static final int filenameMaxLen = 50;
    public static final String DIRECTORY = "directory";

    public static final int TYPE_ORI = 0;
    public static final int TYPE_KEY = 1;
    public static final int TYPE_THU = 2;
    public static final String GIF = "image/gif";

    private String hash;
    private String thumbHash;
    private String key;
    private String thumbKey;
    private String akcType;
    /**
     * Absent from dumps, both loads methods and toString, but carried through the Parcel.
     */
    private String folderPath;//保存文件地址
    private String mimeType;
    private String width;
    private String height;
    private String size;
    private String srcUri;
    private String thumbUri;
    private String originKey;
    private String originUri;
    private String originSize;
    private String fileKeyBase64; // 文件密钥
    private DLPInfo mDLPInfo;
    private int verson; // 加密协议版本
    private int originTextLen;
    private int attType;
    private int audioLength;
    /**
     * Absent from dumps and both loads methods, yet writeToParcel writes it and the Parcel
     * constructor reads it back.
     */
    private int originTextRow;//本地字段，不参与序列化
    private int antiShot;
    private String noshotEffect;
    private String thumbSize;
    private String fileUrl;
    private String thumbFileUrl;
    private String originFileUrl;
    private String refUid; // 引用用户ID
    private long refSeq; // 引用消息的ID
    private boolean refCanShow = true; // 引用消息的可见性
    private String refSrc; // 被引用目标的名字
    private String refBody; // 被引用目标的内容
    private String refMsgType; // 引用消息的类型
    private String fileStatus;//flag 文件状态
    private String articleTitle;//文章title
    private String articleTitleImg;//文章title image
    private String articleDescription;//文章 描述
    private String articleContentUrl;//文章 内容链接
    /**
     * intW and intH cache the parsed width and height strings, with -1 meaning not parsed yet;
     * they go through the Parcel, so a received copy keeps the cache.
     */
    private int intW = -1;
    private int intH = -1;
    private boolean isReadOnly;
    private boolean isEmoticon;
    private boolean sendReadOnly=true;
    /**
     * Raw bytes with no default; dumps writes them only when showref is true, and loads(String)
     * reads them back with fastjson getBytes.
     */
    private byte[] refMsgHead;

    /**
     * Gives every String field a non-null value, empty except noshotEffect, which gets "default".
     * refSeq and attType start at -1, both cached dimensions at -1, and refCanShow and
     * sendReadOnly start true, so code that reads a fresh instance sees these values rather than
     * null or 0.
     */
    public Attachment(){
        attType = -1;
        intW = -1;
        intH = -1;
        srcUri = "";
        thumbUri = "";
        audioLength = 0;
        hash = "";
        thumbHash = "";
        key = "";
        thumbKey = "";
        mimeType = "";
        akcType = "";
        folderPath = "";
        width = "";
        height = "";
        size = "";
        thumbSize = "";
        originKey = "";
        originUri = "";
        originSize = "";
        originTextLen = 0;
        antiShot = 0;
        noshotEffect = "default";
        refUid = "";
        refSeq = -1;
        refCanShow = true;
        refSrc = "";
        refBody = "";
        refMsgType = "";
        fileStatus = "";
        articleTitle = "";
        articleTitleImg = "";
        articleDescription = "";
        articleContentUrl = "";
        fileKeyBase64 = "";
        verson = 0;
        originTextRow = 0;
        isReadOnly = false;
        isEmoticon = false;
        sendReadOnly = true;
        fileUrl = "";
        thumbFileUrl = "";
        originFileUrl = "";
    }

    /**
     * Parses a string written by dumps into a new Attachment, and returns null for null, empty or
     * the literal "hide", and for text fastjson cannot parse. The first try block is mandatory:
     * any exception there returns null. Each later block is optional: an exception leaves that
     * block's remaining fields at their constructor defaults. A key missing from the text makes
     * getString return null, and the matching setter stores that null over the default.
     */
    @Deprecated
    public static Attachment loads(String strAtt) {
        Attachment att = new Attachment();
        if (strAtt == null || strAtt.length() == 0 || "hide".equals(strAtt)) {
            return null;
        }
        JSONObject obj = null;
        try {
            obj = JSON.parseObject(strAtt);
        } catch (Exception e) {
            Log.w("Attachment", "load err:");
            return null;
        }

        try {
            att.setHash(obj.getString("hash"));
            att.setThumbHash(obj.getString("thumbHash"));
            att.setKey(obj.getString("key"));
            att.setThumbKey(obj.getString("thumbKey"));
            att.setAkcType(obj.getString("akcType"));
            att.setMimeType(obj.getString("mimeType"));
            att.setWidth(obj.getString("width"));
            att.setHeight(obj.getString("height"));
            att.setSize(obj.getString("size"));
            att.setSrcUri(obj.getString("srcUri"));
            att.setThumbUri(obj.getString("thumbUri"));
            // getInteger yields null when "audioLength" is missing, and unboxing it into the int
            // setter throws. The catch below then returns null for the whole attachment, and the
            // DLP info on the next line is never read.
            att.setAudioLength(obj.getInteger("audioLength"));
            att.setDLPInfo(obj.getObject("confidentiality_info", DLPInfo.class));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            att.setThumbSize(obj.getString("thumbSize"));
            att.setFileKeyBase64(obj.getString("FileKey_base64"));
            // A missing "verson" throws on unboxing and is only printed, so thumbSize and the file
            // key read just above stay set.
            att.setVerson(obj.getInteger("verson"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            att.setOriginUri(obj.getString("originUri"));
            // If "originTextLen" is missing, unboxing throws here, and originSize, originKey and
            // antiShot keep their defaults of "", "" and 0.
            att.setOriginTextLen(obj.getInteger("originTextLen"));
            att.setOriginSize(obj.getString("originSize"));
            att.setOriginKey(obj.getString("originKey"));
            // Only the exact string "false" gives 0. Any other value, including a missing key
            // (null), gives 1. This pairs with dumps, which writes "true" only for 1.
            if ("false".equals(obj.getString("antiShot"))) {
                att.setAntiShot(0);
            } else {
                att.setAntiShot(1);
            }
        } catch (Exception ne) {
        }
        try {
            att.setNoshotEffect(obj.getString("noshotEffect"));
        } catch (Exception ne) {
        }
        try {
            att.setRefUid(obj.getString("refUid"));
            att.setRefSrc(obj.getString("refSrc"));
            att.setRefBody(obj.getString("refBody"));
            att.setRefMsgType(obj.getString("refMsgType"));
            att.setRefMsgHead(obj.getBytes("refMsgHead"));
            // A missing "refSeq" throws on unboxing, so refCanShow on the next line is skipped and
            // stays true.
            att.setRefSeq(obj.getLong("refSeq"));
            att.setRefCanShow(obj.getBoolean("refCanShow"));
        } catch (Exception ne) {
        }
        try {
            att.setFileStatus(obj.getString("fileStatus"));
        } catch (Exception ne) {
        }
        try {
            att.setArticleTitle(obj.getString("articleTitle"));
            att.setArticleTitleImg(obj.getString("articleTitleImg"));
            att.setArticleDescription(obj.getString("articleDescription"));
            att.setArticleContentUrl(obj.getString("articleContentUrl"));
        } catch (Exception ne) {
        }
        // Each boolean is read in its own try block, because getBoolean returns null for an absent
        // key and unboxing it throws; a missing flag therefore keeps only its own default.
        try {
            att.setReadOnly(obj.getBoolean("isReadOnly"));
        } catch (Exception ne) {
        }

        try {
            att.setEmoticon(obj.getBoolean("isEmoticon"));
        } catch (Exception ne) {
        }

        try {
            att.setSendReadOnly(obj.getBoolean("sendReadOnly"));
        } catch (Exception ne) {
        }

        try {
            att.setAttType(obj.getInteger("attType"));
        } catch (Exception ne) {
        }
        // "completeLink" is applied first so that "fileUrl", set next, wins when both keys are
        // present.
        if(obj.containsKey("completeLink")){
            att.setFileUrl(obj.getString("completeLink"));
        }
        if (obj.containsKey("fileUrl")) {
            att.setFileUrl(obj.getString("fileUrl"));
        }
        if (obj.containsKey("thumbFileUrl")) {
            att.setThumbFileUrl(obj.getString("thumbFileUrl"));
        }
        if (obj.containsKey("originFileUrl")) {
            att.setOriginFileUrl(obj.getString("originFileUrl"));
        }
        return att;
    }

    /**
     * Writes the fields read by loads(String) as a fastjson string under the same key names,
     * including "FileKey_base64" and "confidentiality_info". folderPath, originTextRow and the
     * cached intW and intH are not written. Returns null if any put throws.
     */
    public String dumps(boolean showref) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("hash", hash);
            obj.put("thumbHash", thumbHash);
            obj.put("key", key);
            obj.put("thumbKey", thumbKey);
            obj.put("mimeType", mimeType);
            obj.put("akcType", akcType);
            obj.put("width", width);
            obj.put("height", height);
            obj.put("size", size);
            obj.put("thumbSize", thumbSize);
            obj.put("srcUri", srcUri);
            obj.put("thumbUri", thumbUri);
            obj.put("audioLength",audioLength);
            obj.put("originUri", originUri);
            obj.put("originKey", originKey);
            obj.put("originSize", originSize);
            obj.put("originTextLen", originTextLen);
            // Stored as the strings "true" and "false". Any antiShot other than 1, for example 2,
            // is written as "false" and reads back as 0.
            if (antiShot == 1) {
                obj.put("antiShot", "true");
            } else {
                obj.put("antiShot", "false");
            }
            obj.put("noshotEffect", noshotEffect);
            // With showref false, no reference field is written, so loads(String) leaves refSeq at
            // -1 and refCanShow true.
            if (showref) {
                // The six text and sequence reference fields go out only when refUid is non-empty.
                // refMsgHead is checked on its own below, so it can be written even without
                // refUid.
                if (!TextUtils.isEmpty(refUid)) {
                    obj.put("refUid", refUid);
                    obj.put("refSrc", refSrc);
                    obj.put("refBody", refBody);
                    obj.put("refMsgType", refMsgType);
                    obj.put("refSeq", refSeq);
                    obj.put("refCanShow", refCanShow);
                }
                if (refMsgHead != null)
                    obj.put("refMsgHead", refMsgHead);
            }
            obj.put("fileStatus", fileStatus);
            obj.put("articleTitle", articleTitle);
            obj.put("articleTitleImg", articleTitleImg);
            obj.put("articleDescription", articleDescription);
            obj.put("articleContentUrl", articleContentUrl);
            obj.put("confidentiality_info",mDLPInfo);
            obj.put("FileKey_base64",fileKeyBase64);
            obj.put("verson", verson);
            obj.put("isReadOnly", isReadOnly);
            obj.put("isEmoticon", isEmoticon);
            obj.put("sendReadOnly", sendReadOnly);
            obj.put("attType", attType);
            obj.put("fileUrl", fileUrl);
            obj.put("thumbFileUrl", thumbFileUrl);
            obj.put("originFileUrl", originFileUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj.toString();
    }

    public String getAkcType() {
        return akcType;
    }

    public int getAntiShot() {
        return antiShot;
    }

    public String getArticleContentUrl() {
        return articleContentUrl;
    }

    public String getArticleDescription() {
        return articleDescription;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleTitleImg() {
        return articleTitleImg;
    }

    public int getAttType() {
        return attType;
    }

    public int getAudioLength() {
        return audioLength;
    }

    @Nullable
    public DLPInfo getDLPInfo() {
        return mDLPInfo;
    }

    public String getFileKeyBase64() {
        return fileKeyBase64;
    }

    public String getFileSize() {
        // Returns null for a null or empty size. Otherwise size must be a decimal long:
        // Long.parseLong throws NumberFormatException on any other text and nothing here catches
        // it. A parsed value such as "2048" is handed to FileUtil.longSizeToStr.
        if (size == null || size.equals(""))
            return null;
        return FileUtil.longSizeToStr(Long.parseLong(size));
    }

    public String getFileStatus() {
        return fileStatus;
    }

    public String getFileType() {
        // Derives the type from the name built by getFilename and passes true as the second
        // argument only when akcType is "directory".
        String fname = getFilename();
        if (fname == null)
            return null;
        return FileUtil.getFileType(fname, "directory".equals(getAkcType()));
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * Builds a display name, preferring the last path segment of srcUri; when srcUri is empty it
     * strips a fixed prefix from key, which must then be non-null. In every branch the part before
     * the last dot is cut to filenameMaxLen characters and the extension is kept whole. A name
     * with no dot is returned uncut.
     */
    public String getFilename() {
        if (!TextUtils.isEmpty(srcUri)) {
            // For srcUri "/sdcard/dl/report.v2.pdf", the segment is "report.v2.pdf", the last dot
            // is at 9, and the result is "report.v2" + ".pdf".
            int lastidx = srcUri.lastIndexOf("/");
            String str_filename = srcUri.substring(lastidx + 1);
            lastidx = str_filename.lastIndexOf(".");
            if (lastidx == -1)
                return str_filename;

            String funcTail;
            // For a directory attachment the extension is dropped, so "photos.zip" becomes
            // "photos". The key branches below have no such case and keep the extension.
            if(DIRECTORY.equals(getAkcType())){
                funcTail = "";
            }else{
                funcTail = str_filename.substring(lastidx);
            }
            // lastidx is the dot position, so min(lastidx, 50) gives the same head length as the
            // key branches, which cut after taking the substring.
            String fileHead = str_filename.substring(0, Math.min(lastidx, filenameMaxLen));
            str_filename = fileHead + funcTail;
            return str_filename;
        }
        String funcTail;
        String str_filename;
        String fileHead;
        int lastidx;
        if (!key.endsWith(".encr")) {
            // A key of 27 characters or fewer is returned unchanged. A longer one, for example 27
            // prefix characters followed by "notes.txt", gives "notes.txt".
            if (key.length() <= filenameOffset) {
                return key;
            } else {
                str_filename = key.substring(filenameOffset);
                lastidx = str_filename.lastIndexOf(".");
                if (lastidx == -1)
                    return str_filename;
                funcTail = str_filename.substring(lastidx);
                fileHead = str_filename.substring(0, lastidx);
                fileHead = fileHead.substring(0, Math.min(filenameMaxLen, fileHead.length()));
                str_filename = fileHead + funcTail;
                return str_filename;
            }
        } else {
            // An encrypted key drops its 5-character ".encr" suffix first. If what remains is 27
            // characters or fewer, the full key, suffix included, is returned.
            if (key.length() <= 5) {
                return key;
            } else {
                str_filename = key.substring(0, key.length() - 5);
            }
            if (str_filename.length() <= filenameOffset) {
                return key;
            } else {
                // For a key of 27 prefix characters followed by "notes.txt.encr", the suffix is
                // gone by now and this leaves "notes.txt".
                str_filename = str_filename.substring(filenameOffset);
                lastidx = str_filename.lastIndexOf(".");
                if (lastidx == -1)
                    return str_filename;
                funcTail = str_filename.substring(lastidx);
                fileHead = str_filename.substring(0, lastidx);
                fileHead = fileHead.substring(0, Math.min(filenameMaxLen, fileHead.length()));
                str_filename = fileHead + funcTail;
                return str_filename;
            }
        }

    }

    /**
     * Returns null unless akcType is "directory". Otherwise it strips the last extension from
     * getFilename's result: a name that came from key, such as "album.zip", gives "album". A
     * srcUri name such as "a.b.zip", already reduced to "a.b", gives "a".
     */
    public String getFolderName() {
        String folderName = getFilename();
        if ("directory".equals(akcType)) {
            int lastidx = folderName.lastIndexOf(".");
            return lastidx >= 0 ? folderName.substring(0, lastidx) : folderName;
        }
        return null;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Parses height once and caches it in intH. An empty height returns 0 without caching, so it
     * is parsed again later. Once cached, a later setHeight is not reflected. A non-numeric height
     * throws NumberFormatException.
     */
    public int getHeight() {
        if (intH != -1) {
            return intH;
        }
        if (TextUtils.isEmpty(height)) {
            return 0;
        }
        return intH=Integer.parseInt(height);
    }

    public String getKey() {
        return key;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getNoshotEffect() {
        return noshotEffect;
    }

    public String getOriginFileUrl() {
        return originFileUrl;
    }

    public String getOriginKey() {
        return originKey;
    }

    public String getOriginSize() {
        return originSize;
    }

    public int getOriginTextLen() {
        return originTextLen;
    }

    public int getOriginTextRow() {
        return originTextRow;
    }

    public String getOriginUri() {
        return originUri;
    }

    public String getRefBody() {
        return refBody;
    }

    public byte[] getRefMsgHead() {
        return refMsgHead;
    }

    public String getRefMsgType() {
        return refMsgType;
    }

    public long getRefSeq() {
        return refSeq;
    }

    public String getRefSrc() {
        return refSrc;
    }

    public String getRefUid() {
        return refUid;
    }

    public String getSize() {
        return size;
    }

    public String getSrcUri() {
        return srcUri;
    }

    public String getThumbFileUrl() {
        return thumbFileUrl;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    public String getThumbSize() {
        return thumbSize;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public int getVerson() {
        return verson;
    }

    /**
     * Same caching as getHeight: intW stays -1 until the first non-empty parse. After that
     * setWidth no longer changes the value returned here.
     */
    public int getWidth() {
        if (intW != -1) {
            return intW;
        }
        if (TextUtils.isEmpty(width)) {
            return 0;
        }
        return intW =Integer.parseInt(width);
    }

    public boolean isEmoticon() {
        return isEmoticon;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public boolean isRefCanShow() {
        return refCanShow;
    }

    public boolean isSendReadOnly() {
        return sendReadOnly;
    }

    public void setAkcType(String akcType) {
        this.akcType = akcType;
    }

    public void setAntiShot(int antiShot) {
        this.antiShot = antiShot;
    }

    public void setArticleContentUrl(String articleContentUrl) {
        this.articleContentUrl = articleContentUrl;
    }

    public void setArticleDescription(String articleDescription) {
        this.articleDescription = articleDescription;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public void setArticleTitleImg(String articleTitleImg) {
        this.articleTitleImg = articleTitleImg;
    }

    public void setAttType(int attType) {
        this.attType = attType;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public void setDLPInfo(DLPInfo mDLPInfo) {
        this.mDLPInfo = mDLPInfo;
    }

    public void setEmoticon(boolean emoticon) {
        isEmoticon = emoticon;
    }

    public void setFileKeyBase64(String fileKeyBase64) {
        this.fileKeyBase64 = fileKeyBase64;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setNoshotEffect(String noshotEffect) {
        this.noshotEffect = noshotEffect;
    }

    public void setOriginFileUrl(String originFileUrl) {
        this.originFileUrl = originFileUrl;
    }

    public void setOriginKey(String originKey) {
        this.originKey = originKey;
    }

    public void setOriginSize(String originSize) {
        this.originSize = originSize;
    }

    public void setOriginTextLen(int originTextLen) {
        this.originTextLen = originTextLen;
    }

    public void setOriginTextRow(int originTextRow) {
        this.originTextRow = originTextRow;
    }

    public void setOriginUri(String originUri) {
        this.originUri = originUri;
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    public void setRefBody(String refBody) {
        this.refBody = refBody;
    }

    public void setRefCanShow(boolean refCanShow) {
        this.refCanShow = refCanShow;
    }

    public void setRefMsgHead(byte[] refMsgHead) {
        this.refMsgHead = refMsgHead;
    }

    public void setRefMsgType(String refMsgType) {
        this.refMsgType = refMsgType;
    }

    public void setRefSeq(long refSeq) {
        this.refSeq = refSeq;
    }

    public void setRefSrc(String refSrc) {
        this.refSrc = refSrc;
    }

    public void setRefUid(String refUid) {
        this.refUid = refUid;
    }

    public void setSendReadOnly(boolean sendReadOnly) {
        this.sendReadOnly = sendReadOnly;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSrcUri(String srcUri) {
        this.srcUri = srcUri;
    }

    public void setThumbFileUrl(String thumbFileUrl) {
        this.thumbFileUrl = thumbFileUrl;
    }

    public void setThumbHash(String thumbHash) {
        this.thumbHash = thumbHash;
    }

    public void setThumbKey(String thumbKey) {
        this.thumbKey = thumbKey;
    }

    public void setThumbSize(String thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public void setVerson(int verson) {
        this.verson = verson;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Lists only part of the state. refBody, refMsgHead, folderPath, the DLP info and the article
     * title, image and description are not shown.
     */
    @Override
    public String toString() {
        return "Attachment{" +
                "srcUri='" + srcUri + '\'' +
                ", thumbUri='" + thumbUri + '\'' +
                ", audioLength=" + audioLength +
                ", hash='" + hash + '\'' +
                ", thumbHash='" + thumbHash + '\'' +
                ", key='" + key + '\'' +
                ", thumbKey='" + thumbKey + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", akcType='" + akcType + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", size='" + size + '\'' +
                ", originKey='" + originKey + '\'' +
                ", originUri='" + originUri + '\'' +
                ", originSize='" + originSize + '\'' +
                ", originTextLen=" + originTextLen +
                ", antiShot=" + antiShot +
                ", noshotEffect='" + noshotEffect + '\'' +
                ", thumbSize='" + thumbSize + '\'' +
                ", refUid='" + refUid + '\'' +
                ", refSeq='" + refSeq + '\'' +
                ", refCanShow='" + refCanShow + '\'' +
                ", refSrc='" + refSrc + '\'' +
                ", article='" + articleContentUrl + '\'' +
                ", refMsgType='" + refMsgType + '\'' +
                ", fileStatus='" + fileStatus + '\'' +
                ", originTextRow='" + originTextRow + '\'' +
                ", readOnly='" + isReadOnly + '\'' +
                ", isEmoticon='" + isEmoticon + '\'' +
                ", sendReadOnly='" + sendReadOnly + '\'' +
                ", attType='" + attType + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", thumbFileUrl='" + thumbFileUrl + '\'' +
                ", originFileUrl='" + originFileUrl + '\'' +
                ", fileKey64='" + fileKeyBase64 + '\'' +
                '}';
    }

    /**
     * Android uses this to rebuild instances from a Parcel, which it does through the protected
     * Parcel constructor, and to allocate typed arrays.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, including folderPath, originTextRow and the cached intW and intH that
     * the JSON form leaves out. The order and types must match the Parcel constructor exactly, or
     * every later field is read at the wrong position. Booleans are written as ints 1 and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(srcUri);
        dest.writeString(thumbUri);
        dest.writeInt(audioLength);
        dest.writeString(hash);
        dest.writeString(thumbHash);
        dest.writeString(key);
        dest.writeString(thumbKey);
        dest.writeString(mimeType);
        // writeParcelable also accepts a null DLPInfo, and readParcelable returns null for it on
        // the reading side.
        dest.writeParcelable( mDLPInfo, flags);
        dest.writeString(akcType);
        dest.writeString(folderPath);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(size);
        dest.writeString(originKey);
        dest.writeString(originUri);
        dest.writeString(originSize);
        dest.writeInt(originTextLen);
        dest.writeInt(antiShot);
        dest.writeString(noshotEffect);
        dest.writeString(thumbSize);
        dest.writeString(refUid);
        dest.writeLong(refSeq);
        dest.writeInt(refCanShow?1:0);
        dest.writeString(refSrc);
        dest.writeString(refBody);
        dest.writeString(refMsgType);
        // writeByteArray and createByteArray form a pair that carries a null array as null, so
        // refMsgHead keeps its null on the reading side.
        dest.writeByteArray(refMsgHead);
        dest.writeString(fileStatus);
        dest.writeString(articleTitle);
        dest.writeString(articleTitleImg);
        dest.writeString(articleDescription);
        dest.writeString(articleContentUrl);
        dest.writeInt(intW);
        dest.writeInt(intH);
        dest.writeString(fileKeyBase64);
        dest.writeInt(verson);
        dest.writeInt(originTextRow);
        dest.writeInt(isReadOnly ? 1 : 0);
        dest.writeInt(isEmoticon ? 1 : 0);
        dest.writeInt(sendReadOnly ? 1 : 0);
        dest.writeInt(attType);
        dest.writeString(fileUrl);
        dest.writeString(thumbFileUrl);
        dest.writeString(originFileUrl);
    }

    /**
     * Reads the fields back in the same order and with the same types as writeToParcel writes
     * them. A nonzero int maps to true for each boolean.
     */
    protected Attachment(Parcel in) {
        srcUri = in.readString();
        thumbUri = in.readString();
        audioLength = in.readInt();
        hash = in.readString();
        thumbHash = in.readString();
        key = in.readString();
        thumbKey = in.readString();
        mimeType = in.readString();
        // The DLPInfo class loader is passed so that the nested Parcelable can be found when the
        // Parcel is read.
        mDLPInfo=  in.readParcelable(DLPInfo.class.getClassLoader());
        akcType = in.readString();
        folderPath = in.readString();
        width = in.readString();
        height = in.readString();
        size = in.readString();
        originKey = in.readString();
        originUri = in.readString();
        originSize = in.readString();
        originTextLen = in.readInt();
        antiShot = in.readInt();
        noshotEffect = in.readString();
        thumbSize = in.readString();
        refUid = in.readString();
        refSeq = in.readLong();
        refCanShow = in.readInt()!=0;
        refSrc = in.readString();
        refBody = in.readString();
        refMsgType = in.readString();
        refMsgHead = in.createByteArray();
        fileStatus = in.readString();
        articleTitle = in.readString();
        articleTitleImg = in.readString();
        articleDescription = in.readString();
        articleContentUrl = in.readString();
        intW = in.readInt();
        intH = in.readInt();
        fileKeyBase64 = in.readString();
        verson = in.readInt();
        originTextRow = in.readInt();
        isReadOnly = in.readInt()!=0;
        isEmoticon = in.readInt()!=0;
        sendReadOnly = in.readInt()!=0;
        attType = in.readInt();
        fileUrl = in.readString();
        thumbFileUrl = in.readString();
        originFileUrl = in.readString();
    }

    /**
     * Reads only hash, key, mimeType, width, height and size. All other fields keep their
     * constructor defaults. org.json getString throws when a key is absent, so missing any of
     * these six returns null, as does a null or empty object.
     */
    public static Attachment loads(org.json.JSONObject obj) {
        Attachment att = new Attachment();
        if (obj == null || obj.length() == 0) {
            return null;
        }
        try {
            att.setHash(obj.getString("hash"));
            att.setKey(obj.getString("key"));
            att.setMimeType(obj.getString("mimeType"));
            att.setWidth(obj.getString("width"));
            att.setHeight(obj.getString("height"));
            att.setSize(obj.getString("size"));
        } catch (Exception e) {
            e.printStackTrace();return null;
        }

        return att;
    }
}
