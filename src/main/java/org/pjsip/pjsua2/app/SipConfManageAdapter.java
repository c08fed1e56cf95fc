/*
 * Shows the members of a conference call as rows and handles taps on each row's mute, camera,
 * hang-up and join-status areas. Rows for other parties show those parties' own audio and video
 * output flags. The caller's row reads live state from the current SIP call, or failing that from
 * the current room call's audio and video objects, which are looked up lazily and cached back into
 * that call. One static click listener serves all rows: it finds the tapped party from the view
 * tag, and it reaches the adapter and activity through static fields set by the adapter
 * constructor. Each handler changes local state or sends commands through the VoIP manager, then
 * refreshes the whole list. A static timestamp drops taps that arrive within a second of the last
 * tap that ran to the end.
 */
package org.pjsip.pjsua2.app;

import ak.im.module.ThreeTeeCall;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.tee3.avd.MAudio;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;

import com.asim.protobuf.Akeychat;

import event.SipMuteToggleEvent;
import ak.im.event.ToastEvent;

import java.util.ArrayList;
import java.util.List;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import app.user.DisplayNameHelper;

public class SipConfManageAdapter extends RecyclerView.Adapter<SipConfManageAdapter.VHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied, so the hang-up handler's removals also change the list the
     * caller passed in.
     */
    private List<CallParty> mList;
    private String TAG = "SipConfManageAdapter";
    /**
     * When false, the camera area of every row is hidden.
     */
    private boolean isVideoConference;

    /**
     * Writes this adapter and the context into the holder's static fields. The context must be an
     * Activity or the cast throws ClassCastException. Constructing another adapter sends every
     * later click to that newer adapter and activity.
     */
    public SipConfManageAdapter(Context context, List<CallParty> list, boolean isVideo) {
        mContext = context;
        mList = list;
        isVideoConference = isVideo;
        VHolder.sAdapter = this;
        VHolder.sActivity = (Activity) mContext;
    }



    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        CallParty party = mList.get(position);

        // Other party: with outAudio true the icon is unselected and the text is voip_mute; with
        // false the icon is selected and the text is voip_cancel_mute. The video icon is selected
        // while outVideo is true.
        if (!party.isCaller) {
            holder.audioImg.setSelected(!party.isOutAudio());
            holder.audioTxtView.setText(mContext.getString(party.isOutAudio() ? StringIds.voip_mute : StringIds.voip_cancel_mute));
            holder.videoImg.setSelected(party.isOutVideo());
        } else {
            // Caller's row: a SIP call takes precedence over the room call, and in the SIP case
            // only the mute icon is set here.
            ThreeTeeCall threeTeeCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            SipCall call = VoIpManager.getInstance().getmCurrentCall();

                if (call != null) {
                    holder.audioImg.setSelected(call.isLocalMute());

                } else if (threeTeeCall != null) {
                    // Prefer the cached audio object. Otherwise resolve the room (the cached room,
                    // else obtain it by id and cache it) and take its audio.
                    MAudio audio;
                    if (threeTeeCall.getAudio() != null) {
                        audio = threeTeeCall.getAudio();
                    } else {
                        Room room;
                        if (threeTeeCall.getRoom() != null) {
                            room = threeTeeCall.getRoom();
                        } else {
                            room = Room.obtain(threeTeeCall.getRoomId());
                            // When the room can't be obtained, the bind returns here and skips the
                            // join-status, name and avatar updates below.
                            if (room == null) {
                                Log.w(TAG, "can't get room finish");
                                return;
                            }
                            threeTeeCall.setRoom(room);
                        }
                        audio = MAudio.getAudio(room);
                    }
                    holder.audioImg.setSelected(audio.ismuteMicrophone());

                    // Same lookup for video. A room obtained in the audio step is already cached,
                    // so Room.obtain runs at most once per bind.
                    MVideo video;
                    if (threeTeeCall.getVideo() != null) {
                        video = threeTeeCall.getVideo();
                    } else {
                        Room room;
                        if (threeTeeCall.getRoom() != null) {
                            room = threeTeeCall.getRoom();
                        } else {
                            room = Room.obtain(threeTeeCall.getRoomId());
                            if (room == null) {
                                Log.w(TAG, "can't get room finish");
                                return;
                            }
                            threeTeeCall.setRoom(room);
                        }
                        video = MVideo.getVideo(room);
                    }
                    // Selected means the local camera is currently published.
                    holder.videoImg.setSelected(video.ispublishedLocalCamera());

            }
        }
        if (party.isInRoom()) {
            holder.joinStatusTxtView.setText(LocalizedStringUtil.getString(mContext, StringIds.had_join_conf));
            AkeyChatUtils.setTextColor(holder.joinStatusTxtView, ColorRes2.lightgray);
        } else {
            holder.joinStatusTxtView.setText(LocalizedStringUtil.getString(mContext, StringIds.not_join_conf_click_invite));
            AkeyChatUtils.setTextColor(holder.joinStatusTxtView, ColorRes2.blackish_green);

        }

        // The display name with organization and the avatar both come from the user record looked
        // up by the party's name.
        User user = UserManager.getInstance().getUserInfoByName(party.getName());
        // Each clickable area carries the party as its tag so the shared static listener knows
        // which row was tapped. Rebinding replaces the tags, so a recycled holder points at its
        // new party.
        holder.audioView.setTag(party);
        if (isVideoConference) {
            holder.videoView.setVisibility(View.VISIBLE);
        } else {
            holder.videoView.setVisibility(View.GONE);
        }
        holder.videoView.setTag(party);
        holder.hungupView.setTag(party);
        holder.statusView.setTag(party);
        holder.nicknameTxtView.setText(DisplayNameHelper.getUserDisplayNameWithOrg(user));
        GlideImageManager.getInstance().displayUserAvatar(user.getName(), holder.avatarImg);
        // The caller's row always shows the launcher label; every other row shows either joined or
        // a tap-to-invite prompt.
        if (party.isCaller()) {
            AkeyChatUtils.setTextColor(holder.nicknameTxtView, ColorRes2.main_green);
            holder.joinStatusTxtView.setText(LocalizedStringUtil.getString(mContext, StringIds.video_conf_launcher));
            AkeyChatUtils.setTextColor(holder.joinStatusTxtView, ColorRes2.blackish_green);

        } else {
            AkeyChatUtils.setTextColor(holder.nicknameTxtView, ColorRes2.gray);
            if (party.isInRoom()) {
                holder.joinStatusTxtView.setText(LocalizedStringUtil.getString(mContext, StringIds.had_join_conf));
                AkeyChatUtils.setTextColor(holder.joinStatusTxtView, ColorRes2.lightgray);
            } else {
                holder.joinStatusTxtView.setText(LocalizedStringUtil.getString(mContext, StringIds.not_join_conf_click_invite));
                AkeyChatUtils.setTextColor(holder.joinStatusTxtView, ColorRes2.blackish_green);
            }
        }
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        return new VHolder(LayoutInflater.from(mContext).inflate(LayoutRes2.video_conf_manage_item, parent, false));
    }

    /**
     * Finds the row's views and wires all four clickable areas to the one static listener. The
     * static fields are shared by every holder.
     */
    public static class VHolder extends RecyclerView.ViewHolder {
        private static String TAG = "SipConfManageAdapter.VHolder";
        private View audioView;
        private View videoView;
        private View hungupView;
        private View statusView;
        private ImageView avatarImg;
        private TextView nicknameTxtView;
        private ImageView audioImg;
        private TextView audioTxtView;
        private TextView joinStatusTxtView;
        private ImageView videoImg;
        private ImageView hungupImg;
        private static Activity sActivity;
        private static SipConfManageAdapter sAdapter;
        /**
         * Time of the last tap that ran the listener to the end. It starts at zero, so the first
         * tap always passes the throttle.
         */
        private static long mClickTime;

        public VHolder(View itemView) {
            super(itemView);
            audioView = itemView.findViewById(ViewIds.voip_mute_view);
            videoView = itemView.findViewById(ViewIds.voip_camera_view);
            hungupView = itemView.findViewById(ViewIds.voip_hungup_view);
            statusView = itemView.findViewById(ViewIds.voip_join_status_view);
            avatarImg = itemView.findViewById(ViewIds.iv_avatar);
            nicknameTxtView = itemView.findViewById(ViewIds.tv_nickname);
            audioImg = itemView.findViewById(ViewIds.btn_mute);
            audioTxtView = itemView.findViewById(ViewIds.mute_title_tv);
            videoImg = itemView.findViewById(ViewIds.btn_video);
            hungupImg = itemView.findViewById(ViewIds.btn_hungup);
            audioView.setOnClickListener(mClick);
            videoView.setOnClickListener(mClick);
            hungupView.setOnClickListener(mClick);
            statusView.setOnClickListener(mClick);
            joinStatusTxtView = itemView.findViewById(ViewIds.tv_voip_join_status);
        }

        private static View.OnClickListener mClick = (View v) -> {
            // Example: a completed tap at 10,000 ms followed by one at 10,600 ms gives a 600 ms
            // gap, so the second is dropped; a tap at 11,200 ms passes.
            if ((System.currentTimeMillis() - mClickTime) < 1000) {
                Log.w(TAG, "easy easy easy");
                return;
            }
            Object object = v.getTag();
            // Views whose tag is not a CallParty, including a null tag, are ignored.
            if (!(object instanceof CallParty)) {
                Log.w(TAG, "illegal object");
                return;
            }

            ThreeTeeCall threeTeeCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            // With neither a room call nor a SIP call there is nothing to control, so the screen
            // is closed.
            if (threeTeeCall == null && call == null) {
                Log.w(TAG, "illegal state");
                if (sActivity != null) {
                    sActivity.finish();
                }
                return;
            }
            CallParty party = (CallParty) object;
            int id = v.getId();
            // Camera: only parties already in the room can be toggled, otherwise a toast is shown.
            // A caller on a SIP call with no room call gets only the refresh.
            if (id == ViewIds.voip_camera_view) {
                if (!party.isInRoom()) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(StringIds.not_join_conf_op_invalid)));
                    return;
                }
                if (!party.isCaller) {
                    // The flag is flipped first and the new value is then sent, so the row and the
                    // manager command agree.
                    party.setOutVideo(!party.isOutVideo());
                    VoIpManager.getInstance().ctrlConferenceMemberVideoOutputSwitch(party.getName(), party.isOutVideo());
                } else {
                    if (threeTeeCall != null) {
                        MVideo video;
                        if (threeTeeCall.getVideo() != null) {
                            video = threeTeeCall.getVideo();
                        } else {
                            Room room;
                            if (threeTeeCall.getRoom() != null) {
                                room = threeTeeCall.getRoom();
                            } else {
                                room = Room.obtain(threeTeeCall.getRoomId());
                                if (room == null) {
                                    Log.w(TAG, "can't get room finish");
                                    return;
                                }
                                threeTeeCall.setRoom(room);
                            }
                            video = MVideo.getVideo(room);
                        }

                        if (video.ispublishedLocalCamera()) {
                            video.unpublishLocalCamera();
                        } else {
                            // Publishes using the camera type currently chosen in the N2MSetting
                            // singleton.
                            video.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
                        }
                    }
                }
                sAdapter.notifyDataSetChanged();

            } else if (id == ViewIds.voip_mute_view) {
                if (!party.isInRoom()) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(StringIds.not_join_conf_op_invalid)));
                    return;
                }
                if (!party.isCaller()) {
                    // Flip the other party's audio flag, then send the new value to the manager.
                    party.setOutAudio(!party.isOutAudio());
                    VoIpManager.getInstance().ctrlConferenceMemberAudioOutputSwitch(party.getName(), party.isOutAudio());

                } else {
                    if (call != null) {
                        EventBusUtils.sendEvent(new SipMuteToggleEvent());
                    }
                    if (threeTeeCall != null) {
                        MAudio audio;
                        if (threeTeeCall.getAudio() != null) {
                            audio = threeTeeCall.getAudio();
                        } else {
                            Room room;
                            if (threeTeeCall.getRoom() != null) {
                                room = threeTeeCall.getRoom();
                            } else {
                                room = Room.obtain(threeTeeCall.getRoomId());
                                if (room == null) {
                                    Log.w(TAG, "can't get room finish");
                                    return;
                                }
                                threeTeeCall.setRoom(room);
                            }
                            audio = MAudio.getAudio(room);
                        }
                        if (!audio.ismuteMicrophone()) {
                            audio.muteMicrophone();
                        } else {
                            audio.unmuteMicrophone();
                        }
                    }
                }
                sAdapter.notifyDataSetChanged();
            } else if (id == ViewIds.voip_hungup_view) {
                // The conference id, and whether the tapped party is the call owner, come from the
                // room call if present, else from the SIP call.
                boolean selfQuit = false;
                String conferenceId = null;
                if (threeTeeCall != null) {
                    conferenceId = threeTeeCall.getRoomId();
                    selfQuit = threeTeeCall.getCaller().equals(party.name);
                } else if (call != null) {
                    conferenceId = call.akeyCallId;
                    selfQuit = call.getCallUsername().equals(party.name);
                }

                if (selfQuit) {
                    // The owner tapping their own row closes the screen and posts an event with
                    // the conference id instead of kicking anyone. finish() only schedules the
                    // close, so the event still goes out.
                    sActivity.finish();
                    EventBusUtils.sendEvent(new AKSipCallEvent(3, conferenceId, "kick-owner"));
                    return;
                }

                // The row is removed from the shared list and redrawn first; then a Leave update
                // is recorded for the conference and the member is kicked.
                sAdapter.mList.remove(party);
                sAdapter.notifyDataSetChanged();
                VoIpManager.getInstance().updateConferenceList(conferenceId, party.name, Akeychat.McuActionType.Leave);
                VoIpManager.getInstance().kickMemberFormSipConference(party.name);

            } else if (id == ViewIds.voip_join_status_view) {
                // Tapping the join status re-invites a member who is neither the caller nor
                // already in the room. It uses the group name of whichever call exists, and the
                // toast puts the party's nick into the invite-sent string.
                if (party.isCaller()) {
                    Log.w(TAG, "is caller");
                    return;
                }

                if (party.isInRoom()) {
                    Log.w(TAG, "is in room");
                    return;
                }
                if (threeTeeCall != null) {
                    // A one-element list, because the invite call takes a list of names.
                    ArrayList<String> memberList = new ArrayList<>(1);
                    memberList.add(party.getName());
                    VoIpManager.getInstance().inviteNewMemberIntoSipCallConference(memberList, threeTeeCall.getSimpleName());
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(StringUtils2.getStrByResId(StringIds.had_send_invite), party.getNick())));
                } else if (call != null) {
                    ArrayList<String> memberList = new ArrayList<>(1);
                    memberList.add(party.getName());
                    VoIpManager.getInstance().inviteNewMemberIntoSipCallConference(memberList, call.simpleGroupName);
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(StringUtils2.getStrByResId(StringIds.had_send_invite), party.getNick())));

                } else {
                    Log.w(TAG, "empty call");
                }
            }
            // Reached only when no branch returned early, so rejected or refused taps don't
            // restart the one-second window.
            mClickTime = System.currentTimeMillis();
        };
    }
}
