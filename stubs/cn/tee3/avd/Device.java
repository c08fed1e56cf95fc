package cn.tee3.avd;

/**
 * Stand-in for the tee3 video SDK's Device (cn.tee3.avd, native, not served): a published media
 * device (camera or screen) of a room member, known by its id.
 */
public class Device {
    public enum DeviceStatus {
        none, ready, published, muted
    }

    private final String id;
    private final String ownerId;

    public Device(String id, String ownerId) {
        this.id = id;
        this.ownerId = ownerId;
    }

    public String getId() {
        return id;
    }

    String getOwnerId() {
        return ownerId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + "}";
    }
}
