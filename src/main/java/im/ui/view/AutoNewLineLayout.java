/*
 * Lays out children left to right in rows, starting a new row when the next child would not fit in
 * the width left after padding, with spacing read from XML between items and between rows.
 * onMeasure and onLayout walk the children in the same order, skip GONE ones and count each
 * child's margins into its size. onMeasure sums row widths and heights to pick this view's size,
 * and onLayout, which runs after measuring, places each child from its measured size. Both cast
 * child params to MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.resourceids.StyleableIds;

/**
 * 连续水平布局, 可设置布局之间空隙(水平/垂直).
 * 如果宽度不够, 则启动下一行.
 */
public class AutoNewLineLayout extends ViewGroup {
    /** The horizontal spacing. */
    protected float horizontalSpacing = 0f;
    
    /** The vertical spacing. */
    protected float verticalSpacing = 0f;

    public AutoNewLineLayout(Context context) {
        this(context, null);
    }

    public AutoNewLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoNewLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 从xml 取得定义的属性值
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.AutoNewLineLayout);
        // Dimensions come back in pixels and default to 0 when the attribute is absent; the
        // TypedArray is recycled right after both reads.
        horizontalSpacing = a.getDimension(StyleableIds.AutoNewLineLayout_horizontalSpace, 0);
        verticalSpacing = a.getDimension(StyleableIds.AutoNewLineLayout_vertivalSpace, 0);
        a.recycle();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap-content MarginLayoutParams, so the casts in
        // onMeasure and onLayout succeed.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    // 子view 宽和高测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 取得width 的mode [精确计算(无需测量), 至多(最大值就是父容器大小), 未定义(添加ScrollView或HorizontalScrollView)]
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childCount = getChildCount();
        int lineWidth = 0; // 整行的宽度
        int lineHeight = 0; // 整行的高度
        int totalHeight = 0;// 总高度
        int totalWidth = 0; // 总宽度
        // Counts the children already on the current row, so the horizontal spacing is added only
        // before the second and later items of a row.
        int lineNumber = 0; // 每行元素的个数

        // 计算每个元素的的宽和高
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // 如果是最后一个控件,同时是未显示的，则需要把行高加上
                if (i == childCount - 1) {
                    // A GONE child is skipped before the final-child check below, so when it is
                    // the last child the open row's height and width are added here instead.
                    totalHeight += lineHeight;
                    totalWidth = Math.max(totalWidth, lineWidth);// 取最大的宽
                }
                continue;
            }

            // 计算孩子所占的宽和高
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            // 使用LayoutParams取得控件的布局属性
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // 得到控件所占的宽和高(加上间隔)
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // 若需要换行(+横向间隔空间)
            if (lineWidth + childWidth + (lineNumber > 0 ? horizontalSpacing : 0) > widthSize - getPaddingLeft() - getPaddingRight())
            {
                // Wrap example: 300 px wide with 10 px padding on each side leaves 280; with 8 px
                // spacing, a row at 200 plus an 80 px child gives 288 > 280, so the row is closed
                // and the child starts the next one.
                totalWidth = Math.max(totalWidth, lineWidth);
                // The float spacing is added, and the compound assignment narrows the sum back to
                // int.
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = childWidth;// 重新设定宽度
                lineHeight = childHeight;
                lineNumber = 0;
            } else { // 不需要换行
                lineWidth += (lineNumber > 0 ? horizontalSpacing : 0) + childWidth;// 行宽
                lineHeight = Math.max(lineHeight, childHeight);// 行高
            }

            // 判断是不是最后一个,如果是的话则需要将剩余的高度加上
            if (i == childCount - 1) {
                // The last visible child closes the final row, which no later wrap would otherwise
                // add.
                totalWidth = Math.max(lineWidth, totalWidth);
                totalHeight += lineHeight;
            }

            lineNumber++;
        }

        // With an EXACTLY spec the given size is used; otherwise the content size plus padding is
        // used, without clamping it to an AT_MOST limit.
        int width = (widthMode == MeasureSpec.EXACTLY) ? widthSize : totalWidth + getPaddingLeft() + getPaddingRight(); // 支持paddingxxx
        int height = (heightMode == MeasureSpec.EXACTLY) ? heightSize : totalHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    // 子view横向排序
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rowWidth = r - l;
        // lineWidth is the x cursor for the next child and maxHeight the top of the current row;
        // both start inside the padding.
        int lineWidth = getPaddingLeft(), lineHeight = 0, maxHeight = getPaddingTop();
        int childCount = getChildCount();
        int row = 0;
        // 遍历每个子元素
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // 得到控件对应的宽和高
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                // 如果需要换行
                if (lineWidth + childWidth + getPaddingRight() > rowWidth) {
                    // The wrap test adds the right padding to the cursor and compares against the
                    // full width r - l; on a wrap the cursor returns to the left padding and the
                    // row top moves down by the row height plus the vertical spacing.
                    lineWidth = getPaddingLeft();// 重置行宽
                    maxHeight += lineHeight + verticalSpacing; // 纵向间距累加; 行高
                    lineHeight = 0; // 重置行高
                    row = 0;
                }

                // 放置view
                child.layout(lineWidth + lp.leftMargin, maxHeight + lp.topMargin, lineWidth + lp.leftMargin + child.getMeasuredWidth(), maxHeight + lp.topMargin + child.getMeasuredHeight());

                // 单行宽累计
                lineWidth += childWidth;
                // 重新计算行高
                lineHeight = Math.max(lineHeight, childHeight);
                // Spacing is added after each placed child unless the count in row equals
                // childCount - 1; the int cursor keeps only the whole part of the float sum.
                if (row != childCount - 1)// 不是最后一个的话，横向间隔+
                {
                    lineWidth += horizontalSpacing;
                }
                row++;
            }
        }
    }
}
