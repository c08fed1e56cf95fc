/*
 * Vertical layout that builds one horizontal row per article of a ChatMessage. The title takes the
 * remaining width, and a square cover loaded through GlideImageManager follows it when the article
 * has an image key. inflateArticles rebuilds the rows and records them in rows, and setListener
 * and clearListener act only on that list, so listeners attach only after inflateArticles has run.
 */
package im.ui.view;

import ak.im.listener2.MessageTouchListener;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.sdk.manager.GlideImageManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.res.ColorRes2;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a channel's multi-article message, one row each (cover image and title), top to
 * bottom. Each row carries its IMMessage.ArticleMsgInfo as its tag, and the click listeners, when
 * attached, get the row that was touched.
 */
public class ArticleMultiView extends LinearLayout {
    private MessageTouchListener articleClickListener;
    private View.OnLongClickListener articleLongClickListener;
    /**
     * Rows built by the last inflateArticles call, in display order; the listener methods iterate
     * only over these.
     */
    private final List<View> rows = new ArrayList<>();

    public ArticleMultiView(Context context) {
        this(context, null);
    }

    public ArticleMultiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setArticleClickListener(MessageTouchListener listener) {
        articleClickListener = listener;
    }

    public void setArticleLongClickListener(View.OnLongClickListener listener) {
        articleLongClickListener = listener;
    }

    /** Rebuilds the rows from the message's articles; a message without articles shows none. */
    public void inflateArticles(ChatMessage message) {
        // Views and the row list are cleared first, so a rebind never keeps the previous message's
        // rows, even when the new message has no articles.
        removeAllViews();
        rows.clear();
        ArrayList<IMMessage.ArticleMsgInfo> articles = message == null ? null : message.getArticlesInfo();
        if (articles == null) return;
        // Sizes are dp scaled by density: on a 3.0-density screen pad is 24 px and the cover is
        // 144 px square.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        int imageSize = (int) (48 * getResources().getDisplayMetrics().density);
        for (IMMessage.ArticleMsgInfo info : articles) {
            // Null entries are skipped, so the row count can be lower than the article count.
            if (info == null) continue;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(getContext());
            title.setText(info.articleTitle == null ? "" : info.articleTitle);
            row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            if (!TextUtils.isEmpty(info.articleImgKey)) {
                ImageView cover = new ImageView(getContext());
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(cover, new LayoutParams(imageSize, imageSize));
                GlideImageManager.getInstance().displayImage(info.articleImgKey, ColorRes2.image_loading, cover);
            }
            // The tag lets a click listener, which receives the row view, find which article was
            // touched.
            row.setTag(info);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            rows.add(row);
        }
    }

    /** Attaches the click, touch and long-click listeners to every row. */
    public void setListener() {
        for (View row : rows) {
            // The same MessageTouchListener serves as both click and touch listener; if
            // setListener runs while a listener is null, it clears that listener from every row.
            row.setOnClickListener(articleClickListener);
            row.setOnTouchListener(articleClickListener);
            row.setOnLongClickListener(articleLongClickListener);
        }
    }

    /** Detaches the listeners, so taps in select mode reach the row's container. */
    public void clearListener() {
        for (View row : rows) {
            row.setOnClickListener(null);
            row.setOnTouchListener(null);
            row.setOnLongClickListener(null);
            // Setting a null click listener does not reset clickability, so clickable and
            // long-clickable are turned off explicitly.
            row.setClickable(false);
            row.setLongClickable(false);
        }
    }
}
