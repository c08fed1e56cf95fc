package cn.tee3.avd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the tee3 video SDK's Room (cn.tee3.avd, native, not served). A room is obtained
 * by id (one object per id), keeps its listener and options; with no media server here, its
 * events come only from the call code that drives it.
 */
public class Room {
    public enum ConnectionStatus {
        init, connecting, connected, connectFailed, disconnected
    }

    public enum Option {
        ro_video_mixerdata_callback_format
    }

    public interface JoinResultListener {
        void onJoinResult(int result);
    }

    public interface Listener extends JoinResultListener {
        void onLeaveIndication(int reason, String fromId);

        void onConnectionStatus(ConnectionStatus connectionStatus);

        void onAppDataNotify(String key, String value);

        void onRoomStatusNotify(RoomInfo.RoomStatus roomStatus);

        void onPrivateData(byte[] data, int len, String fromId);

        void onPublicData(byte[] data, int len, String fromId);
    }

    private static final Map<String, Room> rooms = new HashMap<>();

    private final String roomId;
    private final Map<Option, String> options = new HashMap<>();
    private Listener listener;

    private Room(String roomId) {
        this.roomId = roomId;
    }

    /**
     * The room of this id, made on first use; null for an empty id.
     */
    public static synchronized Room obtain(String roomId) {
        if (roomId == null || roomId.isEmpty()) {
            return null;
        }
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId);
            rooms.put(roomId, room);
        }
        return room;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOption(Option option, String value) {
        options.put(option, value);
    }

    public interface ScheduleListener {
        void onScheduleResult(int result, String roomId);
    }

    private static int scheduled;
    private ConnectionStatus status = ConnectionStatus.init;
    private String userId;

    /**
     * Books a new room (the SDK's room scheduling): with no server here the id is made locally,
     * distinct per booking, and reported at once with result 0.
     */
    public static synchronized void schedule(String topic, ScheduleListener listener) {
        String roomId = "room_" + System.currentTimeMillis() + "_" + (++scheduled);
        obtain(roomId);
        if (listener != null) {
            listener.onScheduleResult(0, roomId);
        }
    }

    /**
     * Joins as userId: the room is connected and the join succeeds (0) at once; an empty user id
     * is refused (-1).
     */
    public int join(String userId, String userName, JoinResultListener listener) {
        int result = userId == null || userId.isEmpty() ? -1 : 0;
        if (result == 0) {
            this.userId = userId;
            status = ConnectionStatus.connected;
        }
        if (listener != null) {
            listener.onJoinResult(result);
        }
        if (this.listener != null) {
            this.listener.onConnectionStatus(status);
        }
        return result;
    }

    public int leave(int reason) {
        status = ConnectionStatus.disconnected;
        userId = null;
        return 0;
    }

    public boolean isWorking() {
        return status == ConnectionStatus.connected;
    }

    public String getUserId() {
        return userId;
    }
}
