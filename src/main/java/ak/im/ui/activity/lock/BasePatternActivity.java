/*
 * Abstract pattern-lock screen built on BaseLockActivity. onCreate sets the layout through the
 * overridable setPatternLayout and then looks up the message text, pattern view and cancel button
 * for subclasses to use. A drawn pattern on the 3×3 grid becomes a digit string that subclasses
 * compare or store. Errors are shown in red with a short shake, and subclasses supply
 * onPatternDetected and confirmed.
 */
package ak.im.ui.activity.lock;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.easyandroidanimations.library.ShakeAnimation;

import com.eftimoff.patternview.PatternView;
import com.eftimoff.patternview.cells.Cell;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.List;

/**
 * 手势密码界面抽象类
 */
public abstract class BasePatternActivity extends BaseLockActivity implements PatternView.OnPatternDetectedListener, PatternView.OnPatternClearedListener {
    /**
     * Clears the drawn pattern when run; cancelPendingClear removes it from the pattern view's
     * queue.
     */
    private final Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };
    protected TextView messageText;
    protected PatternView patternView;
    protected Button cancelButton;

    //读取手势密码
    protected String readPatternCode() {
        // A null pattern gives null, an empty list gives "".
        List<Cell> pattern = patternView.getPattern();
        if (pattern == null)
            return null;
        String code = "";
        for (Cell c : pattern) {
            // Maps a cell to 1–9 by row*3+column+1: top-left (0,0) is 1, centre (1,1) is 5,
            // bottom-right (2,2) is 9, so that path reads "159".
            code += (c.getRow() * 3 + c.getColumn() + 1);
        }
        return code;
    }

    protected void showPatternError(int resourceId) {
        String str = getText(resourceId).toString();
        patternErrorHint(str);
    }

    protected void cancelPendingClear() {
        patternView.removeCallbacks(clearPatternTask);
    }

    /**
     * Subclasses override this, for example to wrap the layout so the overlay container exists.
     */
    protected void setPatternLayout() {
        setContentView(LayoutRes2.pl_base_pattern_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPatternLayout();
        // The views are looked up after the layout is set, so subclass onCreate code that runs
        // after super can use them.
        messageText = (TextView) findViewById(ViewIds.pl_message_text);
        patternView = (PatternView) findViewById(ViewIds.pl_pattern);
        cancelButton = (Button) findViewById(ViewIds.pl_canle_button);
    }

    @Override
    public void onPatternCleared() {
        cancelPendingClear();
    }

    /**
     * 以红色显示错误信息，并抖动该提示信息
     *
     * @param message
     */
    public void patternErrorHint(String message) {
        messageText.setText(message);
        messageText.setTextColor(getResources().getColor(ColorRes2.lightred));
        ShakeAnimation shakeControl = new ShakeAnimation(messageText);
        // Two shakes over 180 ms.
        shakeControl.setDuration(180L);
        shakeControl.setNumOfShakes(2);
        shakeControl.animate();
    }

    /**
     * 解锁成功或者更改锁模式，调用此方法。此方法一般为关闭自己
     */
    public abstract void confirmed();

    @Override
    public abstract void onPatternDetected();
}
