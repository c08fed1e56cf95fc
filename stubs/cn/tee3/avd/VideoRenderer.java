package cn.tee3.avd;

import android.opengl.GLSurfaceView;

/**
 * Stand-in for the tee3 video SDK's VideoRenderer (cn.tee3.avd, native, not served): the renderer
 * bound to a GL view that draws a subscribed video. No frames arrive here; it keeps its scaling,
 * callbacks and whether it was blacked out or disposed.
 */
public class VideoRenderer {
    public enum ScalingType {
        Scale_Aspect_Fit, Scale_Aspect_Full, Scale_Fill
    }

    public interface FirstFrameCallback {
        void onFirstFrameArrived(VideoRenderer vr);
    }

    private final GLSurfaceView view;
    private ScalingType scalingType = ScalingType.Scale_Aspect_Fit;
    private FirstFrameCallback firstFrameCallback;
    private Object callbacks;
    private boolean black;
    private boolean disposed;

    public VideoRenderer(GLSurfaceView view) {
        this.view = view;
    }

    public void setScalingType(ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setFirstFrameCallback(FirstFrameCallback callback) {
        this.firstFrameCallback = callback;
        black = false;
    }

    public void setCallbacks(Object callbacks) {
        this.callbacks = callbacks;
    }

    public void fillBlack() {
        black = true;
    }

    public void dispose() {
        disposed = true;
        firstFrameCallback = null;
        callbacks = null;
    }
}
