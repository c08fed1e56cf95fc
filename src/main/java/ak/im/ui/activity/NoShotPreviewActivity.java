/*
 * Shows a preview of an image message with one of two anti-capture effects, lets the user pick
 * one, and returns the message with that choice to the caller. The window is made secure in
 * release builds. onCreate runs init to fetch the message and views, then loadSourceImage, which
 * loads the bitmap off the main thread. When the attachment's anti-shot value is 1,
 * loadEffectFrames zooms, blurs and splits the image on a worker thread and then builds the
 * slideshow and eraser views on the UI thread. Bitmaps shared between those threads are freed by
 * releaseResources, which is coordinated through the released and effectsLoading flags.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.MessageManager;
import im.ui.view.EraserView;
import im.ui.view.SlideshowSurfaceView;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.BitmapHelper;
import ak.im.utils.EventBusUtils;
import ak.im.utils.ImageBlurUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.ScreenUtils;
import ak.im.utils.ValueConverter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ak.im.event.ToastEvent;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

public class NoShotPreviewActivity extends ActivitySupport {
    private RelativeLayout previewLayout;
    private Button defaultButton , eraserButton;
    private TextView sendView, titleBackView;
    private Context activityContext;
    private SlideshowSurfaceView animationView;
    private EraserView eraserView;
    /**
     * Taken from MessageManager's temporary store in init. Its attachment selects the image URI
     * and the slideshow mode, and it receives the chosen effect before being returned.
     */
    private ChatMessage message = null;
    private Bitmap sourceBitmap, zoomedBitmap, icon,fingerlightBitmap;
    /**
     * Stays null until the user taps either effect button. The send handler treats null the same
     * as the animation choice.
     */
    private String noShotType = null;
    /**
     * Set by releaseResources. The worker's UI callback checks it to free the bitmaps it just
     * produced instead of building views from them.
     */
    private boolean released = false;
    /**
     * True while the worker thread may still be reading sourceBitmap, so releaseResources leaves
     * that bitmap alone until the flag is cleared.
     */
    private boolean effectsLoading = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE blocks screenshots and screen recording of this window; debug builds leave
        // it unset.
        if (!AKApplication.isAppDebug())
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(LayoutRes2.activity_noshot_preview);
        // init must run before loadSourceImage, which reads message, and before applyTitleStyle,
        // which styles titleBackView and sendView.
        init();
        activityContext = this;
        loadSourceImage();
        applyTitleStyle();
    }

    private void applyTitleStyle() {
        View contentOutterView = findViewById(ViewIds.main_head);
        // The title bar colour and the two title button backgrounds follow
        // AKeyManager.isSecurity(), with one palette for each state.
        if (AKeyManager.isSecurity()){
        	contentOutterView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
            sendView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
        	contentOutterView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            sendView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadEffectFrames(final Bitmap source) {


        // Set before the thread starts, so that a release during loading does not recycle the
        // source bitmap the worker is still reading.
        effectsLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The target height leaves room for the title bar and buttons: if dip2px(115) is
                // 230 px on a 1920 px tall screen, the image is fit to screen width by 1690 px.
                // The eraser view below uses the same height.
                final Bitmap zoomed = BitmapHelper.zoomBitmapV2(source, ScreenUtils.screenWidth(),
                       ScreenUtils.screenHeight() - ValueConverter.dip2px(115.0F));
                final Bitmap blurred = ImageBlurUtil.blur(getApplicationContext(), zoomed);
                final List<Bitmap> frames = ImageBlurUtil.getImageFrames(zoomed, blurred, context);
                // Read on the worker so the UI callback needs only the captured value. Zero
                // selects the slideshow's false mode.
                final int originTextLen = message.getAttachment().getOriginTextLen();
                final Bitmap madeIcon = ImageBlurUtil.makeIcon(context);
                final Bitmap fingerlight = BitmapFactory.decodeResource(getResources(), DrawableRes2.fingerlight);
                // If any result is null, no views are built: the loading dialog shown in init stays
                // up and no button gets a listener.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is cleared and the new bitmaps are stored in fields before
                            // the released check, so a releaseResources call there can recycle
                            // them, including sourceBitmap, which is no longer protected.
                            effectsLoading = false;
                            zoomedBitmap = zoomed;
                            icon = madeIcon;
                            fingerlightBitmap = fingerlight;
                            // The activity was released while the frames were loading: blurred is
                            // held in no field, so it is recycled here, and the rest goes through
                            // releaseResources.
                            if (released) {
                                if (blurred != null) {
                                    blurred.recycle();
                                }
                                releaseResources();
                                return;
                            }
                            if (frames == null || blurred == null || zoomed == null) {
                                return;
                            }
                            // The loading dialog shown by init is dismissed only on this success
                            // path.
                            getIBaseActivity().dismissPGDialog();
                            if (originTextLen == 0) {
                                animationView = new SlideshowSurfaceView(context, frames, false, icon);
                            } else {
                                animationView = new SlideshowSurfaceView(context, frames, true, icon);
                            }


                            // Drawing the surface on top with a transparent format lets it show
                            // above the window's other content without an opaque background.
                            animationView.setZOrderOnTop(true);
                            animationView.getHolder().setFormat(
                                    PixelFormat.TRANSPARENT);
                            eraserView = new EraserView(context, zoomedBitmap, blurred, fingerlightBitmap, icon, ScreenUtils.screenHeight() - ValueConverter.dip2px(115.0F));
                            previewLayout.addView(animationView);
                            defaultButton.setBackgroundResource(DrawableRes2.flash_green);
                            defaultButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    defaultButton.setBackgroundResource(DrawableRes2.flash_green);
                                    eraserButton.setBackgroundResource(DrawableRes2.natural_write);
                                    // Only one effect view is in the layout at a time; each button
                                    // removes everything and adds its own view, and flips both
                                    // button backgrounds to show the selection.
                                    previewLayout.removeAllViewsInLayout();
                                    previewLayout.addView(animationView);
                                    noShotType = "animation_no_shot_type";
                                }
                            });
                            eraserButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    defaultButton.setBackgroundResource(DrawableRes2.flash_white);
                                    eraserButton.setBackgroundResource(DrawableRes2.natural_green);
                                    previewLayout.removeAllViewsInLayout();
                                    previewLayout.addView(eraserView);
                                    noShotType = "erase_no_shot_type";
                                }
                            });

                            sendView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The slideshow is stopped before its bitmaps are recycled by
                                    // releaseResources below.
                                    stopAnimation();
                                    Intent intent = new Intent();
                                    // The animation choice, or no choice at all, maps to
                                    // "default"; the eraser choice maps to "gesture".
                                    String noShotEffect = "animation_no_shot_type".equals(noShotType) || noShotType == null ? "default" : "gesture";
                                    message.getAttachment().setNoshotEffect(noShotEffect);
                                    // The whole message, with the effect written into its
                                    // attachment, is returned under "no_shot_type_key" with
                                    // RESULT_OK.
                                    intent.putExtra("no_shot_type_key", message);
                                    setResult(RESULT_OK, intent);
                                    releaseResources();
                                    finish();
                                }
                            });
                        }
                    });

            }
        }).start();

    }

    private void stopAnimation() {
        if(animationView!=null){
            animationView.setRun(false);
        }
    }

    private void closeActivity() {
        this.finish();
        // Passing 0 for both animations closes the activity without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void init() {
        // The intent carries only a key; the message itself is looked up in MessageManager's
        // temporary store.
        message = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
        previewLayout = (RelativeLayout) findViewById(ViewIds.noshot_preview_layout);
        defaultButton = (Button) findViewById(ViewIds.noshot_default);
        eraserButton = (Button) findViewById(ViewIds.noshot_eraser);
        sendView = (TextView) findViewById(ViewIds.noshot_send);
        titleBackView = (TextView)findViewById(ViewIds.tv_title_back);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseResources();
                closeActivity();

            }
        });


        // The dialog stays up until the effect views are built on the worker's success path.
        getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context, StringIds.loading_no_shot_effect));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(AppConstants.recvDestroyMsgDelMsgAction);

    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Set first, so a worker callback that arrives later releases its own results instead of
        // using them.
        released = true;
        if (animationView != null) {
            animationView.setRun(false);
            animationView.bitmapRecycle();
        }
        if(eraserView!=null){
            eraserView.setNoShotEraserStop();
            eraserView.bitmapRecycle();
        }
        // Skipped while the effects are loading; the worker callback then clears effectsLoading
        // and calls this method again, and that call frees the source image.
        if(this.sourceBitmap!=null && !effectsLoading){
            this.sourceBitmap.recycle();
            this.sourceBitmap=null;
        }
        if(this.icon!=null){
            this.icon.recycle();
            this.icon=null;
        }
        if(this.fingerlightBitmap!=null){
            this.fingerlightBitmap.recycle();
            this.fingerlightBitmap=null;
        }
        if(this.zoomedBitmap!=null){
            this.zoomedBitmap.recycle();
            this.zoomedBitmap=null;
        }
        if(this.sourceBitmap!=null && !effectsLoading){
            this.sourceBitmap.recycle();
            this.sourceBitmap=null;
        }
    }

    private void loadSourceImage() {
        // With an anti-shot value of 1 the original URI is loaded; otherwise the source URI is
        // loaded.
        AkeyChatUtils.loadBitmapWithRx(
            message.getAttachment().getAntiShot()==1?message.getAttachment().getOriginUri():message.getAttachment().getSrcUri())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResultObserver<Bitmap>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    Log.w("NoShotPreviewActivity", "load error");
                    // A load failure shows a toast through the event bus and closes the preview
                    // with no result set.
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(NoShotPreviewActivity.this.context,StringIds.load_failed)));
                    NoShotPreviewActivity.this.finish();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(Bitmap bitmap) {
                    sourceBitmap = bitmap;
                    Log.d("NoShotPreviewActivity", "image load onLoadingComplete: ");
                    // Effect frames are built only for anti-shot value 1; otherwise the bitmap is
                    // only stored.
                    if (message.getAttachment().getAntiShot() == 1) {
                        loadEffectFrames(bitmap);
                    }
                }
            });
    }


    @Override
    public void onBackPressed() {
        // Bitmaps are released before the default back handling finishes the activity.
        releaseResources();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also runs on destroy; releaseResources checks each bitmap for null, and the ones it
        // frees are set back to null.
        releaseResources();
        super.onDestroy();

    }


}
