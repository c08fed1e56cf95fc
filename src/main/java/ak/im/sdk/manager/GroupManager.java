/*
 * Keeps the user's chat groups in a concurrent map keyed by simple name, mirrors them into the
 * "groups" table, and sends custom XMPP IQs to create, copy, destroy, join and quit groups, change
 * settings and members, and run votes and reviews. Many server calls block: a StanzaCollector on
 * the request id is opened before sending, the reply is awaited for Smack's default timeout, and a
 * reply of another class is read as an error. Group and list version codes decide whether a
 * confirmed change is applied in place or a list sync runs. Results leave through RxJava, EventBus
 * and broadcasts, and initDbHelper must run before any database work.
 */
package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKStrException;
import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;
import app.smack.ErrorTextParser;
import app.smack.CreateGroupIQ;
import app.smack.StanzaIdOrFromFilter;
import app.smack.MucReviewCloseIq;
import app.smack.ClearScreenIQ;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.InvalidProtocolBufferException;


import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;


import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;


import observer.ResultObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.handler.GroupSaveHandler;
import ak.event.SpeakException;
import ak.im.module.GroupSpeakBean;
import ak.im.module.ReviewIndex;
import ak.im.utils.DateUtils;
import ak.im.utils.StringUtils2;
import app.smack.MucReviewCreateIq;
import app.smack.MucReviewInfoListIQ;
import app.smack.MucReviewIQ;
import app.smack.MucReviewDeleteIq;
import app.smack.MucVoteCloseIq;
import app.smack.MucVoteCreateIq;
import app.smack.MucVoteDeleteIq;
import app.smack.MucVoteIQ;
import app.smack.MucVoteInfoQueryIQ;
import app.smack.MucReviewInfoQueryIQ;
import app.smack.AttentionMessageManagementIq;
import android.text.TextUtils;
import event.SessionListChangedEvent;
import event.GroupListChangedEvent;
import ak.im.module.GroupUser;
import ak.im.module.TempSaveMessage;
import ak.im.module.User;
import app.smack.CopyGroupIq;
import app.smack.MucVoteListIQ;
import app.smack.MucVoteOptionResultIQ;
import ak.im.event.AddMemberResult;
import ak.im.event.SpecialAttentionListChangedEvent;
import ak.im.event.NoteText;
import ak.im.event.ResultEvent;
import app.handler.ExecutableTask;
import java.util.Map;
import java.util.Set;
import ak.im.schedule.Schedulers;
import app.user.DisplayNameHelper;
import ak.im.utils.TimeUtils;
import ak.im.utils.ResourceUtils;
import app.smack.DestroyGroupIq;
import android.content.Context;
import app.res.AppContextHolder;
import ak.im.event.MucChangedEvent;
import ak.im.event.SignStatusEvent;
import event.GroupInfoReloadEvent;
import java.util.HashMap;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.AbstractError;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import ak.im.module.ChatMessage;
import ak.im.module.MUCMemberAliasUpdate;
import ak.im.uitls.AKTools;
import ak.im.utils.LocalizedStringUtil;
import app.smack.GroupsInfoResult;
import app.smack.MucRoomQueryIq;
import android.content.Intent;
import androidx.annotation.Nullable;
import ak.im.event.ChatMessageFlags;
import ak.im.event.EventTypeHolder;
import event.GroupsChangedEvent;
import ak.im.event.LabeledPair;
import ak.im.event.SenderRecord;
import app.res.AppConstants;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import ak.im.uitls.GsonUtil;
import app.smack.InviteGroupMemberIq;
import app.smack.JoinAllMucRoomStanza;
import app.smack.KickMemberIQ;
import androidx.annotation.NonNull;
import ak.im.event.ValueBox;
import app.handler.ReJoinAllGroupHandler;
import java.util.Date;
import app.api.ApiResponse;
import org.jivesoftware.smack.packet.ErrorIQ;
import ak.im.module.NotificationBean;
import ak.im.module.PublicGroupInfo;
import app.smack.MucRoomReplyIQ;
import app.smack.MucRoomSubIq;
import app.smack.PublicGroupQueryIq;
import app.smack.MucRoomNicknameIq;
import app.smack.KeyBundleQueryStanza;
import app.smack.QuitGroupIQ;
import ak.im.event.ToastEvent;
import ak.im.event.NotificationMessage;
import ak.im.event.MessageDetails;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.XMPPError;
import app.smack.MucRoomOwnerChangeIQ;
import app.smack.UpdateGroupInfoIq;
import app.smack.AllInfoSyncIq;
import ak.im.event.ContactPair;
import ak.im.event.LabelPair;
import java.util.HashSet;

public class GroupManager {
    private static final String TAG = "GroupManager";
    /**
     * Shared by every instance because it is static. It stays null until initDbHelper sets it, and
     * destroy closes and clears it again. Each database method here tests it first and, when it is
     * null, logs and returns a neutral value (null, 0, -1 or nothing) instead of writing, so
     * database work requested before initialisation is not done.
     */
    private static DataBaseHelper dbHelper = null;
    //key是groupname的@前面那一段
    //value是Group
    private ConcurrentMap<String, Group> groupMap = null;
    /**
     * Held only so that callers can park a list through setTmepList1 and read it back with
     * getTmepList1; no method in this class reads or fills it. tempList2 below works the same way
     * through its own pair of accessors.
     */
    private ArrayList<Object> tempList1;
    private ArrayList<Object> tempList2;
    /**
     * Cache of groups fetched from the server that the user has not joined, filled by
     * queryStrangeGroupFromServer through addOneIntoTempGroup. The key is the simple name's
     * hashCode, not the name, so every lookup must hash the same simple name; two names with equal
     * hash codes share one slot and the later put wins. getmTempGroups creates it on first use.
     */
    private SparseArray<Group> tempGroups = null;

    /**
     * Review details received from the server, keyed by review id. generateReview creates the map
     * on first use, and getMucReviewResultByVoteId returns null while the map does not exist yet.
     */
    private ConcurrentHashMap<Long, Akeychat.MucReviewInfo> mucReviewInfos;
    /**
     * Vote details keyed by vote id. generateVoteData creates the map on first use and replaces an
     * entry that has the same id; checkIsVoteExsitInLocal, getMucVoteResultByVoteId and
     * removeLocalVoteInfo all treat a null map as empty.
     */
    private ConcurrentHashMap<Long,Akeychat.MucVoteInfo> mucVoteInfoMap;

    public GroupManager() {
        EventBus.getDefault().register(this);
        if (groupMap == null) {
            groupMap = new ConcurrentHashMap<>(128);
        }
    }

    /**
     * Hands the save of one group to the DB handler queue as a GroupSaveHandler, so the row is
     * written later by that task instead of during this call.
     */
    private void submitGroupWork(Group g) {
        addGroupManagerWork(new GroupSaveHandler(g));
    }

    /**
     * Turns one row of the groups table into a Group. Flags come back in two encodings because
     * getGroupContentValues writes some as text ("true"/"false") and others as Boolean values,
     * which SQLite stores as 1 or 0. Text columns go through Boolean.parseBoolean, the others
     * through the "1" or "true" test. For example, join_direct written from true is read back as
     * "1" and yields true, where parseBoolean("1") would have yielded false.
     */
    @SuppressLint("Range")
    private Group readGroup(Cursor cursor) {
        Group ag = new Group(cursor.getString(cursor.getColumnIndex("group_name")));
        ag.setSimpleName(ag.getName().split("@")[0]);

        ag.setNickName(cursor.getString(cursor.getColumnIndex("group_nickname")));
        ag.setOwner(cursor.getString(cursor.getColumnIndex("group_owner")));
        ag.setSecurity(Boolean.parseBoolean(cursor.getString(cursor
                .getColumnIndex("group_security"))));
        ag.setNews(cursor.getString(cursor.getColumnIndex("group_news")));
        ag.setAvatarUrl(cursor.getString(cursor.getColumnIndex("group_avatarurl")));
        ag.setOnlyAudio(Boolean.parseBoolean(cursor.getString(cursor
                .getColumnIndex("group_only_audio"))));
        ag.setOnlyOwnerVoice(Boolean.parseBoolean(cursor.getString(cursor
                .getColumnIndex("group_only_owner_voice"))));

        ag.setAkeyId(cursor.getString(cursor.getColumnIndex("akey_id")));
        ag.setAllowSearchByAkeyId(Boolean.parseBoolean(cursor.getString(cursor
                .getColumnIndex("allow_search_by_akey_id"))));

        // Both JSON columns go through loadGroupMembers, so the manager map is built from its own
        // JSON and holds GroupUser objects separate from those in the member map; in each, only
        // the current user is resolved to a full User object.
        ag.setMemberList(loadGroupMembers(cursor.getString(cursor.getColumnIndex("members_info")), ag.getSimpleName()));
        ag.setmGroupManagerMap(loadGroupMembers(cursor.getString(cursor.getColumnIndex("manager_info")), ag.getSimpleName()));

        // A column that fails to parse leaves the attention list null, which getFocusList and the
        // attention methods test for before use.
        ag.setmAttentionList(loadSpecialAttentionList(cursor.getString(cursor.getColumnIndex("attention_list"))));
        ag.setPushStatus(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("push_status"))));
        ag.setmVersionCode(cursor.getLong(cursor.getColumnIndex("ver_code")));
        ag.setStick(cursor.getLong(cursor.getColumnIndex("stick")));
        ag.setScreenShotPunish(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("screen_punish"))));
        ag.setReadScreenShotPunish(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("read_screen_punish"))));
        ag.setPubilcGroup(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("public_group"))));
        ag.setForbiddenBlackBoard(Boolean.parseBoolean(cursor.getString(cursor
                .getColumnIndex("black_board"))));
        // This column is written as a Boolean by getGroupContentValues and buildGroupUpdateValues,
        // so SQLite hands back "1" or "0"; "true" is accepted as well for rows that hold text.
        String awd = cursor.getString(cursor.getColumnIndex("join_direct"));
        ag.setAllowJoinDirect("1".equals(awd) || "true".equals(awd));
        String hide = cursor.getString(cursor.getColumnIndex("mem_hide"));
        ag.setMemberHide("1".equals(hide) || "true".equals(hide));
        String r_alsadlow = cursor.getString(cursor.getColumnIndex("allow_r_destroy"));
        ag.setAllowGalneZa("1".equals(r_alsadlow) || "true".equals(r_alsadlow));
        // The key bundle is stored as serialized protobuf bytes. A missing blob only logs, and a
        // blob that fails to parse only prints the trace; in both cases the group is still
        // returned, just without a bundle, instead of the whole row being skipped.
        byte[] e2eBundlesArr = cursor.getBlob(cursor.getColumnIndex("keys"));

        try {
            if (e2eBundlesArr != null)
                ag.setmKeyBundle(Akeychat.E2EKeysPrivateBundle.parseFrom(e2eBundlesArr));
            else
                Log.w(TAG, "group key bundle is null:" + ag.getNickName());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        String fcmi = cursor.getString(cursor.getColumnIndex("forbidden_check_mem_info"));
        ag.setForbiddenCheckMemInfo("1".equals(fcmi) || "true".equals(fcmi));

        ag.setBanSpeakMembers(loadBanSpeakList(cursor.getString(cursor.getColumnIndex("ban_speak_mems"))));

        String fob = cursor.getString(cursor.getColumnIndex("forbidden_burn"));
        ag.setForbiddenBurn("1".equals(fob) || "true".equals(fob));


        String addi = cursor.getString(cursor.getColumnIndex("group_info_prohibited"));
        ag.setProhibitedGroupInfo("1".equals(addi) || "true".equals(addi));

        String av = cursor.getString(cursor.getColumnIndex("group_info_allow_members_vote"));
        ag.setAllowMembersVote("1".equals(av) || "true".equals(av));

        String anp = cursor.getString(cursor.getColumnIndex("group_nickname_prohibited"));
        ag.setProhibitedNickname("1".equals(anp) || "true".equals(anp));

        String isp = cursor.getString(cursor.getColumnIndex("sign_in_public"));
        ag.setPublicOfSign("1".equals(isp) || "true".equals(isp));

        String isw = cursor.getString(cursor.getColumnIndex("sign_in_switch"));
        ag.setOpenOfSign("1".equals(isw) || "true".equals(isw));

        String isa = cursor.getString(cursor.getColumnIndex("sign_in_auto"));
        ag.setAutoOfSign("1".equals(isa) || "true".equals(isa));
        ag.setPasswordOfSign(cursor.getString(cursor.getColumnIndex("sign_in_message")));


        String lgr = cursor.getString(cursor.getColumnIndex("leave_group_remind"));
        ag.setLeaveGroupRemind("1".equals(lgr) || "true".equals(lgr));

        String ascs = cursor.getString(cursor.getColumnIndex("group_allow_send_card"));
        ag.setAllowSendCard("1".equals(ascs) || "true".equals(ascs));

        // These integer columns are read with getInt, matching the int values that
        // getGroupContentValues puts for them.
        ag.setSpeakFrenquency(cursor.getInt(cursor.getColumnIndex("group_speak_frequency")));
        ag.setGroupMessageStoreDay(cursor.getInt(cursor.getColumnIndex("group_message_store_day")));

        ag.setStorageDaySetType(cursor.getInt(cursor.getColumnIndex("group_info_storage_day_type")));
        String muc = cursor.getString(cursor.getColumnIndex("allow_group_muc"));
        ag.setGroupMuc("1".equals(muc) || "true".equals(muc));

        return ag;
    }

    /**
     * Sends CreateGroupIQ for a group that the caller has already put into memory and waits for
     * the reply. It returns the full group name on success, "group_create_fail" for send, timeout
     * or join failures, and the server's description (or null when the error text cannot be
     * parsed) for an error reply. Each failing path first drops the group from memory, so a failed
     * creation leaves no local group behind; on success the group list is synced and member votes
     * are switched off on the server.
     */
    private String createGroup(Group ag, String rs) {
        final XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        String groupName = ag.getName();
        if (groupName == null) Log.w(TAG, "groupName is null");
        // A fixed key rather than a localized message; createOneGroup and createOneGroupByUserObj
        // return the same literal, so callers compare against it.
        String errorMessage = "group_create_fail";
        // Without a name there is nothing to send, and the pre-added group is removed by simple
        // name so memory does not keep a group the server never saw.
        if (groupName == null) {
            removeGroupFromRam(ag.getSimpleName());
            return errorMessage;
        }
        Stanza createGroupMessage = new CreateGroupIQ(ag, rs);
        // The collector is opened before sending so that a fast reply cannot arrive while nothing
        // is listening; it is built from the request's stanza id and the group name.
        StanzaCollector sc =
                connection.createStanzaCollector(new StanzaIdOrFromFilter(createGroupMessage.getStanzaId(), groupName));
        try {
            connection.sendStanza(createGroupMessage);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when creating group.");
            removeGroupFromRam(ag.getSimpleName());
            return errorMessage;
        }
        //处理等待时间
        Stanza createResponse;
        try {
            // nextResult returns null when no matching stanza arrives within Smack's default reply
            // timeout; that case is handled just below.
            createResponse = sc.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // Cancelling removes the collector from the connection, so stanzas arriving later are
            // no longer queued for it.
            sc.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when parse create group result");
            removeGroupFromRam(ag.getSimpleName());
            return errorMessage;
        }
        // A null here means the timeout passed without a reply.
        if (null == createResponse) {

            Log.w(TAG, "encounter excp (no resp) when send create group message");
            removeGroupFromRam(ag.getSimpleName());
            return errorMessage;
        }

        String resMessage;
        // An error reply carries a text that ErrorTextParser extracts from the child element; it
        // is read as JSON and its description field becomes the return value shown to the user.
        if ((createResponse instanceof IQ)
                && (((IQ) createResponse).getType() == IQ.Type.error)) {
            removeGroupFromRam(ag.getSimpleName());
            String xmlContent = null;
            try {
                xmlContent = ErrorTextParser.parseErrorText(((IQ) createResponse).
                        getChildElementXML().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (xmlContent != null) {
                JSONObject jo = JSON.parseObject(xmlContent);
                resMessage = jo.getString("description");
            } else {
                resMessage = xmlContent;
            }
            return resMessage;
        } else {
            // getMUC parses its argument as a bare JID, which is why the full groupName and not
            // the simple name is passed.
            MultiUserChat muc = getMUC(groupName);
            try {
                // joinWithoutHistory only queues a ReJoinAllGroupHandler with MessageManager, so
                // reaching the next step does not mean the room has already been joined.
                joinWithoutHistory(muc);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "create group failed for joinwith history failed.");
                removeGroupFromRam(ag.getSimpleName());
                return errorMessage;
            }
            try {
                // startSyncGroupList returns 0 only when the server answered the sync; -1 is
                // treated like a failed creation and the group leaves memory.
                int errorNO = getInstance().startSyncGroupList();
                if (errorNO != 0) {
                    Log.w(TAG, "some guy invite me into a group but some error happened");
                    removeGroupFromRam(ag.getSimpleName());
                    return errorMessage;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "encounter excp in join");
            }
            // The group is looked up again because the sync may have replaced the pre-added object
            // with one built from the server's data. When it is present,
            // group_info_allow_members_vote is set to "false" on the server in the background, and
            // a reply other than "success" or null is shown as a toast.
            Group g1 = getInstance().getGroupBySimpleName(ag.getSimpleName());
            if (g1 != null) {
                getInstance().updateGroupInfoToServerWithRx(g1, new String[]{"group_info_allow_members_vote"}, new String[]{"false"})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<String>() {
                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                Log.e(TAG, "updateGroupInfoToServerWithRx failed ,e is " + e.getMessage());
                            }

                            @Override
                            public void onNext(String s) {
                                if (!"success".equals(s) && s != null) {
                                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(s));
                                }
                            }
                        });
            }
        }
        // Callers recognise success by getting back the full group name rather than an error key.
        return groupName;
    }

    /**
     * Reads every row of groups through readGroup. It returns null, not an empty list, when
     * dbHelper is missing, which initGroupLocal checks for.
     */
    private List<Group> loadAllGroups() {
        return queryForList((cursor, i) -> buildGroupFromCursor(cursor, i),
                "select * from groups ", null);
    }


    /**
     * Builds the column updates for a set of changed attribute names, as they appear in
     * UpdateGroupInfoIq tags. Names do not match columns one to one: "subject" goes to
     * group_nickname, "akeyidsearchswitch" to allow_search_by_akey_id, "screenshot_punish" to
     * screen_punish. Names with no branch add nothing. Values are read from the Group, which must
     * already hold the new state, and ver_code is always written so the row records the version
     * the change belongs to.
     */
    private ContentValues buildGroupUpdateValues(Group gr, JSONArray rs) {
        String item;
        ContentValues updateValues = new ContentValues();
        for (int i = 0; i < rs.length(); ++i) {
            try {
                item = rs.getString(i);
                if ("news".equals(item))
                    updateValues.put("group_news", gr.getNews());
                else if ("avatarUrl".equals(item)) {
                    updateValues.put("group_avatarurl", gr.getAvatarUrl());
                } else if ("subject".equals(item)) {
                    updateValues.put("group_nickname", gr.getNickName());
                } else if ("security".equals(item)) {
                    // Security and the other older flags are stored as text so that readGroup's
                    // parseBoolean reads them back; the later flags are put as Booleans and are
                    // read with the "1"/"true" test.
                    updateValues.put("group_security", gr.isSecurity() + "");
                } else if ("only_owner_voice".equals(item)) {
                    updateValues.put("group_only_owner_voice", gr.isOnlyOwnerVoice() + "");

                } else if ("only_audio".equals(item)) {
                    updateValues.put("group_only_audio", gr.isOnlyAudio() + "");
                } else if ("akeyid".equals(item)) {
                    updateValues.put("akey_id", gr.getAkeyId());
                } else if ("akeyidsearchswitch".equals(item)) {
                    updateValues.put("allow_search_by_akey_id", gr.getAllowSearchByAkeyId() + "");
                } else if ("owner".equals(item)) {
                    updateValues.put("group_owner", gr.getOwner());
                } else if ("screenshot_punish".equals(item)) {
                    updateValues.put("screen_punish", gr.isScreenShotPunish() + "");

                } else if ("read_screenshot_punish".equals(item)) {
                    updateValues.put("read_screen_punish", gr.isReadScreenShotPunish() + "");
                } else if ("push_status".equals(item)) {
                    updateValues.put("push_status", gr.getPushStatus() + "");
                } else if ("public_group".equals(item)) {
                    updateValues.put("public_group", gr.isPubilcGroup() + "");

                } else if ("black_board".equals(item)) {
                    updateValues.put("black_board", gr.isForbiddenBlackBoard() + "");
                } else if ("group_manager".equals(item)) {
                    // The whole manager list is written again, not just the member that was added
                    // or removed.
                    com.alibaba.fastjson.JSONArray managerInfoList = new com.alibaba.fastjson.JSONArray(gr.getManagerInfoList());
                    updateValues.put("manager_info", managerInfoList.toString());
                } else if ("join_direct".equals(item)) {
                    updateValues.put("join_direct", gr.isAllowJoinDirect());
                } else if ("galneZaAllowed".equals(item)) {
                    updateValues.put("allow_r_destroy", gr.isAllowGalneZa());
                } else if ("memberHide".equals(item)) {
                    updateValues.put("mem_hide", gr.isMemberHide());
                }  else if ("forbidden_check_mem_info".equals(item)) {
                    updateValues.put("forbidden_check_mem_info", gr.isForbiddenCheckMemInfo());
                } else if ("forbidden_burn".equals(item)) {
                    updateValues.put("forbidden_burn", gr.isForbiddenBurn());
                } else if ("ban_speak_mems".equals(item)) {
                    updateValues.put("ban_speak_mems", gr.banSpeakMembersToJsonArray().toString());
                } else if ("group_info_prohibited".equals(item)) {
                    updateValues.put("group_info_prohibited", gr.isProhibitedGroupInfo());
                } else if ("group_info_allow_members_vote".equals(item)) {
                    updateValues.put("group_info_allow_members_vote", gr.getAllowMembersVote());
                } else if ("group_nickname_prohibited".equals(item)) {
                    updateValues.put("group_nickname_prohibited", gr.isProhibitedNickname());
                } else if ("sign_in_auto".equals(item)) {
                    updateValues.put("sign_in_auto", gr.isAutoOfSign());
                } else if ("sign_in_switch".equals(item)) {
                    updateValues.put("sign_in_switch", gr.isOpenOfSign());
                } else if ("sign_in_public".equals(item)) {
                    updateValues.put("sign_in_public", gr.isPublicOfSign());
                } else if ("sign_in_message".equals(item)) {
                    updateValues.put("sign_in_message", gr.getPasswordOfSign());
                } else if ("leave_group_remind".equals(item)) {
                    updateValues.put("leave_group_remind", gr.isLeaveGroupRemind());
                } else if ("group_allow_send_card".equals(item)) {
                    updateValues.put("group_allow_send_card", gr.isAllowSendCard());
                } else if ("group_speak_frequency".equals(item)) {
                    updateValues.put("group_speak_frequency", gr.getSpeakFrenquency());
                } else if ("group_message_store_day".equals(item)) {
                    updateValues.put("group_message_store_day", gr.getGroupMessageStoreDay());
                } else if ("group_info_storage_day_type".equals(item)) {
                    updateValues.put("group_info_storage_day_type", gr.getStorageDaySetType());
                } else if ("allow_group_muc".equalsIgnoreCase(item)) {
                    updateValues.put("allow_group_muc", gr.isGroupMuc());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateValues.put("ver_code", gr.getmVersionCode());
        return updateValues;
    }

    /**
     * Turns each room the server reports as added into a Group, stores it in memory and inserts
     * all the rows in one batch. Returns the new groups, or null when the response lists no rooms,
     * which syncMucRooms uses to decide whether to refresh sessions.
     */
    private ArrayList<Group> handleAddedRooms(Akeychat.AddMucRoomSyncResponse rsp) {
        if (rsp.getAddMucRoomsCount() > 0) {
            List<Akeychat.MucRoomInfo> infos = rsp.getAddMucRoomsList();
            ArrayList<Group> gl = new ArrayList<>();
            for (Akeychat.MucRoomInfo info : infos) {
                Group g = generateAGroup(info);
                gl.add(g);
                addGroupToRam(g);
            }
            saveGroups(gl);
            return gl;
        }
        return null;
    }

    /**
     * Applies per-group changes from a sync response. A group missing from memory cannot be
     * patched, so its name is collected and a fetch of its full data is scheduled;
     * updateGroupByMucRoomUpdateInfo returns false for a null group, so nothing is saved for it
     * now. Groups that report a change are written back by simple name at the end.
     */
    private void handleUpdatedRooms(Akeychat.MucRoomSyncResponse rsp) {
        if (rsp.getUpdateMucRoomsCount() > 0) {
            List<Akeychat.MucRoomUpdateInfo> infos = rsp.getUpdateMucRoomsList();
            ArrayList<Group> gl = new ArrayList<>();

            boolean needForceSync = false;
            ArrayList<String> mucNames = new ArrayList<>();
            for (Akeychat.MucRoomUpdateInfo info : infos) {
                Group g = getGroupBySimpleName(info.getMucroommname());
                if (g == null) {
                    needForceSync = true;
                    mucNames.add(info.getMucroommname());
                }

                if (updateGroupByMucRoomUpdateInfo(g, info)) {
                    gl.add(g);
                }

            }

            if (needForceSync) {
                SparseArray<Object> arg = new SparseArray<>();
                arg.put(5, 0L);
                GroupManager gm = this;
                //因为所在群不在本地，所以需要马上获取群列表
                Observable.timer((int) (Math.random() * 3 + 1), TimeUnit.SECONDS)
                        .map(v -> gm.syncMucRooms(mucNames, v))
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ResultObserver<Object>() {
                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "needForceSync failed," + e.getMessage());
                                AkeyChatUtils.logException(e);
                            }

                            @Override
                            public void onNext(Object o) {
                                Log.e(TAG, "needForceSync complete");
                            }
                        });
            }

            // Each changed group has its full row rewritten, matched on group_simplename.
            updateGroups(gl);
        }
    }

    /**
     * Updates existing rows rather than inserting them: updateGroupValues pairs the i-th group
     * with the i-th values and matches on the full group name.
     */
    private void saveGroupRows(ArrayList groups, ArrayList valuesList) {
        updateGroupValues(groups, valuesList);
    }

    /**
     * Polls AppConfigManager.isOnline every 100 ms on the calling thread and emits "ok" once it
     * reports true. There is no limit, so the emitter completes only after the connection is
     * reported online.
     */
    private static void checkAutoJoinMcu(ObservableEmitter<String> emitter) throws Exception {
        Log.i(TAG, "check auto join mcu,-1," + Thread.currentThread().getName());

        boolean isge;
        do {
            isge = AppConfigManager.getInstance().isOnline();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "check auto join group,is group exist?" + isge);
        } while (!isge);
        Log.i(TAG, "check auto join group,-2");
        emitter.onNext("ok");
        emitter.onComplete();

    }
    /**
     * Pending join request for a group the user is not in, stored by requestAutoJoinMUC. It is
     * cold: nothing is sent until checkRequestJoinMUC subscribes to it, and
     * clearAutoJoinMUCRequest drops it.
     */
    Observable<String> autoJoinRequest;

    /**
     * Wraps a value as a one-item Observable so that checkRequestJoinMUC can pass it through
     * flatMap unchanged.
     */
    private ObservableSource<String> getSyncObservable(String absolutelyGroupName) throws Exception {
        return Observable.just(absolutelyGroupName);
    }

    /**
     * Blocks the calling thread, checking every 100 ms, until groupName appears in the in-memory
     * map, then returns rs unchanged. The map only gains the group through a sync or a local add,
     * so this is how the join chain waits for the joined group to arrive; there is no timeout.
     */
    private String waitForGroupExist(String groupName, String rs) throws Exception {
        boolean isge;
        do {
            isge = isGroupExist(groupName);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "check auto join group,is group exist?" + isge);
        } while (!isge);
        return rs;
    }

    /**
     * Extracts the operation result from a clear-screen reply; any other stanza type becomes an
     * unknown-error AKStrException.
     */
    private static Akeychat.OpBaseResult extractOpResult(Stanza st) throws Exception {
        if (st instanceof ClearScreenIQ) {
            ClearScreenIQ inf = (ClearScreenIQ) st;
            return inf.getMResponse().getResult();
        } else {
            throw new AKStrException(StringUtils.getStrByResId(StringIds.unknow_error));
        }
    }

    /**
     * Closes a review by sending MucReviewCloseIq and blocks for the reply. The emitter gets
     * OFFLINE with no connection, SERVER_INTERNAL_ERR when the reply is not a MucReviewCloseIq
     * (the cast fails, as it does for an error IQ), TIMEOUT when nothing arrives, and otherwise
     * the response followed by completion. A failed send is only logged and ends as a timeout.
     */
    private static void sendCloseMucVote(String absRoomName, long reviewId, ObservableEmitter e) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            Log.w(TAG, "connection is null send close muc vote failed");
            e.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza message = new MucReviewCloseIq(absRoomName, reviewId);
        StanzaCollector sc =
                connection.createStanzaCollector(new StanzaIdFilter(message.getStanzaId()));
        try {
            connection.sendStanza(message);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when send close muc vote  ");
        }
        MucReviewCloseIq finalResp = null;
        //处理等待时间

        try {
            finalResp = (MucReviewCloseIq) sc.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            sc.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (ex instanceof ClassCastException) {
                e.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w(TAG, "encounter excp(fail) when send close muc vote result");
        }
        if (null == finalResp) {
            e.onError(new IQException(IQException.TIMEOUT));
        } else {
            e.onNext(finalResp.getmResponse());
            e.onComplete();
        }
    }

    /**
     * Holder idiom: the JVM initialises this nested class only on first access, so INSTANCE is
     * built lazily, exactly once and without explicit locking, and the constructor's EventBus
     * registration happens at that moment.
     */
    static class SingletonHolder {

        static final GroupManager INSTANCE = new GroupManager();
    }
    //公开访问点
    public static GroupManager getInstance(){
        return GroupManager.SingletonHolder.INSTANCE;
    }



    /**
     * Closes a vote with MucVoteCloseIq and reports through the emitter with the same outcomes as
     * the review variant: OFFLINE, SERVER_INTERNAL_ERR for a reply of another type, TIMEOUT, or
     * the response and completion.
     */
    private static void closeMucVoteAndEmit(String mucId, long reviewId, ObservableEmitter emitter)
            throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send close muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucVoteCloseIq(mucId, reviewId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send close muc vote  ");
        }
        MucVoteCloseIq res = null;
        try {
             res = (MucVoteCloseIq)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send close muc vote result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();

    }

    /**
     * Runs the blocking copyOneGroup inside an Observable. copyOneGroup returns null on each
     * failure, and RxJava 2 turns a null onNext into an error, so a failed copy reaches
     * subscribers through onError.
     */
    private void copyGroupAsync(String groupJID,String newGroupJID, ObservableEmitter emitter) throws Exception {
        Akeychat.OpBaseResult opBaseResult = copyOneGroup(groupJID,newGroupJID);
        emitter.onNext(opBaseResult);
        emitter.onComplete();
    }

    /**
     * Creates a review. The speak-frequency check runs first: CheckGroupSpeakBeans returns a
     * positive value when the user may not post yet, and that value goes into the SpeakException
     * as its time. mucId must name a group held in memory, because its full name is read for the
     * check. Reviews with an empty index, min or max are dropped, and item ids count only the
     * entries kept.
     */
    private static void createMucVoteWithReviews(String mucId, List reviews,  String  reviewTitle,
                                                 List dueDate, Akeychat.VisiblePersonnel visiblePersonnel, ObservableEmitter emitter)
                                    throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send create muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        
        //查看发言次数限制
        Group g=getInstance().getGroupBySimpleName(mucId);
        GroupSpeakBean hasSpeakBeans=new GroupSpeakBean(g.getName(),"",DateUtils.long2ymFormat(DateUtils.getCurDateLong()));
        int canSend=AppConfigManager.getInstance().CheckGroupSpeakBeans(hasSpeakBeans);
        if (canSend > 0) {
        	Log.d("GroupManager","speak times is out,groupName is "+mucId);
            SpeakException e=new SpeakException();
            e.setTime(canSend);
        	emitter.onError(e);
        	return ;
        }

        List<Akeychat.MucReviewItem> mucReviewItems = null;
        // Example: entries (A,1,5), (B,"",3), (C,0,10) give items A with id 0 and score "1-5" and
        // C with id 1 and score "0-10"; B is skipped. When nothing is kept the list stays null and
        // is passed on as null.
        if(reviews != null) {
            int index = 0;
            for (Object review : reviews) {
                ReviewIndex reviewIndex = (ReviewIndex)review;
                String indexTitle = reviewIndex.getIndex();
                String min = reviewIndex.getMin();
                String max = reviewIndex.getMax();
                if(TextUtils.isEmpty(indexTitle) || TextUtils.isEmpty(min)
                        || TextUtils.isEmpty(max)) {
                    continue;
                }
                Akeychat.MucReviewItem.Builder builder = Akeychat.MucReviewItem.newBuilder();
                builder.setName(reviewIndex.getIndex());
                builder.setItemId(index++);
                builder.setMaxScore(min + "-" + max);
                if(mucReviewItems == null) {
                    mucReviewItems = new ArrayList<>();
                }
                mucReviewItems.add(builder.build());
            }
        }
        // The rest follows the common wait: OFFLINE was ruled out above, a reply of another type
        // gives SERVER_INTERNAL_ERR, no reply gives TIMEOUT, and a MucReviewCreateIq delivers its
        // response.
        Stanza qss = new MucReviewCreateIq(mucId, reviewTitle, dueDate, visiblePersonnel, mucReviewItems);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send create muc vote ready ");
        }
        MucReviewCreateIq res = null;
        try {
            res = (MucReviewCreateIq)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send create muc vote result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(res.getmResponse());
        emitter.onComplete();

    }

    /**
     * Creates a vote after the same speak-frequency gate as the review path; a positive result
     * from CheckGroupSpeakBeans is reported as a SpeakException instead of sending. The group must
     * be held in memory, since its full name feeds the check.
     */
    private static void createMucVoteAndEmit(String mucId, String title, List voteOptions,
                                       int maxVoteCount, List dueDate, Akeychat.VisiblePersonnel visiblePersonnel, ObservableEmitter emitter)
            throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send create muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }

        //查看发言次数限制
        Group g=getInstance().getGroupBySimpleName(mucId);
        GroupSpeakBean hasSpeakBeans=new GroupSpeakBean(g.getName(),"",DateUtils.long2ymFormat(DateUtils.getCurDateLong()));
        int canSend=AppConfigManager.getInstance().CheckGroupSpeakBeans(hasSpeakBeans);
        if (canSend > 0) {
            Log.d("GroupManager","speak times is out,groupName is "+mucId);
            SpeakException e=new SpeakException();
            e.setTime(canSend);
            emitter.onError(e);
            return ;
        }

        Stanza qss = new MucVoteCreateIq(mucId, title, voteOptions, maxVoteCount, dueDate, visiblePersonnel);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send create muc vote ready ");
        }
        MucVoteCreateIq res = null;
        try {
            res = (MucVoteCreateIq)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send create muc vote result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    /**
     * Deletes a review with MucReviewDeleteIq; deleteMucReview is its caller here. Outcomes follow
     * the shared pattern: OFFLINE, SERVER_INTERNAL_ERR for an unexpected reply type, TIMEOUT, or
     * the response.
     */
    private static void deleteMucVoteAndEmit(String mucId, long voteId, ObservableEmitter emitter)
            throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send delete muc review failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucReviewDeleteIq(mucId, voteId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when delete muc review  ");
        }
        MucReviewDeleteIq res = null;
        try {
            res = (MucReviewDeleteIq)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send delete muc review result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    /**
     * Deletes a vote with MucVoteDeleteIq for deleteMucVote, with the same outcome rules as the
     * review deletion above.
     */
    private static void deleteMucVoteRecord(String mucId, long reviewId, ObservableEmitter emitter)
            throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send delete muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucVoteDeleteIq(mucId, reviewId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when delete muc vote  ");
        }
        MucVoteDeleteIq res = null;
        try {
            res = (MucVoteDeleteIq)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send delete muc vote result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    /**
     * Submits the current user's review answer: MucReviewIQ carries the user's own name, the
     * review id, the option text and the scored items. Used by doReview.
     */
    private static void doMucVote(String mucId, long reviewId, String optionId, List reviewValues,
                                  ObservableEmitter emitter) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send do vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        String userJid = AppConfigManager.getInstance().getUsername();
        Stanza qss = new MucReviewIQ(mucId, userJid, reviewId, optionId, reviewValues);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send do vote  detail ");
        }
        MucReviewIQ res = null;
        try {
             res = (MucReviewIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send do vote result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    /**
     * Decides whether the current user may send a message of messageType to the group, and returns
     * the reason to show or "C-S-M-P" when nothing blocks it. Checks run in order: security mode,
     * presence in memory, then the group's speaking rules.
     */
    public static String checkSendGroupMessage(String roomJid, String messageType){
        //判断是否为安全模式
        if(!AKeyManager.isSecurity()){
            return StringUtils2.getStrByResId(StringIds.no_sec_mode_forbidden_send_msg);
        }

        //判断自己是否在群里边
        if(!GroupManager.getInstance().isGroupExist(roomJid)){
            return StringUtils2.getStrByResId(StringIds.you_not_in_group);
        }

        Group g = GroupManager.getInstance().getGroupBySimpleName(roomJid);
        if(g == null){
            return StringUtils2.getStrByResId(StringIds.not_in_this_chat);
        }
        boolean isOnlyHost;
        // With only-owner-voice on, plain members are refused outright, and owners or managers are
        // still held to only-audio when that is also on.
        if (g.isOnlyOwnerVoice()) {
            isOnlyHost = g.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            if (!isOnlyHost){
                return StringUtils2.getStrByResId(StringIds.group_banned_select_mode);
            }else if (g.isOnlyAudio()){
                if (!"audio".equals(messageType)) {
                    return StringUtils2.getStrByResId(StringIds.group_audio_select_mode);
                }
            }
        } else {
            // Without only-owner-voice, only-audio applies to everyone including the owner, and
            // while it is on the ban list is not consulted. Otherwise the ban list binds each
            // listed member except the owner, managers included. Example: a manager in the ban
            // list of a normal group gets you_had_ban; the owner listed there does not.
            if (g.isOnlyAudio()){
                if (!"audio".equals(messageType)) {
                    return StringUtils2.getStrByResId(StringIds.group_audio_select_mode);
                }
            }else if (!g.isOwner(AppConfigManager.getInstance().getUsername()) && g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
                return StringUtils2.getStrByResId(StringIds.you_had_ban);
            }
        }
        // Callers must compare with this exact literal; every other return value is a localized
        // refusal message.
        return "C-S-M-P";
    }

    /**
     * Casts the current user's vote choices with MucVoteIQ for doVote. Beyond the common outcomes
     * it rejects a reply whose response body is missing with an unknown-error AKStrException.
     */
    private static void doMucVoteDetail(String mucId, long voteId, List optionId,
                                        String reviewTitle, ObservableEmitter emitter) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send do vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        String userJid = AppConfigManager.getInstance().getUsername();
        Stanza qss = new MucVoteIQ(mucId, userJid, voteId, optionId, reviewTitle);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send do vote  detail ");
        }
        MucVoteIQ res = null;
        try {
             res = (MucVoteIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send do vote result");
            }
        }
        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        if(res.getmResponse() == null){
            emitter.onError(new AKStrException(StringUtils2.getStrByResId(StringIds.unknow_error)));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    /**
     * 根据数据库查询的查询结果，得到Group
     * @return 返回对应的Group对象
     */
    private Group buildGroupFromCursor(Cursor cursor, int size){
        // RowMapper adapter for queryForList; the row index is not needed because the cursor is
        // already on the row.
        return readGroup(cursor);
    }

    
    /**
     * Plain String.compareTo, ordering by UTF-16 code units, so "Bob" sorts before "alice"; used
     * to give manager lists a fixed order.
     */
    private static int compareStrings(String cnUserA, String cnUserB){
        return cnUserA.compareTo(cnUserB);
    }

    /**
     * Fetches full data for groups that a sync mentioned but memory lacked. On return code 0 the
     * rooms are added to memory and the table, their sessions refreshed and list events posted,
     * and the count of added rooms is returned; otherwise the server's return code is returned. A
     * null reply from getGroupInfoResponse makes this throw, which the observer scheduled in
     * handleUpdatedRooms logs.
     */
    private Object syncMucRooms(ArrayList<String> simpleMucRooms,Long time) throws Exception {
        MucRoomQueryIq response= getGroupInfoResponse(simpleMucRooms);
        Akeychat.AddMucRoomSyncResponse vcardResp = response.getResponse();
        Akeychat.OpBaseResult vcardOpBaseResult=vcardResp.getResult();
        // Return code 0 is the only success value; anything else is passed back unchanged.
        if(vcardOpBaseResult.getReturnCode()==0){
            ArrayList<Group> updatedGroupList=handleAddedRooms(vcardResp);              
            if(updatedGroupList!=null&&updatedGroupList.size()>0){ //大于0，才进行下一步操作，否则不处理
                SessionManager.getInstance().removeSessionByGroupAndSync(updatedGroupList);
                EventBusUtils.sendEvent(new SessionListChangedEvent());
                EventBusUtils.sendEvent(new GroupListChangedEvent());                
            }
            return vcardResp.getAddMucRoomsCount();
        }else{
            return vcardOpBaseResult.getReturnCode();
        }

    }

    /**
     * Lets only return code 0 through; any other code becomes an AKStrException carrying the
     * server's description, and a reply of another type becomes an unknown-error one.
     */
    private static Integer checkOpResultCode(Stanza stanza) throws Exception {
        if(stanza instanceof AttentionMessageManagementIq){
            AttentionMessageManagementIq iq = (AttentionMessageManagementIq) stanza;
            Akeychat.OpBaseResult result = iq.getmResponse().getResult();
            int returnCode = result.getReturnCode();
            if(returnCode == 0)
                return returnCode;
            else
                throw new AKStrException(result.getDescription());
        }else
            throw new AKStrException(StringUtils2.getStrByResId(StringIds.unknow_error));
    }

    /**
     * Emits roomName and completes when the server search returns a group whose simple name equals
     * it. A non-array result ("empty" or "error" from queryStrangeGroupFromServer) and a null
     * entry in the array both end in an error.
     */
    private void isGroupExistAsync(String roomName, ObservableEmitter emitter) throws Exception {
        Object result = queryStrangeGroupFromServer(roomName);
        if(result instanceof SparseArray){
            SparseArray datas=(SparseArray)result;
            for(int i=0;i<datas.size();i++) {
                Group group = (Group) datas.get(datas.keyAt(i));
                if(group == null) {
                    emitter.onError(new RuntimeException("g is null"));
                    return;
                }
                //匹配是否是同一个名称的群组
                if(roomName.equals(group.getSimpleName())){
                    emitter.onNext(roomName);
                    emitter.onComplete();
                    return;
                }
            }
        }else {
            emitter.onError(new RuntimeException("query group failed"));
            return;
        }
    }

    /**
     * Queries one review's details (MucReviewInfoQueryIQ) for queryMucReviewInfo, with the usual
     * OFFLINE, SERVER_INTERNAL_ERR, TIMEOUT or response outcome.
     */
    private static void getMucVoteInfo(String mucId, long voteId, ObservableEmitter emitter) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send muc vote info failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucReviewInfoQueryIQ(mucId, voteId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote info");
        }
        MucReviewInfoQueryIQ res = null;
        try {
             res = (MucReviewInfoQueryIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send muc vote info result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    /**
     * Lists a group's reviews (MucReviewInfoListIQ) for queryMucReviewList; the payload is taken
     * from getResponse rather than getmResponse.
     */
    private static void getMucVoteList(String mucId, ObservableEmitter emitter) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send muc vote list failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucReviewInfoListIQ(mucId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote list ");
        }
        MucReviewInfoListIQ res = null;
        try {
             res = (MucReviewInfoListIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send muc vote list result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getResponse());
        emitter.onComplete();
    }

    /**
     * Queries one vote's details (MucVoteInfoQueryIQ) for queryMucVoteInfo, with the same
     * outcomes.
     */
    private static void getMucVoteDetail(String mucId, long voteId, ObservableEmitter emitter) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send muc vote info failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucVoteInfoQueryIQ(mucId, voteId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote info");
        }
        MucVoteInfoQueryIQ res = null;
        try {
             res = (MucVoteInfoQueryIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send muc vote info result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }


    /**
     * Lists a group's votes for queryMucVoteList; the emitter is typed, so only a
     * MucVoteInfoListResponse or an error can be delivered.
     */
    private static void sendMucVoteListRequest(String groupSimpleName, ObservableEmitter<Akeychat.MucVoteInfoListResponse> emitter) throws Exception{
        XMPPConnection con = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (null == con) {
            Log.w(TAG, "connection is null send muc vote list failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucVoteListIQ iq = new MucVoteListIQ(groupSimpleName);
        StanzaCollector collector = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when send muc vote list ");
        }
        MucVoteListIQ ret = null;
        try {
            ret = (MucVoteListIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w(TAG, "encounter excp(fail) when send muc vote list result");
        }
        if (null == ret) {
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(ret.getmResponse());
        emitter.onComplete();
    }

    /**
     * Fetches the results of one option of a vote; time identifies the vote and index the option,
     * and both go to MucVoteOptionResultIQ unchanged.
     */
    private static void queryMucVoteOpDetail(String groupSimpleName, long time, int index
            , ObservableEmitter<Akeychat.MucVoteOptionResultResponse> emitter) throws Exception{
        XMPPConnection con = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (null == con) {
            Log.w(TAG, "connection is null send query vote op detail failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucVoteOptionResultIQ iq = new MucVoteOptionResultIQ(groupSimpleName, time, index);
        StanzaCollector collector = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when send query vote op detail ");
        }
        MucVoteOptionResultIQ ret = null;
        try {
            ret = (MucVoteOptionResultIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w(TAG, "encounter excp(fail) when send query vote op detail result");
        }
        if (null == ret) {
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(ret.getmResponse());
        emitter.onComplete();
    }



    /**
     * Runs on the DB queue through refreshSortLettersAmongGroups. For every member of every group
     * it re-attaches department information with inflateUserDepartmentInfoAfterSetDepartmentId and
     * calls refreshPY. The local variable shadows the field but refers to the same map.
     */
    private void refreshAllGroupMembers(){
        Map<String, Group> groupMap = this.groupMap;
        Set<String> groupIDs = groupMap.keySet();
        for (String groupID: groupIDs){
            Group group = groupMap.get(groupID);
            for (String userId: group.getMemberMap().keySet()){
                GroupUser groupUser = group.getMemberMap().get(userId);
                if (null != groupUser){
                    UserManager.getInstance().inflateUserDepartmentInfoAfterSetDepartmentId(groupUser.getUser(),false);
                    groupUser.refreshPY();
                }
            }
        }
    }

    /**
     * Backs the auto-join request: finds the group on the server, sends a join request with an
     * empty attachment, and emits "success" once the group is found in the temp cache that the
     * search just filled. g ends as the matching group or, when none matches, the last one
     * returned; it is null only when the search gave no array or an empty one.
     */
    private void joinStrangeGroup(String groupSimpleName, ObservableEmitter<String> emitter) throws Exception{
        Object obj = queryStrangeGroupFromServer(groupSimpleName);
        Group g = null;
        if (obj instanceof SparseArray) {
            SparseArray<Group> groupArray = (SparseArray<Group>) obj;
            for (int i=0;i<groupArray.size();i++){
                g = groupArray.get(groupArray.keyAt(i));
                if (groupSimpleName.equals(g.getSimpleName())) {
                    break;
                }
            }
        }
        if (null==g) {
            emitter.onError(new RuntimeException("g is null"));
            return;
        }
        // Any other reply, including null from sendJoinGroupRequest, becomes a RuntimeException
        // carrying that text.
        String sendRet = sendJoinGroupRequest(groupSimpleName, "");
        if ("success".equals(sendRet)) {
            Group gInDb = getOneGroupFromTempGroup(groupSimpleName);
            if (null == gInDb) {
                Log.w(TAG, "g is null not generate notice");
                return;
            }
            emitter.onNext(sendRet);
            emitter.onComplete();
        } else {
            emitter.onError(new RuntimeException(sendRet));
        }
    }


    /** Writes each group's values to its row (the i-th values to the i-th group). */
    public void batchUpdateGroupsInDB(ArrayList<Group> groupList, ArrayList<ContentValues> groupArray) {
        updateGroupValues(groupList, groupArray);
    }

    /** Relays the pending auto-join request (join, then the group's name) to the emitter. */
    private void emitAutoJoinRequest(ObservableEmitter<String> emitter) {
        // Subscribing to the stored request is what runs joinStrangeGroup; autoJoinRequest must be
        // set, which checkRequestJoinMUC checks before this is reached.
        autoJoinRequest.subscribe(emitter::onNext, emitter::onError, emitter::onComplete);
    }

    /**
     * Adapter for stickGroupSessionWithRx; the emitter receives updateGroupStick's result.
     */
    private void stickGroupSession(String simpleName, long flag, ObservableEmitter<Integer> emitter) throws Exception {
        updateGroupStickWithRx(simpleName, flag, emitter);
    }

    /**
     * Queue task behind stickGroupSessionAsync; the return code of updateGroupStick is dropped.
     */
    private void applyGroupStick(String groupSimpleName, long time) {
        updateGroupStick(groupSimpleName, time);
    }

    /**
     * Emits the number of rows updated, or -1 when the group is unknown or no database is set.
     */
    private void updateGroupStickWithRx(String groupSimpleName, long time, ObservableEmitter<Integer> emitter) throws Exception{
        emitter.onNext(updateGroupStick(groupSimpleName, time));
        emitter.onComplete();
    }

    /**
     * Emits whatever updateGroupInfoToServer returns: "success", a server message, or null. RxJava
     * 2 reports a null onNext as an error, so a null outcome reaches the observer's onError.
     */
    private void updateGroupInfoWithRx(Group g, String[] names, String[] values, ObservableEmitter<String> emitter) throws Exception{
        emitter.onNext(updateGroupInfoToServer(g, names, values));
        emitter.onComplete();
    }

    //删除内存中的群
    private void removeGroupFromRam(String groupSimpleName) {
        // Removing a group also removes its unsent draft text, which TempSaveMessage keys by the
        // full group name, rebuilt here from the simple name.
        if (null == groupSimpleName || null == groupMap) {
            Log.w(TAG," some var is null remove failed:"+groupSimpleName);
            return;
        }
        this.groupMap.remove(groupSimpleName);
        Map<String, CharSequence> tempSaveMessageListGroup = TempSaveMessage.getInstance().getTempSaveMapList();
        if (null != tempSaveMessageListGroup) {
            tempSaveMessageListGroup.remove(StringUtils2.getGroupNameBySimpleName(groupSimpleName));
        }
    }

    /**
     * Accepts a full or simple name, sets the pin time on the in-memory group, posts a
     * "stick-group-event" NoteText, then writes the stick column. Returns the rows updated, or -1
     * when the group is unknown or dbHelper is null; the event is posted even when the write then
     * fails.
     */
    private int updateGroupStick(String groupName, long stickTime) {
        String simpleName = groupName.split("@")[0];
        Group g = getGroupBySimpleName(simpleName);
        if (g == null) {
            Log.w(TAG, "the group is not friend:" + groupName);
            return -1;
        }
        g.setStick(stickTime);
        NoteText noteText = new NoteText("stick-group-event");
        EventBusUtils.sendEvent(noteText);
        //更新群数据库数据
        int ret = updateStickInDb(g.getName(), stickTime);
        Log.i(TAG, "check update group stick time ret:"+ret+",time:"+stickTime+",name:"+groupName);
        return ret;
    }


    /**
     * Writes only the stick column, matched on the full group name.
     */
    private int updateStickInDb(String groupId, long stickTime) {
        if (null == dbHelper) {
            Log.w(TAG, "db helper is null");
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put("stick", stickTime);
        return dbHelper.update("groups", cv, "group_name=?", new String[]{groupId});
    }

    /**
     * 保存一组 群对象到数据库
     */
    protected void saveGroupValues(ArrayList<ContentValues> groupList) {
        // Inserts already built rows in one batch; exceptions only print a trace, so callers
        // cannot tell that a save failed.
        if (null == groupList) {
            Log.w(TAG, "group list is null");
            return;
        }
        Log.i(TAG, "save group count: " + groupList.size());
        try {
            insert("groups", groupList);
            Log.i(TAG, "batch save success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存一组 群对象到数据库
     */
    protected void saveGroups(ArrayList<Group> groupList) {

        // Converts each group with getGroupContentValues, then inserts all of them in one batch.
        if (null == groupList) {
            Log.w(TAG, "group list is null");
            return;
        }
        Log.i(TAG, "save group count: " + groupList.size());
        ArrayList<ContentValues> contentValues = new ArrayList<>();
        for (Group g : groupList) {
            contentValues.add(getGroupContentValues(g));
        }

        // 批量保存
        try {
            insert("groups", contentValues);
            Log.i(TAG, "batch save success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues saveGroupRows, which updates rather than inserts, so the rows must already exist;
     * both lists must have the same length and order.
     */
    protected void saveGroupsAsync(ArrayList<Group> groupList, ArrayList<ContentValues> contentValuesArray) {
        addGroupManagerWork(()->saveGroupRows(groupList, contentValuesArray));
    }

    /**
     * Rewrites each group's full row matched on group_simplename, using the batch update with one
     * where argument per row.
     */
    protected void updateGroups(ArrayList<Group> groupList){
        ArrayList<ContentValues> groupArray = new ArrayList<>();
        ArrayList<String[]> whereArgs = new ArrayList<>();
        for (Group g : groupList) {
            groupArray.add(getGroupContentValues(g));
            whereArgs.add(new String[]{g.getSimpleName()});
        }
        update("groups", groupArray,"group_simplename=?",whereArgs);
    }

    /**
     * 批量更新群组信息到数据库
     */
    protected void updateGroupValues(ArrayList<Group> groupList, ArrayList<ContentValues> groupArray) {
        // Updates row i with values i, matched on the full group name. If groupArray is shorter
        // than groupList, the index error is caught by the block below and the remaining groups
        // are left unwritten.
        if (null == groupList) {
            Log.w(TAG,"group list is null");
            return;
        }
        Log.i(TAG, "update group count: " + groupList.size());
        try {
            if (null == dbHelper) {
                Log.w(TAG, "updateGroup mDBHelper id null");
                return;
            }
            for (int i = 0; i < groupList.size(); i++) {
                long ret = dbHelper.update("groups", groupArray.get(i), "group_name=?", new String[]{groupList.get(i).getName()});
                if (ret < 0) {
                    Log.i(TAG, "update group failed,group is "+groupList.get(i).getName());
                }
            }
            Log.i(TAG, "batch update group finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将一个只读群对象保存到内存，并立即同步到数据库
     */
    public void addGroupIntoRamAndDB(Group group) {
        // 检验群名和群成员列表信息
        if (group.getSimpleName() == null || group.getJidsStrList() == null) {
            Log.w(TAG,"group name is home or member list is null");
            return;
        }

        // 检验群组集合是否存在
        if (null == groupMap) {
            // A group without a simple name could not be keyed in memory. Memory is updated first
            // so readers see the group at once, while the database write waits in the queue.
            Log.w(TAG,"groups is null");
            return;
        }

        //先保存再入库
        addGroupToRam(group);
        // 保存一个群对象到数据库
        submitGroupWork(group);
    }

    //群操作的添加到队列
    public void addGroupManagerWork(ExecutableTask groupTask) {
        // Every deferred task in this class is passed to MessageManager.addDBHandler; none of them
        // runs inside the calling method.
        MessageManager.getInstance().addDBHandler(groupTask);
    }

    /**
     * 保存一个群对象到内存
     */
    public void addGroupToRam(Group group) {
        // A group with the same simple name replaces the earlier object, so code still holding the
        // old object no longer sees updates made through the map.
        if (null == group || null == groupMap) {
            Log.w(TAG,"add group :"+group+" failed");
            return;
        }
        groupMap.put(group.getSimpleName(), group);
    }

    /**
     * 添加一个群到临时群组列表
     */
    public void addOneIntoTempGroup(Group group) {
        // Keyed by the simple name's hashCode, matching getOneGroupFromTempGroup and
        // isGroupInTempCache.
        if (null == group || null == group.getSimpleName()) {
            Log.w(TAG,"g or simple name is null,add failed");
            return;
        }
        getmTempGroups().put(group.getSimpleName().hashCode(), group);
    }



    /**
     * 设置特别关注
     */
    public void addGroupMemebrIntoSpecialAttentionList(final Group group, final String name , final String token){
        // Runs on the DB queue. The name is added to the in-memory attention list first (an
        // existing entry is not duplicated), then the whole list is sent to the server as the
        // user's extended property focusList for this group. On "success" the list is stored and
        // AddMemberResult plus a list-changed event are posted; a non-null failure removes the
        // name again and posts a failed AddMemberResult, with a fixed message for internal server
        // errors.
        addGroupManagerWork(new ExecutableTask() {
            @Override
            public void execute() {
                if (null == group || null == name){
                    Log.w(TAG,"g or name is null,add atten failed,name:"+name);
                    return;
                }
                com.alibaba.fastjson.JSONArray attentionList = group.getmAttentionList();
                if (null == attentionList){
                    attentionList = new com.alibaba.fastjson.JSONArray();
                    attentionList.add(name);
                    group.setmAttentionList(attentionList);
                }else if (!attentionList.contains(name)){
                    attentionList.add(name);
                }
                JSONObject paramsJson = new JSONObject();
                paramsJson.put("name",group.getSimpleName());
                paramsJson.put("focusList",group.getmAttentionList().toString());
                String setAtten = UserManager.getInstance().setUserExtendProperties(paramsJson);
                if("success".equals(setAtten))
                {
                    boolean isMember = false;
                    User gMamber = group.getUserByName(name);
                    //关注的是群成员
                    if (gMamber != null){
                        isMember = true;
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("attention_list", attentionList.toString());
                    if (dbHelper!=null) {
                        update("groups",cv,"group_simplename=?",
                                new String[]{group.getSimpleName()});
                    } else {
                        Log.w(TAG,"dbhelper is null,update atten list failed");
                    }
                    // The hint names the member when the name belongs to a group member and uses a
                    // generic success text for any other name.
                    String toastHint = isMember? StringUtils2.getStrByResId(StringIds.had_do_x) + DisplayNameHelper.getUserDisplayNameWithGroupProhibit(group.getMemberByName(name), group)+ StringUtils2.getStrByResId(StringIds.add_attention_list_success):StringUtils2.getStrByResId(StringIds.add_attention_success);
                    EventBus.getDefault().post(new AddMemberResult("success", toastHint, group.getSimpleName(), name, token));
                    EventBusUtils.sendEvent(new SpecialAttentionListChangedEvent(group.getName()));
                }else if (setAtten != null){
                    attentionList.remove(name);
                    if (setAtten.contains("internal-server-error")) {
                        EventBus.getDefault().post(new AddMemberResult("failed",StringUtils2.getStrByResId(StringIds.internal_server_error),group.getSimpleName(), name, token));
                    } else {
                        EventBus.getDefault().post(new AddMemberResult("failed", setAtten, group.getSimpleName(), name, token));
                    }
                }
            }
        });
    }

    public void cancelGroupMemebrIntoSpecialAttentionList(final Group group, final String name, final String token){
        // Mirror of the add: the name leaves the list first, the remaining list is sent, and on a
        // non-null failure the name is put back. Success posts a ResultEvent, failure an
        // AddMemberResult; a group with no list only logs.
        addGroupManagerWork(new ExecutableTask() {
            @Override
            public void execute() {
                if (null == group || null == name){
                    Log.w(TAG,"g or name is null,add atten failed,name:"+name);
                    return;
                }
                com.alibaba.fastjson.JSONArray attentionList = group.getmAttentionList();
                if (null != attentionList){
                    attentionList.remove(name);
                    JSONObject paramsJson = new JSONObject();
                    paramsJson.put("name",group.getSimpleName());
                    paramsJson.put("focusList",group.getmAttentionList().toString());
                    String setAtten = UserManager.getInstance().setUserExtendProperties(paramsJson);
                    if("success".equals(setAtten))
                    {
                        boolean isMember = false;
                        User gMamber = group.getUserByName(name);
                        //关注的是群成员
                        if (gMamber != null){
                            isMember = true;
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("attention_list", attentionList.toString());
                        if (dbHelper!=null) {
                            update("groups",cv,"group_simplename=?",
                                    new String[]{group.getSimpleName()});
                        } else {
                            Log.w(TAG,"dbhelper is null,update atten list failed");
                        }
                        String toastHint = isMember? StringUtils2.getStrByResId(StringIds.cancel_x) + DisplayNameHelper.getUserDisplayNameWithGroupProhibit(group.getMemberByName(name), group)+ StringUtils2.getStrByResId(StringIds.x_special_attention):StringUtils2.getStrByResId(StringIds.cancel_success);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ResultEvent("success", toastHint, group.getSimpleName(), name, token));
                        EventBusUtils.sendEvent(new SpecialAttentionListChangedEvent(group.getName()));
                    }else if (setAtten != null){
                        attentionList.add(name);
                        if (setAtten.contains("internal-server-error")) {
                            EventBus.getDefault().post(new AddMemberResult("failed",StringUtils2.getStrByResId(StringIds.internal_server_error),group.getSimpleName(), name, token));
                        } else {
                            EventBus.getDefault().post(new AddMemberResult("failed", setAtten, group.getSimpleName(), name, token));
                        }
                    }
                }else{
                    Log.w(TAG,"atten list is null,return");
                }
            }
        });
    }


    /**
     * Keyed by vote id: true when that vote's details were stored by generateVoteData and not
     * removed since.
     */
    public boolean checkIsVoteExsitInLocal(long delayedTime){
        if (null != mucVoteInfoMap){
            return mucVoteInfoMap.containsKey(delayedTime);
        }else{
            return false;
        }
    }

    /**
    * @功能描述 : Rx写法
    * @参数说明 : @param groupID 群的id
    */
    public void checkRequestJoinMUC(String groupID){
        // Runs only while a pending auto-join request and its observer both exist. The chain emits
        // the request, then waits for the group. The work runs on the io scheduler and
        // results arrive on the main thread.
        if (null != autoJoinRequest && null != AkeyChatUtils.autoJoinObserver){
            // The value emitted is joinStrangeGroup's "success", passed through the identity
            // flatMap and then held by waitForGroupExist until groupID appears in memory.
            Observable.<String>create(emitter -> emitAutoJoinRequest(emitter))
                    .flatMap(s -> getSyncObservable(s))
                    .map(s -> waitForGroupExist(groupID,s))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(AkeyChatUtils.autoJoinObserver);
        }
    }

    /**
     * The static observer is disposed and cleared only when it has a disposable; the stored
     * request is always dropped, so a later checkRequestJoinMUC does nothing until
     * requestAutoJoinMUC runs again.
     */
    public void clearAutoJoinMUCRequest() {
        if (AkeyChatUtils.autoJoinObserver != null){
            if (null != AkeyChatUtils.autoJoinObserver.disposable){
                if(!AkeyChatUtils.autoJoinObserver.disposable.isDisposed()){
                    AkeyChatUtils.autoJoinObserver.disposable.dispose();
                }
                AkeyChatUtils.autoJoinObserver = null;
            }
        }
        autoJoinRequest = null;
    }

    public Observable<Akeychat.OpBaseResult> clearScreenWithRx(String groupSimpleName){
        ClearScreenIQ clearScreenIQ = new ClearScreenIQ(UserManager.getIQFromTo(),groupSimpleName);
        XMPPConnectionManager connMgr = XMPPConnectionManager.ConnectionState.getInstance();

        return connMgr.sendIQWithRx(clearScreenIQ).map(stanza -> toOpBaseResult(stanza));
    }

    /** The result of a clear-screen reply; any other or undecodable reply is an unknown error. */
    private static Akeychat.OpBaseResult toOpBaseResult(Stanza stanza) throws Exception {
        if (stanza instanceof ClearScreenIQ) {
            Akeychat.MucroomClearScreenResponse response = ((ClearScreenIQ) stanza).getMResponse();
            if (response != null)
                return response.getResult();
        }
        throw new AKStrException(StringUtils2.getStrByResId(StringIds.unknow_error));
    }


    /**
     * The Observable.create wrappers here are cold: nothing is sent until subscription, and the
     * blocking wait then runs on the subscribing thread, so subscribers should use a background
     * scheduler.
     */
    public Observable<Akeychat.MucReviewCloseResponse> closeMucReview(String groupSimpleName, long delayedTime){
        return Observable.create(emitter -> sendCloseMucVote(groupSimpleName, delayedTime, emitter));
    }


    /**
     * Same cold wrapper, around closeMucVoteAndEmit.
     */
    public Observable<Akeychat.MucVoteCloseResponse> closeMucVote(String gName, long delayedTime) {
        return Observable.create(emitter -> closeMucVoteAndEmit(gName, delayedTime, emitter));
    }

    /**
     * Blocking copy of a group: the source may be a full or simple name, and the new name is sent
     * as given. Returns the server's OpBaseResult, or null when sending fails, no reply arrives,
     * the reply has another type, or it carries an error.
     */
    public Akeychat.OpBaseResult copyOneGroup(String sourceSimpleName, String newSimpleName) {
        String groupSimpleName = sourceSimpleName.split("@")[0];
        CopyGroupIq copyGroupIq = new CopyGroupIq(groupSimpleName, newSimpleName);
        XMPPConnection con = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        StanzaCollector collector = con.createStanzaCollector(new StanzaIdFilter(copyGroupIq.getStanzaId()));
        try {
            con.sendStanza(copyGroupIq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when copy group .");

            return null;
        }
        CopyGroupIq ret = null;
        try {
            ret = (CopyGroupIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (null == ret) {
            Log.w(TAG, "encounter excp (no resp) when send copy group  message");
            return null;
        }
        if (ret.getError() != null) {
            Log.w(TAG, "encounter excp (err code) when send copy group ." + ret.getError().toString());
            return null;
        }
        return ret.getmResponse();
    }


    /**
     * Cold wrapper; copyGroupAsync explains how a null result surfaces.
     */
    public Observable<Akeychat.OpBaseResult> copyOneGroupWithRx(String sourceSimpleName, String newSimpleName) {
        return Observable.create(emitter -> copyGroupAsync(sourceSimpleName,newSimpleName,emitter));
    }

    /**
     * When the server settings forbid sending files and attachments are present, the Observable
     * fails at once with forbidden_send_file and nothing is sent; otherwise the work waits for
     * subscription.
     */
    public Observable<Akeychat.MucReviewCreateResponse> createMucReview(final String groupSimpleName, final String title, final List<Akeychat.AttachmentInfo> attachments, final Akeychat.VisiblePersonnel permission, final List<ReviewIndex> members){
        if (!AppConfigManager.getInstance().isSupportFileSend() && null != attachments && attachments.size() > 0) {
            //若是不支持传送文件，那么直接返回禁止发送信息
            return  Observable.error(new AKStrException(StringUtils2.getStrByResId(StringIds.forbidden_send_file)));
        }
        return Observable.create(emitter -> createMucVoteWithReviews(groupSimpleName, members, title, attachments, permission, emitter));
    }

    /*
    * @param groupName :群simplename
    * @param text:标题（title）
    * @param memberList：参与投票的成员
    * @desc:发创建群投票
     * @param exceedTime：超时
    * @return:Observer
    *
    * */
    public Observable<Akeychat.MucVoteCreateResponse> createMucVote(final String groupSimpleName, final String text, final List<String> memberList, final int exceedTime, final List<Akeychat.AttachmentInfo> attachments, final Akeychat.VisiblePersonnel permission) {
        // Same file gate as createMucReview, then a cold wrapper around createMucVoteAndEmit.
        if (!AppConfigManager.getInstance().isSupportFileSend() && null != attachments && attachments.size() > 0) {
            //若是不支持传送文件，那么直接返回禁止发送信息
            return  Observable.error(new AKStrException(StringUtils2.getStrByResId(StringIds.forbidden_send_file)));
        }
        // memberList is passed as the vote's option list and exceedTime as the count argument of
        // MucVoteCreateIq.
        return Observable.create(emitter -> createMucVoteAndEmit(groupSimpleName, text, memberList, exceedTime, attachments, permission, emitter));
    }




    //根据srNames创建一个新群
    public String createOneGroup(ArrayList<String> srNames,String pwd) {
        String roomName = AppConfigManager.getInstance().getUsername();
        try {
            roomName = roomName + "_" + DateUtils.getCurDateLong();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "create failed for room excp");
            return "group_create_fail";
        }

        roomName = roomName + "@conference." + AppConfigManager.getInstance().getServer().getXmppDomain();

        Log.i(TAG, "roomName :" + roomName);
        User userMe = UserManager.getInstance().getUserMe();
        if (null == userMe) {
            Log.w(TAG, "user me is null");
            return "group_create_fail";
        }
        Group groupTemp = new Group(roomName);
        groupTemp.setAvatarUrl("");
        groupTemp.setNews("");
        groupTemp.setOnlyAudio(false);
        groupTemp.setOnlyOwnerVoice(false);
        String  bindingID = userMe.getBindingID();
        // A binding id that is missing, empty or the text "null" means the user has no binding, so
        // the group is created without security.
        if (null == bindingID || "".equals(bindingID) || "null".equals(bindingID)){
            groupTemp.setSecurity(false);
        }else {
            groupTemp.setSecurity(true);
        }

        //判断群是否已经创建
        if (groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(roomName))) {
            return roomName;
        }
        groupTemp.setSimpleName(getSimpleNameByGroupname(roomName));
        groupTemp.setName(roomName);
        groupTemp.setNickName(initGroupNameByMember(srNames));
        groupTemp.setPubilcGroup(false);
        ConcurrentHashMap<String, GroupUser> memberList = new ConcurrentHashMap<String, GroupUser>();
        //先加入群自己
         User owner = UserManager.getInstance().getUserMe();
         // Falls back from the cached user to the stored local user and finally to a lookup by
         // name; only when all three fail does creation return null.
         if (null == owner) {
                owner = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
                 if (null == owner) {
                     owner = UserManager.getInstance().getUserByName(AppConfigManager.getInstance().getUsername(), false);
                            if (null == owner) {
                                     Log.w(TAG, "can't get user-me so return null.");
                                     return null;
                             }
                     }
             }
        groupTemp.setOwner(owner.getName());
        // srNames holds JIDs; the owner is added here unless already listed, in which case the
        // loop below adds them.
        if (!srNames.contains(owner.getJID())) {
            GroupUser gUser = new GroupUser(owner);
            gUser.refreshPY();
            memberList.put(owner.getName(), gUser);
        }
        if (srNames.size() > 0) {
            for (String aName : srNames) {
                //先从管理器中获取用户
                User oneUser ;
                //若是自己
                if (aName.equals(UserManager.getInstance().getUserMe().getJID())){
                    oneUser = UserManager.getInstance().getUserMe();
                }else {
                    oneUser = UserManager.getInstance().getUserIncontacters(aName);
                    if (null == oneUser) {
                        Log.w(TAG, "can't get user-me so some error happened null,jid:" + aName);
                        continue;
                    }
                }
                // The assistant account is never added, even when a caller selects it.
                if (AkeyChatUtils.isAKeyAssistant(aName)) {
                    Log.w(TAG, "shouldn't select ak-assistant");
                    //ak-assistant不能选择
                    continue;
                }
                Log.i(TAG, "add one member into group,jid:" + aName);
                GroupUser gUser = new GroupUser(oneUser);
                gUser.refreshPY();
                memberList.put(oneUser.getName(), gUser);
            }
        }
         if (memberList.size() < 1) {
            Log.w(TAG, "group member list is err ,so create failed.");
            return "group_create_fail";
        }
        groupTemp.setMemberList(memberList);
        // Added to memory before the server call so that createGroup can find and remove it on any
        // failure.
        addGroupToRam(groupTemp);

         return createGroup(groupTemp,pwd);

    }

    /**
     * Same creation flow as createOneGroup but from User objects: null entries are skipped, nobody
     * is filtered out as a non-contact or as the assistant, and groupName goes to createGroup in
     * the place where createOneGroup passes its pwd. The nickname comes from
     * initGroupNameByMemberObj.
     */
    public String createOneGroupByUserObj(List<User> users, String groupName) {
        String owner = AppConfigManager.getInstance().getUsername();
        String roomName;
        try {
            roomName = owner + "_" + TimeUtils.getCurDateLong();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "create failed for room exception");
            return "group_create_fail";
        }
        roomName += "@conference." + AppConfigManager.getInstance().getServer().getXmppDomain();
        Log.i(TAG, "roomName :" + roomName);

        User u = UserManager.getInstance().getUserMe();
        if (u == null) {
            Log.w(TAG, "user me is null");
            return "group_create_fail";
        }
        Group group = new Group(roomName);
        group.setAvatarUrl("");
        group.setNews("");
        group.setOnlyAudio(false);
        group.setOnlyOwnerVoice(false);
        String bindingID = u.getBindingID();
        if (bindingID != null && !"".equals(bindingID) && !"null".equals(bindingID)) {
            group.setSecurity(true);
        } else {
            group.setSecurity(false);
        }
        if (!groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(roomName))) {
            group.setSimpleName(getSimpleNameByGroupname(roomName));
            group.setName(roomName);
            group.setNickName(initGroupNameByMemberObj(users));
            group.setPubilcGroup(false);
            ConcurrentHashMap<String, GroupUser> memberList = new ConcurrentHashMap<>();
            User mUser = UserManager.getInstance().getUserMe();
            if (mUser == null) {
                mUser = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
                if (mUser == null) {
                    mUser = UserManager.getInstance().getUserByName(AppConfigManager.getInstance().getUsername(),
                            false);
                    if (mUser == null) {
                        Log.w(TAG, "can't get userme so return null.");
                        return null;
                    }
                }
            }
            group.setOwner(mUser.getName());
            // contains relies on User.equals; when the current user is already in users, the loop
            // below adds them instead.
            if (!users.contains(mUser)) {
                GroupUser userMe = new GroupUser(mUser);
                userMe.refreshPY();
                memberList.put(mUser.getName(), userMe);
            }
            if (users.size() > 0) {
                for (User user : users) {
                    if (user == null) {
                        Log.w(TAG, "can't get user so some error happened null.");
                        continue;
                    }
                    Log.i(TAG, "add one stranger into group,jid:" + user.getJID());
                    GroupUser groupUser = new GroupUser(user);
                    groupUser.refreshPY();
                    memberList.put(user.getName(), groupUser);
                }
            }
            if (memberList.size() < 1) {
                Log.w(TAG, "group memebr list is err ,so create failed.");
                return "group_create_fail";
            }
            group.setMemberList(memberList);
            addGroupToRam(group);
            return createGroup(group, groupName);
        }
        return roomName;
    }



    /**
     * Deletes the row whose group_simplename equals the argument; memory is left alone.
     */
    public void delGroupBySimplenameLocal(String aSimplename) {
        if (null == dbHelper) {
            Log.d(TAG, "mDBHelper id null");
            return;
        }
        int tempResult = deleteByField("groups",
                "group_simplename", aSimplename);
        Log.i(TAG, "delete group by simplelocal name:" + aSimplename + ",result:" + tempResult);
    }

    /**
     * Deletes every row whose group_name is in the list, in one call.
     */
    public void delGroupsInDB(ArrayList<String> aGroupsName) {
        if (null == dbHelper) {
            Log.d(TAG, "mDBHelper id null");
            return;
        }
        deleteByField("groups", "group_name", aGroupsName);

    }

    /**
     * 删除该群中不在 getMultipleGroupsMembersNameList 结果内的成员的陌生人记录
     *
     * @param aGroupName 群组名
     */
    public void deleteStrangersInGroupFromDB(String aGroupName) {
        // aGroupName should be the full name: getMultipleGroupsMembersNameList skips the group
        // whose full name equals it, so a member is kept only when another group also lists them.
        // Members found in no other group have their stranger records deleted. A null result (no
        // groups in memory) deletes nothing.
        Group tempGroup = getGroupBySimpleName(getSimpleNameByGroupname(aGroupName));
        if (tempGroup == null) {
            return;
        }
        ArrayList<String> tempCheckNamesList = new ArrayList<>();
        HashMap<String, String> tempSessionNamesList = getMultipleGroupsMembersNameList(aGroupName);

        for (String tempName : tempGroup.getMemberListName()) {
            if (tempSessionNamesList != null && !tempSessionNamesList.containsKey(tempName)) {
                tempCheckNamesList.add(tempName);
            }
        }
        UserManager.getInstance().deleteStrangersFromDB(tempCheckNamesList);
    }

    /**
     * Returns the helper's count, or 0 when no database is set.
     */
    public int deleteByField(String aTableName, String aFieldName, String aValue) {
        if (dbHelper == null) {
            Log.w(TAG, "delete by filed is failed for null db helper");
            return 0;
        }
        return dbHelper.deleteByField(aTableName, aFieldName, aValue);
    }

    /**
     * Accepts a full name and strips it to the simple name used as map key.
     */
    public void deleteGroupInRamByGroupName(String aGroupName) {
        deleteGroupInRamByGroupSimepleName(getSimpleNameByGroupname(aGroupName));
    }

    /**
     * Goes through removeGroupFromRam, so the group's draft text is dropped too; the printed
     * exception only records where a call with missing arguments came from.
     */
    public void deleteGroupInRamByGroupSimepleName(String aSimplename) {
        if (groupMap != null && aSimplename != null) {
            removeGroupFromRam(aSimplename);
        } else {
            new Exception("remove group excp")
                    .printStackTrace();
            Log.w(TAG, "some var is null delete group form ram failed,simple name:" + aSimplename);
        }
    }

    /**
     * For each full name, clears session messages, notifications and notices, then removes the
     * group from memory; rows are deleted afterwards in one batch. An empty or null list does
     * nothing.
     */
    public void deleteGroups(ArrayList<String> aGroupNamesList) {
        if (aGroupNamesList != null && aGroupNamesList.size() != 0) {
            for (String tempName : aGroupNamesList) {
                MessageManager.getInstance()
                        .deleteSessionMessage(tempName);
                NoticeManager.getInstance().clearIMMessageNotify(tempName);
                NoticeManager.getInstance().delNoticeByWith(tempName);
                deleteGroupInRamByGroupName(tempName);
            }
            delGroupsInDB(aGroupNamesList);
        } else {
            Log.i(TAG, "do not need delete groups data");
        }
    }

    /**
     * Cold wrapper that deletes a review through deleteMucVoteAndEmit.
     */
    public Observable<Akeychat.MucReviewDeleteResponse> deleteMucReview(String fromid, long reviewid) {
        return Observable.create(emitter -> deleteMucVoteAndEmit(fromid, reviewid, emitter));
    }

    /**
     * Cold wrapper that deletes a vote through deleteMucVoteRecord.
     */
    public Observable<Akeychat.MucVoteDeleteResponse> deleteMucVote(String fromid, long voteid) {
        return Observable.create(emitter -> deleteMucVoteRecord(fromid, voteid, emitter));
    }

    /**
     * Closes the shared database and empties and nulls the map, so later lookups return null or
     * empty results; unregistering stops EventBus delivery to the two handlers.
     */
    public void destroy() {
        if (dbHelper != null) {
            dbHelper.closeDatabase(null);
            dbHelper = null;
        }
        if (groupMap != null) {
            groupMap.clear();
            groupMap = null;
        }
        EventBusUtils.unregister(this);

    }

    /**
     * Blocking destroy request; destroy_self is passed to DestroyGroupIq unchanged. A reply of
     * another type whose error text contains "is not exists" means the group is already gone, so
     * local data is cleaned as for a success and true is returned. Otherwise a readable error
     * becomes a toast and false is returned. On success the group must still be in memory for
     * cleanup and the true result.
     */
    public boolean destroyOneGroup(String aGroupName, boolean destroy_self) {
        String tempName = aGroupName.split("@")[0];
        DestroyGroupIq destroyGroupIq = new DestroyGroupIq(tempName, destroy_self);
        StanzaFilter filter = new StanzaIdFilter(destroyGroupIq.getStanzaId());

        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance()
                .getConnection();

        StanzaCollector collector = connection.createStanzaCollector(filter);
        Stanza aResultStanza = null;
        try {
            connection.sendStanza(destroyGroupIq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when quit group .");
            return false;
        }
        DestroyGroupIq result;
        try {
            aResultStanza = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            result = (DestroyGroupIq) aResultStanza;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when parse quit group  result");
            try {
                // aResultStanza is the reply that failed the cast, and its XML is parsed for the
                // error text; if the wait itself failed it is null and the attempt ends in the
                // catch below.
                String errText = ErrorTextParser.parseErrorText(
                        ((IQ) aResultStanza).getChildElementXML().toString());
                if (errText != null && errText.contains("is not exists")) {
                    NoticeManager.getInstance().clearIMMessageNotify(aGroupName);
                    deleteGroupInRamByGroupName(aGroupName);
                    AppContextHolder.sendRefreshGroupInfoBrocast(null);
                    AppContextHolder.sendRefreshMsgBroadcast();
                    AppContextHolder.sendRefreshGroupListBrocast();
                    delGroupBySimplenameLocal(getSimpleNameByGroupname(aGroupName));
                    syncGroupsListInfo();
                    return true;
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (e instanceof ClassCastException) {
                AbstractError abstractError = ((IQ) aResultStanza).getError();
                String desc;
                if (abstractError != null && !TextUtils.isEmpty((desc = abstractError.getDescriptiveText()))) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(desc));
                }
            }
            return false;
        }
        if (result == null) {
            Log.w(TAG, "encounter excp (no resp) when send quit group  message");
            return false;
        }
        if (result.getError() != null) {
            Log.w(TAG, "encounter excp (err code) when send quit group ." + result.getError()
                    .toString());
            return false;
        }
        if(!result.isDestroyGroupSuccess()){
            return false;
        }

        if (groupMap != null) {
            // The reply's list version decides the follow-up: when dontNeedSyncAllGroup accepts
            // the local and returned versions with step 1, only the stored list version is
            // advanced; otherwise a list sync runs from the returned version.
            long versionCode = result.getmListVersionCode();
            if (groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(aGroupName))) {
                try {
                    NoticeManager.getInstance().clearIMMessageNotify(aGroupName);
                    deleteGroupInRamByGroupName(aGroupName);
                    AppContextHolder.sendRefreshGroupInfoBrocast(null);
                    AppContextHolder.sendRefreshMsgBroadcast();
                    AppContextHolder.sendRefreshGroupListBrocast();
                    delGroupBySimplenameLocal(getSimpleNameByGroupname(aGroupName));
                    if (StringUtils.dontNeedSyncAllGroup(getInstance().getGroupListVersionCode(), versionCode,
                            1)) {
                        updateGroupsListSyncInfo(versionCode);
                    } else {
                        getInstance().syncGroupsListInfo(versionCode);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Cold wrapper that submits a review answer through doMucVote.
     */
    public Observable<Akeychat.MucReviewResponse> doReview(String fromid, long reviewid, String text, List<Akeychat.MucReviewItem> review) {
        return Observable.create(emitter -> doMucVote(fromid, reviewid, text, review, emitter));
    }

    /**
     * Cold wrapper that casts a vote through doMucVoteDetail.
     */
    public Observable<Akeychat.MucVoteResponse> doVote(String fromid, long voteid, List<Integer> votelist, String text) {
        return Observable.create(emitter -> doMucVoteDetail(fromid, voteid, votelist, text, emitter));
    }

    /**
     * 解析 MucRoomInfo 并实例化一个 Group 类
     *
     * @param roomInfo 群信息
     */
    public Group generateAGroup(Akeychat.MucRoomInfo roomInfo) {
        // Delegates with isRealJid false, so every member other than the current user is looked up
        // with getUserInfoByNameForGroup and, when unknown, gets a new User holding just the name
        // and JID.
        return generateAGroup(roomInfo, false);
    }
    /**
     * Builds a Group from server room data, stores it in memory and returns its row values for a
     * batch insert. Absent optional fields are not set, except five with fixed fallbacks:
     * allowGalneZa true, sign-in auto true, sign-in public true, send cards false and speak
     * frequency 0. With ignoreMyInfoRoots true only the current user is resolved to a full User;
     * other members get a GroupUser with no User and just the name.
     */
    public ContentValues generateAGroupToSave(Akeychat.MucRoomInfo roomInfo, boolean ignoreMyInfoRoots) {
        Group tempGroup = new Group(StringUtils.getGroupNameBySimpleName(roomInfo.getMucroommname()));
        tempGroup.setmVersionCode(roomInfo.getVersioncode());
        if (roomInfo.hasSubject()) {
            tempGroup.setNickName(roomInfo.getSubject());
        }
        tempGroup.setOwner(roomInfo.getOwner());
        if (roomInfo.hasNews()) {
            tempGroup.setNews(roomInfo.getNews());
        }
        if (roomInfo.hasSecurity())
            tempGroup.setSecurity(roomInfo.getSecurity());
        if (roomInfo.hasAvatarUrl()) {
            tempGroup.setAvatarUrl(roomInfo.getAvatarUrl());
        }
        if (roomInfo.hasOnlyOwnerVoice())
            tempGroup.setOnlyOwnerVoice(roomInfo.getOnlyOwnerVoice());
        if (roomInfo.hasOnlyAudio()) {
            tempGroup.setOnlyAudio(roomInfo.getOnlyAudio());
        }
        if (roomInfo.hasAkeyid()) {
            tempGroup.setAkeyId(roomInfo.getAkeyid());
        }
        if (roomInfo.hasAkeyidsearch()) {
            tempGroup.setAllowSearchByAkeyId(roomInfo.getAkeyidsearch());
        }
        if (roomInfo.hasScreenshotPunish()) {
            tempGroup.setScreenShotPunish(roomInfo.getScreenshotPunish());
        }
        if (roomInfo.hasReadonlyScreenshotPunish()) {
            tempGroup.setReadScreenShotPunish(roomInfo.getReadonlyScreenshotPunish());
        }
        if (roomInfo.getMemberinfolistCount() > 0) {
            List<Akeychat.MucMemberInfo> memberList = roomInfo.getMemberinfolistList();
            if (memberList != null) {
                ConcurrentHashMap<String, GroupUser> members = new ConcurrentHashMap<>();
                GroupUser tempGroupUser;
                boolean isFindedMyInfo = false;
                User userTemp;
                for (Akeychat.MucMemberInfo memInfo : memberList) {
                    userTemp = null;
                    String memberName = memInfo.getUsername();
                    // The current user is matched at most once, so a list naming the user twice
                    // resolves only the first entry to the full user object.
                    if (!isFindedMyInfo
                            && AppConfigManager.getInstance().getUsername()
                            .equals(memInfo.getUsername())) {
                        isFindedMyInfo = true;
                        userTemp = UserManager.getInstance().getUserMe();
                    }else if(!ignoreMyInfoRoots){
                        userTemp = UserManager.getInstance().getUserInfoByNameForGroup(memberName);
                    }
                    // With ignoreMyInfoRoots false, each member gets a User: the looked-up one, or
                    // a new one holding just the name and its JID. With it true, only a resolved
                    // user takes this branch.
                    if (!ignoreMyInfoRoots || userTemp != null) {
                        if (userTemp != null) {
                            tempGroupUser = new GroupUser(userTemp);
                        } else {
                            userTemp = new User();
                            userTemp.setName(memberName);
                            userTemp.setJID(UserManager.getJidByName(memberName));
                            tempGroupUser = new GroupUser(userTemp);
                        }
                        if (memInfo.hasNickname()) {
                            tempGroupUser.setmNickname(memInfo.getNickname());
                        }
                        members.put(memberName, tempGroupUser);
                    } else {
                        tempGroupUser = new GroupUser(null, memberName);
                        if (memInfo.hasNickname()) {
                            tempGroupUser.setmNickname(memInfo.getNickname());
                        }
                        members.put(memberName, tempGroupUser);
                    }

                }
                tempGroup.setMemberList(members);
            }
        }
        if(roomInfo.hasIsPublic()){
            tempGroup.setPubilcGroup(roomInfo.getIsPublic());
        }
        if(roomInfo.hasMemberCount()){
            tempGroup.setMemberCount(roomInfo.getMemberCount());
        }
        // The server reports whether members may post to the top board, so the stored "forbidden"
        // flag is its negation: true from the server gives false here.
        if(roomInfo.hasMemberSendTopMessage())
            tempGroup.setForbiddenBlackBoard(!roomInfo.getMemberSendTopMessage());

        // Managers must already be members; a name absent from the member map is logged and left
        // out. An explicit empty-managers flag then clears the map even when names were listed.
        if(roomInfo.getMucroomManagersCount()>0){
            List<String> keys = roomInfo.getMucroomManagersList();
            for (String key: keys){
                GroupUser tempUser = tempGroup.getMemberByName(key);
                if(tempUser!=null){
                    tempGroup.getmGroupManagerMap().put(key,tempUser);
                }else{
                    Log.d(TAG,"the manager is " + "not exist in group, key is "+ key + ",group name is "+tempGroup.getName());
                }
            }
        }
        if(roomInfo.hasEmptyMucroomManagers()){
            if(roomInfo.getEmptyMucroomManagers()){
                tempGroup.getmGroupManagerMap().clear();
            }
        }
        if(roomInfo.hasAutoRequestAgree()){
            tempGroup.setAllowJoinDirect(roomInfo.getAutoRequestAgree());
        }
        // A room that does not carry this field is treated as allowing it.
        if(roomInfo.hasGalneZaAllowed()){
            tempGroup.setAllowGalneZa(roomInfo.getGalneZaAllowed());
        }else{
            tempGroup.setAllowGalneZa(true);
        }
        if(roomInfo.hasPrivateKeyBundle()){
            tempGroup.setmKeyBundle(roomInfo.getPrivateKeyBundle());
        }
        if(roomInfo.hasMemberHide()){
            tempGroup.setMemberHide(roomInfo.getMemberHide());
        }
        if(roomInfo.hasBanViewMemberInfo()){
            tempGroup.setForbiddenCheckMemInfo(roomInfo.getBanViewMemberInfo());
        }
        if(roomInfo.getBanSpeakMembersCount()>0){
            tempGroup.setBanSpeakMembers(roomInfo.getBanSpeakMembersList());
        }
        if(roomInfo.hasEmptyBanSpeakMembers()){
            if(roomInfo.getEmptyBanSpeakMembers()){
                tempGroup.setBanSpeakMembers(new ArrayList<>());
            }
        }
        if(roomInfo.hasForbiddenBurn()){
            tempGroup.setForbiddenBurn(roomInfo.getForbiddenBurn());
        }

        if(roomInfo.hasGroupInfoProhibited()){
            tempGroup.setProhibitedGroupInfo(roomInfo.getGroupInfoProhibited());
        }
        if(roomInfo.hasAllowMembersVote()){
            tempGroup.setAllowMembersVote(roomInfo.getAllowMembersVote());
        }
        if(roomInfo.hasStorageDayType()){
            tempGroup.setStorageDaySetType(roomInfo.getStorageDayType().getNumber());
        }
        if(roomInfo.hasForbidModGroupNickname()){
            tempGroup.setProhibitedNickname(roomInfo.getForbidModGroupNickname());
        }

        // Missing sign-in fields default to automatic and public, while the switch and message
        // stay at the Group's own defaults.
        if(roomInfo.hasSignInAuto()){
            tempGroup.setAutoOfSign(roomInfo.getSignInAuto());
        }else{
            tempGroup.setAutoOfSign(true);
        }
        if(roomInfo.hasSignInPublic()){
            tempGroup.setPublicOfSign(roomInfo.getSignInPublic());
        }else{
            tempGroup.setPublicOfSign(true);
        }
        if(roomInfo.hasSignInSwitch()){
            tempGroup.setOpenOfSign(roomInfo.getSignInSwitch());
        }
        if(roomInfo.hasSignInMessage()){
            tempGroup.setPasswordOfSign(roomInfo.getSignInMessage());
        }
        if(roomInfo.hasLeaveGroupRemind()){
            tempGroup.setLeaveGroupRemind(roomInfo.getLeaveGroupRemind());
        }
        if(roomInfo.hasAllowMembersSendCards()){
            tempGroup.setAllowSendCard(roomInfo.getAllowMembersSendCards());
        }else{
            tempGroup.setAllowSendCard(false);
        }
        // The limit is stored as the enum's number; a room without it gets 0.
        if(roomInfo.hasSendMessageLimit()){
            tempGroup.setSpeakFrenquency(roomInfo.getSendMessageLimit().getNumber());
        }else{
            tempGroup.setSpeakFrenquency(0);
        }
        if (roomInfo.hasGroupMessageStoreDay()) {
            tempGroup.setGroupMessageStoreDay(roomInfo.getGroupMessageStoreDay());
        }
        if(roomInfo.hasAllowMembersVoip()){
            tempGroup.setGroupMuc(roomInfo.getAllowMembersVoip());
        }
        addGroupToRam(tempGroup);
        return getGroupContentValues(tempGroup);
    }


    /**
     * Stores the review under its id, replacing any earlier entry with that id.
     */
    public void generateReview(Akeychat.MucReviewInfo reviewItem) {
        if (mucReviewInfos == null) {
            mucReviewInfos = new ConcurrentHashMap<>();
        }
        mucReviewInfos.put(reviewItem.getMucReviewId(), reviewItem);
    }

    /**
     * Adds a local tip about an ownership transfer. It must run while aGroup still names the old
     * owner, who must resolve through getUserByName. The format's first argument names the new
     * owner and the second the old one; "you" replaces whichever is the current user, and the
     * original_group_owner text is used when the new owner is not a member. The tip is written as
     * coming from the owner's JID.
     */
    public void generateTransferGroupOnwerTipsMessage(String aNewOwnerName, Group aGroup) {
        User user = aGroup.getUserByName(aGroup.getOwner());
        String oldOwnerName = user.getName();
        GroupUser newOwner ;
        if(isMemberInGroupByName(aNewOwnerName,aGroup.getName())){
            newOwner = aGroup.getMemberByName(aNewOwnerName);
        }else{
            newOwner = null;
        }
        // 转让群后群主为自己
        String tips_info;
        if (AppConfigManager.getInstance().getUsername().equals(oldOwnerName)) {
            if(newOwner!=null){
                tips_info = StringUtils.getStrByResId(StringIds.x_transfer_group_to_x,
                        DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(newOwner),
                        StringUtils.getStrByResId(StringIds.you)
                );
            }else{
                tips_info = StringUtils.getStrByResId(StringIds.x_transfer_group_to_x,
                        StringUtils.getStrByResId(StringIds.original_group_owner),
                        StringUtils.getStrByResId(StringIds.you));
            }
        } else {
            // 群主为他人
            if(newOwner!=null){
                if(AppConfigManager.getInstance().getUsername().equals(newOwner.getName())){
                    tips_info = StringUtils.getStrByResId(StringIds.x_transfer_group_to_x,
                            StringUtils.getStrByResId(StringIds.you),
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(aGroup.getUserByName(aGroup.getOwner()))
                    );

                }else {
                    tips_info = StringUtils.getStrByResId(StringIds.x_transfer_group_to_x,
                            DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(newOwner),
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(aGroup.getUserByName(aGroup.getOwner()))
                    );
                }

            }else{
                tips_info = StringUtils.getStrByResId(StringIds.x_transfer_group_to_x,
                        StringUtils.getStrByResId(StringIds.original_group_owner),
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(aGroup.getUserByName(aGroup.getOwner()))
                );
            }


        }
        MessageManager.getInstance()
                .generateOneTipsMessage(StringUtils.getJidByName(aGroup.getOwner()),
                        aGroup.getName(), "group", "recv_message",
                        TimeUtils.getRightTime(), tips_info, false);
    }

    /**
     * 处理群的所有投票信息
     */
    public void generateVoteData(List<Akeychat.MucVoteInfo> voteItemList) {
        // Stores each vote in turn; generateVoteData(MucVoteInfo) decides the keying.
        if (voteItemList == null) {
            Log.w(TAG, "list is null");
            return;
        }
        for (Akeychat.MucVoteInfo item : voteItemList) {
            generateVoteData(item);
        }
    }

    /**
     * Returns a new list, so callers may change it freely, but the Group objects in it are the
     * live ones from the map.
     */
    public ArrayList<Group> getAllGroup() {
        ArrayList<Group> list = new ArrayList<Group>();
        if (groupMap == null) {
            Log.d(TAG, "groups is null.");
            return list;
        }
        Group tempValue;
        for (String key : groupMap.keySet()) {
            tempValue = groupMap.get(key);
            if (tempValue != null) {
                list.add(tempValue);
            }
        }
        return list;
    }

    /**
     * Falls back from the member's group display name to the user's display name and finally to
     * the "account was logout" text; any null argument gives an empty string.
     */
    @Deprecated
    public String getDisplayNickForGroupMember(Group aGroup, String aMemberName,
                                               Context aContext) {
        if (aGroup == null || aMemberName == null
                || aContext == null) {
            return "";
        }

        GroupUser tempMember = aGroup.getMemberByName(aMemberName);
        if (tempMember != null) {
            return DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(tempMember);
        }

        User tempUser = UserManager.getInstance().getUserInfoByName(aMemberName, false, false);
        if (tempUser != null) {
            return DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(tempUser);
        }

        return ResourceUtils.getString(aContext, StringIds.the_account_was_logout);

    }

    /**
     * Returns null when the string is not a valid bare JID, which getMUC checks for.
     */
    public EntityBareJid getEntityBareJid(String jid) {
        EntityBareJid ebj = null;
        try {
            ebj = JidCreate.entityBareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return ebj;
    }

    /**
     * One entry per group with a non-empty attention list: the JID built from the simple-name key
     * and the list as JSON text. The builder is reused and cleared each turn, so each built entry
     * holds only its own group.
     */
    public List<Akeychat.UserPrivateWithString> getFocusList() {
        List<Akeychat.UserPrivateWithString> tempList = new ArrayList<>();
        if (groupMap == null) {
            Log.w(TAG, "contacter is null get null push status list");
            return tempList;
        }
        Group tempContacter;
        com.alibaba.fastjson.JSONArray tempStatus;
        Akeychat.UserPrivateWithString.Builder builder = Akeychat.UserPrivateWithString.newBuilder();
        for (String key : groupMap.keySet()) {
            tempContacter = groupMap.get(key);
            if (tempContacter == null) {
                Log.w(TAG, "sorry its(" + key + ") info is null,skit it");
                continue;
            }
            tempStatus = tempContacter.getmAttentionList();
            if (tempStatus == null || tempStatus.size() == 0) {
                continue;
            }
            builder.clear();
            builder.setWithId(StringUtils.getJidByName(key));
            builder.setValue(tempStatus.toJSONString());
            tempList.add(builder.build());
        }

        return tempList;
    }
    /**
     * These column names must match the literals used by readGroup and buildGroupUpdateValues;
     * renaming one side alone breaks reading or updating that column.
     */
    private static final String GROUP_NAME = "group_name";
    private static final String GROUP_SIMPLE_NAME = "group_simplename";
    private static final String GROUP_NICK_NAME = "group_nickname";
    private static final String GROUP_VERSION_CODE = "ver_code";
    private static final String GROUP_OWNER = "group_owner";
    private static final String GROUP_NEWS = "group_news";
    private static final String GROUP_IS_SECURITY = "group_security";
    public static final String GROUP_AVATAR_URL = "group_avatarurl";
    private static final String GROUP_IS_ONLY_OWNER_VOICE = "group_only_owner_voice";
    private static final String GROUP_IS_ONLY_AUDIO = "group_only_audio";
    private static final String GROUP_AKEY_ID = "akey_id";
    private static final String GROUP_IS_ALLOW_SEARCH_BY_AKEY_ID="allow_search_by_akey_id";
    private static final String SCREEN_PUNISH="screen_punish";
    private static final String MEMBER_INFO="members_info";
    private static final String IS_PUBLIC="public_group";
    private static final String GROUP_INFO_ALLOW_MEMBERS_VOTE="group_info_allow_members_vote";
    private static final String GROUP_INFO_STORAGE_DAY_TYPE="group_info_storage_day_type";
    private static final String GROUP_MESSAGE_STORE_DAY="group_message_store_day";
    private static final String GROUP_SPEAK_FREQUENCY="group_speak_frequency";
    private static final String IS_ALLOW_GROUP_MUC="allow_group_muc";
    public static final String IS_GROUP_ALLOW_SEND_CARD = "group_allow_send_card";
    private static final String BLACK_BOARD="black_board";
    private static final String MANAGER_INFO="manager_info";
    private static final String ATTENTION_LIST="attention_list";
    private static final String PUSH_STATUS="push_status";
    public static final String ALLOW_RABOT_JOIN_GROUP="join_direct";
    private static final String ALLLOW_REMOTE_DESTROY="allow_r_destroy";
    private static final String KEY_BUNDLE="keys";
    private static final String BAN_SPEAK_MEMBERS = "ban_speak_mems";
    private static final String GROUP_MEM_HIDEN="mem_hide";

    private static final String GROUP_FORBIDDEN_CHECK_MEM_INFO = "forbidden_check_mem_info";
    private static final String GROUP_FORBIDDEN_BURN = "forbidden_burn";
    private static final String READ_ONLY="read_screen_punish";
    private static final String GROUP_INFO_PROHIBITED="group_info_prohibited";
    private static final String GROUP_NICKNAME_PROHIBITED="group_nickname_prohibited";
    public static final String GROUP_SIGN_IN_AUTO ="sign_in_auto";
    private static final String GROUP_SIGN_IN_PUBLIC ="sign_in_public";
    private static final String GROUP_SIGN_IN_SWITCH ="sign_in_switch";
    private static final String GROUP_SIGN_IN_MESSAGE ="sign_in_message";
    public static final String GROUP_LEAVE_REMIND="leave_group_remind";

    /**
     * Linear scan that returns the first group whose id matches, in the map's iteration order.
     */
    public Group getGroupByAkeyId(String keyId){
        if (groupMap == null || keyId == null){
            Log.w("GroupManager","groups or akey id is null,fialed for getting group by akeyid:" + keyId);
            return null;
        }
        Set<String> groupKeyID = groupMap.keySet();
        for (String groupKeyIDTemp : groupKeyID){
            Group group = groupMap.get(groupKeyIDTemp);
            if (keyId.equals(group.getAkeyId())){
                return group;
            }
        }
        return null;
    }

    /**
     * Takes only the simple name; a full name misses, because the keys are the part before '@'.
     */
    @Nullable
    public Group getGroupBySimpleName(String simpleName){
        if (simpleName == null){
            Log.w("GroupManager","simple name is null");
            return null;
        }
        if (groupMap == null){
            Log.e("GroupManager","groups is null,this is not normal.");
            return null;
        }
        return groupMap.get(simpleName);
    }

    /**
     * Full row for an insert or update. Older flags are written as "true"/"false" text and newer
     * ones as Booleans, matching the two decodings in readGroup. attention_list and keys are left
     * out when null, so an update does not overwrite a stored value with nothing. Member and
     * manager maps are written as JSON arrays.
     */
    public ContentValues getGroupContentValues(Group group) {
        ContentValues values = new ContentValues();
        values.put(GROUP_NAME, group.getName());
        values.put(GROUP_SIMPLE_NAME,group.getSimpleName());
        values.put(GROUP_VERSION_CODE,group.getmVersionCode());
        values.put(GROUP_NICK_NAME,group.getNickName());
        values.put(GROUP_OWNER,group.getOwner());
        values.put(GROUP_NEWS,group.getNews());
        values.put(GROUP_IS_SECURITY,""+group.isSecurity());
        values.put(GROUP_AVATAR_URL,group.getAvatarUrl());
        values.put(GROUP_IS_ONLY_OWNER_VOICE,""+group.isOnlyOwnerVoice());
        values.put(GROUP_IS_ONLY_AUDIO,""+group.isOnlyAudio());
        values.put(GROUP_AKEY_ID,group.getAkeyId());
        values.put(GROUP_IS_ALLOW_SEARCH_BY_AKEY_ID,""+group.getAllowSearchByAkeyId());
        values.put(SCREEN_PUNISH,""+group.isScreenShotPunish());
        values.put(MEMBER_INFO, new com.alibaba.fastjson.JSONArray(group.getMemberInfoList()).toString());
        values.put(IS_PUBLIC,""+group.isPubilcGroup());
        values.put(BLACK_BOARD,""+group.isForbiddenBlackBoard());
        values.put(MANAGER_INFO, new com.alibaba.fastjson.JSONArray(group.getManagerInfoList()).toString());
        if (group.getmAttentionList() != null)
            values.put(ATTENTION_LIST, group.getmAttentionList().toString());
        values.put(PUSH_STATUS, ""+group.getPushStatus());
        values.put(ALLOW_RABOT_JOIN_GROUP,group.isAllowJoinDirect());
        values.put(ALLLOW_REMOTE_DESTROY,group.isAllowGalneZa());
        com.google.protobuf.MessageLite keyBundle = group.getmKeyBundle();
        if (keyBundle != null)
            values.put(KEY_BUNDLE,keyBundle.toByteArray());
        values.put(GROUP_MEM_HIDEN,group.isMemberHide());
        values.put(GROUP_FORBIDDEN_CHECK_MEM_INFO, group.isForbiddenCheckMemInfo());
        values.put(BAN_SPEAK_MEMBERS, group.banSpeakMembersToJsonArray().toString());
        values.put(GROUP_FORBIDDEN_BURN, group.isForbiddenBurn());
        values.put(GROUP_INFO_PROHIBITED, group.isProhibitedGroupInfo());
        values.put(GROUP_NICKNAME_PROHIBITED, group.isProhibitedNickname());
        values.put(GROUP_SIGN_IN_AUTO, group.isAutoOfSign());
        values.put(GROUP_SIGN_IN_PUBLIC, group.isPublicOfSign());
        values.put(GROUP_SIGN_IN_SWITCH, group.isOpenOfSign());
        values.put(GROUP_SIGN_IN_MESSAGE, group.getPasswordOfSign());
        values.put(GROUP_LEAVE_REMIND, group.isLeaveGroupRemind());
        values.put(IS_GROUP_ALLOW_SEND_CARD,""+group.isAllowSendCard());
        values.put(GROUP_SPEAK_FREQUENCY,group.getSpeakFrenquency());
        values.put(GROUP_MESSAGE_STORE_DAY,group.getGroupMessageStoreDay());
        values.put(GROUP_INFO_STORAGE_DAY_TYPE,group.getStorageDaySetType());
        values.put(GROUP_INFO_ALLOW_MEMBERS_VOTE, group.getAllowMembersVote());
        values.put(IS_ALLOW_GROUP_MUC,group.isGroupMuc());
        values.put(READ_ONLY,""+group.isReadScreenShotPunish());
        return values;
    }
    /**
     * Describes each in-memory group as protobuf room info. Members and managers are sorted by
     * username, so two snapshots of an unchanged group list them in the same order. An empty or
     * missing manager list is signalled with the empty flag rather than by leaving the field out.
     */
    public List<Akeychat.MucRoomInfo>getGroupInfoList(){
        if (groupMap == null){
            Log.w("GroupManager","contacters is null in get  friend info list");
            return null;
        }
        List<Akeychat.MucRoomInfo> groupInfoList = new ArrayList<>();
        Set<String> users = groupMap.keySet();
        Iterator<String> itUser = users.iterator();
        Akeychat.MucRoomInfo.Builder builder = Akeychat.MucRoomInfo.newBuilder();
        while (itUser.hasNext()){
            String username = itUser.next();
            Group g = groupMap.get(username);
            if (g == null){
                Log.w("GroupManager","user info is null:" + username);
                continue;
            }
            builder.clear();
            builder.setMucroommname(g.getSimpleName());
            builder.setVersioncode(g.getmVersionCode());
            builder.setSubject(g.getNickName());
            builder.setOwner(g.getOwner());
            if(!TextUtils.isEmpty(g.getNews())){
                builder.setNews(g.getNews());
            }
            builder.setSecurity(g.isSecurity());
            if(!TextUtils.isEmpty(g.getAvatarUrl()))
                builder.setAvatarUrl(g.getAvatarUrl());
            builder.setOnlyOwnerVoice(g.isOnlyOwnerVoice());
            builder.setOnlyAudio(g.isOnlyAudio());
            if(!TextUtils.isEmpty(g.getAkeyId()))
                builder.setAkeyid(g.getAkeyId());
            builder.setAkeyidsearch(g.getAllowSearchByAkeyId());
            builder.setScreenshotPunish(g.isScreenShotPunish());
            List<Akeychat.MucMemberInfo> members = g.getMucMemberInfoList();
            if (members != null){
                // Sorting happens only when there is at least one member; the comparator orders by
                // username.
                if (members.size() > 0)
                    Collections.sort(members, new Comparator<Akeychat.MucMemberInfo>() {
                        @Override
                        public int compare(Akeychat.MucMemberInfo first, Akeychat.MucMemberInfo second) {
                            return first.getUsername().compareTo(second.getUsername());
                        }
                    });
                for (Akeychat.MucMemberInfo mucMemberInfo : members){
                    builder.addMemberinfolist(mucMemberInfo);
                }
            }
            builder.setIsPublic(g.isPubilcGroup());
            builder.setMemberSendTopMessage(g.isForbiddenBlackBoard());
            List<String> managers = g.getMucManagerInfoList();
            // A non-empty list sets the empty flag to false explicitly, so the receiver can tell
            // "no managers" from "field not sent".
            if (managers != null && managers.size() != 0) {
                builder.setEmptyMucroomManagers(false);
                Collections.sort(managers, (s1, s2) -> compareStrings(s1, s2));
                builder.addAllMucroomManagers(managers);
            }else{
                builder.setEmptyMucroomManagers(true);
            }
            builder.setAutoRequestAgree(g.isAllowJoinDirect());
            builder.setGalneZaAllowed(g.isAllowGalneZa());
            groupInfoList.add(builder.build());
        }
        return groupInfoList;
    }

    /**
     * Asks the server for the given groups' full data, waiting up to 90000 ms (90 s) instead of
     * Smack's default. Returns null when offline, on send failure, timeout, a reply of another
     * type (its error text is only logged) or an error inside the reply.
     */
    public MucRoomQueryIq getGroupInfoResponse(ArrayList<String> groupNames) {
        Stanza request = new MucRoomQueryIq(groupNames);
        XMPPConnection conn = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (conn == null) {
            Log.w("GroupManager", "connection is null sync all failed");
            return null;
        }
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        Stanza response = null;
        try {
            conn.sendStanza(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when sync all ");
            return null;
        }

        MucRoomQueryIq result;
        try {
            response = collector.nextResult(90000L);
            result = (MucRoomQueryIq) response;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when sync all result");
            // response is still null when the wait failed before any stanza was taken.
            if (response == null) {
                Log.w("GroupManager", "packet is null");
                return null;
            }
            if (e instanceof ClassCastException) {
                // 返回的不是预期的结果时，解析其中的错误文本
                IQ iq = (IQ) response;
                String errorText;
                try {
                    errorText = ErrorTextParser.parseErrorText(iq.getChildElementXML().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorText = null;
                }
                Log.w("GroupManager", "query my pro text:" + errorText);
            }
            return null;
        }

        if (result == null) {
            Log.w("GroupManager", "response is null when  sync all result");
            return null;
        }
        if (result.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when sync all:" + result.getError().toString());
            return null;
        }
        return result;
    }

    /**
     * Stored list version for "groups_list"; startSyncGroupList clamps a value of 0 or below to 0.
     */
    public long getGroupListVersionCode() {
        return UserManager.getInstance().getSyncInfoVersionCode("groups_list");
    }


    /**
     * Returns the live map itself, not a copy; changes made through it act directly on this
     * manager's state.
     */
    public ConcurrentMap<String, Group> getGroups() {
        return groupMap;
    }



    /**
     * 查询群相关信息
     */
    public GroupsInfoResult getGroupsInfoFromServer(XMPPConnection conn, String users) throws XMPPException {
        // Blocking search used for groups not in memory. A send failure throws RuntimeException; a
        // reply that does not cast throws XMPPException carrying the error generator text when
        // there is one, which queryStrangeGroupFromServer scans for "the room is not exist"; no
        // reply throws "No response from server".
        GroupsInfoResult GroupsInfoResult = new GroupsInfoResult(users);
        StanzaCollector collector = null;
        Stanza response = null;
        collector = conn.createStanzaCollector(new StanzaIdFilter(GroupsInfoResult.getStanzaId()));
        try {
            conn.sendStanza(GroupsInfoResult);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when send query group message");
            throw new RuntimeException("GroupExtension message send  failed.");
        }

        try {
            response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            GroupsInfoResult = (GroupsInfoResult) response;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            String errText = (response != null && response.getError() != null)
                    ? response.getError().getErrorGenerator() : null;
            Log.w("GroupManager", "encounter excp(fail) when parse query group message result:"
                    + errText);
            throw new XMPPException(errText != null ? errText : "GroupExtension query failed.") {};
        }

        if (GroupsInfoResult == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send query group message");
            throw new XMPPException("No response from server") {};
        }
        return GroupsInfoResult;
    }


    /**
     * Full names, in the map's iteration order; null entries are skipped with a warning.
     */
    public List<String> getGroupsNameList() {
        List<String> groupsName = new ArrayList<String>();
        Group g = null;
        if(groupMap==null)
            return groupsName;
        Set<String> groups = groupMap.keySet();
        Iterator<String> iGroups = groups.iterator();
        while (iGroups.hasNext()) {
            try {
                String simpleName = iGroups.next();
                g = groupMap.get(simpleName);
                if (g != null)
                    groupsName.add(g.getName());
                else
                    Log.w("GroupManager", "get one group error," + "index:" + simpleName + ",mSimpleGroups:" + g);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return groupsName;
    }
    /**
     * Whatever the parameter is called, the argument is parsed as a bare JID, so callers pass the
     * full name; an invalid one yields null. Smack's MultiUserChatManager returns its instance for
     * that room.
     */
    public MultiUserChat getMUC(String simpleName) {
        XMPPConnection conn = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        EntityBareJid jid = getEntityBareJid(simpleName);
        if (jid == null) {
            Log.w("GroupManager","jid is null");
            return null;
        }
        return MultiUserChatManager.getInstanceFor(conn).getMultiUserChat(jid);
    }

    /**
     * 处理群成员别名更新的消息
     * */
    public void handleGroupMemberAliasUpdate(MUCMemberAliasUpdate mucMemberAliasUpdate, String mucroomName){
        // Applies a member's new nickname. The nickname is set in memory first in every case, and
        // the group and member must exist locally. A remote version equal to local plus 1 is the
        // next change, so it is saved and the list version advanced; a larger one triggers a list
        // sync; anything else is ignored. Example: local 7 with remote 8 saves; remote 10 syncs;
        // remote 7 is ignored.
        if (mucMemberAliasUpdate != null) {
            Log.i("GroupManager","get muc member info:"+mucMemberAliasUpdate.getMemberInfo().toString());
            Group g = GroupManager.getInstance().getGroupBySimpleName(mucroomName);
            Akeychat.MucRoomUpdatePresenceMessage mucRoomUpdatePresenceMessage = mucMemberAliasUpdate.getMemberInfo().getUpdateMessage();
            long remoteGroupVersionCode = mucRoomUpdatePresenceMessage.getVersioncode();
            long groupListVersionCode = mucRoomUpdatePresenceMessage.getListversioncode();
            String username = mucRoomUpdatePresenceMessage.getUsername();
            String nickname = mucRoomUpdatePresenceMessage.getNickname();
            Log.i("GroupManager","r-g-v-code:" + remoteGroupVersionCode + ",l-g-v:" + g.getmVersionCode() + ",list-v-c:" + groupListVersionCode);
            g.getMemberByName(username).setmNickname(nickname);
            if (remoteGroupVersionCode - 1 == g.getmVersionCode()) {
                g.setmVersionCode(remoteGroupVersionCode);
                GroupManager.getInstance().updateGroupMembersInfoInDB(g);
                GroupManager.getInstance().updateGroupsListSyncInfo(groupListVersionCode);
            }else if (remoteGroupVersionCode > g.getmVersionCode()){
                GroupManager.getInstance().syncGroupsListInfo(groupListVersionCode);
            }else{
                Log.w("GroupManager","illegal ver-code-alias,ignore");
            }
            LabeledPair lp = new LabeledPair(username, mucroomName);
            EventBusUtils.sendEvent(lp);


        }else
            Log.w("GroupManager","muc member info update alisa is null");
    }


    /**
     * Collects the member names of every group except the one whose full name equals the argument,
     * using the map's keys as a set. Returns null when no groups are held.
     */
    public HashMap<String,String> getMultipleGroupsMembersNameList(String simpleName) {
        if (groupMap == null || groupMap.size() == 0)
            return null;
        HashMap<String,String> membersName = new HashMap<String,String>();
        List<String> groupsName = getGroupsNameList();
        int grSize = groupsName.size();
        ArrayList<String> members = null;
        String group = null;
        for(int i=0;i<grSize;i++) {
            group = groupsName.get(i);
            if(group.equals(simpleName))
                continue;
            members = groupMap.get(group.split("@")[0]).getMemberListName();
            if(members != null && members.size() != 0) {
                for(int j=0,size=members.size();j<size;j++) {
                    if(!membersName.containsKey(members.get(j))) {
                        membersName.put(members.get(j), members.get(j));
                    }
                }
            }
        }
        return membersName;
    }
    public ArrayList<Object> getTmepList1() {
        return tempList1;
    }

    public ArrayList<Object>getTmepList2(){
        return tempList2;
    }



    /**
     * Created on first use with capacity 16, so callers of this getter never see null.
     */
    public SparseArray<Group> getmTempGroups() {
        if(tempGroups==null)
            tempGroups = new SparseArray<Group>(16);
        return tempGroups;
    }

    /**
     * Accepts a full or simple name.
     */
    public boolean groupExists(String groupName) {
        String simpleName = groupName.split("@")[0];
        return groupExistsInGroupmanagerBySimplename(simpleName);
    }

    public boolean groupExistsInGroupmanagerBySimplename(String simpleName) {
        if (groupMap == null)
            return false;
        else
            return groupMap.containsKey(simpleName);
    }

    /**
     * A name without '@' is returned whole; null gives null.
     */
    public String getSimpleNameByGroupname(String groupname) {
        if(groupname!=null)
            return groupname.split("@")[0];
        return null;
    }
    /**
     * Returns null while the cache has not been created, and otherwise looks up by the simple
     * name's hashCode.
     */
    public Group getOneGroupFromTempGroup(String simpleName) {
        if (simpleName == null || tempGroups == null) {
            Log.w("GroupManager","mtemp groups or simple name is null,"+simpleName);
            return null;
        }
        return  this.getmTempGroups().get(simpleName.hashCode());
    }

    /**
     * The value is the inverse of the stored push status: a group whose push status is true is
     * reported as false, and the reverse. The builder is cleared each turn.
     */
    public List<Akeychat.UserPrivateWithBoolean> getPushSwitchList() {
        List<Akeychat.UserPrivateWithBoolean> pushStatusList = new ArrayList<>();
        if (groupMap == null){
            Log.w("GroupManager","contacter is null get null push status list");
            return pushStatusList;
        }
        Set<String> users = groupMap.keySet();
        Iterator<String> itUser = users.iterator();
        Akeychat.UserPrivateWithBoolean.Builder builder = Akeychat.UserPrivateWithBoolean.newBuilder();
        while (itUser.hasNext()){
            String username = itUser.next();
            Group g = groupMap.get(username);
            if (g == null){
                Log.w("GroupManager","sorry its("+username+") info is null,skit it");
                continue;
            }
            builder.clear();
            builder.setWithId(g.getName());
            builder.setValue(!g.getPushStatus());
            pushStatusList.add(builder.build());
        }
        return pushStatusList;
    }

    /**
     * Puts every stored group into memory; without a database the load returns null and nothing
     * happens. The logged timings cover the query and the map fill separately.
     */
    public void initGroupLocal() {
        long start_toal = System.currentTimeMillis();
        List<Group> groups = loadAllGroups();
        if (groups != null) {
            long aft_load = System.currentTimeMillis();
            Log.i("GroupManager", "load groups from db,consume time:" + (aft_load-start_toal));
            for (Group group : groups) {
                addGroupToRam(group);
            }
            Log.i("GroupManager", "add groups into ram,consume time:" + (System.currentTimeMillis() - aft_load));
        }
    }




    /**
     * On "quit_success" or "not_in" the group is removed locally. Any other value shows a failure
     * toast.
     */
    public void handleExitGroupResult( Group tempGroup, String temData) {
        //处理退群的结果：退出成功或不在群中时从内存和数据库中删除这个群，并通知界面刷新
        if ("quit_success".equals(temData) || "not_in".equals(temData)) {
            //把群从聊天列表中清除同时清除相关消息,由于有可能用户还在看聊天界面，所以要通知界面更新
            String groupName=tempGroup.getName();
            MessageManager.getInstance().hideAllMessagesByGroup(groupName);
            GroupManager.getInstance().deleteGroupInRamByGroupName(groupName);
            // The row is removed by simple name while the memory removal above took the full name;
            // both resolve to the same key.
            String groupSimpleName=groupName.split("@")[0];
            GroupManager.getInstance().delGroupBySimplenameLocal(groupSimpleName);
            EventBus.getDefault().post(new EventTypeHolder(groupSimpleName, 3));
            EventBusUtils.sendEvent(new GroupsChangedEvent());
        } else {
            //失败
            Intent intent = new Intent(AppConstants.showToastAction);
            intent.putExtra("toast_content_string_key", StringUtils2.getStrByResId(StringIds.quit_group_failed));
            AppContextHolder.get().sendBroadcast(intent);
        }

    }

    /**
     * 处理群投票消息
     * */
    public void handleMucVoteMessage(Message message){
        // Parses a vote or review message, sets its status to "success", saves it, posts it for
        // open chats and raises the group notification. A message that does not parse is only
        // logged.
        if (message == null){
            Log.w("GroupManager","muc vote msg is null");
            return;
        }
        Log.i("GroupManager","handle vote msg");
        ChatMessage chatMessage = MessageManager.parseGroupVoteReviewMessage(message);
        if (chatMessage != null){
            chatMessage.setStatus("success");
            MessageManager.getInstance().saveIMMessage(chatMessage);
            EventBusUtils.sendEvent(new ChatMessageFlags(chatMessage, true, false));
            NoticeManager.getInstance().dispatchGroupMsg(chatMessage.getFrom(),chatMessage.getWith(),false);
        }else{
            Log.i("GroupManager","get empty chat message");
        }
    }
    /**
     * 用户请求加群的结果
     * */
    public void handleRequestJoinGroupResult(SenderRecord senderRecord) {
        // SenderRecord is reused here: sender carries the result text and content the group's
        // simple name. Success only checks that the group is in the temp cache; failures show the
        // server text or a generic message.
        String result = senderRecord.sender;
        String simpleName = senderRecord.content;
        if ("success".equals(result)) {
            Group g = getOneGroupFromTempGroup(simpleName);
            if(g==null) {
                Log.w("GroupManager","g is null not generate notice");
                return;
            }
       } else {
            if (result!=null) {
                AkeyChatUtils.showToast(result);
            }else{
                AkeyChatUtils.showToast(StringUtils2.getStrByResId(StringIds.request_failed));
            }
        }
    }

    /**
     * Saves the stranger users carried by the sync response directly, without queueing. It always
     * returns 0.
     */
    public int handleStranger(Akeychat.MucRoomSyncResponse mucRoomSyncResponse){
        if (mucRoomSyncResponse.getSyncMucStrangersCount() > 0){
            List strangers =  AKTools.getStrangerList(mucRoomSyncResponse.getSyncMucStrangersList());
            if (!strangers.isEmpty()){
                UserManager.getInstance().batchSaveStrangerWithoutWorker((List<ContentValues>) strangers);
            }
        }
        return 0;
    }
    /**
     * Must run before database work; the helper is static, so it serves every instance.
     */
    public void initDbHelper(DataBaseHelper helper) {
        dbHelper = helper;
    }

    /**
     * Null until some vote was stored, and null for an unknown id.
     */
    public Akeychat.MucVoteInfo getMucVoteResultByVoteId(long mucVoteId){
        if (mucVoteInfoMap == null){
            return null;
        }else {
            return mucVoteInfoMap.get(mucVoteId);
        }
    }

    public Akeychat.MucReviewInfo getMucReviewResultByVoteId(long mucReviewId){
        if (mucReviewInfos == null){
            return null;
        }else {
            return mucReviewInfos.get(mucReviewId);
        }
    }

    /**
     * When no GroupUser is known, one is built for display: from the stored user when found
     * (marked not in group), otherwise from a new user named member whose nickname is the "account
     * was logout" text, marked not in group and signed out.
     */
    public GroupUser handleGroupMemberForVoteReviewDetails(GroupUser groupUser,String member,Context context){
        if (groupUser == null){
            User user = UserManager.getInstance().getUserInfoByName(member,false,false);
            GroupUser groupUser1 = new GroupUser(user);
            if(user==null){
                User userNew = new User();
                userNew.setName(member);
                userNew.setNickName(LocalizedStringUtil.getString(context, StringIds.the_account_was_logout));
                userNew.setJID(UserManager.getJidByName(member));
                groupUser = new GroupUser(userNew);
                groupUser.setInGroup(false);
                groupUser.setSignOut(true);
            }else{
                groupUser = groupUser1;
                groupUser.setInGroup(false);
                groupUser.setSignOut(false);
            }
        }
        return groupUser;
    }

    /**
     * Adds at most memberSize entries: an existing GroupUser as it is, otherwise a non-member
     * built from the stored user or, failing that, a signed-out user holding just the name and
     * JID.
     */
    public void handleGroupUserForVoteAndReview(ArrayList<GroupUser> result,GroupUser groupUser,String member,int memberSize){
        if(groupUser != null && result.size() < memberSize) {
            result.add(groupUser);
        }else if(groupUser == null && result.size() < memberSize){
            User user = UserManager.getInstance().getUserInfoByName(member,false,false);
            GroupUser groupUser1;
            if(user!=null){
                groupUser1 = new GroupUser(user);
                groupUser1.setInGroup(false);
                groupUser1.setSignOut(false);
            }else{
                User userNew = new User();
                userNew.setName(member);
                userNew.setJID(UserManager.getJidByName(member));
                groupUser1 = new GroupUser(userNew);
                groupUser1.setInGroup(false);
                groupUser1.setSignOut(true);
            }
            result.add(groupUser1);
        }
    }

	/**
	 * Default group nickname: the user's nickname, a separator, then contacts' nicknames joined by
	 * the same separator. A name not in contacts adds nothing but still gets a separator. Results
	 * longer than 15 characters keep the first 12 plus "...", 15 in all; with "," as separator,
	 * "Ann,Bobby,Carolyn" (17 characters) becomes "Ann,Bobby,Ca...".
	 */
	@NonNull
	public String initGroupNameByMember(List<String> members) {
		String retVal;
		if (members.size() == 0)
			retVal = UserManager.getInstance().getUserMe().getNickName();
		else {
			retVal = UserManager.getInstance().getUserMe().getNickName()
					+ StringUtils.getStrByResId(StringIds.splitflag);
			int memberOnTheList = 0;
			int totalSize = members.size();
			for (String name : members) {
				User u = UserManager.getInstance().getUserIncontacters(name);
				if (u != null) {
					retVal = retVal + u.getNickName();
				}
				memberOnTheList++;
				if (memberOnTheList < totalSize) {
					retVal = retVal + ResourceUtils.getString(AppContextHolder.getResource(), StringIds.splitflag);
				}
			}
		}
		if (retVal.length() > 15) {
			retVal = retVal.substring(0, 12) + "...";
		}
		return retVal;
	}

	/**
	 * Same rule from User objects: the user's own display name first, then each user's nickname; a
	 * null entry adds only the separator. The same cut to 12 characters plus "..." applies above
	 * 15.
	 */
	public String initGroupNameByMemberObj(List<User> members) {
		String retVal;
		if (members.size() == 0)
			retVal = UserManager.getInstance().getUserMe().getDisplayName();
		else {
			retVal = UserManager.getInstance().getUserMe().getDisplayName()
					+ StringUtils.getStrByResId(StringIds.splitflag);
			int memberOnTheList = 0;
			int totalSize = members.size();
			for (User user : members) {
				if (user != null) {
					retVal = retVal + user.getNickName();
				}
				memberOnTheList++;
				if (memberOnTheList < totalSize) {
					retVal = retVal + ResourceUtils.getString(AppContextHolder.getResource(), StringIds.splitflag);
				}
			}
		}
		if (retVal.length() > 15) {
			retVal = retVal.substring(0, 12) + "...";
		}
		return retVal;
	}

	/**
	 * Inserts a batch; without a database it only logs.
	 */
	public void insert(String tableName, List<ContentValues> cvList) {
		if (dbHelper != null)
			dbHelper.insert(tableName, cvList);
		else
			Log.w("GroupManager", "db helper is null,insert failed");
	}

	/**
	 * Blocking invite. Returns the raw ErrorIQ when the server rejects it, so the caller can read
	 * its JSON description; the typed reply on success; null on send failure, timeout or an error
	 * inside a typed reply.
	 */
	public Stanza inviteMember(String groupName, JSONArray members) {
		XMPPConnection mConnection =
			XMPPConnectionManager.ConnectionState.getInstance().getConnection();
		Stanza mInviteRequest = new InviteGroupMemberIq(groupName, members);
		StanzaCollector collector =
			(mConnection.createStanzaCollector(new StanzaIdFilter(mInviteRequest.getStanzaId())));
		try {
			mConnection.sendStanza(mInviteRequest);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("GroupManager", "encounter excp(fail) when invite group memebr.");
			return null;
		}
		InviteGroupMemberIq mResult;
		try {
			Stanza response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			// An ErrorIQ is returned before the cast, so a rejection is not handled as a parse
			// failure.
			if (response instanceof ErrorIQ) {
				return response;
			}
			mResult = (InviteGroupMemberIq) response;
			Log.w("GroupManager", "encounter excp(fail" + mResult.getmInviteResult());
			collector.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(
				"GroupManager", "encounter excp(fail) when parse invite group mem result" + e.toString());
			return null;
		}
		if (mResult.getError() != null) {
			Log.w(
				"GroupManager",
				"encounter excp (err code) when send invite group member." + mResult.getError().toString());
			return null;
		}
		return mResult;
	}

	/**
	 * Invites only JIDs not already in the group, sent as local parts. On success missing members
	 * are added from contacts or, failing that, as strangers, which are then saved in one batch;
	 * each invitee's pending notice is marked allowed. The group must exist locally. Returns
	 * "success", the server description from an error, or null.
	 */
	public String inviteMemberIntoExistGroup(String groupJid, ArrayList<String> members) {
		JSONArray realInMembers = new JSONArray();
		Group g = this.getGroupBySimpleName(groupJid.split("@")[0]);
		List<String> currentMembers = new ArrayList<String>();
		ArrayList<User> strangers = null;
		Map<String, GroupUser> keyset = g.getMemberMap();
		if (null == keyset) {
			return null;
		}
		for (String key : keyset.keySet()) {
			currentMembers.add(keyset.get(key).getUser().getJID());
		}
		for (String one : members) {
			// currentMembers grows as names are added, so a JID listed twice is invited once.
			if (!currentMembers.contains(one)) {
				currentMembers.add(one);
				realInMembers.put(one.split("@")[0]);
			}
		}
		Stanza reply = inviteMember(g.getSimpleName(), realInMembers);
		if (null == reply) {
			return null;
		}

		if (reply instanceof ErrorIQ) {
			ErrorIQ iq = (ErrorIQ) reply;
			// The error's descriptive text is read with Gson as an ApiResponse, and only its
			// description is returned.
			ApiResponse apiResponse = GsonUtil.akGson().fromJson(iq.getError().getDescriptiveText(), ApiResponse.class);
			return apiResponse.getDescription();
		}
		for (String one : members) {
			// Members already present are not added again, but their notice is still updated
			// below.
			if (null == g.getMemberByJID(one)) {
				User u = UserManager.getInstance().getUserIncontacters(one);
				if (u == null) {
					u = UserManager.getInstance().getOneStrangerByJid(one);
					if (null == strangers)
						strangers = new ArrayList<>();
					strangers.add(u);
				}
				GroupUser su = new GroupUser(u);
				su.refreshPY();
				g.addOneMemberIntoMap(su);
			}
			NoticeManager.getInstance()
					.updateStatusByWithAndSrc(groupJid, one.split("@")[0],
							"group_request_notify_2",
							"allow_join_group_2");
		}
		if (null != strangers && strangers.size() > 0)
			UserManager.getInstance().batchSaveStranger(new ArrayList<Object>(strangers));
		InviteGroupMemberIq invresult = (InviteGroupMemberIq) reply;
		long server_groupver = invresult.getmGroupVersionCode();
		long server_list_version = invresult.getmListVersionCode();
		// Version check: a server group version more than one ahead means changes were missed, so
		// the list is synced; otherwise the new members are saved with the server version.
		// Example: local 4 with server 5 saves in place; server 7 syncs.
		if ((server_groupver - 1) > g.getmVersionCode()) {
			syncGroupsListInfo(server_list_version);
		} else {
			g.setmVersionCode(server_groupver);
			updateGroupMembersInfoInDB(g);
			updateGroupsListSyncInfo(server_list_version);
		}
		EventBus.getDefault().post(new ValueBox(g.getSimpleName()));
		return "success";

	}

	/**
	 * Owners and managers are always allowed; other users follow the group's allowGalneZa flag.
	 * Accepts full or simple names, and an unknown group gives false.
	 */
	public boolean isAllowGalneZa(String groupJid, String userJid) {
		if (groupJid == null || userJid == null)
			return false;
		String simpleName = groupJid.contains("@") ? groupJid.split("@")[0] : groupJid;
		Group g = getGroupBySimpleName(simpleName);
		if (g == null)
			return false;
		if (g.isOwnerOrManager(userJid))
			return true;
		return g.isAllowGalneZa();
	}

	/**
	 * Owners and managers may always post to the board; others only when the board is not
	 * forbidden.
	 */
	public boolean isAllowSendBlackboard(String groupJid, String userJid) {
		if (groupJid == null || userJid == null)
			return false;
		String simpleName = groupJid.contains("@") ? groupJid.split("@")[0] : groupJid;
		Group g = getGroupBySimpleName(simpleName);
		if (g == null)
			return false;
		if (g.isOwnerOrManager(userJid))
			return true;
		return !g.isForbiddenBlackBoard();
	}

	/**
	 * Accepts full or simple names; null arguments log and give false.
	 */
	public boolean isGroupExist(String groupJid) {
		if (groupMap != null && groupJid != null) {
			if (groupJid.contains("@")) {
				return groupMap.get(groupJid.split("@")[0]) != null;
			} else {
				return groupMap.get(groupJid) != null;
			}
		} else {
			Log.w("GroupManager", "groups or simple name is null," + groupJid);
		}
		return false;
	}

	/**
	 * Without a database the null dereference is caught and false returned.
	 */
	public boolean isGroupExitsInDbBySimpleName(String simpleGroupName) {
		try {
			return dbHelper.isExistsByField("groups", "group_simplename"
					, simpleGroupName);
		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.d("GroupManager", "GroupExitsInDbBySimpleName mDBHelper id null");
			return false;
		}
	}

	/**
	 * Expects the simple name, because the cache is keyed by its hashCode.
	 */
	public boolean isGroupInTempCache(String group){
		if (TextUtils.isEmpty(group))
			return false;
		if (tempGroups == null)
			return false;
		int hashCode = group.hashCode();
		return tempGroups.get(hashCode) != null;
	}

	/**
	 * 判断指定的组中是否限制了成员隐藏属性
	 *
	 * @param groupSimpleName
	 *            组名
	 * @return 受限或无法获取自己：true；组不存在或自己是群主或管理员：false
	 */
	public boolean isLimitedByMemberHideProperty(String groupSimpleName) {
		// A missing group means not limited, while an unknown current user is treated as limited.
		Group g = this.getGroupBySimpleName(groupSimpleName);
		if (g == null) {
			Log.w("GroupManager", "group is null:" + groupSimpleName);
			return false;
		}
		User me = UserManager.getInstance().getUserMe();
		if (me == null) {
			Log.w("GroupManager", "user me is null:" + groupSimpleName);
			return true;
		}
		if (g.isOwnerOrManager(me.getJID()))
			return false;
		return g.isMemberHide();
	}

	/**
	 * 判断当前用户是否因禁言模式受限
	 *
	 * @param groupName
	 *            指定的组名可包含@字符
	 * @return 受限:true，否则：false
	 */
	public boolean isLimitedInBanMode(String groupName) {
		// Names containing "conference." are stripped to the simple name; others are used as
		// given. Only-owner-voice limits everyone but owners and managers, and only-audio limits
		// every user including the owner.
		String groupSimpleName = (groupName.contains("conference."))
				? this.getSimpleNameByGroupname(groupName) : groupName;
		Group g = getGroupBySimpleName(groupSimpleName);
		User me = UserManager.getInstance().getUserMe();
		if (me == null || g == null) {
			Log.w("GroupManager", "me or g is null:" + g);
			return false;
		}
		if (g.isOnlyOwnerVoice()) {
			return !g.isOwnerOrManager(me.getJID());
		} else if (g.isOnlyAudio()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断某个用户是否在组中
	 *
	 * @param name
	 *            用户名
	 * @param groupname
	 *            组名，完整名或简单名
	 * @return 在:true，否则false
	 */
	public boolean isMemberInGroupByName(String name, String groupname) {
		// Compares against member usernames, not JIDs.
		if (name == null || groupname == null) {
			Log.w("GroupManager", "some var is null,group name:" + groupname + ",name:" + name);
			return false;
		}
		Group g = groupMap.get(getSimpleNameByGroupname(groupname));
		if (g == null) {
			Log.w("GroupManager", "g is null judge failed");
			return false;
		}
		ArrayList<String> members = g.getMemberListName();
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).equals(name))
				return true;
		}
		return false;
	}

	/**
	 * currentGroup is compared with full names, so pass the full name to exclude that group.
	 */
	public boolean isOneMemberInOtherGroup(String userName, String currentGroup) {
		HashMap<String, String> retVal = this.getMultipleGroupsMembersNameList(currentGroup);
		if (retVal == null) {
			return false;
		} else {
			return retVal.containsKey(userName);
		}
	}

	/**
	 * True when any group lists member, as decided by Group.isMemberInGroup.
	 */
	public boolean isSomeBodyInGroups(String member) {
		if (groupMap == null || member == null) {
			Log.w("GroupManager", "some var is null,uname:" + member);
			return false;
		}
		Set<String> keySet = groupMap.keySet();
		for (String key : keySet) {
			Group one = groupMap.get(key);
			if (one != null) {
				if (one.isMemberInGroup(member))
					return true;
			}
		}
		return false;
	}

	/**
	 * Asks the server to join every room. Returns "success" for a result-type reply, the error's
	 * text for an error, or null when offline, on send failure, timeout or another reply type.
	 */
	public String joinAllMucroomToServer() {
		XMPPConnection mConnection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
		if (null == mConnection) {
			Log.w("GroupManager", "connection is null,join-all-mucroom failed");
			return null;
		}
		Stanza request = new JoinAllMucRoomStanza();
		StanzaCollector collector = (mConnection.createStanzaCollector(new StanzaIdFilter(request.getStanzaId())));
		try {
			mConnection.sendStanza(request);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("GroupManager", "encounter excp(fail) when join-all-mucroom to server.");
			return null;
		}
		IQ result;
		try {
			result = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			collector.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("GroupManager", "encounter excp(fail) when parse join-all-mucroom result.");
			return null;
		}
		if (result == null) {
			Log.w("GroupManager", "encounter excp (no resp) when send join-all-mucroom info.");
			return null;
		}
		if (result.getError() != null) {
			Log.w(
				"GroupManager",
				"encounter excp (err code) when send join-all-mucroom info." + result.getError().toString());
			return result.getError().toString();
		}
		if ("result".equals(result.getType().toString())) {
			Log.i("GroupManager", "join-all-mucroom successful");
			return "success";
		}
		Log.i("GroupManager", "join-all-mucroom failed");
		return null;
	}

	/**
	 * Only the null check reads mUserChat; the join itself is the ReJoinAllGroupHandler queued
	 * with MessageManager's sender.
	 */
	public void joinWithHistory(MultiUserChat mUserChat, int count) throws Exception {
		if (mUserChat == null) {
			Log.w("GroupManager", "muc is null");
			return;
		}
		MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
	}

	/**
	 * Same as joinWithHistory: a null check, then a queued ReJoinAllGroupHandler.
	 */
	public void joinWithSince(MultiUserChat mUserChat, Date since) throws Exception {
		if (mUserChat == null) {
			Log.w("GroupManager", "muc is null join failed");
			return;
		}
		MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
	}

	/**
	 * Same queued rejoin; createGroup relies on this after a successful create.
	 */
	public void joinWithoutHistory(MultiUserChat mUserChat) throws Exception {
		if (mUserChat == null) {
			Log.w("GroupManager", "muc is null");
			return;
		}
		MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
	}

	/**
	 * Blocking kick; JIDs are reduced to local parts. An error reply is checked three ways:
	 * descriptive text with "not in the room" means the members had already left, so they are
	 * removed locally and the had_removed text returned; the same phrase in the error generator
	 * removes them with a tip each and returns "kick_success"; otherwise a JSON description is
	 * returned. Anything else gives "kick_failed".
	 */
	public String kickMemberFromExistGroup(String groupJid, JSONArray members) {
		String simpleName = getSimpleNameByGroupname(groupJid);
		JSONArray realInMembers = new JSONArray();
		try {
			for (int i = 0; i < members.length(); i++) {
				realInMembers.put(members.getString(i).split("@")[0]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Stanza kickRequest = new KickMemberIQ(simpleName, realInMembers);
		XMPPConnection mConnection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
		StanzaCollector collector = mConnection.createStanzaCollector(new StanzaIdFilter(kickRequest.getStanzaId()));
		Stanza kickResponse = null;
		try {
			mConnection.sendStanza(kickRequest);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("GroupManager", "encounter excp(fail) when kick group memebr.");
			return "kick_failed";
		}
		KickMemberIQ kickResult;
		try {
			kickResponse = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			kickResult = (KickMemberIQ) kickResponse;
			collector.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			if (kickResponse != null) {
				Log.i("GroupManager",
						"encounter excp(fail) when parse kick group mem result," + kickResponse.toXML().toString());
				if (kickResponse.getError() != null) {
					String errstr = kickResponse.getError().getDescriptiveText();
					if (!TextUtils.isEmpty(errstr) && errstr.contains("not in the room")) {
						Group g = getGroupBySimpleName(simpleName);
						UserManager.getJidByName(AppConfigManager.getInstance().getUsername());
						for (int i = 0; i < members.length(); i++) {
							try {
								String one = members.getString(i);
								g.removeOneMemberFromMap(one.split("@")[0]);
								MessageManager.getInstance().hideAllMessagesByGroupAndMember(groupJid, one);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						String retStr = ResourceUtils.getString(AppContextHolder.getResource(), StringIds.had_removed);
						updateGroupMembersInfoInDB(g);
						syncGroupsListInfo();
						AppContextHolder.sendRefreshGroupInfoBrocast(groupJid);
						return retStr;
					} else if (kickResponse.getError().getErrorGenerator() != null &&
						kickResponse.getError().getErrorGenerator().contains("not in the room")) {
						Group g = getGroupBySimpleName(simpleName);
						String selfJid = UserManager.getJidByName(AppConfigManager.getInstance().getUsername());
						for (int i = 0; i < members.length(); i++) {
							try {
								String one = members.getString(i);
								// One tip per removed member, written as coming from the owner's
								// JID with the current user's JID as the actor.
								String tipsContent = StringUtils.generateGroupTipsContent(StringIds.x_removed_group,
										groupJid, one, selfJid);
								MessageManager.getInstance()
										.generateOneTipsMessage(StringUtils.getJidByName(g.getOwner()), groupJid,
												"group", "recv_message",
												TimeUtils.getRightTime(), tipsContent,
												false);
								g.removeOneMemberFromMap(one.split("@")[0]);
								MessageManager.getInstance().hideAllMessagesByGroupAndMember(groupJid, one);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						updateGroupMembersInfoInDB(g);
						syncGroupsListInfo();
						AppContextHolder.sendRefreshGroupInfoBrocast(groupJid);
						return "kick_success";
					} else if (!TextUtils.isEmpty(errstr) && errstr.contains("description")
							) {
						try {
							JSONObject jsonObject = JSON.parseObject(errstr);
							if (jsonObject.containsKey("description"))
								return jsonObject.getString("description");
						} catch (Exception e1) {}
					}
				}
			}
			return "kick_failed";
		}
		if (kickResult == null) {
			Log.w("GroupManager", "encounter excp (no resp) when send kick group mem message");
			return "kick_failed";
		}
		if (kickResult.getError() != null) {
			Log.w("GroupManager",
					"encounter excp (err code) when send kick group member." + kickResult.getError().toString());
			return "kick_failed";
		}
		if (kickResult.isKickGroupMemberSuccess()) {
			// the removed leave the member list now, not at the next sync
			Group g = getGroupBySimpleName(simpleName);
			for (int i = 0; g != null && i < realInMembers.length(); i++) g.removeOneMemberFromMap(realInMembers.optString(i));
			if (g != null) updateGroupMembersInfoInDB(g);
			AppContextHolder.sendRefreshGroupInfoBrocast(groupJid);
			EventBus.getDefault().post(new ValueBox(simpleName));
			return "kick_success";
		}
		else
			return "kick_failed";
	}

	/**
	 * Returns an empty list for empty or malformed input, never null.
	 */
	public List<String> loadBanSpeakList(String banSpeakMembersstr) {
		List<String> retVal = new ArrayList<>();
		try {
			if (!TextUtils.isEmpty(banSpeakMembersstr)) {
				com.alibaba.fastjson.JSONArray banSpeakList = JSON.parseArray(banSpeakMembersstr);
				for (int i = 0; i < banSpeakList.size(); i++) {
					String one = banSpeakList.getString(i);
					retVal.add(one);
				}
			}

		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Entries without a username are skipped; the current user gets the full User once, others a
	 * GroupUser with no User. A parse error keeps the members read before it, and empty input
	 * gives an empty map.
	 */
	public ConcurrentHashMap<String, GroupUser> loadGroupMembers(String members_str, String simpleGroupName) {
		ConcurrentHashMap<String, GroupUser> members_array = new ConcurrentHashMap<>();
		if (members_str != null && members_str.length() != 0) {
			try {
				com.alibaba.fastjson.JSONArray members = JSON.parseArray(members_str);
				boolean alreadyMe = false;
				for (int j = 0; j < members.size(); j++) {
					JSONObject one = members.getJSONObject(j);
					String username = one.getString("username");
					String nickname = one.getString("nickname");

					if (StringUtils.isEmptyString(username)) {
						Log.w("GroupManager", "user name is null," + username + ",nick:" + nickname + ",in group:" + simpleGroupName);
						continue;
					}
					User user = null;
					// Matched at most once, so only the first entry with the user's own name gets
					// the full user object.
					if (alreadyMe == false && AppConfigManager.getInstance().getUsername().equals(username)) {
						user = UserManager.getInstance().getUserMe();
						alreadyMe = true;
					}
					GroupUser mem;
					if (null == user)
						mem = new GroupUser(null, username);
					else
						mem = new GroupUser(user);
					mem.loadNickname(nickname);
					members_array.put(username, mem);
				}
			} catch (com.alibaba.fastjson.JSONException e) {
				e.printStackTrace();
				Log.w("GroupManager", "load group :" + simpleGroupName + "'s members error");
			}
		}
		return members_array;
	}

	/**
	 * Returns null for malformed or missing input; callers treat null as no attention list.
	 */
	public com.alibaba.fastjson.JSONArray loadSpecialAttentionList(String attentionSrc) {
		com.alibaba.fastjson.JSONArray retVal = null;
		try {
			retVal = JSON.parseArray(attentionSrc);
		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * 群内特别关注消息
	 *
	 * @param msg
	 *            需要特别关注的消息
	 * @return 返回服务器应答
	 */
	public Observable<Integer> modifyAttentionMsg(ChatMessage msg, boolean isAdd) {
		// Returns null instead of an Observable when the message is null, the user is unknown, the
		// board is forbidden for a non-manager (a toast is shown), or the sequence number is below
		// 1, so callers must check before subscribing. When the server returns code 0,
		// markAttention applies the change locally.
		if (msg == null) {
			Log.w("GroupManager", "msg is null add attention failed");
			return null;
		}
		User me = UserManager.getInstance().getUserMe();
		if (me == null) {
			Log.w("GroupManager", "use me is null");
			return null;
		}
		if ("group".equals(msg.getChatType()) && !TextUtils.isEmpty(msg.getWith())) {
			Group g = GroupManager.getInstance().getGroupBySimpleName(msg.getWith().split("@")[0]);
			if (g != null && g.isForbiddenBlackBoard()) {
				if (!g.isOwnerOrManager(me.getJID())) {
					EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.group_no_black_board));
					return null;
				}
			}
		}
		// The IQ addresses the session id built from the group's simple name and the user's name,
		// not the group JID.
		String real_with = StringUtils.getSessionIdByName(msg.getWith().split("@")[0], me.getName());
		long seqNo = msg.getmSeqNO();
		if (seqNo < 1) {
			Log.w("GroupManager", "illegal seq do not continue");
			return null;
		}
		List<Long> ids = new ArrayList<>();
		ids.add(seqNo);
		AttentionMessageManagementIq iq = new AttentionMessageManagementIq(real_with, ids, isAdd);
		return XMPPConnectionManager.ConnectionState.getInstance().sendIQWithRx(iq).map(stanza -> checkOpResultCode(stanza))
				.doOnNext(code -> markAttention(msg, isAdd));
	}

	/** The server took the mark (or, with cancel, its removal): the message keeps it and the open chat shows it. */
	private static void markAttention(ChatMessage msg, boolean cancel) {
		msg.setmAttention(cancel ? "" : "attention");
		MessageManager.getInstance().updateIMMessage(msg);
		EventBus.getDefault().post(new ak.im.event.NamedFlaggedValue(msg.getWith(), msg.getmSeqNO(), cancel));
	}

    /**
     * Handles the owner's decision on a join request on a background thread. The reply is sent
     * first, and a null reply is reported with a null result. On "success" with "allow", a
     * requester not yet in the group is added depending on versions: a group version more than one
     * ahead syncs; otherwise, if dontNeedSyncAllGroup accepts the list versions, the member is
     * added and saved in place; else a sync runs. MessageDetails is posted in every case.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(NotificationMessage notificationMessage){
        NotificationBean notificationBean = notificationMessage.notification;
        String simpleName = notificationBean.getMucroom();
        String requester = notificationBean.getRequester();
        MucRoomReplyIQ replyIq = replyJoinGroupRequest(new String[]{simpleName}, new String[]{requester}, new String[]{notificationMessage.text});
        if(replyIq==null){
            EventBus.getDefault().post(new MessageDetails(notificationMessage.message, requester, notificationMessage.text,null));
            return;
        }
        String result = replyIq.roomInfo;
        NoticeManager.getInstance();
        if("success".equals(result)){
            //更新群组数据库信息
            if("allow".equals(notificationMessage.text)){
                // Example: local group version 4 with a reply of 5 adds in place when the list
                // check passes; a reply of 7 syncs instead.
                long gvc = replyIq.getmGroupVersionCode(simpleName);
                long lvc = replyIq.getmListVersionCode();
                Group g = getGroupBySimpleName(simpleName);
                if(g==null){
                    Log.i(TAG,"group is null");
                    return;
                }
                Log.i(TAG,"handle join group event,r-g-v-c:"+gvc+",l-g-v-c:"+g.getmVersionCode()+",list-g-v-c:"+lvc);
                if(g.getMemberMap()!=null){
                    User user = UserManager.getInstance().getUserInfoByName(requester,true,false);
                    if(g.getMemberByJID(StringUtils2.getJidByName(requester))==null){
                        if(gvc-1>g.getmVersionCode()){
                            syncGroupsListInfo(lvc);
                        }
                        else if(StringUtils2.dontNeedSyncAllGroup(getGroupListVersionCode(),lvc,1)){
                            g.setmVersionCode(gvc);
                            GroupUser newMember = new GroupUser(user);
                            newMember.refreshPY();
                            g.addOneMemberIntoMap(newMember);
                            updateGroupMembersInfoInDB(g);
                            updateGroupsListSyncInfo(lvc);
                        }
                        else{
                            syncGroupsListInfo(lvc);
                        }
                    }
                }
                else{
                    Log.w(TAG,"group is null,simple name:"+simpleName);
                }
            }
            else if("reject".equals(notificationMessage.text)){

            }
            else if ("ignore".equals(notificationMessage.text)){
            }
            EventBus.getDefault().post(new MessageDetails(notificationMessage.message, requester, notificationMessage.text,result));
        }
        else{
            StringUtils2.getStrByResId(StringIds.join_group_request_not_exist);
            EventBus.getDefault().post(new MessageDetails(notificationMessage.message, requester, notificationMessage.text,result));
        }
    }


    /*
    * 从服务器获取群组的基本信息
    * */
    public Akeychat.MucroomBasicGetResponse queryDeleteGroupFromServer(String smpName){
        // Returns the server's basic info for the group, or null on any failure.
        GroupsInfoResult basicInfo = null;
        try {
            XMPPConnection conn = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
            basicInfo = getGroupsInfoFromServer(conn,smpName);
        } catch (XMPPException e) {
            e.printStackTrace();
            Log.i(TAG,"query group encounter excp,err-info:"+e.getMessage());
            return null;
        }

        if(basicInfo==null){
            return null;
        }
        return basicInfo.getStrangerMucroomsResponse();
    }

    /**
     * Null without a database; otherwise the helper's list.
     */
    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args){
        if(dbHelper==null){
            Log.w(TAG,"query for list failed for null db helper,sql:"+sql+",args:"+args);
            return null;
        }
        return dbHelper.queryForList(rowMapper,sql,args);
    }

    /**
     * Null without a database; otherwise the helper's single mapped object.
     */
    public <T> T queryForObject(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args) {
        if(dbHelper==null){
            Log.w(TAG,"query for obj failed for null db helper,sql:"+sql+",args:"+args);
            return null;
        }
        return dbHelper.queryForObject(rowMapper,sql,args);
    }

    /*
    * 异步查询群信息是否存在
    * */
    public Observable<String> queryGroupInfoRx(String roomNameOrAkeyId){
        // Cold wrapper around isGroupExistAsync; a room name or an id is sent as the same search
        // string.
        return Observable.<String>create(emitter -> {
            isGroupExistAsync(roomNameOrAkeyId, emitter);
        });
    }

    /*
    * 查询群私有密钥
    * */
    public Akeychat.E2EKeysPrivateBundle queryGroupPrivateKeyBundle(String smpName){

        // Blocking fetch of the group's key bundle. When the group is in memory the bundle is set
        // on it and its full row rewritten; the bundle is returned in both cases, or null when the
        // request fails or the reply is of another type.
        Stanza result = null;
        try {
            result = XMPPConnectionManager.ConnectionState.getInstance().sendIQDirectly(new KeyBundleQueryStanza(smpName));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG,"query key bundle failed");
            return null;
        }
        if(result instanceof KeyBundleQueryStanza){
            KeyBundleQueryStanza iQresult = (KeyBundleQueryStanza) result;
            Akeychat.MucroomE2EKeyBundleQueryResponse response = iQresult.getProtoResponse();
            Group group = getGroupBySimpleName(smpName);
            if(group!=null){
                group.setmKeyBundle(response.getKeybundle());
                try {
                    updateWholeGroupInfoInDB(group);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response.getKeybundle();
        }
        else{
            Log.w(TAG,"can't get group : "+smpName+"'s key bundle");
            return null;
        }
    }

    /*
    * 异步查询审核信息
    * */
    public Observable<Akeychat.MucReviewInfoQueryResponse> queryMucReviewInfo(String smpName, long voteId){
        // Cold wrapper for one review's details.
        return Observable.<Akeychat.MucReviewInfoQueryResponse>create(emitter -> {
            getMucVoteInfo(smpName, voteId, emitter);
        });
    }

    /*
    * 查询群审核列表
    * */
    public Observable<Akeychat.MucReviewInfoListResponse> queryMucReviewList(String smpName){
        // Cold wrapper for the review list.
        return Observable.<Akeychat.MucReviewInfoListResponse>create(emitter -> {
            getMucVoteList(smpName,emitter);
        });
    }

    /**
     * Cold wrapper for one vote's details.
     */
    public Observable<Akeychat.MucVoteInfoQueryResponse> queryMucVoteInfo(String smpName, long voteId){
        return Observable.<Akeychat.MucVoteInfoQueryResponse>create(emitter -> {
            getMucVoteDetail(smpName, voteId, emitter);
        });
    }

    /**
     * Cold wrapper for the vote list.
     */
    public Observable<Akeychat.MucVoteInfoListResponse> queryMucVoteList(String smpName){
        return Observable.<Akeychat.MucVoteInfoListResponse>create(emitter -> {
            sendMucVoteListRequest(smpName,emitter);
        });
    }

    /**
     * Cold wrapper for one option's results.
     */
    public Observable<Akeychat.MucVoteOptionResultResponse> queryMucVoteOptionDetail(String smpName,long voteId,int opIndex){
        return Observable.<Akeychat.MucVoteOptionResultResponse>create(emitter -> {
            queryMucVoteOpDetail(smpName,voteId,opIndex,emitter);
        });
    }

    /**
     * Public group search; start and count go to PublicGroupQueryIq unchanged. Returns the total
     * count and the groups of this reply, or null when offline, timed out or on error.
     */
    public PublicGroupInfo queryPublicGroup(String queryStr,int start,int count,boolean queryByAkId){
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if(connection==null){
            Log.w(TAG,"connection is null,query public-group failed.");
            return null;
        }
        Stanza pQuery = new PublicGroupQueryIq(queryStr,start,count,queryByAkId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter((pQuery.getStanzaId())));
        try{
            connection.sendStanza(pQuery);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when query public-group.");
        }
        PublicGroupQueryIq queryRes = null;
        try{
            queryRes = (PublicGroupQueryIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when query public-group result.");
        }
        if(queryRes==null){
            Log.w(TAG,"encounter excp (no resp) when query public-group info.");
            return null;
        }
        if(queryRes.getError()!=null){
            Log.w(TAG,"encounter excp (err code) when query public-group info."+queryRes.getError().toString());
            return null;
        }
        PublicGroupInfo result = new PublicGroupInfo();
        result.mTotalCount = queryRes.getTotalCount();
        result.mGroups = queryRes.getmPublicGroups();
        return result;
    }

    /**
     * Searches the server and returns a SparseArray of Groups keyed by simple-name hashCode,
     * "empty" when the server says the room does not exist, or "error" otherwise; callers test the
     * type. Each found group also goes into the temp cache with a stranger User as owner, and
     * groups that fail to build are skipped.
     */
    public Object queryStrangeGroupFromServer(String queryStr){
        GroupsInfoResult strangerGroInfo = null;
        try {
            XMPPConnection conn = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
            strangerGroInfo = getGroupsInfoFromServer(conn,queryStr);
        } catch (XMPPException e) {
            e.printStackTrace();
            Log.i(TAG,"query group encounter excp,err-info:"+e.getMessage());
            String errText = e.getMessage();
            // errText is the XMPPException message, which getGroupsInfoFromServer fills from the
            // error generator.
            if(errText.contains("the room is not exist")){
                Log.i(TAG,"query group encounter excp,empty br.");
                return "empty";
            }
            return "error";
        }

        if(strangerGroInfo ==null){
            return "error";
        }else {
            Akeychat.MucroomBasicGetResponse strangeMucroomsResponse = strangerGroInfo.getStrangerMucroomsResponse();
            List<Akeychat.MucroomBasicSearchInfo> mucroomsList = strangeMucroomsResponse.getMucroomsList();
            SparseArray<Group> res = new SparseArray<>();
            for (Akeychat.MucroomBasicSearchInfo info : mucroomsList) {
                Akeychat.MucRoomInfo g = info.getMucroom();
                Group group =null;
                try {
                     group = generateAGroup(g);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                User owner = UserManager.getInstance().generateAStranger(info.getOwner(), null);
                group.setmOwner(owner);
                res.put(group.getSimpleName().hashCode(),group);
                addOneIntoTempGroup(group);
            }
            return res;
        }
    }

    /**
     * Blocking quit. Returns "quit_success", "not_in" when the server reports the group gone or
     * the user not in it, or "quit_failed". Local group data is not touched here apart from the
     * list version; handleExitGroupResult cleans up based on this string.
     */
    public String quitFromExistGroup(String smpName){
        String jid = smpName.split("@")[0];
        Stanza quitStanza = new QuitGroupIQ(jid);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(quitStanza.getStanzaId()));
        IQ quitResultIQ = null;
        QuitGroupIQ quitGroupIQ;
        try{
            connection.sendStanza(quitStanza);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when quit group .");
            return "quit_failed";
        }
        try{
            quitResultIQ = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            quitGroupIQ = (QuitGroupIQ) quitResultIQ;
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof  ClassCastException){
                String errText = null;
                try {
                    errText = ErrorTextParser.parseErrorText(quitResultIQ.getChildElementXML().toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Both phrases mean there is nothing left to quit, so the caller removes the group
                // locally as for a success.
                if(errText!=null&&(errText.contains("is not exists")||errText.contains("not in the room"))){
                    Log.w(TAG,errText);
                    return "not_in";
                }
            }

            Log.w(TAG,"encounter excp(fail) when parse quit group  result");
            return "quit_failed";
        }
        if(quitGroupIQ ==null){
            Log.w(TAG,"encounter excp (no resp) when send quit group  message");
            return "quit_failed";
        }
        if(quitGroupIQ.getError()!=null){
            Log.w(TAG,"encounter excp (err code) when send quit group ."+quitGroupIQ.getError().toString());
            return "quit_failed";
        }
        boolean success = quitGroupIQ.isQuitGroupSuccess();
        if(success){
            long lvc = quitGroupIQ.getmListVersionCode();
            // Same version rule as destroyOneGroup: the stored list version is advanced when
            // dontNeedSyncAllGroup accepts it, else a sync runs from the returned version.
            if(StringUtils2.dontNeedSyncAllGroup(GroupManager.getInstance().getGroupListVersionCode(),lvc,1)){
                updateGroupsListSyncInfo(lvc);
            }
            else{
                GroupManager.getInstance().syncGroupsListInfo(lvc);
            }
            return "quit_success";
        }else{
            Log.w(TAG,"quit failed for result is not success");
            return "quit_failed";
        }
    }

    /**
     * Local cleanup only. Strangers are deleted before the group leaves memory, because that step
     * reads its member list. Always returns true.
     */
    public boolean quitGroup(String groupName){
        if (groupMap != null) {
            deleteStrangersInGroupFromDB(groupName);
            NoticeManager.getInstance().clearAllGroupAtMessagesNotify(groupName);

            String simpleName = getSimpleNameByGroupname(groupName);
            removeGroupFromRam(simpleName);
            NoticeManager.getInstance().clearRosterMessageNotify();
            NoticeManager.getInstance().clearIMMessageNotify(groupName);

            delGroupBySimplenameLocal(simpleName);
        }
        return true;
    }

    /**
     * Queues refreshAllGroupMembers through addGroupManagerWork.
     */
    public void refreshSortLettersAmongGroups(){
        addGroupManagerWork(() -> refreshAllGroupMembers());
    }

    /**
     * Removes the vote stored under the given id.
     */
    public void removeLocalVoteInfo(long voteVersionCode){
        if(mucVoteInfoMap==null){
            return;
        }
        mucVoteInfoMap.remove(voteVersionCode);
    }

    /**
     * Parallel arrays: entry i of simpleNames, jids and types forms one reply. The outcome is in
     * roomInfo: the server result on success, the error's text for an error inside a typed reply,
     * the server or localized description for recognised error replies, or null otherwise.
     */
    public MucRoomReplyIQ replyJoinGroupRequest(String[] simpleNames, String[] jids, String[] types){
        if(simpleNames==null||simpleNames.length<1){
            Log.w(TAG,"invalid simgple name send reply failed");
            return null;
        }
        Stanza reply = new MucRoomReplyIQ(simpleNames,jids,types);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if(connection==null){
            Log.w(TAG,"connection is null send reply failed");
            return null;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(reply.getStanzaId()));
        Stanza replyResult = null;
        MucRoomReplyIQ replyIq;
        try{
            connection.sendStanza(reply);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when  reply");
            return null;
        }
        try{
            replyResult = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            replyIq = (MucRoomReplyIQ) replyResult;
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof  ClassCastException) {
                // An internal server error is shown as a toast with its generator text and the
                // caller gets null.
                if (((IQ) replyResult).getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    String xx = ((IQ) replyResult).getError().getErrorGenerator();
                    Log.w(TAG, "set akeyid error text:" + xx);
                    EventBus.getDefault().post(new ToastEvent(xx));
                    return null;
                }
                else if (((IQ) replyResult).getError().getCondition()== XMPPError.Condition.jid_malformed){
                    // A missing request is reported as a reply whose roomInfo carries the
                    // join_group_request_not_exist text, so callers treat it like any other
                    // outcome text.
                    String errorText = ((IQ) replyResult).getError().getErrorGenerator();
                    if(errorText!=null&&errorText.contains("MucRoomRequestNotFoundException")){
                        MucRoomReplyIQ res = new MucRoomReplyIQ();
                        res.roomInfo = StringUtils2.getStrByResId(StringIds.join_group_request_not_exist);
                        return res;
                    }
                }else {
                    try {
                        String error = ((IQ) replyResult).getError().getDescriptiveText();
                        if(!TextUtils.isEmpty(error)) {
                            JSONObject errorInfo = JSON.parseObject(error);
                            if(errorInfo.containsKey("description")&&errorInfo.containsKey("return_code")){
                                String description = errorInfo.getString("description");
                                if(!TextUtils.isEmpty(description)){
                                    MucRoomReplyIQ result = new MucRoomReplyIQ();
                                    result.roomInfo = description;
                                    return result;
                                }
                            }
                        }
                    } catch (Exception excp) {
                    }
                }
            }
            Log.w(TAG,"encounter excp(fail) when reply result");
            return null;
        }
        if(replyIq==null){
            Log.w(TAG,"response is null when  reply result");
            return null;
        }
        if(replyIq.getError()!=null){
            Log.w(TAG,"encounter excp (err code) when  reply  :"+replyIq.getError().toString());
            replyIq.roomInfo = replyIq.getError().toString();
            return replyIq;
        }
        replyIq.roomInfo = replyIq.getmResult();
        return replyIq;
    }

    /**
     * Only stores the request; nothing is sent until checkRequestJoinMUC subscribes.
     */
    public void requestAutoJoinMUC(final String simpleName){
        Log.i(TAG,"check auto join muc:"+simpleName);
        autoJoinRequest = Observable.<String>create(emitter -> {
            joinStrangeGroup(simpleName,emitter);
        });
    }

    /**
     * Inserts one full row; the insert result is only logged.
     */
    public void saveGroupIntoDB(Group group){
        Log.i(TAG,"save group, groupname: "+group.getName());
        ContentValues cv = getGroupContentValues(group);
        try {
            long res = insert("groups",cv);
            Log.i(TAG,"save group result:"+res);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ids shorter than 4 characters are refused with null; otherwise the search result array, or
     * null for "empty" or "error".
     */
    public SparseArray<Group> searchGroupByAkeyId(String akeyId,boolean isExact){

        if(akeyId==null||akeyId.length()<4){
            Log.w(TAG,"invalid akeyid search failed");
            return null;
        }
        Object result = queryStrangeGroupFromServer(akeyId);
        if(result instanceof SparseArray){
            return (SparseArray<Group>) result;
        }
        else{
            return null;
        }
    }

    /**
     * Names shorter than 4 characters are refused. Returns "success", the server's description for
     * an error reply, the error's text for an error inside a typed reply, or null.
     */
    public String sendJoinGroupRequest(String simpleName,String attach){
        if(simpleName==null||simpleName.length()<4){
            Log.w(TAG,"invalid simgple name send failed");
            return null;
        }
        Stanza submit = new MucRoomSubIq(simpleName,attach);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if(connection==null){
            Log.w(TAG,"connection is null send failed");
            return null;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(submit.getStanzaId()));
        IQ submitResult = null;
        MucRoomSubIq subIq;
        try{
            connection.sendStanza(submit);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when  join group ");
            return null;
        }
        try{
            submitResult = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            subIq = (MucRoomSubIq) submitResult;
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when join group  result");
            if(e instanceof  ClassCastException){
                try {
                    String errText = ErrorTextParser.parseErrorText(submitResult.getChildElementXML().toString());
                    Log.w(TAG,"send join group text:"+errText);
                    JSONObject errorInfo = JSON.parseObject(errText);
                    return errorInfo.getString("description");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
        if(subIq==null){
            Log.w(TAG,"response is null when  join group  result");
            return null;
        }
        if(subIq.getError()!=null){
            Log.w(TAG,"encounter excp (err code) when  join group  :"+subIq.getError().toString());
            return subIq.getError().toString();
        }
        if(subIq.isSuccess()){
            return "success";
        }
        else{
            return null;
        }
    }

    /**
     * Sets the user's nickname in a group. extraData carries the message to show: offline and send
     * failures return the request with the net_err_op_failed text, and recognised error replies
     * return it with the server's description.
     */
    public MucRoomNicknameIq setGroupAlias(String simpleName,String alias){
        if(simpleName==null||simpleName.length()<4){
            Log.w(TAG,"invalid simgple name send akyid failed");
            return null;
        }
        MucRoomNicknameIq nicknameIq = new MucRoomNicknameIq(simpleName,alias);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if(connection==null){
            Log.w(TAG,"connection is null send ak id failed");
            nicknameIq.extraData = StringUtils2.getStrByResId(StringIds.net_err_op_failed);
            return nicknameIq;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(nicknameIq.getStanzaId()));
        Stanza setResult = null;
        MucRoomNicknameIq nicknameResult;
        try{
            connection.sendStanza(nicknameIq);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when  set akeyid");
            nicknameIq.extraData = StringUtils2.getStrByResId(StringIds.net_err_op_failed);
            return nicknameIq;
        }
        try{
            setResult = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            nicknameResult = (MucRoomNicknameIq) setResult;
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof  ClassCastException){
                if(((IQ) setResult)==null)return null;
                if(((IQ)setResult).getError()==null)return null;
                if(((IQ) setResult).getError().getCondition() == XMPPError.Condition.internal_server_error){
                    String xx = ((IQ)setResult).getError().getErrorGenerator();
                    Log.w(TAG,"set akeyid error text:"+xx);
                    nicknameIq.extraData = JSON.parseObject(xx).getString("description");
                    return nicknameIq;
                }
                else if(((IQ) setResult).getError().getCondition() == XMPPError.Condition.feature_not_implemented){
                    Log.w(TAG,"feature-not-implement");
                    nicknameIq.extraData = StringUtils2.getStrByResId(StringIds.feature_not_implement);
                    return nicknameIq;
                }
                else {
                    try {
                        String error = ((IQ) setResult).getError().getDescriptiveText();
                        if(!TextUtils.isEmpty(error)){
                            JSONObject errorInfo = JSON.parseObject(error);
                            if(errorInfo.containsKey("description")){
                                nicknameIq.extraData = errorInfo.getString("description");
                                return nicknameIq;
                            }
                        }
                    } catch (Exception excp) {
                    }
                }
                return null;
            }
            Log.w(TAG,"encounter excp(fail) when set akeyid result");
            return null;
        }
        if(nicknameResult==null){
            Log.w(TAG,"response is null when  set akeyid result");
            return null;
        }
        if(nicknameResult.getError()!=null){
            Log.w(TAG,"encounter excp (err code) when  set ak id  :"+nicknameResult.getError().toString());
            nicknameResult.extraData = nicknameResult.getError().toString();
        }
        nicknameResult.extraData = nicknameResult.getmResult();
        return nicknameResult;
    }
    public void setTmepList1(ArrayList<Object> list1){
        this.tempList1 = list1;
    }
    public void setTmepList2(ArrayList<Object>  list2) {this.tempList2 = list2;}
    public void setmTempGroups(SparseArray<Group> temp){
        tempGroups = temp;
    }



    /**
     * A stored version of 0 or below becomes 0, which startSyncGroupList(long) treats as a full
     * sync.
     */
    public int startSyncGroupList() {
        long syncVersion = UserManager.getInstance().getSyncInfoVersionCode("groups_list");
        if (syncVersion <= 0) {
            syncVersion = 0;
        }
        return startSyncGroupList(syncVersion);
    }




    /**
     * Queued through addGroupManagerWork; the result is discarded.
     */
    public void stickGroupSessionAsync(String simpleName, long flag) {
        addGroupManagerWork(() -> applyGroupStick(simpleName, flag));
    }

    /**
     * Cold wrapper that emits the rows updated or -1.
     */
    public Observable<Integer> stickGroupSessionWithRx(String simpleName, long flag) {
        return Observable.create(observer -> stickGroupSession(simpleName, flag, observer));
    }


    /**
     * Reads the stored groups_list version (SparseArray key 5, default 0) and passes it on to
     * syncGroupsListInfo(long).
     */
    public int syncGroupsListInfo() {
        ArrayList<String> attrs = new ArrayList<>();
        attrs.add("groups_list");
        long verCode = SyncManager.getSingleton().getSyncInfoVersionCode(attrs).get(5, 0L);
        return syncGroupsListInfo(verCode);
    }


    /**
     * Blocking ownership transfer; groupName is the simple name. On success the local group takes
     * the new owner, the current user leaves the manager map and the owner column is written.
     * Returns "success", the server result or error text, a localized net error after a failed
     * send, or null.
     */
    public String transferGroupOwner(String groupName, String username) {
        String remoteRet = null;
        if (groupName == null || groupName.length() < 4) {
            Log.w("GroupManager", "invalid simgple name send akyid failed");
            return null;
        }
        MucRoomOwnerChangeIQ resp;
        MucRoomOwnerChangeIQ req = new MucRoomOwnerChangeIQ(groupName, username);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (connection == null) {
            Log.w("GroupManager", "connection is null send ak id failed");
            return remoteRet;
        }
        StanzaFilter filter = new StanzaIdFilter(req.getStanzaId());
        StanzaCollector collector2 = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(req);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when  set akeyid");
            return LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.net_err_op_failed);
        }
        Stanza responseStanza = null;
        try {
            responseStanza = collector2.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            resp = (MucRoomOwnerChangeIQ) responseStanza;
            collector2.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassCastException){
                String errTxt;
                XMPPError error = ((IQ) responseStanza).getError();
                if (error != null) {
                    if (error.getCondition() != null && error.getCondition() == XMPPError.Condition.internal_server_error) {
                        errTxt = error.getErrorGenerator();
                        Log.w("GroupManager", "set akeyid error text:" + errTxt);
                        JSONObject jsonObject = JSON.parseObject(errTxt);
                        return jsonObject.getString("description");
                    } else {
                        try {
                            String desc = error.getDescriptiveText();
                            if (!TextUtils.isEmpty(desc)) {
                                JSONObject tmpObj = JSON.parseObject(desc);
                                if (tmpObj.containsKey("description")) {
                                    return tmpObj.getString("description");
                                }
                            }
                        } catch (Exception ep) {
                        }
                    }
                }
            } else {
                Log.w("GroupManager", "encounter excp(fail) when set akeyid result");
            }
            return null;
        }
        if (resp == null) {
            Log.w("GroupManager", "response is null when  set akeyid result");
            return null;
        }
        if (resp.getError() != null) {
            remoteRet = resp.getError().toString();
            Log.w("GroupManager", "encounter excp (err code) when  set ak id  :" + remoteRet);
            return remoteRet;
        }
        // A reply that is not an error but not a success carries the server's own result text,
        // which is returned as it is.
        if (!resp.isSuccess()) {
            return resp.getmResult();
        } else {
            //update local group info, then the groups db record
            Group group = getGroupBySimpleName(groupName);
            group.setOwner(username);
            group.getmGroupManagerMap().remove(AppConfigManager.getInstance().getUsername());
            ContentValues values = new ContentValues();
            values.put("group_owner", group.getOwner());
            if (dbHelper != null) {
                update("groups", values, "group_simplename=?", new String[]{group.getSimpleName()});
            } else {
                Log.w("GroupManager", "dbhelper is null,remote success,but local fialed,terrible,and nothing to do for now");
            }
            return "success";
        }
    }

    /**
     * Returns the rows changed, or -1 without a database.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (dbHelper != null) {
            return dbHelper.update(table, values, whereClause, whereArgs);
        } else {
            Log.w("GroupManager", "db helper is null,update failed");
            return -1;
        }
    }

    /**
     * Writes only attention_list, copied into a new JSON array.
     */
    public void updateGroupAttentionListInDB(Group group) {
        com.alibaba.fastjson.JSONArray attentionList = new com.alibaba.fastjson.JSONArray(group.getmAttentionList());
        ContentValues values = new ContentValues();
        values.put("attention_list", attentionList.toString());
        if (dbHelper != null) {
            update("groups", values, "group_simplename=?", new String[]{group.getSimpleName()});
        } else {
            Log.w("GroupManager", "dbhelper is null,update attention list failed");
        }
    }

    /**
     * Writes only the columns named in modifys; returns "success" when exactly one row changed,
     * "failed" otherwise, and null when there is no database or argument.
     */
    public String updateGroupBasicInfoToDB(Group group, JSONArray modifys) {
        String ret = null;
        int r1;

        if (dbHelper == null) {
            Log.d("GroupManager", "updateGroup mDBHelper id null");
            return ret;
        }
        if (group == null || modifys == null) {
            Log.w("GroupManager", "group is null, " + group + "or modifys is null," + modifys);
            return ret;
        }

        ContentValues values = buildGroupUpdateValues(group, modifys);

        if (values.size() == 0) {
            Log.w("GroupManager", "content values is 0,do not save");
            return "not_save";
        }

        r1 = update("groups", values, "group_simplename=?", new String[]{group.getSimpleName()});
        if (r1 == 1) {
            ret = "success";
        } else {
            ret = "failed";
        }

        return ret;
    }

    /**
     * Copies each present field of a sync update into the group and returns true when the row
     * should be saved. A new version alone does not set the flag, and the owner counts only when
     * it differs. Protobuf list getters return an empty list instead of null, so the member block
     * runs for every update and sets the flag.
     */
    public boolean updateGroupByMucRoomUpdateInfo(Group group, Akeychat.MucRoomUpdateInfo muiInfo) {
        boolean ret = false;
        if (muiInfo == null || group == null) {
            Log.w("GroupManager", "some var is null:" + group);
            return ret;
        }
        if (muiInfo.hasVersioncode()) {
            group.setmVersionCode(muiInfo.getVersioncode());
        }
        if (muiInfo.hasSubject()) {
            group.setNickName(muiInfo.getSubject());
            ret = true;
        }
        if (muiInfo.hasOwner()) {
            String oldOwner = group.getOwner();
            String newOnwer = muiInfo.getOwner();
            if (!newOnwer.equals(oldOwner)) {
                group.setOwner(newOnwer);
                ret = true;
            }
        }
        if (muiInfo.hasNews()) {
            group.setNews(muiInfo.getNews());
            ret = true;
        }
        if (muiInfo.hasSecurity()) {
            group.setSecurity(muiInfo.getSecurity());
            ret = true;
        }
        if (muiInfo.hasAvatarUrl()) {
            group.setAvatarUrl(muiInfo.getAvatarUrl());
            ret = true;
        }
        if (muiInfo.hasOnlyOwnerVoice()) {
            group.setOnlyOwnerVoice(muiInfo.getOnlyOwnerVoice());
            ret = true;
        }
        if (muiInfo.hasOnlyAudio()) {
            group.setOnlyAudio(muiInfo.getOnlyAudio());
            ret = true;
        }
        if (muiInfo.hasAkeyid()) {
            group.setAkeyId(muiInfo.getAkeyid());
            ret = true;
        }
        if (muiInfo.hasAkeyidsearch()) {
            group.setAllowSearchByAkeyId(muiInfo.getAkeyidsearch());
            ret = true;
        }
        if (muiInfo.hasScreenshotPunish()) {
            group.setScreenShotPunish(muiInfo.getScreenshotPunish());
            ret = true;
        }
        if (muiInfo.hasReadonlyScreenshotPunish()) {
            group.setReadScreenShotPunish(muiInfo.getReadonlyScreenshotPunish());
            ret = true;
        }
        List<Akeychat.MucMemberUpdateInfo> infoListList = muiInfo.getMemberinfolistList();
        if (infoListList != null) {
            for (Akeychat.MucMemberUpdateInfo mem_ui_info : infoListList) {
                // Added members become GroupUsers, and names unknown locally become stranger users
                // kept in memory; removals and nickname updates follow for the same entry.
                ConcurrentHashMap<String, GroupUser> mMembers = group.getMemberMap();
                List<Akeychat.MucMemberInfo> membersList = mem_ui_info.getAddMucMembersList();
                if (membersList != null && membersList.size() > 0) {
                    for (Akeychat.MucMemberInfo info : membersList) {
                        String username = info.getUsername();
                        User user = UserManager.getInstance().getUserInfoByName(username);
                        if (user == null) {
                            user = new User();
                            user.setName(username);
                            user.setJID(StringUtils2.getJidByName(username));
                            Log.w("GroupManager","user is null,update group member excp:" + username);
                            UserManager.getInstance().addOneStrangerIntoRam(user);
                        }
                        GroupUser gu = new GroupUser(user);
                        info.getNickname();
                        mMembers.put(username, gu);
                    }
                }
                List<String> removeList = mem_ui_info.getDeleteMucMembersList();
                if (removeList != null&&removeList.size()>0) {
                    for (String name : removeList) {
                        mMembers.remove(name);
                    }
                }
                List<Akeychat.MucMemberInfo> updateList = mem_ui_info.getUpdateMucMembersList();
                if (updateList != null&&updateList.size()>0) {
                    for (Akeychat.MucMemberInfo info : updateList) {
                        GroupUser gu = mMembers.get(info.getUsername());
                        if (info.hasNickname()) {
                            if (gu != null) {
                                gu.setmNickname(info.getNickname());
                            } else {
                                Log.w("GroupManager", "some err happen,g user is null,update nickname failed:" + gu);
                            }
                        }
                    }
                }
            }

            ret = true;
        }
        if (muiInfo.hasIsPublic()) {
            group.setPubilcGroup(muiInfo.getIsPublic());
            ret = true;
        }
        if (muiInfo.hasMemberSendTopMessage()) {
            group.setForbiddenBlackBoard(!muiInfo.getMemberSendTopMessage());
            ret = true;
        }
        // The presence of the empty-managers flag resets the manager map; when the flag is false,
        // the listed names that are members are put back.
        if(muiInfo.hasEmptyMucroomManagers()){
            group.getmGroupManagerMap().clear();
            if(!muiInfo.getEmptyMucroomManagers()){
                List<String> managers = muiInfo.getMucroomManagersList();
                for(String username:managers){
                    GroupUser manager = group.getMemberByName(username);
                    if(manager!=null){
                        group.getmGroupManagerMap().put(username,manager);
                    }else{
                        Log.e("GroupManager","the manager "+username+" is not the member of the group");
                    }
                }
            }
            ret = true;
        }
        if (muiInfo.hasAutoRequestAgree()) {
            group.setAllowJoinDirect(muiInfo.getAutoRequestAgree());
            ret = true;
        }
        if (muiInfo.hasGalneZaAllowed()) {
            group.setAllowGalneZa(muiInfo.getGalneZaAllowed());
            ret = true;
        }
        if (muiInfo.hasMemberHide()) {
            group.setMemberHide(muiInfo.getMemberHide());
            ret = true;
        }
        if (muiInfo.getBanSpeakMembersCount() > 0) {
            group.setBanSpeakMembers(muiInfo.getBanSpeakMembersList());
        }
        if (muiInfo.hasBanViewMemberInfo()) {
            group.setForbiddenCheckMemInfo(muiInfo.getBanViewMemberInfo());
            ret = true;
        }
        if(muiInfo.hasEmptyBanSpeakMembers()&&muiInfo.getEmptyBanSpeakMembers()){
            group.setBanSpeakMembers(new ArrayList<>());
        }
        if (muiInfo.hasForbiddenBurn()) {
            group.setForbiddenBurn(muiInfo.getForbiddenBurn());
        }

        if (muiInfo.hasGroupInfoProhibited()) {
            group.setProhibitedGroupInfo(muiInfo.getGroupInfoProhibited());
            ret = true;
        }
        if (muiInfo.hasAllowMembersVote()) {
            group.setAllowMembersVote(muiInfo.getAllowMembersVote());
            ret = true;
        }
        if (muiInfo.hasStorageDayType()) {
            group.setStorageDaySetType(muiInfo.getStorageDayType().getNumber());
            ret = true;
        }
        if (muiInfo.hasForbidModGroupNickname()) {
            group.setProhibitedNickname(muiInfo.getForbidModGroupNickname());
            ret = true;
        }


        //群签到信息字段：自动签到、签到公开、开关签到、签到内容
        if (muiInfo.hasSignInAuto()) {
            group.setAutoOfSign(muiInfo.getSignInAuto());
            ret = true;
        }
        if (muiInfo.hasSignInPublic()) {
            group.setPublicOfSign(muiInfo.getSignInPublic());
            ret = true;
        }
        if (muiInfo.hasSignInSwitch()) {
            group.setOpenOfSign(muiInfo.getSignInSwitch());
            ret = true;
        }
        if (muiInfo.hasSignInMessage()) {
            group.setPasswordOfSign(muiInfo.getSignInMessage());
            ret = true;
        }
        if (muiInfo.hasLeaveGroupRemind()) {
            group.setLeaveGroupRemind(muiInfo.getLeaveGroupRemind());
            ret = true;
        }
        if(muiInfo.hasAllowMembersSendCards()){
            group.setAllowSendCard(muiInfo.getAllowMembersSendCards());
            ret = true;
        }
        if(muiInfo.hasSendMessageLimit()) {
            group.setSpeakFrenquency(muiInfo.getSendMessageLimit().getNumber());
            ret = true;
        }
        if(muiInfo.hasGroupMessageStoreDay()) {
            group.setGroupMessageStoreDay(muiInfo.getGroupMessageStoreDay());
            ret = true;
        }
        if (muiInfo.hasAllowMembersVoip()){
            group.setGroupMuc(muiInfo.getAllowMembersVoip());
            ret = true;
        }
        return ret;
    }

    /**
     * Blocking settings change; tags and values are parallel. After return code 0 the versions
     * decide: local below remote minus 1 syncs; remote above local applies the values, saves the
     * columns, advances the list version and notifies; otherwise nothing local changes. Example:
     * local 3 with remote 4 applies; remote 6 syncs; remote 3 leaves memory as it is. Errors yield
     * a description, the net error text, or null.
     */
    public String updateGroupInfoToServer(Group mGroup, String[] tags, String[] values) {
        int length = tags.length;
        UpdateGroupInfoIq req = new UpdateGroupInfoIq(mGroup.getSimpleName(), tags, values);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        StanzaFilter filter = new StanzaIdFilter(req.getStanzaId());
        StanzaCollector collector2 = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(req);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when update group info .");
            return "failed";
        }
        IQ responseStanza = null;
        UpdateGroupInfoIq resp;
        try {
            responseStanza = (IQ) collector2.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            resp = (UpdateGroupInfoIq) responseStanza;
            collector2.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse update group info result");
            String errTxt = null;
            XMPPError error = null;
            if (responseStanza!=null){
                error = responseStanza.getError();
            }
            if (ex instanceof ClassCastException){
                if (error != null) {
                    try {
                        String eleXml = responseStanza.getChildElementXML().toString();
                        errTxt = ErrorTextParser.parseErrorText(eleXml);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(errTxt)) {
                        try {
                            JSONObject desc = JSON.parseObject(errTxt);
                            if (desc != null) {
                                return desc.getString("description");
                            }
                        } catch (Exception ep) {
                            ep.printStackTrace();
                            return errTxt;
                        }
                    }
                } else {
                    Log.w("GroupManager", "unknown error happened-update-group");
                }
            }
            return null;
        }
        if (resp == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send update group info  message");
            return StringUtils2.getStrByResId(StringIds.net_err_op_failed);
        }
        if (resp.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send update group info ." + resp.getError().toString());
            return null;
        }
        JSONArray ary = new JSONArray();
        for (int i = 0; i < tags.length; i++) {
            ary.put(tags[i]);
        }
        Akeychat.MucRoomSetPropertiesResponse resp_obj = resp.getmUpdateResult();
        if (resp_obj.getResult().getReturnCode() == 0) {
            long vcode = resp_obj.getVersioncode();
            long groupListVersionCode = resp_obj.getListversioncode();
            Log.i("GroupManager", "update group info,local ver-code:" + mGroup.getmVersionCode() + ",remote-ver-code:" + vcode);
            if (mGroup.getmVersionCode() < vcode - 1) {
                int ret = syncGroupsListInfo(groupListVersionCode);
                Log.i("GroupManager", "sync all ret:" + ret);
                return "success";
            } else if (vcode > mGroup.getmVersionCode()) {
                //set the new version code
                mGroup.setmVersionCode(vcode);
                for (int i = 0; i < length; i++) {
                    String tag = tags[i];
                    if ("subject".equals(tag)) {
                        mGroup.setNickName(values[i]);
                    } else if ("news".equals(tag)) {
                        mGroup.setNews(values[i]);
                    } else if ("security".equals(tag)) {
                        mGroup.setSecurity(Boolean.parseBoolean(values[i]));
                    } else if ("avatarUrl".equals(tag)) {
                        mGroup.setAvatarUrl(values[i]);
                    } else if("only_owner_voice".equals(tag)){
                        mGroup.setOnlyOwnerVoice(Boolean.parseBoolean(values[i]));
                    }else if("only_audio".equals(tag)){
                        mGroup.setOnlyAudio(Boolean.parseBoolean(values[i]));
                    } else if ("akeyid".equals(tag)) {
                        mGroup.setAkeyId(values[i]);
                    } else if ("akeyidsearchswitch".equals(tag)) {
                        mGroup.setAllowSearchByAkeyId(Boolean.parseBoolean(values[i]));
                    } else if ("screenshot_punish".equals(tag)) {
                        mGroup.setScreenShotPunish(Boolean.parseBoolean(values[i]));
                    } else if ("read_screenshot_punish".equals(tag)) {
                        mGroup.setReadScreenShotPunish(Boolean.parseBoolean(values[i]));
                    } else if ("public_group".equals(tag)) {
                        mGroup.setPubilcGroup(Boolean.parseBoolean(values[i]));
                    } else if ("black_board".equals(tag)) {
                        // The tag reports whether members may post to the board, so it is stored
                        // negated: "true" gives forbidden false.
                        mGroup.setForbiddenBlackBoard(!Boolean.parseBoolean(values[i]));
                    } else if ("group_manager".equals(tag)) {
                        // For group_manager and ban_speak_mems, values[i] is the username and
                        // values[i+1] the add flag: "true" adds, anything else removes.
                        if (Boolean.parseBoolean(values[i + 1])) {//add
                            mGroup.getmGroupManagerMap().put(values[i], mGroup.getMemberByName(values[i]));
                        } else {
                            mGroup.getmGroupManagerMap().remove(values[i]);
                        }
                    } else if ("join_direct".equals(tag)) {
                        mGroup.setAllowJoinDirect(Boolean.parseBoolean(values[i]));
                    } else if ("galneZaAllowed".equals(tag)) {
                        mGroup.setAllowGalneZa(Boolean.parseBoolean(values[i]));
                    } else if ("memberHide".equals(tag)) {
                        mGroup.setMemberHide(Boolean.parseBoolean(values[i]));
                    } else if ("allow_group_muc".equals(tag)) {
                        mGroup.setGroupMuc(Boolean.parseBoolean(values[i]));
                    } else if ("forbidden_check_mem_info".equals(tag)) {
                        mGroup.setForbiddenCheckMemInfo(Boolean.parseBoolean(values[i]));
                    } else if ("forbidden_burn".equals(tag)) {
                        mGroup.setForbiddenBurn(Boolean.parseBoolean(values[i]));
                    } else if ("ban_speak_mems".equals(tag)) {
                        if (Boolean.parseBoolean(values[i + 1])) {//add
                            mGroup.getBanSpeakMembers().add(values[i]);
                        } else {
                            mGroup.getBanSpeakMembers().remove(values[i]);
                        }
                    } else if ("group_info_prohibited".equals(tag)) {
                        mGroup.setProhibitedGroupInfo(Boolean.parseBoolean(values[i]));
                    } else if ("group_info_allow_members_vote".equals(tag)) {
                        mGroup.setAllowMembersVote(Boolean.parseBoolean(values[i]));
                    } else  if ("group_nickname_prohibited".equals(tag)) {
                        mGroup.setProhibitedNickname(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_message".equals(tag)){
                        mGroup.setPasswordOfSign(values[i]);
                    } else if ("sign_in_switch".equals(tag)){
                        mGroup.setOpenOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_auto".equals(tag)){
                        mGroup.setAutoOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_public".equals(tag)){
                        mGroup.setPublicOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("leave_group_remind".equals(tag)){
                        mGroup.setLeaveGroupRemind(Boolean.parseBoolean(values[i]));
                    } else if ("group_speak_frequency".equals(tag)){
                        mGroup.setSpeakFrenquency(Integer.valueOf(values[i]));
                    } else if ("group_message_store_day".equals(tag)){
                        mGroup.setGroupMessageStoreDay(Integer.valueOf(values[i]));
                    } else if ("group_info_storage_day_type".equals(tag)){
                        mGroup.setStorageDaySetType(Integer.valueOf(values[i]));
                    }
                }
                // ary holds every tag sent; only those that buildGroupUpdateValues knows produce
                // columns.
                updateGroupBasicInfoToDB(mGroup, ary);
                updateGroupsListSyncInfo(groupListVersionCode);
                // The group's open chat and settings screens show the change at once.
                AppContextHolder.sendRefreshGroupInfoBrocast(mGroup.getName());
                EventBusUtils.sendEvent(new GroupInfoReloadEvent());
                // MucChangedEvent and SignStatusEvent go out only when their tags were part of
                // this change.
                if (java.util.Arrays.asList(tags).contains("allow_group_muc")) EventBusUtils.sendEvent(new MucChangedEvent());
                if (java.util.Arrays.asList(tags).contains("sign_in_switch")) EventBusUtils.sendEvent(new SignStatusEvent(mGroup.isOpenOfSign()));
            }
            return "success";
        } else {
            Log.i("GroupManager", "update group-failed-check " + tags[0] + " failed");
            return resp_obj.getResult().getDescription();
        }
    }








    /**
     * Cold wrapper; createGroup subscribes to it on the io scheduler.
     */
    public Observable<String>updateGroupInfoToServerWithRx(Group mGroup, String[] tags, String[] values){
        return Observable.create(observer -> updateGroupInfoWithRx(mGroup,tags,values,observer));
    }

    /**
     * Writes members, managers and the version in one update by simple name.
     */
    public void updateGroupMembersInfoInDB(Group g) {
        ContentValues values = new ContentValues();
        com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray(g.getMemberInfoList());
        values.put("members_info", jsonArray.toString());
        jsonArray = new com.alibaba.fastjson.JSONArray(g.getManagerInfoList());
        values.put("manager_info", jsonArray.toString());
        values.put("ver_code",g.getmVersionCode());
        update("groups",values,"group_simplename=?",new String[]{g.getSimpleName()});
    }
    /**
     * Updates push_status when a row with this full name exists, otherwise inserts a row holding
     * only push_status.
     */
    public void updateGroupPushStatus(boolean pushStatus,Group g){
        ContentValues values = new ContentValues();
        values.put("push_status", pushStatus + "");
        if (dbHelper == null) {
            Log.w("GroupManager", "updateGroup mDBHelper id null");
            return;
        }
        boolean isExitsInDb = dbHelper.isExistsByField("groups","group_name",g.getName());
        if(isExitsInDb)
            dbHelper.update("groups", values, "group_name=?",new String[]{g.getName()});
        else
            dbHelper.insert("groups", values);
    }
    public void updateGroupSignInfoInDB(Group g){
        ContentValues values = new ContentValues();
        if (g.isHasAutoChanged()) {
            values.put("sign_in_auto", g.isAutoOfSign());
        }
        if (g.isHasOpenChanged()) {
            values.put("sign_in_switch", g.isOpenOfSign());
        }
        if (g.isHasPublicChanged()) {
            values.put("sign_in_public", g.isPublicOfSign());
        }
        if (g.isHasPassWordChanged()) {
            values.put("sign_in_message", g.getPasswordOfSign());
        }
    }
    /**
     * Stores the list version under "groups_list", which the next syncGroupsListInfo(long)
     * compares against.
     */
    public void updateGroupsListSyncInfo(long verCode) {
        SyncManager.getSingleton().updateSyncInfo("groups_list",verCode);
    }
    /**
     * Rewrites the whole row by simple name.
     */
    public void updateWholeGroupInfoInDB(Group groupInfo) {
        if (dbHelper == null) {
            Log.w("GroupManager", "updateGroup mDBHelper is null-update-whole-g-info");
            return;
        }
        ContentValues values = getGroupContentValues(groupInfo);
        update("groups",values,"group_simplename=?",new String[]{groupInfo.getSimpleName()});
    }
    /**
     * Looks the group up from a full or simple name and tests the user's local part.
     */
    public boolean userIsInGroup(String key, String userJid) {
        User user = new User();
        user.setJID(userJid);
        Group group = getGroupBySimpleName(getSimpleNameByGroupname(key));
        if (group == null) {
            Log.i("GroupManager", "groupname ："+key+",group is not exits");
            return false;
        }
        return group.isMemberInGroup(userJid.split("@")[0]);
    }
    /**
     * Builds a Group from server room data without putting it in memory. With isRealJid true,
     * members other than the current user get a GroupUser with no User; otherwise they are looked
     * up and, when unknown, get a User with just name and JID. The five fallbacks match
     * generateAGroupToSave.
     */
    public Group generateAGroup(Akeychat.MucRoomInfo r,boolean isRealJid) {
        Group group = new Group(StringUtils.getGroupNameBySimpleName(r.getMucroommname()));
        group.setmVersionCode(r.getVersioncode());
        if (r.hasSubject()) {
            group.setNickName(r.getSubject());
        }
        group.setOwner(r.getOwner());
        if (r.hasNews()) {
            group.setNews(r.getNews());
        }
        if (r.hasSecurity()) {
            group.setSecurity(r.getSecurity());
        }
        if (r.hasAvatarUrl()) {
            group.setAvatarUrl(r.getAvatarUrl());
        }
        if (r.hasOnlyOwnerVoice()) {
            group.setOnlyOwnerVoice(r.getOnlyOwnerVoice());
        }
        if (r.hasOnlyAudio()) {
            group.setOnlyAudio(r.getOnlyAudio());
        }
        if (r.hasAkeyid()) {
            group.setAkeyId(r.getAkeyid());
        }
        if (r.hasAkeyidsearch()) {
            group.setAllowSearchByAkeyId(r.getAkeyidsearch());
        }
        if (r.hasScreenshotPunish()) {
            group.setScreenShotPunish(r.getScreenshotPunish());
        }
        if (r.hasReadonlyScreenshotPunish()) {
            group.setReadScreenShotPunish(r.getReadonlyScreenshotPunish());
        }
        if (r.getMemberinfolistCount() > 0) {
            List< Akeychat.MucMemberInfo> mlist =  r.getMemberinfolistList();
            if (mlist != null) {
                ConcurrentHashMap<String,GroupUser> tmpList = new ConcurrentHashMap<>();
                boolean set = false;
                for (Akeychat.MucMemberInfo m:mlist) {

                    String tmpName = m.getUsername();
                    User u = null;
                    if (!set && AppConfigManager.getInstance().getUsername().equals(tmpName)) {
                        u = UserManager.getInstance().getUserMe();
                        set = true;
                    } else {
                        if(!isRealJid) {
                            u = UserManager.getInstance().getUserInfoByNameForGroup(tmpName);
                        }
                    }
                    GroupUser mse = null;
                    if (isRealJid && u == null) {
                        mse = new GroupUser(null,tmpName);
                    } else {
                        if (u == null) {
                            u = new User();
                            u.setName(tmpName);
                            u.setJID(UserManager.getJidByName(tmpName));
                        }
                        mse = new GroupUser(u);
                    }
                    if (m.hasNickname()) {
                        mse.setmNickname(m.getNickname());
                    }
                    tmpList.put(tmpName,mse);
                }
                group.setMemberList(tmpList);
            }
        }
        if (r.hasIsPublic()) {
            group.setPubilcGroup(r.getIsPublic());
        }
        if (r.hasMemberCount()) {
            group.setMemberCount(r.getMemberCount());
        }

        if(r.hasMemberSendTopMessage())
        {
            group.setForbiddenBlackBoard(!r.getMemberSendTopMessage());
        }

        if (r.getMucroomManagersCount() > 0) {
            for (String tmpKey:r.getMucroomManagersList()) {
                GroupUser m = group.getMemberByName(tmpKey);
                if (m != null) {
                    group.getmGroupManagerMap().put(tmpKey,m);
                } else {
                    Log.d("GroupManager", "the manager is not exist in group, key is " + tmpKey + ",group name is " + group.getName());
                }
            }
        }
        if (r.hasEmptyMucroomManagers() && r.getEmptyMucroomManagers()) {
            group.getmGroupManagerMap().clear();
        }
        if (r.hasAutoRequestAgree()) {
            group.setAllowJoinDirect(r.getAutoRequestAgree());
        }
        if (r.hasGalneZaAllowed()) {
            group.setAllowGalneZa(r.getGalneZaAllowed());
        } else {
            group.setAllowGalneZa(true);
        }
        if (r.hasPrivateKeyBundle()) {
            group.setmKeyBundle(r.getPrivateKeyBundle());
        }
        if (r.hasMemberHide()) {
            group.setMemberHide(r.getMemberHide());
        }
        if (r.hasBanViewMemberInfo()) {
            group.setForbiddenCheckMemInfo(r.getBanViewMemberInfo());
        }
        // 设定禁言成员
        if (r.getBanSpeakMembersCount() > 0) {
            group.setBanSpeakMembers(r.getBanSpeakMembersList());
        }
        if (r.hasEmptyBanSpeakMembers() && r.getEmptyBanSpeakMembers()) {
            group.setBanSpeakMembers(new ArrayList<String>());
        }
        if (r.hasForbiddenBurn()) {
            group.setForbiddenBurn(r.getForbiddenBurn());
        }
        if (r.hasGroupInfoProhibited()) {
            group.setProhibitedGroupInfo(r.getGroupInfoProhibited());
        }
        if (r.hasAllowMembersVote()) {
            group.setAllowMembersVote(r.getAllowMembersVote());
        }
        if (r.hasStorageDayType()) {
            group.setStorageDaySetType(r.getStorageDayType().getNumber());
        }
        if (r.hasForbidModGroupNickname()) {
            group.setProhibitedNickname(r.getForbidModGroupNickname());
        }
        if (r.hasSignInAuto()) {
            group.setAutoOfSign(r.getSignInAuto());
        } else {
            group.setAutoOfSign(true);
        }
        if (r.hasSignInPublic()) {
            group.setPublicOfSign(r.getSignInPublic());
        } else {
            group.setPublicOfSign(true);
        }
        if (r.hasSignInSwitch()) {
            group.setOpenOfSign(r.getSignInSwitch());
        }
        if (r.hasSignInMessage()) {
            group.setPasswordOfSign(r.getSignInMessage());
        }
        if (r.hasLeaveGroupRemind()) {
            group.setLeaveGroupRemind(r.getLeaveGroupRemind());
        }
        if (r.hasAllowMembersSendCards()) {
            group.setAllowSendCard(r.getAllowMembersSendCards());
        } else {
            group.setAllowSendCard(false);
        }
        if (r.hasSendMessageLimit()){
            group.setSpeakFrenquency(r.getSendMessageLimit().getNumber());
        } else {
            group.setSpeakFrenquency(0);
        }
        if (r.hasGroupMessageStoreDay()) {
            group.setGroupMessageStoreDay(r.getGroupMessageStoreDay());
        }
        if(r.hasAllowMembersVoip())
        {
            group.setGroupMuc(r.getAllowMembersVoip());
        }
        return group;
    }
    /**
     * Asks for the group list under key 5 from the given local version. A local code of 0 is
     * treated as a full sync. Returns 0 when a response arrived, otherwise -1. One at a time: a full
     * sync answered before a change and applied after a later one's would delete the group that came.
     */
    public synchronized int startSyncGroupList(long localVerCode) {
        SparseArray<Long> list = new SparseArray<>();
        list.put(5,localVerCode);
        AllInfoSyncIq iq = SyncManager.getSingleton().getSyncInfoResponse(list);
        if(iq != null){
            Akeychat.AllSyncResponse response = iq.getmAllSyncResponse();
            if(response != null) {
                // A local version of 0 asks for a full sync, so groups missing from the answer are
                // deleted.
                syncGroupsListInfo(response.getMucRoomSyncResponse(), localVerCode == 0);
                return 0;
            }else{
                Log.w("GroupManager", "response is null sync failed");
                return -1;
            }
        }else{
            Log.w("GroupManager", "group sync is null sync failed");
            return  -1;
        }
    }
    /**
     * Deletes rows whose field value is in the list; without a database it only logs.
     */
    public void deleteByField(String tblGroups, String fieldName, List<String> userJids) {
        if(dbHelper != null){
            dbHelper.deleteByField(tblGroups,fieldName,userJids);
        }else{
            Log.w("GroupManager", "delete by filed is failed for null db helper");
        }
    }
    /**
     * Replaces any stored vote with the same id.
     */
    public void generateVoteData(Akeychat.MucVoteInfo voteId) {
        if (mucVoteInfoMap == null) {
            mucVoteInfoMap = new ConcurrentHashMap<>();
        }
        mucVoteInfoMap.put(voteId.getMucVoteId(),voteId);
    }
    /**
     * Returns the helper's result, or -1 without a database.
     */
    public long insert(String tblGroups, ContentValues values) {
        if(dbHelper != null) {
            return dbHelper.insert(tblGroups, values);
        }else{
            Log.w("GroupManager","db helper is null,insert failed");
            return -1;
        }
    }
    /**
     * Batch update; without a database it only logs.
     */
    public void update(String tblGroups, ArrayList<ContentValues> values, String whereClause, ArrayList<String[]> whereArgs) {
        if(dbHelper != null){
            dbHelper.update(tblGroups,values,whereClause,whereArgs);
        }else{
            Log.w("GroupManager", "db helper is null,update failed");
        }
    }
    /**
     * Syncs from the versions in list; returns -1 when no answer arrives.
     */
    public int syncGroupsListInfo(SparseArray<Long> list) {
        Log.w("GroupManager", "local ver code:" + list.get(list.keyAt(0)).longValue());
        AllInfoSyncIq iq = SyncManager.getSingleton().getSyncInfoResponse(list);
        if(iq == null){
            return -1;
        }
        Akeychat.AllSyncResponse response = iq.getmAllSyncResponse();
        return syncGroupsListInfo(response.getMucRoomSyncResponse());
    }

    /**
     * Syncs only when remoteVerCode is above the stored version. Example: stored 10 with remote 12
     * asks from 10; remote 9 or 10 returns 0 without a request.
     */
    public int syncGroupsListInfo(long remoteVerCode) {
        ArrayList<String> tmpList = new ArrayList<>();
        tmpList.add("groups_list");
        SparseArray<Long> tmpIDs = SyncManager.getSingleton().getSyncInfoVersionCode(tmpList);
        // The stored version is the first entry of the returned array.
        long localVerCode = tmpIDs.get(tmpIDs.keyAt(0));
        Log.w("GroupManager", "remote ver code:" + remoteVerCode + ",local ver code:" + localVerCode);
        if (remoteVerCode <= localVerCode) {
            return 0;
        }
        AllInfoSyncIq iq = SyncManager.getSingleton().getSyncInfoResponse(tmpIDs);
        if(iq == null){
            return -1;
        }
        Akeychat.AllSyncResponse response = iq.getmAllSyncResponse();
        return syncGroupsListInfo(response.getMucRoomSyncResponse());
    }
    /**
     * Incremental sync: groups missing from the answer are kept.
     */
    public int syncGroupsListInfo(Akeychat.MucRoomSyncResponse info) {
        return syncGroupsListInfo(info,false);
    }
    /** 根据服务器发回的结果来更新群组列表
     */
    public int syncGroupsListInfo(Akeychat.MucRoomSyncResponse info,boolean isFullSync) {
        // Order: save strangers, insert added rooms, delete removed ones, on a full sync delete
        // groups absent from the answer, apply updates, store the new list version, refresh
        // members, then broadcast for the added rooms.
        int result = handleStranger(info);
        if(result != 0){
            return result;
        }
        HashSet<String> groupSet = new HashSet<>();
        ArrayList<String> deleteList = new ArrayList<>();
        if(info.getAddMucRoomsCount() > 0){
            //更新本地的信息到数据库
            List<Akeychat.MucRoomInfo> addList = info.getAddMucRoomsList();
            // groupSet is handed to AKTools.getGroupList with the added rooms and then read as the
            // set of full names to keep during a full sync.
            List<ContentValues> values = AKTools.getGroupList(addList,groupSet,isFullSync);
            saveGroupValues(new ArrayList<>(values));
        }
        //删除部分的信息
        if(info.getDeleteMucRoomsCount() > 0){
            List<String> tmpList = info.getDeleteMucRoomsList();
            if(tmpList != null){
                ArrayList<String> list = new ArrayList<>(tmpList.size());
                for (String tmpID:tmpList){
                    // Deleted entries that already contain "@conference." are skipped; the others
                    // are turned into full names before deleteGroups.
                    if(tmpID != null && !tmpID.contains("@conference.")) {
                        list.add(StringUtils.getGroupNameBySimpleName(tmpID));
                    }
                }
                deleteGroups(list);
            }
        }
        // A full sync treats the answer as complete: each group held in memory but missing from
        // groupSet is deleted.
        if (isFullSync) {
            GroupManager gm = GroupManager.getInstance();
            ArrayList<Group> allGs = new ArrayList<>(gm.getAllGroup());
            for (Group g:allGs) {
                if (!groupSet.contains(g.getName())) {
                    deleteList.add(g.getName());
                }
            }
            if (deleteList.size() > 0) {
                deleteGroups(deleteList);
            }
        }

        //进行群组信息处理部分
        handleUpdatedRooms(info);
        //更新群组的version code
        updateGroupsListSyncInfo(info.getVersioncode());
        refreshSortLettersAmongGroups();
        // The open chat and settings screens of each group that came take it again.
        for (Akeychat.MucRoomInfo room : info.getAddMucRoomsList()) AppContextHolder.sendRefreshGroupInfoBrocast(StringUtils.getGroupNameBySimpleName(room.getMucroommname()));
        if (info.getAddMucRoomsCount() > 0) EventBusUtils.sendEvent(new GroupInfoReloadEvent());
        return 0;
    }

    /**
     * Transfers ownership from a LabelPair: first is the group's simple name, second the new
     * owner. On success the new owner leaves the manager map and
     * NoticeManager.deleteHandlingGroupRequest runs for the group's full name. A ContactPair with
     * the outcome is posted either way.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(LabelPair pair) {
        String r = transferGroupOwner(pair.first, pair.second);
        if ("success".equals(r)) {
            Group g = getGroupBySimpleName(pair.first);
            if (g != null) {
                g.getmGroupManagerMap().remove(pair.second);
            }
            NoticeManager.getInstance().deleteHandlingGroupRequest(StringUtils.getGroupNameBySimpleName(pair.first));
        } else {
            Log.w("GroupManager", "other failed br");
        }
        EventBus.getDefault().post(new ContactPair(r,pair.second));
    }
}
