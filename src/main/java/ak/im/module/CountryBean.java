package ak.im.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds one list of string lists per language. Fields stay null until set, and toString then
 * prints "null" for them.
 */
public class CountryBean {
    @SerializedName("zh-hans")
    private List<List<String>> zh_hans;
    @SerializedName("zh-hant")
    private List<List<String>> zh_hant;
    @SerializedName("en")
    private List<List<String>> en;
    @SerializedName("vi")
    private List<List<String>> vi;

    /** The table of one language, by its JSON key ("zh-hans", "zh-hant", "en", "vi"); null for others. */
    public List<List<String>> get(String language) {
        switch (language) {
            case "zh-hans":
                return zh_hans;
            case "zh-hant":
                return zh_hant;
            case "en":
                return en;
            case "vi":
                return vi;
            default:
                return null;
        }
    }

    public List<List<String>> getEn() {
        return en;
    }

    public void setEn(List<List<String>> en) {
        this.en = en;
    }

    public List<List<String>> getVi() {
        return vi;
    }

    public void setVi(List<List<String>> vi) {
        this.vi = vi;
    }

    /**
     * Accessor names keep the underscore of the field names, not the hyphen of the annotation
     * values.
     */
    public List<List<String>> getZh_hans() {
        return zh_hans;
    }

    public void setZh_hans(List<List<String>> zh_hans) {
        this.zh_hans = zh_hans;
    }

    public List<List<String>> getZh_hant() {
        return zh_hant;
    }

    public void setZh_hant(List<List<String>> zh_hant) {
        this.zh_hant = zh_hant;
    }

    @Override
    public String toString() {
        return "CountryBean{" +
                "zh_hans=" + zh_hans +
                ", zh_hant=" + zh_hant +
                ", en=" + en +
                ", vi=" + vi +
                '}';
    }
}
