package cn.tee3.avd;

/**
 * Stand-in for the tee3 video SDK's RoomInfo (cn.tee3.avd, native, not served): the room status
 * reported to a room listener.
 */
public class RoomInfo {
    public enum RoomStatus {
        scheduled, opened, closed
    }
}
