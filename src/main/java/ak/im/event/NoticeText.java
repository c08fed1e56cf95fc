/*
 * Pairs a Notice object with a text string, both kept in public fields.
 */
package ak.im.event;

import ak.im.module.Notice;

public class NoticeText {
    public Notice notice;
    public String text;

    public NoticeText(Notice n, String txt) {
        this.notice = n;
        this.text = txt;
    }
}
