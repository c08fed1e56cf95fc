/*
 * Keeps one video object per Room in a static map. Publish and subscribe calls report result 0 to
 * a set listener on the caller's thread before they return. Publishing when a local camera is
 * already published, or unpublishing when none is, reports nothing.
 */
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tee3 video SDK's MVideo (cn.tee3.avd, native, not served): a room's cameras.
 * It keeps the published cameras, the local camera's publish state, the subscriptions, the
 * renderers attached to each video and the bitrates asked for, and tells its listener of
 * publish and subscribe results.
 */
public class MVideo {
    public enum CameraType {
        front, back
    }

    public static class Camera extends Device {
        public Camera(String id, String ownerId) {
            super(id, ownerId);
        }
    }

    public interface Listener {
        void onCameraDataNotify(int level, String description, String deviceId);

        void onCameraStatusNotify(Device.DeviceStatus status, String deviceId);

        void onPublishCameraNotify(Camera item);

        void onPublishLocalResult(int result, String deviceId);

        void onSubscribeResult(int result, String deviceId);

        void onUnpublishCameraNotify(Camera item);

        void onUnpublishLocalResult(int result, String deviceId);

        void onUnsubscribeResult(int result, String deviceId);
    }

    private static final Map<Room, MVideo> videos = new HashMap<>();

    private final Room room;
    private final List<Camera> publishedCameras = new ArrayList<>();
    private final List<String> subscribed = new ArrayList<>();
    private final Map<String, VideoRenderer> renders = new HashMap<>();
    private final Map<String, int[]> bitrates = new HashMap<>();
    private Camera localCamera;
    private Listener listener;

    private MVideo(Room room) {
        this.room = room;
    }

    /**
     * The video module of this room, one per room.
     */
    public static synchronized MVideo getVideo(Room room) {
        MVideo video = videos.get(room);
        if (video == null) {
            video = new MVideo(room);
            videos.put(room, video);
        }
        return video;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<Camera> getPublishedCameras() {
        return new ArrayList<>(publishedCameras);
    }

    public boolean ispublishedLocalCamera() {
        return localCamera != null;
    }

    public int publishLocalCamera(CameraType type) {
        if (localCamera == null) {
            localCamera = new Camera(room.getRoomId() + "_local_" + type, null);
            publishedCameras.add(localCamera);
            if (listener != null) {
                listener.onPublishLocalResult(0, localCamera.getId());
            }
        }
        return 0;
    }

    public int unpublishLocalCamera() {
        if (localCamera != null) {
            publishedCameras.remove(localCamera);
            String id = localCamera.getId();
            localCamera = null;
            if (listener != null) {
                listener.onUnpublishLocalResult(0, id);
            }
        }
        return 0;
    }

    public boolean isSelfDevice(String deviceId) {
        return localCamera != null && localCamera.getId().equals(deviceId);
    }

    /**
     * The owner of a published camera, or null when no camera of this id is published.
     */
    public String getOwnerName(String deviceId) {
        for (Camera camera : publishedCameras) {
            if (camera.getId().equals(deviceId)) {
                return camera.getOwnerId();
            }
        }
        return null;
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

    public int attachRender(String deviceId, VideoRenderer render) {
        renders.put(deviceId, render);
        return 0;
    }

    public int detachRender(VideoRenderer render) {
        renders.values().remove(render);
        return 0;
    }

    public int setVideoBitrate(String deviceId, int minBitrate, int maxBitrate) {
        bitrates.put(deviceId, new int[]{minBitrate, maxBitrate});
        return 0;
    }
}
