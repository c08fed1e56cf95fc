/*
 * Builds fake notification chat messages for simulation and testing. assembleNotificationMsg
 * creates a chat Message from a fixed notification sender and marks it as a plain notification. It
 * gets its body from attachRandomBody and copies the timestamp, sequence number and id properties
 * from the original message. attachRandomBody calls loadTemplates, which appends seven body/type
 * entries to the shared static list through addTemplate, and then picks one list entry at random.
 * currentEntry is a static scratch slot that both addTemplate and attachRandomBody write.
 */
package ak;

import ak.im.sdk.manager.MessageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

/**
 * module for simulate and test data
 */

public class SimulationData implements Serializable{

    public static String message_prop_type_notification = "message.prop.type.notification";

    public static String plain = "plain";

    /**
     * Holds the entry most recently built by addTemplate or picked by attachRandomBody; it carries
     * no state that later calls depend on.
     */
    static HashMap<String, String> currentEntry;

    /**
     * Each element has two keys: "body" holds a JSON template string and "type" holds the
     * notification message type.
     */
    static List<HashMap<String, String>> notificationTemplates = new ArrayList<>();
    /**
     * Makes one separate map per template string, all tagged with the same type, so a type given
     * two strings yields two entries.
     */
    private static void addTemplate(String type, String... templates)
    {
        for (String s : templates)
        {
            currentEntry = new HashMap<>();
            currentEntry.put("body",s);
            currentEntry.put("type",type);
            notificationTemplates.add(currentEntry);
        }
    }

    public static Message assembleNotificationMsg(Message originalMsg)
    {
        Message m = new Message();
        attachRandomBody(m);
        m.setFrom("notification_friendsandmucrooms@notification.xmppdomain");
        m.setType(Message.Type.chat);
        // The type and security properties take their values from the two public static fields, so
        // changing those fields changes every later message.
        JivePropertiesManager.addProperty(m, "message.prop.type", message_prop_type_notification);
        JivePropertiesManager.addProperty(m, "message.prop.security", plain);
        JivePropertiesManager.addProperty(m, "message.prop.timestamp",
                MessageManager.getStringProperty(originalMsg, "message.prop.timestamp"));
        // The value is read from the original under the key "message.prop.seqNo" and written under
        // "message.prop.seqno".
        JivePropertiesManager.addProperty(m, "message.prop.seqno",
                MessageManager.getStringProperty(originalMsg, "message.prop.seqNo"));
        JivePropertiesManager.addProperty(m, "message.prop.id",
                MessageManager.getStringProperty(originalMsg, "message.prop.id"));
        return m;
    }

    private static int loadTemplates()
    {
        // Each call appends the templates again rather than replacing them, so after n calls the
        // list holds 7 × n entries.
        addTemplate("friendsandmucrooms_notification.friend_request",
                "{ \n    \"\\\\\": \"好友申请消息__被申请者\",\n    \"requester\": \"u100000000001\",\n    \"receiver\" : \"u100000000002\", \n    \"reason\": \"我是1825\"\n}",
                "{ \n    \"\\\\\": \"好友申请消息__申请者\",\n    \"requester\": \"u100000000002\",\n    \"receiver\": \"u100000000001\",\n    \n    \"reason\": \"我是1825\"\n}");

        addTemplate("friendsandmucrooms_notification.friend_request_accepted",
                "{\n    \"\\\\\": \"同意好友申请消息__申请者\",\n    \"requester\":\"u100000000002\",\t\t\n    \"receiver\":\"u100000000001\"\n}",
                "{\n        \"\\\\\": \"同意好友申请消息__被申请者\",\n        \"requester\":\"u100000000001\",\t\t\n        \"receiver\":\"u100000000002\"\n }");

        addTemplate("friendsandmucrooms_notification.friend_request_rejected",
                "{\n    \"\\\\\": \"拒绝好友申请消息__申请者\",\n    \"requester\":\"u100000000002\",\t\t\n    \"receiver\":\"u100000000001\"\n}",
                "{\n        \"\\\\\": \"拒绝好友申请消息__被申请者\",\n        \"requester\":\"u100000000001\",\t\t\n        \"receiver\":\"u100000000002\"\n }");

        addTemplate("friendsandmucrooms_notification.friend_deleted",
                " {\n    \"\\\\\": \"好友关系解除消息__被申请者\",\n    \"requester\":\"u100000000001\",\t\t\n    \"receiver\":\"u100000000002\"\n}");

        // Returns the list size after this call's appends, including entries left by earlier
        // calls.
        return notificationTemplates.size();
    }

    private static void attachRandomBody(Message message)
    {
        // For example, with 7 entries templateNum is 6, and Math.random() of 0.5 gives (int)(0.5 ×
        // 7) = 3; the index always falls in 0..size-1.
        int templateNum = loadTemplates() - 1;
        int i = (int) (Math.random() * (templateNum+1) );
        currentEntry = notificationTemplates.get(i);
        // The body is added under the language tag "zh", and the picked entry's type goes into a
        // separate message property.
        message.addBody("zh", currentEntry.get("body"));
        JivePropertiesManager.addProperty(message, "message.prop.notification.msgtype", currentEntry.get("type"));
    }
}
