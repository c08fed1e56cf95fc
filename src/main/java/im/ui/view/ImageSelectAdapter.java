/*
 * Binds a grid of selectable images and videos, extending BaseListAdapter, whose convert method is
 * called once per item with a CommonViewHolder. An item is either an absolute path or a file name
 * joined to directory. Selected items are kept in selectedImages under that same key form, are
 * toggled by tapping the image, and each change is posted as a SelectionChangedEvent on the
 * default EventBus. The optional thumbnailInfos map, keyed by item, marks which items are videos
 * and supplies their duration and thumbnail sources. refreshData swaps the directory, the mode and
 * the items but leaves the current selection as it is.
 */
package im.ui.view;

import ak.im.ui.activity.ImageGridViewActivity;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import ak.im.event.ToastEvent;

import app.res.DrawableRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageSelectAdapter extends BaseListAdapter<String> {
    /**
     * Holds the path itself in absolute mode, or directory + "/" + name otherwise.
     * setSelectedImage replaces the list by reference, and getSelectedImagePathList returns the
     * live list.
     */
    private ArrayList<String> selectedImages;
    private String directory;
    private boolean absolutePaths;
    private int maxCount;
    private View.OnClickListener clickListener = null;
    private HashMap<String, ImageGridViewActivity.VideoInfo> thumbnailInfos;

    /**
     * The event carries no data, so receivers read getSelectedImagePathList to see the new
     * selection.
     */
    public class SelectionChangedEvent {}

    public ImageSelectAdapter(Context mContext, List<String> mDatas, int itemLayoutId,
                              String directory, boolean absolutePaths, int maxCount) {
        super(mContext, mDatas, itemLayoutId);
        this.selectedImages = new ArrayList<>();
        this.directory = directory;
        this.absolutePaths = absolutePaths;
        this.maxCount = maxCount;
    }

    public ImageSelectAdapter(Context mContext, List<String> mDatas, int itemLayoutId,
                              String directory, boolean absolutePaths, int maxCount,
                              HashMap<String, ImageGridViewActivity.VideoInfo> thumbnailInfos) {
        super(mContext, mDatas, itemLayoutId);
        this.selectedImages = new ArrayList<>();
        this.directory = directory;
        this.absolutePaths = absolutePaths;
        this.maxCount = maxCount;
        this.thumbnailInfos = thumbnailInfos;
    }

    public ArrayList<String> getSelectedImagePathList() {
        return selectedImages;
    }

    public void refreshData(String directory, List<String> allImageDate,
                            boolean absolutePaths,
                            HashMap<String, ImageGridViewActivity.VideoInfo> thumbnailInfos) {
        this.directory = directory;
        this.absolutePaths = absolutePaths;
        setmDatas(allImageDate);
        // A null map clears the map already held, in place. Otherwise the argument is adopted,
        // which stores null when both the argument and the held map are null.
        if (thumbnailInfos == null && this.thumbnailInfos != null) {this.thumbnailInfos.clear();}
        else {this.thumbnailInfos = thumbnailInfos;}
        notifyDataSetChanged();
    }

    public void setSelectedImage(ArrayList<String> images) {
        selectedImages = images;
    }

    @Override
    public void convert(CommonViewHolder holder, String model) {
        // The duration is cleared first because the cell may be recycled. It is set again only for
        // video items whose duration string is non-empty.
        holder.setText(ViewIds.iv_video_duration, "");
        ImageGridViewActivity.VideoInfo videoInfo = null;
        if (thumbnailInfos != null) {
            videoInfo = thumbnailInfos.get(model);
            if (videoInfo != null) {
                String videoPath = videoInfo.getDuration();
                if (!TextUtils.isEmpty(videoPath)) {holder.setText(ViewIds.iv_video_duration, videoPath);}
            }
        }
        // Both images are reset to their defaults before loading, so a recycled cell does not keep
        // the previous item's picture or check state.
        holder.setIamgeResource(ViewIds.id_item_image, DrawableRes2.pictures_no);
        holder.setIamgeResource(ViewIds.id_item_select, DrawableRes2.content_checkbox_default);
        // In absolute mode a video tries ContentResolver.loadThumbnail at 480x640 on Android Q and
        // later, then its thumbPath, then its file path. Other items load the path itself, and in
        // relative mode directory + "/" + model is loaded.
        if (absolutePaths) {
            if (videoInfo != null) {
                Bitmap thumbnail = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        thumbnail = context.getContentResolver().loadThumbnail(videoInfo.getUri(), new Size(480, 640), null);
                    } catch (IOException e) {
                        // A failed platform thumbnail is only logged, and the thumbPath or file
                        // path fallback below is used instead.
                        e.printStackTrace();
                    }
                }
                if (thumbnail != null) {holder.setImageBitmap(ViewIds.id_item_image, thumbnail);}
                else {
                    String thumbPath = videoInfo.getThumbPath();
                    if (TextUtils.isEmpty(thumbPath)) {holder.setImageByUrl(ViewIds.id_item_image, videoInfo.getFilePath());}
                    else {holder.setImageByUrl(ViewIds.id_item_image, thumbPath);}
                }
            }
            else {holder.setImageByUrl(ViewIds.id_item_image, model);}
        }
        else {holder.setImageByUrl(ViewIds.id_item_image, directory + "/" + model);}
        ImageView imageView = (ImageView) holder.getView(ViewIds.id_item_image);
        ImageView selectImageButton = (ImageView) holder.getView(ViewIds.id_item_select);
        ImageView imgType = (ImageView) holder.getView(ViewIds.iv_img_type);
        // The GIF badge matches only the all-lowercase or all-uppercase extension, so a mixed-case
        // name such as ".Gif" is not marked.
        if (model.endsWith(".gif") || model.endsWith(".GIF")) {imgType.setVisibility(View.VISIBLE);}
        else {imgType.setVisibility(View.GONE);}
        // The filter is cleared here and then re-applied below only if this item is selected.
        imageView.setColorFilter(null);
        // A new listener is built on every bind because it captures this cell's views and model.
        // The field only ever holds the most recently built one.
        clickListener = (v) -> toggleSelection(imageView, model, selectImageButton, v);
        imageView.setOnClickListener(clickListener);
        // The lookup key uses the same form that toggleSelection stores.
        if (absolutePaths) {
            if (selectedImages.contains(model)) {
                selectImageButton.setImageResource(DrawableRes2.content_checkbox_focused);
                imageView.setColorFilter(Color.parseColor("#77000000"));
            }
        } else if (selectedImages.contains(directory + "/" + model)) {
            selectImageButton.setImageResource(DrawableRes2.content_checkbox_focused);
            imageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }

    private void toggleSelection(ImageView imageView, String model, ImageView selectImageButton, View v) {
        // The limit message is formatted with maxCount + 1 before the branch, even when it is not
        // shown.
        String format = LocalizedStringUtil.getString(imageView.getContext(), StringIds.maxCount_image, maxCount + 1);
        if (absolutePaths) {
            if (selectedImages.contains(model)) {
                selectedImages.remove(model);
                selectImageButton.setImageResource(DrawableRes2.content_checkbox_default);
                imageView.setColorFilter(null);
            } else {
                // Adding is allowed while the size is at most maxCount, so the selection can reach
                // maxCount + 1 entries. With maxCount 8, a tap at size 8 adds a ninth item, and a
                // tap at size 9 is refused with a toast that shows 9. A refused tap returns
                // without posting SelectionChangedEvent.
                if (selectedImages.size() > maxCount) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(format));
                    return;
                } else {
                    selectedImages.add(model);
                    selectImageButton.setImageResource(DrawableRes2.content_checkbox_focused);
                    imageView.setColorFilter(Color.parseColor("#77000000"));
                }
            }

            EventBus.getDefault().post(new SelectionChangedEvent());
        } else {
            // Relative mode uses the same toggle and limit rules, with directory + "/" + model as
            // the key.
            if (selectedImages.contains(directory + "/" + model)) {
                selectedImages.remove(directory + "/" + model);
                selectImageButton.setImageResource(DrawableRes2.content_checkbox_default);
                imageView.setColorFilter(null);
            } else {
                if (selectedImages.size() > maxCount) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(format));
                    return;
                } else {
                    selectedImages.add(directory + "/" + model);
                    selectImageButton.setImageResource(DrawableRes2.content_checkbox_focused);
                    imageView.setColorFilter(Color.parseColor("#77000000"));
                }

            }

            EventBus.getDefault().post(new SelectionChangedEvent());
        }
    }
}
