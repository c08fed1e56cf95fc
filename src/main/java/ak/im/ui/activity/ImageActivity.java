/*
 * Shows a single image full screen on a black background and closes on any tap, with no exit
 * animation. The "image_uri" extra is decoded as Base64 first. If that gives no bitmap, the value
 * is loaded through Glide, either as an http(s) URL or as a download key turned into a URL. When
 * "image_type" is "file", the path goes straight to Glide.
 */
package ak.im.ui.activity;

import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.AppContextHolder;
import app.res.ColorRes2;

import com.bumptech.glide.request.RequestOptions;

import com.github.chrisbanes.photoview.PhotoView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageActivity extends SwipeBackActivity
{
    private PhotoView photoView;

    private void onPhotoTap(ImageView view, float x, float y)
    {
        finish();
    }

    /**
     * Glide uses the application context, skips the memory cache and keeps only the source data on
     * disk.
     */
    private void loadImage(String path, int degree)
    {
        Glide.with(AppContextHolder.get()).load(path).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(photoView);
    }

    private void init()
    {
        // "image_uri" holds Base64 image data, an http(s) URL or a download key. When "image_type"
        // is "file", it holds a local file path that is loaded directly.
        String path = getIntent().getStringExtra("image_uri");
        String type = getIntent().getStringExtra("image_type");
        Log.d("ImageActivity", "get image path:" + path);
        if (!"file".equals(type))
        {
            // A null bitmap here means the value was not usable Base64 image data, so the code
            // falls back to network loading.
            Bitmap mbitmap = AkeyChatUtils.getBitmapByBase64Data(path);
            if (mbitmap != null)
            {
                photoView.setImageBitmap(mbitmap);
            } else
            {
                boolean isHttpPath = !TextUtils.isEmpty(path) && path.startsWith("http://");
                boolean isHttpsPath = !TextUtils.isEmpty(path) && path.startsWith("https://");
                if (!isHttpPath && !isHttpsPath)
                    path = FileUtil.getDownloadUrlByKey(path);
                loadImage(path, 0);
            }
        } else
        {
            loadImage(path, 0);
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Calling overridePendingTransition(0, 0) right after super.finish turns off the exit
        // animation for both tap and back closes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These window settings are applied before super.onCreate and before any content view is
        // set, which requestWindowFeature requires.
        doNotRefreshTitle = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreen();
        super.onCreate(savedInstanceState);

        // The layout is built in code: a black vertical LinearLayout holding one PhotoView that
        // fills it.
        LinearLayout wrapperView = new LinearLayout(this);
        wrapperView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wrapperParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wrapperView.setBackgroundColor(getResources().getColor(ColorRes2.black));

        photoView = new PhotoView(this);
        photoView.setLayoutParams(wrapperParam);
        photoView.setOnPhotoTapListener(this::onPhotoTap);
        wrapperView.addView(photoView);
        setContentView(wrapperView);

        init();
    }
}
