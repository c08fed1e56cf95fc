/*
 * Shows a RecyclerView list of web file downloads, one row per WebFileDownloadModel with name,
 * type icon, byte counts and a download button. Rows are matched by model key. A progress update
 * writes into the stored model, then posts a ProgressPayload through notifyItemRangeChanged, so
 * the payload bind redraws only the sizes and button state. The items list is the caller's own
 * list, used directly and changed in place by add, remove and refresh.
 */
package im.ui.view;

import ak.im.module.WebFileDownloadModel;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKDownloadButton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

/**
 * 文件下载列表的adapter
 */
public class FileDownloadAdapter extends RecyclerView.Adapter<FileDownloadAdapter.FileViewHolder> {
    private String TAG = "FileTransmissionAdapter";
    private Context context;
    private List<WebFileDownloadModel> items;
    private LayoutInflater inflater;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;

    /**
     * 构造方法，传入数据
     *
     * @param context 上下文
     * @param list    数据集合
     */
    public FileDownloadAdapter(Context context, List<WebFileDownloadModel> list) {
        this.context = context;
        items = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Matches on key rather than equals, then asks indexOf for the position of the matched
     * element; returns -1 when the list is null or no key matches.
     */
    private int indexOfModel(@NonNull WebFileDownloadModel model) {
        if (items == null) return -1;
        for (WebFileDownloadModel item: items) {
            if (item.key.equals(model.key)) {
                return items.indexOf(item);
            }
        }
        return -1;
    }

    public void addOneItem(@NonNull WebFileDownloadModel model) {
        items.add(model);
        // The new row is the last position, e.g. with 4 items after the add, position 3 is
        // announced as inserted.
        notifyItemRangeInserted(items.size() - 1, 1);
    }

    public void addOneItemInFront(@NonNull WebFileDownloadModel model) {
        items.add(0, model);
        notifyItemRangeInserted(0, 1);
    }

    /**
     * 获取数据总数
     */
    @Override
    public int getItemCount() {
        return items == null? 0: items.size();
    }

    public List<WebFileDownloadModel> getmList() {
        return items;
    }

    /**
     * Copies into the existing list instead of replacing it, so the list returned by getmList
     * stays the same object; items must be non-null here.
     */
    public void refreshList(List<WebFileDownloadModel> newList) {
        items.clear();
        if (newList != null) {
            items.addAll(newList);
        }
        notifyDataSetChanged();
    }

    public void removeOneItem(@NonNull WebFileDownloadModel model) {
        int idx = indexOfModel(model);
        if (idx != -1) {
            items.remove(idx);
            notifyItemRemoved(idx);
        }
    }

    /**
     * 点击回调对象
     */
    public void setClick(View.OnClickListener click) {
        this.itemClickListener = click;
    }

    /**
     * 长按回调对象
     */
    public void setLongClick(View.OnLongClickListener longClick) {
        this.itemLongClickListener = longClick;
    }

    /**
     * 更新一个项目的进度状态
     *
     * @param fname 下载项的key
     * @param progress 进度
     */
    public void updateProgress(@NonNull String fname, int progress, long currentBytes, long totalBytes) {
        // Only the first row whose key equals fname is updated; an unknown key is ignored without
        // any log.
        if (items == null) return;
        for (WebFileDownloadModel model: items) {
            if (model.key.equals(fname)) {
                model.progress = progress;
                model.currentBytes = currentBytes;
                model.totalBytes = totalBytes;
                updateProgress(model);
                break;
            }
        }
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(inflater.inflate(LayoutRes2.file_download_item, null));

    }

    /**
     * 绑定ViewHolder，从数据集合中，把数据加载
     */
    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        WebFileDownloadModel model = items.get(position);
        holder.name.setText(model.name);
        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.setOnLongClickListener(itemLongClickListener);
        // The model is kept as the tag so the click and long-click listeners can read which
        // download was tapped.
        holder.itemView.setTag(model);
        // A row counts as finished at progress 100 or above or downloadStatus 1. Both size strings
        // then come from totalBytes, so a 2 MB file reads as 2 MB of 2 MB, and the button switches
        // to state 0 with the open text.
        if (model.progress >= 100 || model.downloadStatus == 1) {
            String current = AkeyChatUtils.getFormatFileSize(model.totalBytes);
            String total = AkeyChatUtils.getFormatFileSize(model.totalBytes);
            holder.sizeText.setText(LocalizedStringUtil.getString(context, StringIds.file_size_format, current, total));
            holder.downloadButton.setState(0);
            holder.downloadButton.setCurrentText(LocalizedStringUtil.getString(context, StringIds.open));
        } else {
            String current = AkeyChatUtils.getFormatFileSize(model.currentBytes);
            String total = AkeyChatUtils.getFormatFileSize(model.totalBytes);
            holder.sizeText.setText(LocalizedStringUtil.getString(context, StringIds.file_size_format, current, total));
            // A row still downloading shows currentBytes of totalBytes and puts the button in
            // state 1 with the progress value.
            holder.downloadButton.setProgressText("", model.progress);
            holder.downloadButton.setState(1);
        }
        holder.icon.setImageResource(FileUtil.getImageResId(FileUtil.getFileType(model.name, false)));
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        AKDownloadButton downloadButton;
        TextView sizeText;
        View itemView;

        public FileViewHolder(View itemView) {
            super(itemView);
            //在这里，我们直接找到对应的View，然后加载到Viewholder中
            icon = (ImageView) itemView.findViewById(ViewIds.iv_file_icon);
            name = (TextView) itemView.findViewById(ViewIds.tv_file_name);
            downloadButton = (AKDownloadButton) itemView.findViewById(ViewIds.btn_download);
            sizeText = (TextView) itemView.findViewById(ViewIds.tv_download_bytes);
            this.itemView = itemView;
        }
    }

    /**
     * 更新一个指定item的进度显示。
     */
    public void updateProgress(@NonNull WebFileDownloadModel model) {
        ProgressPayload payload = new ProgressPayload();
        // A download still in status 0 that reaches 100 is marked finished here. Only this
        // transition sets payload.status to 1; later updates leave it at -1 and rely on progress
        // >= 100 instead.
        if (model.downloadStatus == 0 && model.progress >= 100) {
            model.downloadStatus = 1;
            payload.status = 1;
        }
        payload.progress = model.progress;
        payload.currentBytes = model.currentBytes;
        payload.totalBytes = model.totalBytes;
        // indexOf uses the model's equals, so the model passed in must be the stored element or
        // equal to it; otherwise only a warning is logged and nothing is redrawn.
        if (items.contains(model)) {
            int idx = items.indexOf(model);
            if (idx >= 0) {
                // Passing the payload makes RecyclerView call the three-argument onBindViewHolder
                // for a partial update instead of a full rebind.
                notifyItemRangeChanged(idx, 1, payload);
            }
        } else {
            Log.w(TAG, "item doesn't exit");
        }
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position, List<Object> payloads) {
        // With no payload this falls back to the full bind. Otherwise only the latest payload is
        // used, and one that is not a ProgressPayload leaves the row unchanged.
        if (payloads == null || payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Object o = payloads.get(payloads.size() - 1);
            if (o instanceof ProgressPayload) {
                ProgressPayload load = (ProgressPayload)o;
                String current = AkeyChatUtils.getFormatFileSize(load.currentBytes);
                String total = AkeyChatUtils.getFormatFileSize(load.totalBytes);
                holder.sizeText.setText(LocalizedStringUtil.getString(context, StringIds.file_size_format, current, total));
                // Uses the same finished test as the full bind, so both paths show the open state
                // for the same data.
                if (load.progress >= 100 || load.status == 1) {
                    holder.downloadButton.setState(0);
                    holder.downloadButton.setCurrentText(LocalizedStringUtil.getString(context, StringIds.open)) ;

                } else {
                    holder.downloadButton.setState(1);
                    holder.downloadButton.setProgressText("", load.progress);
                }
            }
        }
    }

    /**
     * Snapshot of one progress update. A value of -1 marks a field not set, and status stays -1
     * unless this update completed the download.
     */
    class ProgressPayload {
        int status = -1;
        int progress = -1;
        long currentBytes = -1;
        long totalBytes = -1;
    }

}
