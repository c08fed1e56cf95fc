/*
 * Sends a set IQ that changes one or more properties of a chat room and decodes the server's
 * acknowledgement. The public constructor takes the room name plus parallel arrays of property
 * keys and string values. getIQChildElementBuilder walks the keys in order, converts each matching
 * value to the type of the corresponding MucRoomSetPropertiesRequest field, and Base64-encodes the
 * built request into a req element. For the manager and muted-member keys, it reads the room's
 * current list from GroupManager and sends the whole edited list. The provider uses the private
 * constructor to create a response instance, whose parseResults decodes
 * MucRoomSetPropertiesResponse for getmUpdateResult.
 */
package app.smack;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import ak.im.doc.Base64Codec;

import app.res.AppConstants;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UpdateGroupInfoIq extends AkeyIQ {

    /**
     * Parallel arrays: the value for keys[n] is read from values[n], so values must be at least as
     * long as keys.
     */
    private String[] keys;
    private String[] values;
    private final String mucRoomName;

    private final String logTag = "UpdateGroupInfoExtension";
    boolean isRequest;
    private Akeychat.MucRoomSetPropertiesResponse updateResult;

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest){
            Akeychat.MucRoomSetPropertiesRequest.Builder builder = Akeychat.MucRoomSetPropertiesRequest.newBuilder();
            builder.setMucroommname(mucRoomName);
            // i is the index into values that matches the current key. It advances once per key,
            // even for keys that match no branch; those keys are otherwise ignored.
            int i=0;
            for (String key : keys) {
                if (UpdateGroupInfoProvider.SUBJECT.equals(key)) {
                    builder.setSubject(values[i]);
                } else if (UpdateGroupInfoProvider.NEWS.equals(key)) {
                    builder.setNews(values[i]);
                } else if (UpdateGroupInfoProvider.SECURITY.equals(key)) {
                    // Boolean values go through Boolean.parseBoolean: "true" in any letter case
                    // gives true, and anything else, including null, gives false.
                    builder.setSecurity(Boolean.parseBoolean(values[i]));
                } else if (UpdateGroupInfoProvider.AVATAR_URL.equals(key)) {
                    builder.setAvatarUrl(values[i]);
                } else if (UpdateGroupInfoProvider.ONLY_OWNER_VOICE.equals(key)) {
                    builder.setOnlyOwnerVoice(Boolean.parseBoolean(values[i]));
                } else if (UpdateGroupInfoProvider.ONLY_AUDIO.equals(key)) {
                    builder.setOnlyAudio(Boolean.parseBoolean(values[i]));
                } else if (UpdateGroupInfoProvider.AKEY_ID.equals(key)) {
                    builder.setAkeyid(values[i]);
                } else if (UpdateGroupInfoProvider.AKEY_ID_SEARCH_SWITCH.equals(key)) {
                    builder.setAkeyidsearch(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.SCREENSHOT_PUNISH.equals(key)){
                    boolean screenshotPunish = Boolean.parseBoolean(values[i]);
                    // Turning screenshot punishment on also turns on the read-only variant, unless
                    // isOldServer reports true for AppConstants.zeroCounters. Turning it off
                    // leaves the read-only field untouched. A later read_screenshot_punish key
                    // overrides this, because the last setter call wins.
                    if (screenshotPunish && !AppConfigManager.getInstance().isOldServer(AppConstants.zeroCounters)){
                        builder.setReadonlyScreenshotPunish(true);
                    }
                    builder.setScreenshotPunish(screenshotPunish);

                }else if (UpdateGroupInfoProvider.READONLY_SCREENSHOT_PUNISH.equals(key)){
                    builder.setReadonlyScreenshotPunish(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.IS_PUBLIC.equals(key)){
                    builder.setIsPublic(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.MEMBER_SEND_TOP_MSG.equals(key)){
                    builder.setMemberSendTopMessage(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.MEMBER_MANAGER.equals(key)){
                    // A manager change uses two value slots: values[i] names the member and
                    // values[i + 1] is an add flag. The whole resulting list is sent rather than a
                    // change. Example: with managers {a, b}, values[i]="b" and values[i +
                    // 1]="false" give [a]; values "c" and "true" give [a, b, c]. values must have
                    // an entry at i + 1, or the array access throws.
                    Group group = GroupManager.getInstance().getGroupBySimpleName(mucRoomName);
                    if (group == null)
                        continue;
                    List<String> managerList = new ArrayList<>();
                    for (String manager : group.getmGroupManagerMap().keySet()){
                        if (!Boolean.parseBoolean(values[i + 1]) && manager.equals(values[i]))
                            continue;
                        managerList.add(manager);
                    }
                    if (Boolean.parseBoolean(values[i + 1]))
                        managerList.add(values[i]);
                    // In protobuf, an empty repeated field looks the same as an unset one, so this
                    // separate flag marks the list as deliberately empty. For example, removing
                    // the only manager sets it to true.
                    if (managerList.size() < 1){
                        builder.setEmptyMucroomManagers(true);
                    }else
                        builder.setEmptyMucroomManagers(false);
                    for (String manager : managerList){
                        builder.addMucroomManagers(manager);
                    }
                }else if (UpdateGroupInfoProvider.JOIN_DIRECT.equals(key)){
                    builder.setAutoRequestAgree(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.REMOTE_DESTROY.equals(key)){
                    builder.setGalneZaAllowed(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.MEMBER_HIDE.equals(key)){
                    builder.setMemberHide(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.FORBIDDEN_CHECK_MEMINFO.equals(key)){
                    builder.setBanViewMemberInfo(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.FORBIDDEN_BURN.equals(key)){
                    builder.setForbiddenBurn(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.BAN_SPEAK_GROUP_MEMBER.equals(key)){
                    // Muted members follow the same two-slot add/remove scheme as managers. It
                    // starts from getBanSpeakMembers and marks an empty result with
                    // setEmptyBanSpeakMembers.
                    Group group = GroupManager.getInstance().getGroupBySimpleName(mucRoomName);
                    if (group == null)
                        continue;
                    List<String> managerList = new ArrayList<>();
                    for (String manager : group.getBanSpeakMembers()){
                        if (!Boolean.parseBoolean(values[i + 1]) && manager.equals(values[i]))
                            continue;
                        managerList.add(manager);
                    }
                    if (Boolean.parseBoolean(values[i + 1]))
                        managerList.add(values[i]);
                    if (managerList.size() < 1){
                        builder.setEmptyBanSpeakMembers(true);
                    }else
                        builder.setEmptyBanSpeakMembers(false);
                    for (String manager : managerList){
                        builder.addBanSpeakMembers(manager);
                    }
                }else if (UpdateGroupInfoProvider.GROUP_INFO_PROHIBITED.equals(key)){
                    builder.setGroupInfoProhibited(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.GROUP_INFO_ALLOW_MEMBERS_VOTE.equals(key)){
                    builder.setAllowMembersVote(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.GROUP_NICKNAME_PROHIBITED.equals(key)){
                    builder.setForbidModGroupNickname(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.GROUP_SIGN_SWITCH.equals(key)){
                    builder.setSignInSwitch(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.GROUP_SIGN_PUBLIC.equals(key)){
                    builder.setSignInPublic(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.GROUP_SIGN_AUTO.equals(key)){
                    builder.setSignInAuto(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.GROUP_SIGN_MESSAGE.equals(key)){
                    builder.setSignInMessage(values[i]);
                }else if (UpdateGroupInfoProvider.LEAVE_GROUP_REMIND.equals(key)){
                    builder.setLeaveGroupRemind(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.GROUP_ALLOW_SEND_CARD.equals(key)){
                    builder.setAllowMembersSendCards(Boolean.parseBoolean(values[i]));
                }else if (UpdateGroupInfoProvider.GROUP_SPEAK_FREQUENCY.equals(key)){
                    Log.d("UpdateGroupInfoExtension", "send message limit value is "+values[i]);
                    // Numeric keys use Integer.parseInt, which throws NumberFormatException on
                    // non-numeric text. That exception is not caught in this method, so no IQ body
                    // is produced.
                    builder.setSendMessageLimit(Akeychat.SendMessageLimit.valueOf(Integer.parseInt(values[i])));
                }else if (UpdateGroupInfoProvider.GROUP_MSG_STORE_DAY.equals(key)){
                    builder.setGroupMessageStoreDay(Integer.parseInt(values[i]));
                }else if (UpdateGroupInfoProvider.GROUP_INFO_STORAGE_DAY_TYPE.equals(key)){
                    builder.setStorageDayType(Akeychat.StorageDaySetType.valueOf(Integer.parseInt(values[i])));
                }else if (UpdateGroupInfoProvider.ALLOW_GROUP_MUC.equalsIgnoreCase(key)){
                    builder.setAllowMembersVoip(Boolean.parseBoolean(values[i]));
                }
                i++;
            }
            // The complete request is logged through toString before its bytes are Base64-encoded
            // into the req element.
            Akeychat.MucRoomSetPropertiesRequest updateInfo = builder.build();
            Log.debug(logTag, "updatenew is " + updateInfo.toString());
            xml.optElement("req", Base64Codec.encodeBytes(updateInfo.toByteArray()));
        }else {
            xml.optElement("result",updateResult);
        }
        return xml;
    }

    public Akeychat.MucRoomSetPropertiesResponse getmUpdateResult() {
        return updateResult;
    }

    /**
     * Decodes the Base64 text into MucRoomSetPropertiesResponse, replaces it with what
     * dealIqResponseParam returns, and logs the list version code, raw text and return code. Any
     * exception is logged by message only, and updateResult keeps its last assigned value.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String resultStr=parser.getText();
            updateResult = Akeychat.MucRoomSetPropertiesResponse.parseFrom(Base64Codec.decode(resultStr));
            updateResult = IqResponseUtils.dealIqResponseParam(updateResult.getResult(), updateResult);

            Log.i(logTag, "update reuslt:" + updateResult.getListversioncode() + ",txt:" + resultStr + ",return code:" + updateResult.getResult().getReturnCode());
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * Only the provider calls this. isRequest stays false, and no type, sender or destination is
     * set, so the instance just carries a parsed reply.
     */
    private UpdateGroupInfoIq(){
        super(UpdateGroupInfoProvider.mRootElement, UpdateGroupInfoProvider.mNamespace);
        mucRoomName=null;
    }


    /**
     * The roomJid argument is sent as the room name field. Null key or value arrays throw a
     * RuntimeException after type, destination and sender have already been set.
     */
    public UpdateGroupInfoIq(String roomJid, String[] p, String[] v){
        super(UpdateGroupInfoProvider.mRootElement, UpdateGroupInfoProvider.mNamespace);
        setType(IQ.Type.set);
        isRequest = true;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        mucRoomName = roomJid;
        if (p==null || v==null)
            throw new RuntimeException("msgapp-illegal arguments,p:"+p+",v:"+v);
        this.keys=p;
        this.values=v;
    }

    public static class UpdateGroupInfoProvider extends IQProvider {

        public static final String mNamespace = "http://messenger.example/protocol/xmpp/iq/mucroom#updatenew";
        /**
         * Shares the element name mucroom with MucRoomAkeyIdIq; only the namespace tells the two
         * kinds of IQ apart.
         */
        public static final String mRootElement = "mucroom";
        /**
         * Key strings that callers put in the keys array; each one selects a single branch in
         * getIQChildElementBuilder. All are compared case-sensitively except ALLOW_GROUP_MUC.
         */
        static final String SUBJECT = "subject";
        static final String SECURITY = "security";
        static final String AVATAR_URL = "avatarUrl";
        static final String NEWS = "news";
        static final String ONLY_OWNER_VOICE = "only_owner_voice";
        static final String ONLY_AUDIO = "only_audio";
        static final String AKEY_ID = "akeyid";
        static final String AKEY_ID_SEARCH_SWITCH = "akeyidsearchswitch";
        static final String SCREENSHOT_PUNISH = "screenshot_punish";
        static final String READONLY_SCREENSHOT_PUNISH = "read_screenshot_punish";
        static final String IS_PUBLIC = "public_group";
        static final String MEMBER_SEND_TOP_MSG = "black_board";
        static final String MEMBER_MANAGER = "group_manager";
        static final String JOIN_DIRECT = "join_direct";
        static final String REMOTE_DESTROY = "galneZaAllowed";
        static final String FORBIDDEN_CHECK_MEMINFO = "forbidden_check_mem_info";
        static final String MEMBER_HIDE = "memberHide";
        static final String FORBIDDEN_BURN = "forbidden_burn";
        static final String BAN_SPEAK_GROUP_MEMBER = "ban_speak_mems";
        static final String GROUP_INFO_PROHIBITED = "group_info_prohibited";//群简介修改禁止
        static final String GROUP_NICKNAME_PROHIBITED = "group_nickname_prohibited";//群昵称修改禁止
        static final String GROUP_INFO_ALLOW_MEMBERS_VOTE = "group_info_allow_members_vote";//群简介是否允许群成员投票
        static final String GROUP_SIGN_SWITCH = "sign_in_switch";
        static final String GROUP_SIGN_PUBLIC = "sign_in_public";
        static final String GROUP_SIGN_AUTO = "sign_in_auto";
        static final String GROUP_SIGN_MESSAGE = "sign_in_message";
        static final String LEAVE_GROUP_REMIND = "leave_group_remind";//离开群提醒
        static final String GROUP_ALLOW_SEND_CARD = "group_allow_send_card";//群成员是否能发送名片
        static final String GROUP_SPEAK_FREQUENCY = "group_speak_frequency";//群发言频率
        static final String GROUP_MSG_STORE_DAY = "group_message_store_day";
        static final String GROUP_INFO_STORAGE_DAY_TYPE = "group_info_storage_day_type";
        public static final String ALLOW_GROUP_MUC = "allow_group_muc";//群成员是否可以进行语音视频通话


        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {

            UpdateGroupInfoIq updateGroupInfoResult = new UpdateGroupInfoIq();
            int eventType;
            boolean done = false;
            // Every text event before the closing mucroom tag is passed to parseResults, so the
            // last text node decides updateResult.
            while (!done) {
                eventType = parser.next();
                if (eventType == XmlPullParser.TEXT){
                    updateGroupInfoResult.parseResults(parser);
                }
                else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(mRootElement)) {
                        done = true;
                    }
                }
            }
            return updateGroupInfoResult;
        }

    }
}
