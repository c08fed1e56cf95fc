/*
 * Presenter contract for sending a broadcast message of one kind at a time (text, image, file,
 * video, audio or card), with a burn mode that can be read and switched.
 */
package ak.im.presenter;

import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;

import java.util.ArrayList;

public interface BroadcastPresenter {
    void handleImage(ArrayList<String> images, String session, boolean isOrgMode);

    void handleBurnSwitch(String mode);

    String getCurrentBurnMode();

    void broadcastText(String text, String timeMode);

    void broadcastImage(ArrayList<String> imgs, String text, int imageCopyRes, boolean isOrgMode);

    void broadcastFile(String fileId);

    void broadcastVideo(ArrayList<String> uploadVideos, ArrayList<String> uploadThumbs, int copyCode);

    void broadcastAudio(String fileId, int audiolen);

    void broadcastCard(String session, String senderJid);


    /**
     * Callback that turns a prepared ChatMessageBuilder into a ChatMessage. broadcastMessages
     * receives it together with the builder, so the caller chooses how each message is built.
     */
    interface MessageGenerator {
        ChatMessage generateMessage(ChatMessageBuilder builder);
    }

    /**
     * Returns an RxJava Observable of ChatMessageBuilder, so results reach subscribers
     * asynchronously rather than as a return value.
     */
    io.reactivex.Observable<ChatMessageBuilder> broadcastMessages(ChatMessageBuilder builder, MessageGenerator generator);

    void remindFirstMsgFinished(ChatMessage message);

    /**
     * Takes a builder and returns one, so callers should use the returned builder for later steps.
     */
    ChatMessageBuilder decorChatMessageBuilder(ChatMessageBuilder builder);
}
