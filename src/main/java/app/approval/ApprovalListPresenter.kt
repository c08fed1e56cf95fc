/*
 * Loads a paged list of approval workflows of the type mType from the server API and feeds it to
 * an ApprovalListView. loadApprovals fetches the first page and hands the result to
 * ApprovalListObserver, which resets the counters and calls initAdapter. loadNextPage then
 * requests further pages, passing the workflowid of the last item received, and appends them with
 * addData. Both paths run processWorkflows on the IO scheduler to look up unknown users before
 * results reach the main thread. The loading flag, counters and cursor are shared fields that both
 * observers update, and every subscription is kept in disposables until destroy.
 */
package app.approval

import ak.im.module.ApprovalListBean
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.ApprovalManger
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.WorkflowManager
import ak.im.ui.activity.IBaseActivity
import im.ui.view.ApprovalListView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import app.api.ApiClient
import app.api.ApiResultObserver
import event.ApprovalListSizeEvent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import ak.im.presenter.ApprovalListPresenter as IApprovalListPresenter
import com.google.gson.internal.LinkedTreeMap
import android.annotation.SuppressLint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApprovalListPresenter(private val view: ApprovalListView, var mType: String?) : IApprovalListPresenter {
    /**
     * Total reported by the server in the latest response; compared with loadedCount to decide
     * whether more pages exist.
     */
    private var totalCount = 0L
    private var loadedCount = 0L
    /**
     * Set before each request and cleared only in onComplete or onError, so a call made while a
     * request is pending returns early.
     */
    private var loading = false
    private var loadComplete = false
    private lateinit var observer: Observable<ApprovalListBean>
    /**
     * workflowid of the last item received; sent with the next page request, while the first page
     * request passes null instead.
     */
    private var lastWorkflowId: String? = null
    private val pageSize = 10
    private val baseUrl = AppConfigManager.getInstance().baseURL
    private val retrofit = ApiClient(baseUrl, true, AkeyChatUtils.isNeedVerifyCertificate(baseUrl))
    /**
     * Holds every request subscription so destroy can dispose of them together.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    // Collects authors and "user" fields that are not known locally and loads them as strangers
    @SuppressLint("CheckResult")
    private fun processWorkflows(approvalListBean: ApprovalListBean): ApprovalListBean {
        // Runs inside map on the IO thread; the stranger query is subscribed without waiting, so
        // the list goes on to the observer before any users are added.
        if (approvalListBean != null && approvalListBean.returnCode == 0) {
            if (approvalListBean.workflowlist.size != 0) {
                val list = approvalListBean.workflowlist
                val userManager = UserManager.getInstance()
                val unknownUsersList = ArrayList<String>()
                for (wfItem in list) {
                    // An author counts as unknown when no local user info is found by that name.
                    if (userManager.getUserInfoByName(wfItem.author, false, false) == null) {
                        unknownUsersList.add(wfItem.author)
                    }
                    if (wfItem.data == null) return approvalListBean
                    val data = wfItem.data as LinkedTreeMap<*, *>
                    val workflowId: String = wfItem.workflowdefineid
                    // Each key of the item's data map is a field id whose type is looked up in the
                    // definition named by workflowdefineid; a field that is not found gets the
                    // type "" and is skipped.
                    for (key in data.keys) {
                        val fieldValue = data[key].toString()
                        val field = WorkflowManager.instance.getBaseFieldByWorkflowIdAndFieldId(workflowId, key as String)
                        val type = field?.type
                                ?: ""
                        // Only values of user-typed fields that are not friends are queued, and
                        // the same name may be queued more than once.
                        if (type == "user" && !userManager.isMyFriend(fieldValue)) {
                            unknownUsersList.add(fieldValue)
                        }
                    }
                }

                // Results go into UserManager's in-memory stranger records; errors are only
                // printed.
                if (unknownUsersList.size > 0) {
                    userManager
                            .queryStrangerUser(unknownUsersList)
                            .subscribe({ users -> addStrangers(users) }, { e -> e.printStackTrace() })
                }

            }
        }
        return approvalListBean
    }

    /**
     * The first page and later pages get the same processing.
     */
    private fun processFirstPage(approvalListBean: ApprovalListBean): ApprovalListBean {
        return processWorkflows(approvalListBean)
    }

    private fun processNextPage(approvalListBean: ApprovalListBean): ApprovalListBean {
        return processWorkflows(approvalListBean)
    }

    /**
     * CompositeDisposable.clear disposes every pending request but leaves the container usable for
     * later loads.
     */
    override fun destroy() {
        disposables.clear()
    }

    override fun cancelQuery() {
    }

    /**
     * Always requests the first page and resets loadComplete; the counters and cursor are reset by
     * ApprovalListObserver when the response arrives.
     */
    override fun loadApprovals(queryServer: Boolean) {
        if (loading) {
            Log.w(TAG, "loading address book")
            return
        }
        loading = true
        loadComplete = false
        view.setLoadStatus(1)
        observer = retrofit.akapi.getApprovalList(mType, null, pageSize, true)
        // queryServer and the activity are handed to ApprovalListObserver, which passes them to
        // its base class.
        view.iBaseActivity.apply {
            observer
                    .subscribeOn(Schedulers.io())
                    .map { processFirstPage(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ApprovalListObserver(queryServer, this@ApprovalListPresenter, this))
        }
    }

    override fun loadNextPage() {
        Log.i(TAG, "total count is:$totalCount,current size:$loadedCount")
        // A page is requested only while the server total exceeds what has been loaded; otherwise
        // the list is marked complete.
        if (totalCount > loadedCount && !loadComplete) {
            if (loading) {
                Log.w(TAG, "loading next page articles")
                return
            }
            // notifyLoading sets the loading flag, so later calls are rejected until this request
            // completes or fails.
            notifyLoading()
            observer = retrofit.akapi.getApprovalList(mType, lastWorkflowId, pageSize, true)
            observer
                    .subscribeOn(Schedulers.io())
                    .map { processNextPage(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiResultObserver<ApprovalListBean>() {
                        override fun onHandleSuccess(t: ApprovalListBean) {
                            this@ApprovalListPresenter.totalCount = t.count.toLong()
                            this@ApprovalListPresenter.loadedCount += t.workflowlist.size.toLong()
                            if (t.workflowlist.isNotEmpty()) {
                                // The last item's workflowid becomes the cursor for the next
                                // request; an empty page leaves the cursor unchanged.
                                this@ApprovalListPresenter.lastWorkflowId =
                                        t.workflowlist[t.workflowlist.size - 1].workflowid
                            }
                            // With a count of 25 and pageSize 10, the first page sets loadedCount
                            // to 10, the next to 20 and the third to 25, which reaches the total
                            // and marks the list complete.
                            if (this@ApprovalListPresenter.loadedCount >= this@ApprovalListPresenter.totalCount) {
                                this@ApprovalListPresenter.notifyLoadComplete()
                            } else {
                                this@ApprovalListPresenter.view.setLoadStatus(-1)
                            }
                            this@ApprovalListPresenter.view.addData(t.workflowlist)
                        }

                        override fun onComplete() {
                            this@ApprovalListPresenter.loading = false
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            e.printStackTrace()
                            this@ApprovalListPresenter.loading = false
                        }

                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            this@ApprovalListPresenter.disposables.add(d)
                        }
                    })
        } else {
            Log.w(TAG, "load all articles do not need load more")
            notifyLoadComplete()
        }
    }

    /**
     * Sets loadComplete so loadNextPage stops requesting until loadApprovals starts over.
     */
    override fun notifyLoadComplete() {
        loadComplete = true
        view.setLoadStatus(2)
    }

    override fun notifyLoading() {
        loading = true
        view.setLoadStatus(1)
    }

    /**
     * Handles the first page: replaces the view's data and sets the counters rather than adding to
     * them.
     */
    class ApprovalListObserver(refresh: Boolean, private val presenter: ApprovalListPresenter, activity: IBaseActivity) : ApiResultObserver<ApprovalListBean>(activity, refresh) {
        override fun onHandleSuccess(t: ApprovalListBean) {
            presenter.totalCount = t.count.toLong()
            // For the "processing" type, the total is also stored on ApprovalManger and announced
            // with an ApprovalListSizeEvent.
            if (presenter.mType == "processing") {
                ApprovalManger.instance.listSize = presenter.totalCount
                EventBusUtils.sendEvent(ApprovalListSizeEvent())
            }
            presenter.loadedCount = t.workflowlist.size.toLong()
            if (t.workflowlist.isNotEmpty()) {
                presenter.lastWorkflowId = t.workflowlist[t.workflowlist.size - 1].workflowid
            }
            presenter.view.initAdapter(t.workflowlist)
            // Completion here needs an exact match, while later pages check with >=.
            if (presenter.totalCount == presenter.loadedCount) {
                presenter.notifyLoadComplete()
            } else {
                presenter.view.setLoadStatus(-1)
            }
        }

        override fun onComplete() {
            presenter.loading = false
        }

        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            presenter.disposables.add(d)
        }

        /**
         * loading is cleared on error as well as on completion, so a new load can start after a
         * failure.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            e.printStackTrace()
            presenter.loading = false
            Log.w(TAG, "ApprovalListFragment list load error")
        }
    }

    companion object {
        private const val TAG = "ApprovalListFragmentPresenterImpl"

        /**
         * Called from the stranger query's success callback, on whatever thread that query emits
         * on.
         */
        private fun addStrangers(users: List<User>) {
            for (user in users) {
                UserManager.getInstance().addOneStrangerIntoRam(user)
            }
        }
    }
}
