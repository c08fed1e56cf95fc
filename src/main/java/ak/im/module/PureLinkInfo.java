/*
 * Gson model for a response that carries a return code, a description and an optional article with
 * a title, description, content link and title image link. The JSON keys come from the
 * SerializedName annotations, so renaming a Java field leaves the mapping unchanged, while
 * changing an annotation value changes which key is read.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class PureLinkInfo {
    /**
     * Stays 0 if the key is missing from the JSON, since an unset primitive field keeps its
     * default.
     */
    @SerializedName("return_code")
    public int return_code;

    @SerializedName("description")
    public String description;

    /**
     * Null when the response has no article_info object.
     */
    @SerializedName("article_info")
    public Article articleInfo;

    public Article getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(Article articleInfo) {
        this.articleInfo = articleInfo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    /**
     * Static, so it can be instantiated without an enclosing PureLinkInfo.
     */
    public static class Article {
        @SerializedName("content_url")
        public String content_url;

        @SerializedName("description")
        public String description;

        @SerializedName("title")
        public String title;

        @SerializedName("title_img_url")
        public String title_img_url;

        public String getContent_url() {
            return content_url;
        }

        public void setContent_url(String content_url) {
            this.content_url = content_url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public String getTitle_img_url() {
            return title_img_url;
        }

        public void setTitle_img_url(String title_img_url) {
            this.title_img_url = title_img_url;
        }

        @Override
        public String toString() {
            // Labels the title as articleTitle, which differs from its JSON key, title.
            return "Article{" +
                    "articleTitle='" + title + '\'' +
                    ", title_img_url='" + title_img_url + '\'' +
                    ", description='" + description + '\'' +
                    ", content_url='" + content_url + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Prints return_code between quotes; the article is printed through Article.toString, or
        // as null.
        return "PureLinkInfo{" +
                "return_code='" + return_code + '\'' +
                ", description='" + description + '\'' +
                ", articleInfo=" + articleInfo +
                '}';
    }
}
