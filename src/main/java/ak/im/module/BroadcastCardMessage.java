/*
 * A broadcast contact card message that stores the name, nickname, account id and card type in the
 * attachment JSON, under "nk", "nnk", "aik" and "ctk". avatarUrl comes only from the builder:
 * attachToJson does not write it and initAttach does not read it. A message rebuilt from stored
 * strings therefore has a null avatar URL.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class BroadcastCardMessage extends BroadcastBaseMessage {
    private static final String AKEY_ID_KEY = "aik";
    private static final String CARD_TYPE_KEY = "ctk";
    private static final String  NICKNAME_KEY="nnk";
    private static final String NAME_KEY="nk";
    public BroadcastCardMessage(ArrayList<String> sendTargets, ChatMessageBuilder builder) {
        super(sendTargets, builder);
        this.name=builder.getCardName();
        nickname= builder.getCardNickname();
        akeyID= builder.getCardAKeyID();
        cardType=builder.getCardType();
        avatarUrl=builder.getCardAvatarUrl();
    }

    public String getName() {
        return name;
    }

    public String getAkeyID() {
        return akeyID;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
    /**
     * These fields have no initializers, so the values initAttach sets during super() survive the
     * constructor.
     */
    private String name;
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public String getCardType() {
        return cardType;
    }

    private String akeyID;
    private String avatarUrl;
    private String cardType;


    /**
     * Called from the base constructor; it reads all four card keys after the base has read the
     * no-shot type.
     */
    @Override
    protected JSONObject initAttach(String attach) {
        JSONObject jsonObject=super.initAttach(attach);
        this.name=jsonObject.getString(NAME_KEY);
        this.nickname=jsonObject.getString(NICKNAME_KEY);
        this.akeyID=jsonObject.getString(AKEY_ID_KEY);
        this.cardType=jsonObject.getString(CARD_TYPE_KEY);
        return jsonObject;
    }
    @Override
    public JSONObject attachToJson(){
        JSONObject jsonObject= super.attachToJson();
        jsonObject.put(NAME_KEY,name);
        jsonObject.put(NICKNAME_KEY,nickname);
        jsonObject.put(AKEY_ID_KEY,akeyID);
        jsonObject.put(CARD_TYPE_KEY,cardType);
        return jsonObject;
    }

    public void setAkeyID(String akeyID) {
        this.akeyID = akeyID;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Restores a stored message; the card fields are set by the overridden initAttach inside
     * super().
     */
    public BroadcastCardMessage(String contentType, long timestamp, String destroy, String attachment, String targets) {
        super(contentType, timestamp, destroy, attachment, targets);
    }


}
