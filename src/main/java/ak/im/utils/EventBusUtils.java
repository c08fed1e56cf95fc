/*
 * Thin wrappers over the default EventBus that check registration first, so repeated register or
 * unregister calls from screen lifecycles do nothing instead of reaching EventBus twice.
 */
package ak.im.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus: screens and managers register here and post their events through it.
 */
public class EventBusUtils {

    /** Registers once: a second call for the same subscriber is ignored. */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void sendEvent(Object event) {
        // Delivers only to subscribers registered at this moment; later ones miss it, unlike
        // sendEventStick.
        EventBus.getDefault().post(event);
    }

    /** A sticky event stays for subscribers that register later. */
    public static void sendEventStick(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
