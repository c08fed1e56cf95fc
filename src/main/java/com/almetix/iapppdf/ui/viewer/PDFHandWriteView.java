/*
 * Extends the inherited AlmeTixView with wrappers for erase mode, undo, redo and clear, and with
 * pen getters that read the "pen_info" SharedPreferences on every call and substitute a default
 * for a missing or out-of-range value. Either constructor stores the context through bindContext,
 * which the pen getters need before they run.
 */
package com.almetix.iapppdf.ui.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.almetix.kinggridsign.AlmeTixView;

public class PDFHandWriteView extends AlmeTixView {
    /**
     * Mirrors the last value passed to setErasureMode. It starts false and only the two erase
     * methods change it.
     */
    private boolean erasing;
    private Context context;
    /**
     * 笔的最大粗细的标识
     */
    private String penSizeKey = "penMaxSize";
    /**
     * 笔颜色标识
     */
    private String penColorKey = "penColor";
    /**
     * 笔的种类标识
     */
    private String penTypeKey = "penType";
    /**
     * 圆珠笔
     */
    public static final int TYPE_BALLPEN = 0;
    /**
     * 毛笔
     */
    public static final int TYPE_BRUSHPEN = 1;
    /**
     * 铅笔
     */
    public static final int TYPE_PENCIL = 2;
    /**
     * 水性笔
     */
    public static final int TYPE_WATERPEN = 3;
    /**
     * 调试标签
     */
    private static final String TAG = "PDFHandwritingController";

    public PDFHandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindContext(context);
    }

    public PDFHandWriteView(Context context) {
        super(context);
        bindContext(context);
    }

    private void bindContext(Context context) {
        this.context = context;
    }

    /**
     * True exactly when the inherited isEmpty reports false.
     */
    public boolean canSave() {
        return !isEmpty();
    }

    /**
     * 取消擦除模式
     */
    public void cancelEarseHandwriteInfo() {
        erasing = false;
        setErasureMode(erasing);
    }

    /**
     * 清空
     */
    public void doClearHandwriteInfo() {
        clear();
    }

    /**
     * 进入擦除模式
     */
    public void doEarseHandwriteInfo() {
        erasing = true;
        setErasureMode(erasing);
    }

    /**
     * 恢复
     */
    public void doRedoHandwriteInfo() {
        redo();
    }

    /**
     * 撤销
     */
    public void doUndoHandwriteInfo() {
        undo();
    }

    /**
     * 获取擦除模式
     */
    public boolean getEarseState() {
        return erasing;
    }

    /**
     * 获取笔颜色
     */
    @Override
    public int getPenColor() {
        // A missing key gives the opaque-black default, and a stored 0 is also replaced by that
        // default.
        SharedPreferences penInfo = context.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
        if (penInfo.getInt(penColorKey, 0xff000000) != 0) {
            return penInfo.getInt(penColorKey, 0xff000000);
        }else {
            return 0xff000000;
        }
    }

    /**
     * 得到笔的种类
     */
    @Override
    public int getPenType() {
        SharedPreferences penInfo = context.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
        // A missing key and a stored 0 both give 0 (TYPE_BALLPEN). Any other stored value is
        // returned as is, even one outside the four TYPE_ constants.
        if (penInfo.getInt(penTypeKey, 0) != 0) {
            return penInfo.getInt(penTypeKey, 0);
        }else {
            return 0;
        }
    }

    /**
     * 获取笔的粗细
     */
    protected float getPenWidth() {
        SharedPreferences penInfo = context.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
        // A stored width below 2 falls back to 10. For example, a stored 1.5 returns 10 and a
        // stored 4 returns 4.
        if (!(penInfo.getFloat(penSizeKey, 10) < 2)) {
            return penInfo.getFloat(penSizeKey, 10);
        }else {
            return 10;
        }
    }

    /**
     * 签章授权
     */
    public void setCopyRight(Activity mActivity, String dateString){
        // Reads the static IAppPDFActivity.userName each time this is called.
        setAuthorization(mActivity, context, dateString, "1", "", "用户名：" + IAppPDFActivity.userName);
    }

    /**
     * 笔的信息
     */
    public void setPenInfo(float sizeLevel, int penColor, int penType) {
        // The getters above read only preferences, so these arguments appear there only if they
        // are stored under the pen_info keys.
        setPenColor(penColor);
        setPenSize(sizeLevel);
        setPenType(penType);
    }
}
