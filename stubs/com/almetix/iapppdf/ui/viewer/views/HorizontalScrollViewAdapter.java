package com.almetix.iapppdf.ui.viewer.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;

/**
 * Stand-in for part of the PDF SDK that the first commit lacks (the thumbnail strip's adapter); written
 * from the calls in com.almetix.*. Makes one item (thumbnail over its page number) per rendered page;
 * new thumbnails may come from any thread.
 */
public class HorizontalScrollViewAdapter {

    private final Context context;
    private SparseArray<ByteBufferBitmap> thumbnails;
    private int textSize = 12;
    private Runnable onChange;
    private final Handler ui = new Handler(Looper.getMainLooper());

    public HorizontalScrollViewAdapter(Context context, SparseArray<ByteBufferBitmap> thumbnails) {
        this.context = context;
        this.thumbnails = thumbnails;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void updateData(SparseArray<ByteBufferBitmap> thumbnails) {
        this.thumbnails = thumbnails;
        ui.post(new Runnable() {
            @Override
            public void run() {
                if (onChange != null) {
                    onChange.run();
                }
            }
        });
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    SparseArray<ByteBufferBitmap> getThumbnails() {
        return thumbnails;
    }

    /** The item for a page (index from 0). */
    LinearLayout getView(int page, int itemHeight) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(context);
        image.setBackgroundColor(Color.WHITE);
        ByteBufferBitmap bitmap = thumbnails.get(page);
        if (bitmap != null) {
            image.setImageBitmap(bitmap.toBitmap().getBitmap());
        }
        item.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight));
        TextView number = new TextView(context);
        number.setTextSize(textSize);
        number.setText(String.valueOf(page + 1));
        item.addView(number);
        return item;
    }
}
