/*
 * Adapter for image URLs built on BaseListAdapter: each item first shows a placeholder drawable,
 * then asks the holder to load the URL into the same image view.
 */
package im.ui.view;

import android.content.Context;

import app.res.DrawableRes2;
import app.res.ViewIds;

import java.util.List;

public class ImageItemAdapter extends BaseListAdapter<String> {

    private Context context;
    public ImageItemAdapter(Context context, List<String> list, int itemLayoutRes) {
        super(context, list, itemLayoutRes);
        this.context = context;
    }

    @Override
    public void convert(CommonViewHolder viewHolder, String item) {
        viewHolder.setIamgeResource(ViewIds.id_item_chat_image, DrawableRes2.pictures_no);
        viewHolder.setImageByUrl(ViewIds.id_item_chat_image, item);
    }
}
