package ak.im.module;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds a topic's count, timestamp and peer, and finds a leading topic tag in message text.
 */
public class AKTopic {

    public static final String TOPIC_REG = "^#\\S{1,100}\\s";

    public String topic;
    public int count;
    public long timestamp;
    public String with;

    public static final String TOPIC_KEY = "topic";

    /**
     * The tag must start the text: "#", then 1 to 100 non-space characters, then one whitespace
     * that is kept. So "#news hi" gives "#news " and "hi #news " gives null.
     */
    public static final String findTopic(String msg) {
        Pattern p = Pattern.compile(TOPIC_REG, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(msg);
        if (m.find()) {
            return m.group();
        } else {
            return null;
        }
    }


}
