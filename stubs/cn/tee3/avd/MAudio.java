package cn.tee3.avd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the tee3 video SDK's MAudio (cn.tee3.avd, native, not served): a room's audio. It
 * keeps whether the microphone is open and muted and whether hands-free is on, and tells its
 * listener of the microphone's results and status.
 */
public class MAudio {
    public static class AudioInfo {
    }

    public interface Listener {
        void onAudioLevelMonitorNotify(AudioInfo audioInfo);

        void onCloseMicrophoneResult(int result);

        void onMicrophoneStatusNotify(Device.DeviceStatus status, String deviceId);

        void onOpenMicrophoneResult(int result);
    }

    private static final Map<Room, MAudio> audios = new HashMap<>();

    private Listener listener;
    private boolean microphoneOpen;
    private boolean microphoneMuted;
    private boolean handFree;

    /**
     * The audio module of this room, one per room.
     */
    public static synchronized MAudio getAudio(Room room) {
        MAudio audio = audios.get(room);
        if (audio == null) {
            audio = new MAudio();
            audios.put(room, audio);
        }
        return audio;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isOpenMicrophone() {
        return microphoneOpen;
    }

    public int openMicrophone() {
        microphoneOpen = true;
        if (listener != null) {
            listener.onOpenMicrophoneResult(0);
        }
        return 0;
    }

    public int closeMicrophone() {
        microphoneOpen = false;
        if (listener != null) {
            listener.onCloseMicrophoneResult(0);
        }
        return 0;
    }

    public boolean ismuteMicrophone() {
        return microphoneMuted;
    }

    public int muteMicrophone() {
        microphoneMuted = true;
        return 0;
    }

    public int unmuteMicrophone() {
        microphoneMuted = false;
        return 0;
    }

    public boolean isHandFree() {
        return handFree;
    }

    public void setHandFree(boolean handFree) {
        this.handFree = handFree;
    }
}
