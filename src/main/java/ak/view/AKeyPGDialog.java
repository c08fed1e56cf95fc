/*
 * A progress dialog with a transparent background, an optional hint line and an optional cancel
 * button, which can also close itself after a delay. While it is open, AutoSize density adaptation
 * for its host Activity is cancelled in onCreate and re-applied in dismiss. Hint text given before
 * creation is stored and applied when the layout is inflated.
 */
package ak.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.ViewIds;
import app.res.LayoutRes2;

import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

public class AKeyPGDialog extends ProgressDialog {
    /**
     * Only read in onCreate, so it takes effect on the first show.
     */
    private boolean showCancel = false;

    public AKeyPGDialog(Context context, boolean needCancel) {
        super(context);
        this.context=context;
        showCancel = needCancel;
    }
    public AKeyPGDialog(Context context) {
        super(context);
        this.context=context;
        showCancel = false;
    }
    private Timer timer;
    private TimerTask timerTask;

    private Context context;

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // regularShow sets timer and timerTask together, so a non-null timer means a non-null
        // task; cancelling them keeps a pending auto-dismiss from firing later.
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timerTask = null;
            timer= null;
        }
        super.dismiss();
        // Restore the AutoSize adaptation that was cancelled in onCreate
        if(context instanceof Activity) {
            boolean isBaseOnWidth = AutoSizeConfig.getInstance().isBaseOnWidth();
            float size;
            Activity activity=(Activity) context;
            AutoSizeConfig sizeConfig=AutoSizeConfig.getInstance();
            // Re-applies density from the design width in dp when adaptation is width-based,
            // otherwise from the design height.
            if (isBaseOnWidth) {
                size = (float) sizeConfig.getDesignWidthInDp();
            } else {
                size = (float) sizeConfig.getDesignHeightInDp();
            }
            AutoSize.autoConvertDensity(activity, size, isBaseOnWidth);
        }
    }

    private String hintText;
    private TextView hintView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(context instanceof Activity)
        {
            Log.i("AKeyPGDialog","cancel autosize "+((Activity)context).getClass().getSimpleName());
            // Done before setContentView so the layout inflates without the Activity's adapted
            // density.
            AutoSize.cancelAdapt((Activity) context);
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.akey_progress_dialog_layout);
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawableResource(ColorRes2.transparent_total);
        }
        // hintView stays null when no hint was set, so later setHintText calls only store the
        // text.
        if (!TextUtils.isEmpty(hintText)) {
            hintView = (TextView) findViewById(ViewIds.progress_diloag_hint_txt);
            hintView.setText(hintText);
            hintView.setVisibility(View.VISIBLE);
        }
        View v = findViewById(ViewIds.cancel_btn);
        if (showCancel)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.GONE);
        v.setOnClickListener(view -> onCancelClick(view));

    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The delay is in milliseconds, as Timer.schedule takes it.
     */
    public void regularShow(long delay) {
        show();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips dismissing when the dialog was already closed by other means.
                if (isShowing())
                    dismiss();
            }
        };
        timer.schedule(timerTask, delay);
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        if (hintView != null) {
            hintView.setText(hintText);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // Stores the text only, without touching hintView; a null message leaves the previous hint
        // unchanged.
        if (message != null)
            hintText = message.toString();
    }

    @Override
    public void show() {
        super.show();
    }
}
