/*
 * Describes one file or folder by reading the file system once, at construction. It records the
 * name, parent path, pinyin forms of the name used for sorting, the type, the modification time
 * and size in raw and display form, and an icon resource id. Only getters exist, so an instance is
 * a snapshot, and a later change on disk needs a new FileInfo.
 */
package ak.im.module;

import ak.im.utils.FileUtil;
import ak.im.utils.DateUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.PinyinUtils;

import app.res.AppContextHolder;
import app.res.StringIds;

import java.io.File;

public class FileInfo {

    private String name;// 文件或文件夹的名称
    private String nameFirstChar = null;// 文件名拼音首字母（做排序需要）
    private String sortLetters = null;// sortLetters（做排序需要）
    private String namepy;// 拼音
    private String absPath;// 绝对路径名称
    private String parentabsPath;// 父路径名

    private String strTime;// 修改时间
    private long longTime;

    private String type;// 文件类型
    private boolean isDir;// 是否是文件夹

    private String strSize;// 大小
    private long longSize;

    private int imageResID;// 图标类型提示

    public FileInfo(String absPath) {
        this.absPath = absPath;

        // java.io.File does not need the path to exist. For a missing path isDirectory is false
        // and lastModified and length return 0, so the object is still built.
        File file = new File(this.absPath);
        parentabsPath = file.getParent();
        this.name = file.getName();
        namepy = PinyinUtils.getPingYin(this.name);
        nameFirstChar = PinyinUtils.getPinYinHeadChar(this.name);
        // 默认值为 #号
        sortLetters = "#";
        // The upper-cased first character of the pinyin is used only if it is A to Z. For example,
        // pinyin "wendang" gives "W", while "3d" or a blank pinyin leaves "#".
        if ((namepy != null) && (!namepy.isEmpty()) && (!"".equals(namepy.trim()))) {
            String sortString = namepy.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortLetters = sortString.toUpperCase();
            }
        }

        this.isDir = file.isDirectory();
        this.type = FileUtil.getFileType(name, this.isDir);

        this.longTime = file.lastModified();
        this.strTime = DateUtils.getDate(longTime, "yyyy-MM-dd HH:mm:ss");

        if (!isDir) {
            this.longSize = file.length();
            this.strSize = FileUtil.longSizeToStr(longSize);
        } else {
            // Folders report 0 bytes; their display size is the result of FileUtil.getDirs
            // followed by a localized suffix string.
            this.longSize = 0;
            this.strSize = FileUtil.getDirs(this.absPath) + LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.file_count_ex);
        }

        this.imageResID = FileUtil.getImageResId(type);
    }

    /**
     * Overloads rather than overrides Object.equals, so it runs only when the argument's static
     * type is FileInfo, and hashCode is not redefined. Equality needs every derived field to
     * match, not just the path.
     */
    public boolean equals(FileInfo obj) {
        if (obj == null) {
            return false;
        }

        boolean ab = false;

        ab = this.getAbsPath().equals(obj.getAbsPath()) && (this.getImageResID() == obj.getImageResID())
                && (this.getLongSize() == obj.getLongSize()) && (this.getLongTime() == obj.getLongTime())
                && this.getName().equals(obj.getName()) && this.getNameFirstChar().equals(obj.getNameFirstChar())
                && this.getNamepy().equals(obj.getNamepy())
                && this.getParentabsPath().equals(obj.getParentabsPath())
                && this.getSortLetters().equals(obj.getSortLetters())
                && this.getStrSize().equals(obj.getStrSize()) && this.getStrTime().equals(obj.getStrTime())
                && this.getType().equals(obj.getType());

        return ab;
    }

    public String getAbsPath() {
        return absPath;
    }

    public int getImageResID() {
        return imageResID;
    }

    public long getLongSize() {
        return longSize;
    }

    public long getLongTime() {
        return longTime;
    }

    public String getName() {
        return name;
    }

    public String getNameFirstChar() {
        return nameFirstChar;
    }

    public String getNamepy() {
        return namepy;
    }

    public String getParentabsPath() {
        return parentabsPath;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public String getStrSize() {
        return strSize;
    }

    public String getStrTime() {
        return strTime;
    }

    public String getType() {
        return type;
    }

    public boolean isDir() {
        return isDir;
    }

}
