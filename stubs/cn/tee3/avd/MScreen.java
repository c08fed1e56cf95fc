package cn.tee3.avd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tee3 video SDK's MScreen (cn.tee3.avd, native, not served): a room's screen
 * shares. It keeps the published screens and the subscriptions and tells its listener of
 * subscribe results.
 */
public class MScreen {
    public static class ScreenWindow extends Device {
        public ScreenWindow(String id, String ownerId) {
            super(id, ownerId);
        }
    }

    public interface Listener {
        void onPublishScreenNotify(ScreenWindow screenWindow);

        void onScreenDataNotify(int level, String description, String fromId);

        void onScreenStatusNotify(Device.DeviceStatus deviceStatus, String deviceId);

        void onSubscribeResult(int result, String deviceId);

        void onUnpublishScreenNotify(ScreenWindow screenWindow);

        void onUnsubscribeResult(int result, String deviceId);
    }

    private static final Map<Room, MScreen> screens = new HashMap<>();

    private final List<ScreenWindow> publishedScreens = new ArrayList<>();
    private final List<String> subscribed = new ArrayList<>();
    private Listener listener;

    /**
     * The screen module of this room, one per room.
     */
    public static synchronized MScreen getScreen(Room room) {
        MScreen screen = screens.get(room);
        if (screen == null) {
            screen = new MScreen();
            screens.put(room, screen);
        }
        return screen;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<ScreenWindow> getPublishedScreens() {
        return new ArrayList<>(publishedScreens);
    }

    public int subscribe(String deviceId) {
        if (!subscribed.contains(deviceId)) {
            subscribed.add(deviceId);
        }
        if (listener != null) {
            listener.onSubscribeResult(0, deviceId);
        }
        return 0;
    }

    public int unsubscribe(String deviceId) {
        subscribed.remove(deviceId);
        if (listener != null) {
            listener.onUnsubscribeResult(0, deviceId);
        }
        return 0;
    }
}
