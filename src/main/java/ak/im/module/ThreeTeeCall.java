/*
 * Holds the state of one audio or video call held in a cn.tee3.avd Room: room id, caller, the
 * CallParty participant list, media handles and a map from subscribed video ids to user names.
 * Participant updates arrive by user name. setUserJoinRoom, setUserOutputAudio, setUserOutputVideo
 * and handleUserLeaveEvent each change the first matching party and post a
 * ThreeTeeCallStatusChanged event through EventBusUtils. removeUser drops a party without posting
 * anything. The list is the same object handed to setList, so changes made here are seen by
 * whoever holds it.
 */
package ak.im.module;

import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;

import android.text.TextUtils;

import cn.tee3.avd.MAudio;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.pjsip.pjsua2.app.CallParty;
import org.pjsip.pjsua2.app.ThreeTeeCallStatusChanged;

public class ThreeTeeCall
{
	public static short CONNECTED = 1;
	public static short CONNECTTING = 0;
	public static short INCOMING = 2;
	private static String TAG = ThreeTeeCall.class.getSimpleName();
	private MAudio audio;
	private String calleeUsername;
	public long connectedTime;
	private boolean isCalleeEnterRoom;
	private boolean isCaller;
	private boolean isP2P;
	private boolean isVideo = true;
	/**
	 * Participants, null until setList is called; the name lookups and getJoinedUser check for
	 * null, but callInfoToJsonObjWithoutNick does not.
	 */
	ArrayList<CallParty> list;
	public static int MODE_1 = 1;
	public static int MODE_2 = 2;
	String caller;
	String roomId;
	/**
	 * Maps a subscribed video id (the code) to the user name it belongs to; adding an id that is
	 * already present replaces its name.
	 */
	private HashMap<String, String> subcribedViedeoIdMap;
	private Room room;
	/**
	 * Starts at -1, which is none of CONNECTTING (0), CONNECTED (1) or INCOMING (2), so a new call
	 * matches no state until setStatus is called.
	 */
	private short status = -1;
	public String subject;
	public String simpleName;
	private MVideo video;
	private int windowMode;

	public ThreeTeeCall()
	{
		subcribedViedeoIdMap = new HashMap<>(4);
	}

	/**
	 * A null or empty code is logged and ignored, but a null userName is stored as given.
	 */
	public void addSubscribedVideoId(String code,String userName)
	{
		if (TextUtils.isEmpty(code))
		{
			Log.w(TAG, "id is null");
			return;
		}
		this.subcribedViedeoIdMap.put(code,userName);
	}

	/**
	 * Builds {callId, callees:[{name}], caller} from roomId, each party's name and caller, leaving
	 * out all other party data; with two parties, callees holds two objects that have only a name
	 * key. list must already be set, since its size is read without a null check.
	 */
	public JSONObject callInfoToJsonObjWithoutNick()
	{
		JSONObject json = new JSONObject();
		json.put("callId", this.roomId);

		JSONArray arr = new JSONArray(list.size());
		for (CallParty st : list)
		{
			JSONObject obj = new JSONObject();
			obj.put("name", st.name);
			arr.add(obj);
		}
		json.put("callees", arr);
		json.put("caller", this.caller);
		return json;
	}

	public MAudio getAudio()
	{
		return this.audio;
	}

	public String getCalleeUsername()
	{
		return this.calleeUsername;
	}

	public String getCaller()
	{
		return this.caller;
	}

	public long getConnectedTime()
	{
		return this.connectedTime;
	}

	/**
	 * Returns a new list of the parties whose isInRoom is true, in list order; an unset list gives
	 * an empty list rather than null, and editing the result leaves list untouched.
	 */
	public ArrayList<CallParty> getJoinedUser()
	{
		ArrayList<CallParty> parties = new ArrayList<>();
		if (list == null)
		{
			return parties;
		}
		for (CallParty party : list)
		{
			if (party.isInRoom())
			{
				parties.add(party);
			}
		}
		return parties;
	}

	public ArrayList<CallParty> getList()
	{
		return this.list;
	}

	public Room getRoom()
	{
		return this.room;
	}

	public String getRoomId()
	{
		return roomId;
	}

	public String getSimpleName()
	{
		return this.simpleName;
	}

	public short getStatus()
	{
		return this.status;
	}

	public String getSubject()
	{
		return this.subject;
	}

	/**
	 * Copies the subscribed video ids into a new list; the order follows HashMap iteration, not
	 * the order in which ids were added.
	 */
	public ArrayList<String> getSubscribedIdList()
	{
		ArrayList<String> peerIds = new ArrayList<>();
		for (String str : subcribedViedeoIdMap.keySet())
		{
			peerIds.add(str);
		}
		return peerIds;
	}

	/**
	 * Gives null when peerId was never added or has since been removed.
	 */
	public String getSubscribedName(String peerId)
	{
		return subcribedViedeoIdMap.get(peerId);
	}

	public MVideo getVideo()
	{
		return this.video;
	}

	public int getWindowMode()
	{
		return this.windowMode;
	}

	/**
	 * Removes the first party whose name equals who and posts one ThreeTeeCallStatusChanged; when
	 * no party matches, it returns without posting, and a null list or empty who is only logged.
	 */
	public void handleUserLeaveEvent(String who)
	{
		if (list != null && !TextUtils.isEmpty(who))
		{
			Iterator<CallParty> iterator = this.list.iterator();

			// Each pass either skips a non-matching party or, on a match or at the end of the
			// list, falls through to the return, so at most one party is removed.
			while (true)
			{
				if (iterator.hasNext())
				{
					if (!who.equals(iterator.next().getName()))
					{
						continue;
					}
					iterator.remove();
					EventBusUtils.sendEvent(new ThreeTeeCallStatusChanged());
				}
				return;
			}
		}
		else
		{
			Log.w(TAG, "check data:" + who + ",list:" + list);
		}
	}

	public boolean isCalleeEnterRoom()
	{
		return this.isCalleeEnterRoom;
	}

	public boolean isCaller()
	{
		return this.isCaller;
	}

	public boolean isP2P()
	{
		return this.isP2P;
	}

	public boolean isSubscribed(String peerId)
	{
		return subcribedViedeoIdMap.containsKey(peerId);
	}

	/**
	 * Scans every stored user name rather than looking up a key, unlike isSubscribed, which tests
	 * the id directly.
	 */
	public boolean isSubscribedByName(String peerName)
	{
		if (TextUtils.isEmpty(peerName))
		{
			Log.w(TAG, "empty name");
			return false;
		}
		Iterator<String> sets = subcribedViedeoIdMap.keySet().iterator();
		while (sets.hasNext())
		{
			String code = sets.next();
			String userName = subcribedViedeoIdMap.get(code);
			if(peerName.equals(userName))
				return true;
		}
		return false;
	}

	/**
	 * Gives false after a warning when who is empty or list is unset; otherwise true when any
	 * party's name equals who.
	 */
	public boolean isUserInCallParties(String who)
	{
		if (TextUtils.isEmpty(who) || list == null)
		{
			Log.w(TAG, "illegal params,name:" + who);
			return false;
		}
		for (CallParty cp : list)
		{
			if (who.equals(cp.getName()))
				return true;
		}
		return false;
	}

	public boolean isVideo()
	{
		return this.isVideo;
	}

	public void removeSubscribedVideoId(String videoId)
	{
		if (TextUtils.isEmpty(videoId))
		{
			return;
		}
		this.subcribedViedeoIdMap.remove(videoId);
	}

	/**
	 * Removes the first party named who without posting an event, returning true once removed and
	 * false when no party has that name; an unset list or empty who returns true with no change.
	 */
	public boolean removeUser(String who)
	{
		if (list == null || TextUtils.isEmpty(who))
			return true;

		Iterator<CallParty> iterator = list.iterator();
		while (iterator != null && iterator.hasNext())
		{
			CallParty callParty = iterator.next();
			if (callParty.getName().equals(who))
			{
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	public void setAudio(MAudio audio)
	{
		this.audio = audio;
	}

	public void setCalleeEnterRoom(boolean bool)
	{
		this.isCalleeEnterRoom = bool;
	}

	public void setCalleeUsername(String calleeUsername)
	{
		this.calleeUsername = calleeUsername;
	}

	public void setCaller(String caller)
	{
		this.caller = caller;
	}

	public void setConnectedTime(long connectedTime)
	{
		this.connectedTime = connectedTime;
	}

	public void setIsCaller(boolean bool)
	{
		this.isCaller = bool;
	}

	public void setIsVideo(boolean bool)
	{
		this.isVideo = bool;
	}

	public void setList(ArrayList<CallParty> list)
	{
		this.list = list;
	}

	public void setP2P(boolean bool)
	{
		this.isP2P = bool;
	}

	public void setRoom(Room room)
	{
		this.room = room;
	}

	public void setRoomId(String roomId)
	{
		this.roomId = roomId;
	}

	public void setSimpleName(String simpleName)
	{
		this.simpleName = simpleName;
	}

	public void setStatus(short status)
	{
		this.status = status;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	/**
	 * Sets the in-room flag that getJoinedUser filters on for the first party named who, then
	 * posts ThreeTeeCallStatusChanged; when nobody matches, nothing is posted or logged.
	 */
	public void setUserJoinRoom(String who, boolean isInRoom)
	{
		if (!TextUtils.isEmpty(who) && list != null)
		{
			Iterator<CallParty> callParties = list.iterator();
			while (callParties != null && callParties.hasNext())
			{
				CallParty callParty = callParties.next();
				if (who.equals(callParty.getName()))
				{
					callParty.setInRoom(isInRoom);
					EventBusUtils.sendEvent(new ThreeTeeCallStatusChanged());
					return;
				}
			}
		} else
		{
			Log.w(TAG, "illegal params," + who);
		}
	}

	/**
	 * Same lookup and event as setUserJoinRoom, but sets the party's audio output flag.
	 */
	public void setUserOutputAudio(String who,boolean status)
	{
		if (!TextUtils.isEmpty(who) && list != null)
		{
			Iterator<CallParty> callParties = list.iterator();
			while (callParties != null && callParties.hasNext())
			{
				CallParty callParty = callParties.next();
				if (who.equals(callParty.getName()))
				{
					callParty.setOutAudio(status);
					EventBusUtils.sendEvent(new ThreeTeeCallStatusChanged());
					return;
				}
			}
		}
		else
		{
			Log.w(TAG, "illegal params," + who);
		}
	}

	/**
	 * Same lookup and event as setUserJoinRoom, but sets the party's video output flag.
	 */
	public void setUserOutputVideo(String who,boolean status)
	{
		if (!TextUtils.isEmpty(who) && list != null)
		{
			Iterator<CallParty> callParties = list.iterator();
			while (callParties != null && callParties.hasNext())
			{
				CallParty callParty = callParties.next();
				if (who.equals(callParty.getName()))
				{
					callParty.setOutVideo(status);
					EventBusUtils.sendEvent(new ThreeTeeCallStatusChanged());
					return;
				}
			}
		}
		else
		{
			Log.w(TAG, "illegal params," + who);
		}
	}



	public void setVideo(MVideo video)
	{
		this.video = video;
	}

	public void setWindowMode(int windowMode)
	{
		this.windowMode = windowMode;
	}

	/**
	 * Prints every field except isCalleeEnterRoom; list and the subscription map are shown through
	 * their own toString.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("ThreeTeeCall{");
		buffer.append("list=").append(this.list);
		buffer.append(", subject='").append(this.subject).append('\'');
		buffer.append(", room=").append(this.room);
		buffer.append(", video=").append(this.video);
		buffer.append(", audio=").append(this.audio);
		buffer.append(", isP2P=").append(this.isP2P);
		buffer.append(", status=").append(this.status);
		buffer.append(", isVideo=").append(this.isVideo);
		buffer.append(", isCaller=").append(this.isCaller);
		buffer.append(", windowMode=").append(this.windowMode);
		buffer.append(", simpleName='").append(this.simpleName).append('\'');
		buffer.append(", connectedTime=").append(this.connectedTime);
		buffer.append(", caller='").append(this.caller).append('\'');
		buffer.append(", roomId='").append(this.roomId).append('\'');
		buffer.append(", subcribedViedeoIdMap=").append(this.subcribedViedeoIdMap);
		buffer.append(", calleeUsername='").append(this.calleeUsername).append('\'');
		buffer.append('}');
		return buffer.toString();
	}
}
