/*
 * Dialog holding a wheel picker with cancel and confirm buttons. The constructor inflates the
 * layout at once, so the listener setters and getWheelView work right after construction.
 */
package im.ui.view;

import ak.im.ui.wheelview.WheelView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import app.res.LayoutRes2;
import app.res.ViewIds;

public class WheelDialog extends Dialog {


    private Button negativeButton;
    private Button positiveButton;
    private WheelView wheelView;

    public WheelDialog(Context context, int themeResId) {
        super(context, themeResId);
        CustomDialog();
    }

    /**
     * Must run before either listener setter, because both use the buttons found here.
     */
    public void CustomDialog() {
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes2.secondsview, null);
        negativeButton = (Button) view.findViewById(ViewIds.cancel_t);
        positiveButton  = (Button) view.findViewById(ViewIds.confirm_t);
        setWheelView((WheelView) view.findViewById(ViewIds.seconds));
        super.setContentView(view);
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }


    /**
     * Only swaps the stored reference; the wheel shown in the dialog stays the one from the
     * layout.
     */
    public void setWheelView(WheelView wheelView) {
        this.wheelView = wheelView;
    }
}
