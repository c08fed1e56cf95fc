/*
 * A plain data holder wrapping one markTagAndReport object. That object carries two groups of
 * three strings, one for report and one for mark tag: a file taken from a URL, the hash of a local
 * offline file, and a text prompt. There is no logic beyond getters, setters and toString, so any
 * meaning of the values comes from the code that fills and reads them.
 */
package ak.im.module;

public class ReportBean {

    /**
     * The field is package-private and may be null, in which case toString prints null for it.
     */
    markTagAndReport markTagAndReport;

    public markTagAndReport getMarkTagAndReport() {
        return markTagAndReport;
    }

    public void setMarkTagAndReport(markTagAndReport markTagAndReport) {
        this.markTagAndReport = markTagAndReport;
    }

    @Override
    public String toString() {
        return "ReportBean{" +
                "markTagAndReport=" + markTagAndReport +
                '}';
    }

    /**
     * A static nested class, so it can be created without an outer ReportBean instance; the
     * lower-case name is used as it stands.
     */
    public static class markTagAndReport {
        String reportMgcFromUrl;//网络拉取的文件
        String reportMgcHash;//本地离线文件的hash值，根据这个判定需要显示的离线文本
        String reportWord;//文字提示
        /**
         * The three markTag fields form the second group and parallel the three report fields by
         * name; the code only stores and returns them.
         */
        String markTagMgcFromUrl;
        String markTagMgcHash;
        String markTagWord;

        public String getMarkTagMgcFromUrl() {
            return markTagMgcFromUrl;
        }

        public String getMarkTagMgcHash() {
            return markTagMgcHash;
        }

        public String getMarkTagWord() {
            return markTagWord;
        }

        public String getReportMgcFromUrl() {
            return reportMgcFromUrl;
        }

        public String getReportMgcHash() {
            return reportMgcHash;
        }

        public String getReportWord() {
            return reportWord;
        }

        public void setMarkTagMgcFromUrl(String markTagMgcFromUrl) {
            this.markTagMgcFromUrl = markTagMgcFromUrl;
        }

        public void setMarkTagMgcHash(String markTagMgcHash) {
            this.markTagMgcHash = markTagMgcHash;
        }

        public void setMarkTagWord(String markTagWord) {
            this.markTagWord = markTagWord;
        }

        public void setReportMgcFromUrl(String reportMgcFromUrl) {
            this.reportMgcFromUrl = reportMgcFromUrl;
        }

        public void setReportMgcHash(String reportMgcHash) {
            this.reportMgcHash = reportMgcHash;
        }

        public void setReportWord(String reportWord) {
            this.reportWord = reportWord;
        }

        @Override
        public String toString() {
            return "markTagAndReport{" +
                    "reportMgcFromUrl='" + reportMgcFromUrl + '\'' +
                    ", reportMgcHash='" + reportMgcHash + '\'' +
                    ", reportWord='" + reportWord + '\'' +
                    ", markTagMgcFromUrl='" + markTagMgcFromUrl + '\'' +
                    ", markTagMgcHash='" + markTagMgcHash + '\'' +
                    ", markTagWord='" + markTagWord + '\'' +
                    '}';
        }
    }
}
