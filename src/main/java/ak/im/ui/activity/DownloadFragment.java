/*
 * Shows one of two download lists in a fragment: type 0 lists files still downloading, and any
 * other type lists finished downloads. setType has to be called before onCreateView, which builds
 * a RecyclerView and an empty-state TextView in code, loads the records on an io thread and
 * switches between those two views on the main thread. The fragment registers itself with
 * DownloadFileManager as a DownloadView, so progress and state callbacks update the shared adapter
 * in place. On the finished list a long press asks for confirmation and then deletes the record.
 * The unread marker is cleared when the finished list opens and again whenever any instance is
 * destroyed.
 */
package ak.im.ui.activity;

import ak.im.module.WebFileDownloadModel;
import ak.im.sdk.manager.DownloadFileManager;
import im.ui.view.FileDownloadAdapter;
import im.ui.view.RecyclerViewItemDecoration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.ValueConverter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ak.im.adapter.DownloadView;

import ak.im.event.UiEvent;

import app.res.DimenRes;
import app.res.DrawableRes2;
import app.res.StringIds;

import io.reactivex.Observable;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment implements DownloadView
{

    private RecyclerView recyclerView = null;
    FileDownloadAdapter adapter;
    /**
     * Selects the list: 0 for in-progress downloads, any other value for finished ones.
     * onCreateView and the callbacks both read it, so it must be set first.
     */
    private int type;
    private TextView tv;
    private Activity context;


    /**
     * Casts the host activity to IBaseActivityHolder to reach its dialog helpers. The host must
     * implement that interface or the cast throws ClassCastException, and context is only assigned
     * in onCreateView.
     */
    private IBaseActivity getIBaseActivity()
    {
        IBaseActivityHolder iBaseActivityHolder = (IBaseActivityHolder)context;
        return iBaseActivityHolder.getIBaseActivity();
    }

    private void clearUnreadDownloadStatus()
    {
        // Marks the stored finished-download records as read on an io thread. Back on the main
        // thread it logs how many rows changed and sends UiEvent's default clear event through
        // EventBusUtils.
        DownloadFileManager.getInstance()
                .clearUnreadStatusInWebDownloadRecord()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                       Log.i("DownloadFragment","update items count:"+integer);
                       EventBusUtils.sendEvent(UiEvent.getDefaultClearEvent()); //发送总的清理事件
                    }

                });
    }


    private void deleteRecord(WebFileDownloadModel model) {
        // Deletes the stored record off the main thread. Back on the main thread the row is
        // removed from the adapter, and removing the last row brings back the empty-state text.
        DownloadFileManager.getInstance().deleteADownloadRecord(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean deleteSuccess) {
                        adapter.removeOneItem(model);
                        if (adapter.getItemCount() == 0) {
                            tv.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * A tap opens the file only when its status is 1, the same status that refreshDownloadState
     * waits for. Rows without a WebFileDownloadModel tag, or in any other status, do nothing.
     */
    private View.OnClickListener click = v -> {
        Object tag = v.getTag();
        if (tag instanceof WebFileDownloadModel) {
            WebFileDownloadModel bean = (WebFileDownloadModel) tag;
            if (bean.downloadStatus == 1) {
                AkeyChatUtils.openFile(context, bean.localPath);
            }
        }
    };

    private void confirmDelete(Object tag,View view)
    {
        // The dialog is closed here before the delete starts. The cast holds because longClick
        // only shows the dialog for WebFileDownloadModel tags.
        getIBaseActivity().dismissAlertDialog();
        WebFileDownloadModel bean = (WebFileDownloadModel) tag;
        deleteRecord(bean);
    }

    private View.OnLongClickListener longClick = v -> {
        Object tag = v.getTag();
        if (tag instanceof WebFileDownloadModel) {
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.delete_selected_file),(view)->confirmDelete(tag,view));
        }
        // Returning true consumes the long press, so the click listener does not also fire and
        // open the file.
        return true;
    };


    /**
     * Subscribes to a record query on an io thread and applies the result on the main thread. A
     * non-empty list replaces the adapter contents and shows the list, while an empty one shows
     * only the empty-state text.
     */
    private void bindRecordList(Observable<List<WebFileDownloadModel>> source) {
        source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<List<WebFileDownloadModel>>() {
                    @Override
                    public void onNext(List<WebFileDownloadModel> fileDownloadModels) {
                        if (fileDownloadModels.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            tv.setVisibility(View.GONE);
                            // adapter is created after bindRecordList is called in onCreateView.
                            // Because observeOn posts delivery to the main looper, this runs only
                            // after onCreateView has returned, so adapter is set by then.
                            adapter.refreshList(fileDownloadModels);
                        } else {
                            tv.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }


                });


    }


    @Override
    public void addDownloadBean(WebFileDownloadModel downloadBean) {
        // Callbacks that arrive while adapter is still null, such as right after registration, are
        // dropped rather than queued.
        if (adapter == null)
            return;
        adapter.addOneItem(downloadBean);
    }

    /**
     * Empties the finished list and shows the empty-state text, and does nothing for type 0. It
     * uses recyclerView and tv directly, so onCreateView must already have run.
     */
    public void clearDownloadRecord()
    {
        if (type == 1)
        {
            if (adapter !=null)
            {
                adapter.refreshList(null);
            }
            recyclerView.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        recyclerView = new RecyclerView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lp);
        layout.addView(recyclerView);

        tv = new TextView(context);
        Observable<List<WebFileDownloadModel>> source;
        // Type 0 loads in-progress records; every other value loads finished ones and gets its own
        // empty-state text.
        if (type == 0) {
            source = DownloadFileManager.getInstance().loadDownloading();
            tv.setText(LocalizedStringUtil.getString(getContext(), StringIds.nothing_downloading_content));
        } else {
            source = DownloadFileManager.getInstance().loadDownload();
            tv.setText(LocalizedStringUtil.getString(getContext(), StringIds.nothing_downloaded_content));
            //用户打开已下载页即视为已查看，清除未读标记。
            clearUnreadDownloadStatus();
        }

        Drawable drawable = context.getResources().getDrawable(DrawableRes2.ic_empty_download_content, null);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable, null, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = getResources().getDimensionPixelSize(DimenRes.empty_download_drawable_top_margin);
        tv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(DimenRes.empty_download_drawable_txt_padding));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setLayoutParams(params);
        layout.addView(tv);
        bindRecordList(source);




        // Registration happens before adapter exists, and the DownloadView callbacks below cover
        // that gap by checking adapter for null.
        DownloadFileManager.getInstance().registerDownloadView(this);
        adapter = new FileDownloadAdapter(context, new ArrayList<>());
        adapter.setClick(click);
        // Only the finished list gets the long-press delete.
        if (type == 1) {
            adapter.setLongClick(longClick);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        RecyclerViewItemDecoration.Builder builder = RecyclerViewItemDecoration.Builder.defaultBuilder(context);
        // Divider lines start 63 dp from the left edge, converted to pixels.
        builder.setMarginLeft(ValueConverter.dip2px(63));
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration(context, builder.build());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        return layout;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerDownloadView call in onCreateView.
        DownloadFileManager.getInstance().unregisterDownloadView(this);
        //清除已下载的红点提醒。
        clearUnreadDownloadStatus();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void refreshDownloadProgress(String uniKey, int percent, long completed, long total) {
        if (adapter == null)
            return;
        // The adapter finds the row by uniKey.
        adapter.updateProgress(uniKey, percent, completed, total);
    }

    @Override
    public void refreshDownloadState(WebFileDownloadModel newRecord) {
        // Only records that reached status 1 matter. The in-progress list (type 0) drops them and
        // shows the empty text once nothing remains, while the finished list inserts them at the
        // top and makes the list visible.
        if (newRecord.downloadStatus != 1)
            return;
        if (adapter == null)
            return;
        if (type == 0) {
            adapter.removeOneItem(newRecord);
            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            adapter.addOneItemInFront(newRecord);
            if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must be called before the view is created, since onCreateView reads type to choose the
     * query, the empty text and the long-press handler.
     */
    public void setType(int type) {
        this.type = type;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
