/*
 * Ties a TextureView's surface lifecycle to the SIP call's video preview. When the surface becomes
 * available, the preview is started into a window that wraps that surface; when the surface is
 * destroyed, the preview is stopped. The constructor registers the handler as the texture
 * listener, so it only sees an availability callback if it is built before the surface exists.
 * updateVideoPreview does nothing without a call or a preview object, and it logs and continues
 * when start, stop or the window-info reads fail.
 */
package org.pjsip.pjsua2.app;

import ak.im.utils.Log;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoPreviewOpParam;
import org.pjsip.pjsua2.VideoWindowHandle;

public class VideoPreviewHandler implements TextureView.SurfaceTextureListener{
    private SipCall mCurrentCall;
    private TextureView mTextureView;
    /**
     * Set true on availability and false on destruction; updateVideoPreview starts or stops the
     * preview based on it.
     */
    public boolean videoPreviewActive = false;
    private String TAG = "VideoPreviewHandler";

    public VideoPreviewHandler(SipCall call, TextureView textureView) {
        mCurrentCall = call;
        mTextureView = textureView;
        mTextureView.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(TAG,"surface changed");
        videoPreviewActive = true;
        updateVideoPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The flag is cleared before the update, so the update takes the stop branch.
        videoPreviewActive = false;
        updateVideoPreview();
        Log.i(TAG,"surface destroyed");
        // Returning true tells TextureView to release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /* Update video preview */
    public void updateVideoPreview() {
        if (mCurrentCall == null || mCurrentCall.vidPrev == null) {
            Log.i(TAG,"current call is :"+mCurrentCall);
            return;
        }

        if (videoPreviewActive) {
            VideoWindowHandle vidWH = new VideoWindowHandle();
            // Each start wraps a new Surface around the view's current texture.
            vidWH.getHandle().setWindow(new Surface(mTextureView.getSurfaceTexture()));
            VideoPreviewOpParam prevParam = new VideoPreviewOpParam();
            prevParam.setWindow(vidWH);
            try {
                mCurrentCall.vidPrev.start(prevParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Reads the preview window's native flag, size and render device only for logging;
                // any failure here is caught separately so it doesn't affect the start above.
                VideoPreview vp = mCurrentCall.vidPrev;
                mCurrentCall.vidPrev.getVideoWindow().getInfo().getRenderDeviceId();

                Log.i(TAG, "is native window:" + vp.getVideoWindow().getInfo().getIsNative());
                long ph = mCurrentCall.vidPrev.getVideoWindow().getInfo().getSize().getH();
                long pw = mCurrentCall.vidPrev.getVideoWindow().getInfo().getSize().getW();
                Log.i(TAG, "before set  dev id:" + mCurrentCall.vidPrev.getVideoWindow().getInfo().getRenderDeviceId() + ",preview w:" + ph + ",h:" + pw);

            } catch (Exception e) {
                Log.w(TAG, "set params excp");
                e.printStackTrace();
            }
        } else {
            try {
                // Stop failures are printed and ignored, so destruction still completes.
                mCurrentCall.vidPrev.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
