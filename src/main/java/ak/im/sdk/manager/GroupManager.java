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
import ak.im.event.ToastEvent;

import ib.b0_2;
import ib.e0_2;
import ib.z;

import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.b_2;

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

import lb.a_2;

import observer.ResultObserver;

import app.handler.GroupSaveHandler;

public class GroupManager {
    private static final String TAG = "GroupManager";
    private static DataBaseHelper dbHelper;
    private ConcurrentMap<String, Group> groupMap = null;
    private ArrayList<Object> tempList1;
    private ArrayList<Object> tempList2;
    private SparseArray<Group> tempGroups = null;
    private ConcurrentHashMap<Long, Akeychat.MucReviewInfo> mucReviewInfos;
    private ConcurrentHashMap<Long, Akeychat.MucVoteInfo> mucVoteInfoMap;

    /**
     * Registers with EventBus on construction, so every instance receives events. The map starts
     * with a capacity of 128.
     */
    public GroupManager() {
        EventBus.getDefault().register(this);
        if (groupMap == null) {
            groupMap = new ConcurrentHashMap<>(128);
        }
    }

    /**
     * Saving goes through the group work queue rather than writing to the database on the caller's
     * thread.
     */
    private void submitGroupWork(Group g) {
        addGroupManagerWork(new GroupSaveHandler(g));
    }

    @SuppressLint("Range")
    private Group readGroup(Cursor cursor) {
        Group ag = new Group(cursor.getString(cursor.getColumnIndex("group_name")));
        // The simple name is the part before the first '@'; a name without '@' is used whole.
        ag.setSimpleName(ag.getName().split("@")[0]);

        ag.setNickName(cursor.getString(cursor.getColumnIndex("group_nickname")));
        ag.setOwner(cursor.getString(cursor.getColumnIndex("group_owner")));
        // Columns read with Boolean.parseBoolean are written as the strings "true" or "false"
        // (value + ""); a null or any other text reads as false.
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

        ag.setMemberList(loadGroupMembers(cursor.getString(cursor.getColumnIndex("members_info")), ag.getSimpleName()));
        ag.setmGroupManagerMap(loadGroupMembers(cursor.getString(cursor.getColumnIndex("manager_info")), ag.getSimpleName()));

        ag.setmAttentionList(loadSpecialAttentionList(cursor.getString(cursor.getColumnIndex("attention_list"))));
        ag.setPushStatus(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("push_status"))));
        ag.setmVersionCode(cursor.getLong(cursor.getColumnIndex("ver_code")));
        ag.setStick(cursor.getLong(cursor.getColumnIndex("stick")));
        ag.setScreenShotPunish(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("screen_punish"))));
        ag.setReadScreenShotPunish(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("read_screen_punish"))));
        ag.setPubilcGroup(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("public_group"))));
        ag.setForbiddenBlackBoard(Boolean.parseBoolean(cursor.getString(cursor
                .getColumnIndex("black_board"))));
        String awd = cursor.getString(cursor.getColumnIndex("join_direct"));
        ag.setAllowJoinDirect("1".equals(awd) || "true".equals(awd));
        String hide = cursor.getString(cursor.getColumnIndex("mem_hide"));
        ag.setMemberHide("1".equals(hide) || "true".equals(hide));
        // Booleans in this group of columns are written by buildGroupUpdateValues as raw Boolean
        // values, which SQLite keeps as 1 or 0, so both "1" and "true" count as set; anything
        // else, including null, reads as false.
        String r_alsadlow = cursor.getString(cursor.getColumnIndex("allow_r_destroy"));
        ag.setAllowGalneZa("1".equals(r_alsadlow) || "true".equals(r_alsadlow));
        byte[] e2eBundlesArr = cursor.getBlob(cursor.getColumnIndex("keys"));

        // A missing key blob is only logged and a corrupt one only printed; in both cases the
        // group is still returned, just without a key bundle.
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

        ag.setSpeakFrenquency(cursor.getInt(cursor.getColumnIndex("group_speak_frequency")));
        ag.setGroupMessageStoreDay(cursor.getInt(cursor.getColumnIndex("group_message_store_day")));

        ag.setStorageDaySetType(cursor.getInt(cursor.getColumnIndex("group_info_storage_day_type")));
        String muc = cursor.getString(cursor.getColumnIndex("allow_group_muc"));
        ag.setGroupMuc("1".equals(muc) || "true".equals(muc));

        return ag;
    }

    /**
     * Returns groupName on success and an error text otherwise. Every failure path except a thrown
     * sync removes the group from memory first.
     */
    private String createGroup(Group ag, String rs) {
        final XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        String groupName = ag.getName();
        if (groupName == null) Log.w(TAG, "groupName is null");
        String errorMessage = "group_create_fail";
        if (groupName == null) {
            removeGroupFromRam(ag.getSimpleName());
            return errorMessage;
        }
        Stanza createGroupMessage = new CreateGroupIQ(ag, rs);
        // The collector is created before sending so a fast reply can't arrive unseen. It accepts
        // either the reply with the same stanza id or a stanza from the new group's address.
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
            createResponse = sc.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            sc.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when parse create group result");
            removeGroupFromRam(ag.getSimpleName());
            return errorMessage;
        }
        if (null == createResponse) {

            Log.w(TAG, "encounter excp (no resp) when send create group message");
            removeGroupFromRam(ag.getSimpleName());
            return errorMessage;
        }

        String resMessage;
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
                // When the error text can't be parsed, xmlContent is null here, so null is
                // returned.
                resMessage = xmlContent;
            }
            return resMessage;
        } else {
            MultiUserChat muc = getMUC(groupName);
            try {
                joinWithoutHistory(muc);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "create group failed for joinwith history failed.");
                removeGroupFromRam(ag.getSimpleName());
                return errorMessage;
            }
            try {
                // A nonzero result from the list sync undoes the creation. An exception from it is
                // only logged, and creation still counts as successful.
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
            Group g1 = getInstance().getGroupBySimpleName(ag.getSimpleName());
            // Once the group is found after syncing, members-vote is turned off on the server. The
            // result comes back on the main thread, and any non-null reply other than "success" is
            // shown as a toast.
            if (g1 != null) {
                getInstance().updateGroupInfoToServerWithRx(g1, new String[]{"group_info_allow_members_vote"}, new String[]{"false"})
                        .subscribeOn(b_2.io())
                        .observeOn(a_2.mainThread())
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
        return groupName;
    }

    private List<Group> loadAllGroups() {
        return queryForList((cursor, i) -> buildGroupFromCursor(cursor, i),
                "select * from groups ", null);
    }


    /**
     * rs lists the names of the changed fields, and each known name maps to one column. Unknown
     * names are ignored, and an entry that can't be read as a string is skipped without stopping
     * the loop. ver_code is always written, even when rs is empty.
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
     * Returns null, not an empty list, when the response adds no rooms. Each group is put in
     * memory before the whole batch is saved.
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

    private void handleUpdatedRooms(Akeychat.MucRoomSyncResponse rsp) {
        if (rsp.getUpdateMucRoomsCount() > 0) {
            List<Akeychat.MucRoomUpdateInfo> infos = rsp.getUpdateMucRoomsList();
            ArrayList<Group> gl = new ArrayList<>();

            boolean needForceSync = false;
            ArrayList<String> mucNames = new ArrayList<>();
            // A room that isn't known locally is noted for a forced sync, but it is still passed
            // on with a null group.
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
                z.timer((int) (Math.random() * 3 + 1), TimeUnit.SECONDS)
                        .map(v -> gm.syncMucRooms(mucNames, v))
                        .subscribeOn(b_2.io())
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

            // This runs at once for the known groups and doesn't wait for the delayed sync.
            updateGroups(gl);
        }
    }

    private void saveGroupRows(ArrayList groups, ArrayList valuesList) {
        updateGroupValues(groups, valuesList);
    }

    /**
     * Blocks the calling thread and polls every 100 ms until the app reports online, with no upper
     * bound. An interrupt is only printed and polling goes on. When online, it emits "ok" once and
     * completes.
     */
    private static void checkAutoJoinMcu(b0_2<String> emitter) throws Exception {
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

    z<String> autoJoinRequest;

    private e0_2<String> getSyncObservable(String absolutelyGroupName) throws Exception {
        return autoJoinRequest;
    }

    /**
     * Polls every 100 ms until isGroupExist(groupName) is true, with no upper bound, then returns
     * rs unchanged. An interrupt does not end the wait.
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
     * Only a ClearScreenIQ carries a result. Any other stanza, such as an error IQ, becomes an
     * unknown-error exception.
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
     * Always ends the emitter exactly once: OFFLINE with no connection, SERVER_INTERNAL_ERR when
     * the reply is not a MucReviewCloseIq, TIMEOUT when no reply arrives, and otherwise onNext
     * with the response followed by onComplete.
     */
    private static void sendCloseMucVote(String absRoomName, long reviewId, b0_2 e) throws Exception {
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
            // A reply of another stanza type fails the cast in nextResult and is reported as a
            // server error instead of a timeout.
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

}
