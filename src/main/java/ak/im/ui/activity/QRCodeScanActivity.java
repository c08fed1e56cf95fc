/*
 * Camera QR scanner. The preview surface's callbacks open and release the back camera, and frames
 * are requested one at a time through a one-shot preview callback. Each frame is decoded on the
 * qr-decode HandlerThread, and the answer is posted back to mainHandler, which either asks for the
 * next frame or passes the text to handle. Album pictures take the same decode-then-handle route.
 * The handling flag, read and written only on the main thread, pauses frame requests while a code
 * is acted on. onDestroy stops the camera, drops pending main-thread posts and quits the decode
 * thread.
 */
package ak.im.ui.activity;

import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.QRCodeUtil;
import app.res.StringIds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Scans a QR code with the back camera (each frame decoded with ZXing off the main thread), or
 * reads one from a picture picked in the album. AkeyChatUtils.handleQRCodeContent acts on the
 * text for the "purpose" extra (scan_server: the server choice gets the server's id); the screen
 * closes once the code was taken, else scanning goes on.
 */
public class QRCodeScanActivity extends SwipeBackActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QRCodeScanActivity";
    private String purpose;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler();
    /** A code is being acted on: no more frames are asked for meanwhile. */
    private boolean handling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purpose = getIntent().getStringExtra("purpose");
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview);
        TextView back = label(StringIds.boxtalk_scan_title, Gravity.TOP | Gravity.START);
        back.setOnClickListener(v -> finish());
        TextView album = label(StringIds.get_picture_from_album, Gravity.TOP | Gravity.END);
        album.setOnClickListener(v -> AkeyChatUtils.startSelectImageActivity(getIBaseActivity(), "select_a_qr_code_img"));
        root.addView(back);
        root.addView(album);
        root.addView(label(StringIds.qr_code_camera_hint, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        // The decode thread exists before the surface callback is added, so the first frame
        // requested from surfaceCreated always has a decodeHandler to post to.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        preview.getHolder().addCallback(this);
    }

    private TextView label(int text, int gravity) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(40, 40, 40, 40);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none; the null check sends that case down the failure path.
            camera = Camera.open();
            if (camera == null) throw new IllegalStateException("no back camera");
            // This rotates only the on-screen preview by 90 degrees for portrait; the byte arrays
            // passed to onPreviewFrame are not rotated.
            camera.setDisplayOrientation(90);
            Camera.Parameters params = camera.getParameters();
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            requestFrame();
        } catch (Exception e) {
            Log.w(TAG, "camera not opened: " + e.getMessage());
            releaseCamera();
            getIBaseActivity().showToast(StringIds.boxtalk_scan_failed_hint);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void requestFrame() {
        // A one-shot callback delivers a single frame and then clears itself, so the next frame
        // comes only when this is called again. A screen that is handling a code, finishing or has
        // no camera simply stops asking.
        if (camera != null && !handling && !isFinishing()) camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(() -> {
            String text = QRCodeUtil.decode(data, size.width, size.height);
            mainHandler.post(() -> {
                // A frame with no readable code asks for the next one right away, so frames are
                // decoded one after another and never in parallel.
                if (text == null) requestFrame();
                else handle(text);
            });
        });
    }

    /** Acts on the code; scanning goes on a moment later when it was not taken. */
    private void handle(String text) {
        // A second result that arrives while one is being handled is dropped; for example, an
        // album result during the 2000 ms pause after an unaccepted scan.
        if (handling || isFinishing()) return;
        handling = true;
        if (AkeyChatUtils.handleQRCodeContent(text, getIBaseActivity(), purpose)) {
            finish();
            return;
        }
        mainHandler.postDelayed(() -> {
            handling = false;
            requestFrame();
        }, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != AkeyChatUtils.REQUEST_SELECT_IMAGE || resultCode != Activity.RESULT_OK || data == null) return;
        ArrayList<String> images = data.getStringArrayListExtra("imageUrl");
        if (images == null || images.isEmpty()) return;
        String path = images.get(0);
        getIBaseActivity().showPGDialog(StringIds.recognising_qr__code);
        decodeHandler.post(() -> {
            String text = QRCodeUtil.decode(path);
            mainHandler.post(() -> {
                getIBaseActivity().dismissPGDialog();
                if (text == null) getIBaseActivity().showToast(StringIds.can_read_info_from_qr_code);
                else handle(text);
            });
        });
    }

    private void releaseCamera() {
        if (camera == null) return;
        // The callback is cleared before release so that no further frame is delivered for this
        // camera.
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        mainHandler.removeCallbacksAndMessages(null);
        decodeThread.quitSafely();
        super.onDestroy();
    }
}
