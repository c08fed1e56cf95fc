/*
 * Shows a RecyclerView list of attachment transfers, one row per TransmissionBean, with name,
 * file-type icon, status text and a progress bar. Rows come from initData, which turns protobuf
 * attachment entries into beans with a local path and a status, or one at a time through the
 * TransmissionListView calls that add, remove and update progress. The bean list is the shared
 * state, and each change to it is followed by the matching notify call so the RecyclerView stays
 * in step. The stored click listeners go on every row, with the row's bean put in the view tag for
 * them to read.
 */
package im.ui.view;

import ak.im.module.TransmissionBean;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.daimajia.numberprogressbar.NumberProgressBar;

import ak.im.presenter.UploadPresenter;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import ak.im.doc.Md5Utils;
import ak.im.adapter.TransmissionListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileTransmissionAdapter extends RecyclerView.Adapter<FileTransmissionAdapter.FileViewHolder> implements TransmissionListView {

    private Context context;
    private LayoutInflater inflater;
    private List<TransmissionBean> transmissionBeans;
    private View.OnClickListener removeClickListener;
    private View.OnClickListener downloadClickListener;
    /**
     * Set true only by initData; once true, every row binds with the op button hidden.
     */
    private boolean dataLoaded = false;
    private String tag = "FileTransmissionAdapter";

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView opButton;
        TextView nameText;
        TextView statusText;
        ImageView fileTypeIcon;
        NumberProgressBar progressBar;
        View itemView;

        public FileViewHolder(View view) {
            super(view);
            // 绑定各组件
            opButton = (ImageView) view.findViewById(ViewIds.iv_op);
            fileTypeIcon = (ImageView) view.findViewById(ViewIds.iv_file_type);
            nameText = (TextView) view.findViewById(ViewIds.tv_name);
            statusText = (TextView) view.findViewById(ViewIds.tv_status);
            progressBar = (NumberProgressBar) view.findViewById(ViewIds.number_progress_bar);
            itemView = view;
        }
    }

    public FileTransmissionAdapter(Context context) {
        this.context = context;
        this.transmissionBeans = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Linear scan that returns the first bean whose url equals the given one, or null; the url
     * must be non-null because equals is called on it.
     */
    private TransmissionBean findBeanByUrl(String url) {
        TransmissionBean b = null;
        for (TransmissionBean bb : transmissionBeans) {
            if (url.equals(bb.url)) {
                b = bb;
                break;
            }
        }
        return b;
    }

    /**
     * Matches by id, not by instance, so a different bean object with the same id still finds the
     * stored row; gives -1 when no id matches.
     */
    private int indexOfBean(@NonNull TransmissionBean b) {
        if (transmissionBeans == null) {
            return -1;
        }
        for (TransmissionBean bb : transmissionBeans) {
            if (bb.id.equals(b.id)) {
                return transmissionBeans.indexOf(bb);
            }
        }
        return -1;
    }

    /**
     * Codes 1 to 4 map to the upload strings (waiting, uploading, complete, failed) and 5 to 9 to
     * the download strings (not downloaded, downloading, complete, failed, waiting); any other
     * code gives an empty string.
     */
    private String getStatusText(int statusCode) {
        if (1 == statusCode) {
            return LocalizedStringUtil.getString(context, StringIds.waiting_upload);
        } else if (2 == statusCode) {
            return LocalizedStringUtil.getString(context, StringIds.uploading);
        } else if (3 == statusCode) {
            return LocalizedStringUtil.getString(context, StringIds.upload_complete);
        } else if (4 == statusCode) {
            return LocalizedStringUtil.getString(context, StringIds.upload_failed);
        } else if (5 == statusCode) {
            return LocalizedStringUtil.getString(context, StringIds.undownload);
        } else if (6 == statusCode) {
            return LocalizedStringUtil.getString(context, StringIds.downloading);
        } else if (7 == statusCode) {
            return LocalizedStringUtil.getString(context, StringIds.download_complete);
        } else if (8 == statusCode) {
            return LocalizedStringUtil.getString(context, StringIds.download_failed);
        } else if (9 == statusCode) {
            return LocalizedStringUtil.getString(context, StringIds.waiting_download);
        } else {
            return "";
        }
    }

    @Override
    public void addOneItem(@NonNull TransmissionBean bean) {
        transmissionBeans.add(bean);
        // The new bean is last, so the inserted range starts at size minus one; adding to a list
        // of 3 makes size 4 and notifies position 3.
        notifyItemRangeInserted(transmissionBeans.size() - 1, 1);
    }

    @Override
    public void addRemoveClickListener(@NonNull View.OnClickListener listener) {
        this.removeClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return transmissionBeans == null ? 0 : transmissionBeans.size();
    }

    @Override
    public List<TransmissionBean> getList() {
        return this.transmissionBeans;
    }

    @Override
    public int getRealCount() {
        return transmissionBeans == null ? 0 : transmissionBeans.size();
    }

    public void initData(List<Akeychat.AttachmentInfo> attachmentList, JSONArray savePathArray) {
        if (attachmentList == null) {
            return;
        }
        int i = 0;
        // i follows the attachment's position so the matching savePathArray entry is read; it
        // advances for every attachment, including ones already listed.
        for (Akeychat.AttachmentInfo a : attachmentList) {
            TransmissionBean b = findBeanByUrl(a.getAttachmentUrl());

            // Only urls not yet in the list get a name, path and status built; a bean already
            // present is appended as it is.
            if (b == null) {
                b = new TransmissionBean();
                //filename maybe very long
                String fileName = a.getAttachmentName();
                // Names over 50 characters keep at most 50 characters before the last dot plus the
                // extension; a 60-character name ending in .pdf becomes its first 50 characters
                // plus .pdf, 54 in all. Names with no dot, or only a leading one, stay whole.
                if (fileName.length() > 50) {
                    int lastIndexOfPoint = fileName.lastIndexOf(".");
                    if (lastIndexOfPoint > 0) {
                        String extension = fileName.substring(lastIndexOfPoint);
                        fileName = fileName.substring(0, Math.min(lastIndexOfPoint, 50)) + extension;
                    }
                }
                Log.i(tag, "check filename:" + fileName);
                b.name = fileName;
                b.urlMd5 = Md5Utils.MD5Encode(a.getAttachmentUrl());
                String path = null;
                if (savePathArray != null) {
                    path = savePathArray.getString(i);
                }
                // A saved path is used only if non-empty and accepted by FileUtil.checkPathValid;
                // otherwise the file is placed at global cache path + url MD5 + separator + name.
                if (!TextUtils.isEmpty(path) && FileUtil.checkPathValid(path)) {
                    b.localPath = path;
                } else {
                    b.localPath = FileUtil.getGlobalCachePath() + b.urlMd5 + File.separator + b.name;
                }
                // Status 7 (download complete) when checkPathValid accepts the chosen path, else 5
                // (not downloaded).
                if (!FileUtil.checkPathValid(b.localPath)) {
                    b.status = 5;
                } else {
                    b.status = 7;
                }
                // The url is both id and url, so indexOfBean and findBeanByUrl match on the same
                // key for these beans.
                b.id = b.url = a.getAttachmentUrl();
            }
            i++;
            transmissionBeans.add(b);
        }
        // Marks the list as loaded from attachments, which hides the op buttons, then redraws
        // every row.
        dataLoaded = true;
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isAttachInList(@NonNull String absPath) {
        if (TextUtils.isEmpty(absPath)) {
            return false;
        }
        if (transmissionBeans == null) {
            return false;
        }
        for (TransmissionBean b : transmissionBeans) {
            if (b.localPath.equals(absPath)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void removeOneItem(@NonNull TransmissionBean bean) {
        int exist = indexOfBean(bean);
        if (exist != -1) {
            transmissionBeans.remove(exist);
            notifyItemRemoved(exist);
        }
    }

    @Override
    public void setDownloadClick(View.OnClickListener listener) {
        this.downloadClickListener = listener;
    }

    @Override
    public void updateProgress(@NonNull TransmissionBean bean) {
        // A transfer reaching 100 percent moves to its complete state: uploading (2) becomes 3,
        // downloading (6) becomes 7; other statuses are left unchanged.
        if (bean.status == 2 && bean.progress >= 100) {
            bean.status = 3;
        } else if (bean.status == 6 && bean.progress >= 100) {
            bean.status = 7;
        }
        // The row is found by list equality on the bean, unlike removeOneItem which matches by id;
        // a bean not in the list only logs a warning.
        if (transmissionBeans.contains(bean)) {
            int pos = transmissionBeans.indexOf(bean);
            if (pos >= 0) {
                this.notifyItemChanged(pos);
            }
        } else {
            Log.w(tag, "item doesn't exit");
        }
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        TransmissionBean bean = transmissionBeans.get(position);
        holder.nameText.setText(bean.name);
        // The same two listeners go on every row; the bean set as tag below tells them which row
        // was clicked.
        holder.opButton.setOnClickListener(removeClickListener);
        holder.itemView.setOnClickListener(downloadClickListener);
        // These finished, failed, waiting and not-downloaded statuses hide the progress bar; 5, 7
        // and 8 also always hide the op button, while 3, 4 and 9 show it only before initData has
        // run. Statuses 1, 2, 6 and unknown ones show the bar at bean.progress.
        if (bean.status == 3 || bean.status == 4 ||
                bean.status == 8 || bean.status == 7 ||
                bean.status == 9 || bean.status == 5) {
            if (bean.status == 8 || bean.status == 7 || bean.status == 5) {
                holder.opButton.setVisibility(View.GONE);
            } else {
                if (dataLoaded) {
                    holder.opButton.setVisibility(View.GONE);
                } else {
                    holder.opButton.setVisibility(View.VISIBLE);
                }
            }
            holder.progressBar.setVisibility(View.GONE);
        } else {
            if (dataLoaded) {
                holder.opButton.setVisibility(View.GONE);
            } else {
                holder.opButton.setVisibility(View.VISIBLE);
            }
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(bean.progress);
        }
        holder.opButton.setTag(bean);
        holder.itemView.setTag(bean);
        int img_res_id = FileUtil.getImageResId(FileUtil.getFileType(bean.name, false));
        holder.fileTypeIcon.setImageResource(img_res_id);
        holder.statusText.setText(getStatusText(bean.status));
    }

    @Override
    @Nullable
    public UploadPresenter returnUploadPresenter() {
        return null;
    }

    @Override
    public void addAddFileClickListener(@NotNull View.OnClickListener listener) {

    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(inflater.inflate(LayoutRes2.file_transmission_item, null));
    }

    @Override
    public void addFileClickListener(@NotNull View.OnClickListener listener) {

    }
}
