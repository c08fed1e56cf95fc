/*
 * Android Handler that receives download status messages and forwards each one to a single
 * destination. Each message holds a DownloadInfo in obj and a DownloadInfo status code in what.
 * Only messages whose uniID equals this handler's tag are handled. The destination is chosen in
 * order: rows of an AttachManageActivity, then a FileReceiveListener, otherwise an EventBus event
 * plus updates to every registered list view. List views can be added and removed later, and
 * showFailedDialog shows an alert on the activity's UI thread.
 */
package ak.im.module;

import app.handler.FileReceiveListener;

import ak.im.ui.activity.AttachManageActivity;
import ak.im.ui.activity.IBaseActivity;
import im.ui.view.AttachFileManageAdapter;
import im.ui.view.MessageListAdapter;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import ak.im.event.ProgressInfo;

import ak.im.adapter.ListAdapterView;

import app.res.ColorRes2;
import app.res.StringIds;

import java.util.ArrayList;

public class DownloadFileHandler extends Handler {
    private static final String TAG = "DownloadFileHandler";

    /**
     * Created with capacity 3 by the view constructor, or lazily by registerView; it stays null
     * for the Activity constructors until a view is registered.
     */
    private ArrayList<ListAdapterView> mViews;

    /**
     * Compared with DownloadInfo.getUniID(); messages for any other id are ignored.
     */
    String tag;

    private Activity mActivity;

    /**
     * Used only when mActivity is not an AttachManageActivity.
     */
    private FileReceiveListener listener = null;

    public DownloadFileHandler(String tag, ListAdapterView view){
        super();
        this.tag = tag;
        mViews = new ArrayList<>(3);
        mViews.add(view);
    }

    public DownloadFileHandler(String tag, Activity context){
        super();
        this.tag = tag;
        mActivity = context;
    }

    public DownloadFileHandler(String tag, Activity context, FileReceiveListener listener) {
        super();
        this.tag = tag;
        mActivity = context;
        this.listener = listener;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj must be a DownloadInfo or null; any other type throws ClassCastException here.
        DownloadInfo info = (DownloadInfo) msg.obj;
        Log.debug(TAG, "devdownload activity "+(mActivity==null?"null": mActivity.getLocalClassName()));
        if (info != null) {
            // tag must be non-null, because equals is called on it.
            if (tag.equals(info.getUniID())) {
                // instanceof is false for a null activity, so handlers built with a view go on to
                // the listener or EventBus branch.
                if (mActivity instanceof AttachManageActivity) {
                    AttachManageActivity activity = (AttachManageActivity) mActivity;
                    // The row is found by the position stored in the info; if no holder is
                    // returned for that position, the update is skipped.
                    AttachFileManageAdapter.ViewHolder holder = activity.getViewHolderByPos(info.getPos());
                    if (holder != null) {
                        if (DownloadInfo.DOWNLOADSTATUS_DOWNLOADING == msg.what) {
                            holder.getProgressBar().setVisibility(View.VISIBLE);
                            holder.getProgressShow().setVisibility(View.VISIBLE);
                            // The float division keeps fractions: 512 of 2048 gives 0.25 × 100 =
                            // 25. With a total of 0, the result is NaN (cast to 0) when the
                            // progress is also 0, and Infinity (cast to Integer.MAX_VALUE)
                            // otherwise.
                            int percent = (int) (info.getCurrentProgerss() / (float) info.getTotal() * 100);
                            holder.getProgressBar().setProgress(percent);
                            holder.getProgressShow().setText(percent + "%");
                            holder.getFileDownloadState().setText(LocalizedStringUtil.getString(mActivity, StringIds.downloading));
                            holder.getFileDownloadState().setTextColor(mActivity.getResources().getColor(ColorRes2.main_green));
                        } else if (DownloadInfo.DOWNLOADSTATUS_DOWNLOADED == msg.what) {
                            holder.getProgressBar().setVisibility(View.GONE);
                            holder.getProgressShow().setVisibility(View.GONE);
                            holder.getFileDownloadState().setText(LocalizedStringUtil.getString(mActivity, StringIds.file_downloaded));
                            holder.getFileDownloadState().setTextColor(mActivity.getResources().getColor(ColorRes2.main_green));
                        } else if (DownloadInfo.DOWNLOADSTATUS_ERR == msg.what) {
                            holder.getProgressBar().setVisibility(View.GONE);
                            holder.getProgressShow().setVisibility(View.GONE);
                            holder.getFileDownloadState().setText(LocalizedStringUtil.getString(mActivity, StringIds.file_undownload));
                            holder.getFileDownloadState().setTextColor(mActivity.getResources().getColor(ColorRes2.red));
                        }
                    }
                }else if(listener!=null){
                    if (DownloadInfo.DOWNLOADSTATUS_DOWNLOADING == msg.what) {
                        listener.onRecvProgress(info.getCurrentProgerss(),info.getTotal(),info.getUniID());
                    } else if (DownloadInfo.DOWNLOADSTATUS_DOWNLOADED == msg.what) {
                        listener.onRecvResult(true,info.getUniID(),"");
                    }else if(DownloadInfo.DOWNLOADSTATUS_ERR==msg.what){
                        listener.onRecvResult(false,info.getUniID(),"");
                    }
                } else {
                    //EventBus
                    if (DownloadInfo.DOWNLOADSTATUS_DOWNLOADING == msg.what){
                        // Progress events carry the counts. The downloaded, error and decrypting
                        // events are sent with zero counts.
                        EventBusUtils.sendEvent(new ProgressInfo(msg.what, info.getCurrentProgerss(), info.getTotal(), info.getUniID()));
                    }
                    else if (DownloadInfo.DOWNLOADSTATUS_DOWNLOADED == msg.what
                                || DownloadInfo.DOWNLOADSTATUS_ERR == msg.what
                            || DownloadInfo.DOWNLOADSTATUS_DECRYP == msg.what)
                        EventBusUtils.sendEvent(new ProgressInfo(msg.what, 0, 0, info.getUniID()));
                    // Registered list views are updated for every status, including statuses that
                    // posted no event. The method returns here when no view was ever registered.
                    if (mViews == null)
                        return;
                    for (ListAdapterView listAdapterView : mViews) {
                        MessageListAdapter adapter = listAdapterView.getAdapter();
                        if (adapter != null) {
                            // Every registered view's adapter receives the same info object.
                            adapter.updateItemWhenDownloadingFile(info);
                        } else {
                            Log.w(TAG,"download handler is null");
                        }
                    }
                }
            }
        }

    }

    /**
     * Creates the list on first use, so a handler built with an Activity can still collect views.
     */
    public void registerView(ListAdapterView view){
        if(mViews==null)
            mViews = new ArrayList<>(3);
        mViews.add(view);
    }

    /**
     * The finishing check happens before posting, and run checks mActivity again when it executes.
     * An IBaseActivity shows its own alert, which its click handler dismisses. Any other activity
     * gets an AKeyDialog whose single submit button dismisses it.
     */
    public void showFailedDialog(final String des){
        if(mActivity!=null&&!mActivity.isFinishing()){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mActivity!=null) {
                        if (mActivity instanceof IBaseActivity) {
                            IBaseActivity activity = (IBaseActivity) mActivity;
                            activity.showAlertDialog(des,view -> {
                                activity.dismissAlertDialog();
                            });
                        } else {
                            AKeyDialog comformDialog = new AKeyDialog(mActivity);
                            comformDialog.setTip(des);
                            comformDialog.setPositiveButton(LocalizedStringUtil.getString(mActivity,StringIds.submit), view -> {
                                comformDialog.dismiss();
                            });
                            comformDialog.show();
                        }
                    }
                }
            });
        }

    }

    /**
     * ArrayList.remove removes only the first equal entry, so a view registered twice needs two
     * calls.
     */
    public void unregisterView(ListAdapterView view){
        if(mViews==null)
            return;
        mViews.remove(view);
    }
}
