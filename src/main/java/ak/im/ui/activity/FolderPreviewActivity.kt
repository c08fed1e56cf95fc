/*
 * Shows the contents of a folder that came with a chat message as a list, and lets the user open
 * entries, go into subfolders or nested zip archives, and in select mode delete or forward chosen
 * files. onCreate finds the views and reads the intent extras. loadFolder then unpacks and lists
 * entries on an IO thread and builds the adapter on the main thread. Selection state lives in the
 * adapter, and the bottom bar and the right-hand button are kept in step with it by
 * enterSelectMode and exitSelectMode. EventBus handlers, registered after setup and removed in
 * onDestroy, deliver unzip progress, password retries that call loadFolder again, and close
 * requests.
 */
package ak.im.ui.activity

import ak.im.module.ChatMessage
import ak.im.module.FolderPreviewItem
import ak.im.sdk.manager.MessageManager
import im.ui.view.ContentEditText
import im.ui.view.CustomTextView
import im.ui.view.FolderPreviewAdapter
import im.ui.view.RecyclerViewItemDecoration
import ak.im.utils.AkeyChatUtils
import ak.im.utils.BitmapHelper
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ak.im.event.CloseActivityEvent
import ak.im.event.FileProgress
import ak.im.event.JsonListPayload
import ak.im.event.PasswordInputEvent

import app.util.gone
import app.util.visible

import io.reactivex.Observable

import java.io.File

import ak.im.schedule.Schedulers

import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

import app.res.ColorRes2
import app.res.DimenRes
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

class FolderPreviewActivity : SlideBaseActivity() {

    /**
     * Any exception during setup is printed and swallowed, so the activity stays open, and it is
     * registered on the event bus only if init finished.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Android requires window features to be requested before setContentView, so this call
            // has to stay first.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(LayoutRes2.activity_folder_preview)
            init()
            EventBusUtils.register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy keeps the main-thread event handlers from touching
        // views of a destroyed activity.
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    private var titleView: TextView? = null
    private var rightTextView: TextView? = null
    private var deleteButton: TextView? = null
    private var forwardButton: TextView? = null
    private var bottomBar: View? = null
    private var recyclerView: RecyclerView? = null
    private var headView: View? = null
    private var chatMessage: ChatMessage? = null
    private var adapter: FolderPreviewAdapter? = null

    /**
     * Comes from the "folder_key" extra or is derived from the message. It may end in ".zip" for a
     * nested archive, and loadFolder may replace it after unzipping.
     */
    var folderPath: String? = null
    /**
     * The archive path from the "attachment.file.path.key" extra, or the attachment's source uri
     * when that extra is empty.
     */
    var originFilePath: String? = null
    /**
     * Comes from "only_read". It hides the select button and is handed on to every child preview
     * this screen opens.
     */
    var isOnlyRead = false
    /**
     * True when no folder path was given, meaning this screen shows the message's own unpacked
     * folder root.
     */
    var isDefaultPath = false

    @SuppressLint("CheckResult")
    private fun init() {
        gone(findViewById<RelativeLayout>(ViewIds.zip_layout))
        titleView = findViewById<TextView>(ViewIds.tv_title_back)
        rightTextView = findViewById<TextView>(ViewIds.tv_right)
        deleteButton = findViewById<TextView>(ViewIds.tv_1)
        // After confirmation, the selected files are deleted on the IO thread. On success they are
        // removed from the adapter and select mode ends. On error only the wait dialog is
        // dismissed, so the selection stays as it was.
        deleteButton?.setOnClickListener { iBaseActivity.showAlertDialog(
                LocalizedStringUtil.getString(context, StringIds.reset_operation_hint),
                LocalizedStringUtil.getString(context, StringIds.whether_or_not_delete_selected_file),
                View.OnClickListener {
                    iBaseActivity.dismissAlertDialog()
                    adapter?.let { adapter ->
                        val files = adapter.selectedItems()
                        iBaseActivity.showPGDialog(StringIds.please_wait)
                        // The selected list is taken before the background work, so
                        // removeSelectedItems gets the same items whose files were deleted.
                        Observable.just(files)

                            .map {
                                for (item in it) {
                                    FileUtil.deleteFile(item.getFilePath())
                                }
                                return@map it
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                adapter.removeSelectedItems(it)
                                exitSelectMode()
                                iBaseActivity.dismissPGDialog()
                            }) {
                                iBaseActivity.dismissPGDialog()
                            }
                    }
                })
        }

        forwardButton = findViewById<TextView>(ViewIds.tv_2)
        // Builds one file message per selected item off the main thread, marking folders through
        // setDirectory, then opens the recent chat list to pick where to forward them.
        forwardButton?.setOnClickListener {
            adapter?.let { adapter ->
                val files = adapter.selectedItems()
                iBaseActivity.showPGDialog(StringIds.please_wait)
                Observable.just(files)
                    .map {
                        val result = ArrayList<ChatMessage>()
                        for (item in it) {
                            val mb =
                                MessageManager.generateDefaultFileMessageBuilder(
                                    item.getFilePath(),
                                    BitmapHelper.isImage(item.getFilePath())
                                )
                            mb.setDirectory(item.isFolder())
                            val mm = MessageManager.generateOneFileMessage(mb)
                            mm.setNeedCheckWhetherMsgExist(false)
                            result.add(mm)
                        }
                        return@map result
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The waiting list is cleared before it is filled, so forwards still
                        // pending from an earlier selection do not go along with this one.
                        MessageManager.getInstance().clearWaitingTransmitList()
                        MessageManager.getInstance().setWaitingForTransmit(it)
                        AkeyChatUtils.toRecentChatListForTransmit(iBaseActivity)
                        exitSelectMode()
                        iBaseActivity.dismissPGDialog()
                    }) {
                        it.printStackTrace()
                        iBaseActivity.dismissPGDialog()
                    }
            }
        }
        bottomBar = findViewById<View>(ViewIds.ll_file_op)
        // Read here because the visibility switch below depends on it.
        isOnlyRead = intent.getBooleanExtra("only_read", false)
        rightTextView?.let {
            it.text = LocalizedStringUtil.getString(it.context, StringIds.file_select)
            // Taps do nothing until an adapter exists, which happens only after loadFolder got a
            // non-empty list.
            it.setOnClickListener {
                adapter?.let {
                    if (it.isSelectMode) {
                        exitSelectMode()
                    } else {
                        enterSelectMode()
                    }
                }
            }
        }
        if (isOnlyRead) {
            rightTextView.gone()
        } else {
            rightTextView.visible()
        }
        headView = findViewById<View>(ViewIds.main_head)
        titleView!!.setOnClickListener { finish() }
        recyclerView = findViewById<RecyclerView>(ViewIds.rv)

        // The message is looked up in MessageManager's temporary store by the key passed in the
        // extra, and it may come back null.
        chatMessage = MessageManager.getTmpMsg(intent.getStringExtra("message.im.key"))
        folderPath = intent.getStringExtra("folder_key")
        originFilePath = intent.getStringExtra("attachment.file.path.key")
        if (originFilePath.isNullOrEmpty()) {
            originFilePath = chatMessage?.getAttachment()?.getSrcUri()
        }
        // Must run after chatMessage and folderPath are read, because it derives the default
        // folder and the title from them.
        defaultPathFromIntent()
        // Builds the breadcrumb shown at the top. For example, a parent breadcrumb "docs" and a
        // title "a" give "docs > a". With no "folder_file_path" extra only the title is shown.
        val builder = StringBuilder()
        val filePath = intent.getStringExtra("folder_file_path")
        builder.append(
            if (filePath.isNullOrEmpty()) ""
            else intent.getStringExtra("folder_file_path") + " > "
        )
        builder.append(titleView?.text)
        var ret = builder.toString()
        // Drop the leading "vft..._" part of the displayed path
        if (ret.startsWith("vft") && ret.contains('_')) {
            val index = ret.indexOf('_')
            ret = ret.substring(index + 1)
        }
        Log.i(TAG, "press file path is $ret")
        val view = findViewById<ContentEditText>(ViewIds.file_path_title)
        view.setText(ret)
        // Puts the cursor at the end so the deepest part of a long path stays in view.
        view.setSelection(ret.length)

        // The first load uses an empty password. A PasswordInputEvent reloads with the password
        // the user typed.
        loadFolder("")
    }

    /**
     * With no folder path given, the folder comes from the message and the title is the attachment
     * file name without its last extension. Otherwise the title is the last name in folderPath.
     */
    private fun defaultPathFromIntent() {
        isDefaultPath = folderPath.isNullOrEmpty()
        if (isDefaultPath) {
            folderPath = AkeyChatUtils.getUnzipFolderPath(chatMessage)
            titleView?.let {
                var t = FileUtil.getFileName(chatMessage!!.getAttachment()?.getSrcUri())
                val index = t!!.lastIndexOf(".")
                // Only the last extension is removed, so "report.tar.zip" becomes "report.tar". An
                // index of 0 keeps a name like ".hidden" whole.
                if (index > 0) {
                    t = t.substring(0, index)
                }
                it.text = t
            }
        } else {
            titleView?.let {
                it.text = FileUtil.getFileName(folderPath)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun loadFolder(pwd: String) {
        val v = chatMessage
        iBaseActivity.showPGDialog(StringIds.please_wait)
        // Written by the first map step and read by the second on the same chain. It stays -1
        // unless the ".zip" branch ran.
        var unzipFolderArchive = -1
        Observable.just(v)
            .map {
                Log.i(
                    TAG,
                    "check folder path $folderPath, result ${FileUtil.checkPathValid(folderPath)}," +
                            " is default $isDefaultPath, file path $originFilePath, result ${
                                FileUtil.checkPathValid(
                                    originFilePath
                                )
                            }"
                )
                // A nested zip opened from a parent list arrives here as the unzip folder plus the
                // zip file name, so the path ends in ".zip" and originFilePath holds the archive
                // inside the folder.
                if (folderPath!!.endsWith(".zip")) {
                    unzipFolderArchive = AkeyChatUtils.unzipFolderArchive(v, originFilePath, pwd)
                } else if (!FileUtil.checkPathValid(folderPath) && isDefaultPath) {
                    AkeyChatUtils.unzipFolderArchive(v)
                }
                return@map it
            }
            .map {
                if (isDefaultPath) {
                    return@map AkeyChatUtils.listFolderItem(it)
                } else {
                    // Only when the unzip call returns 0 is folderPath switched to the folder
                    // derived from the message and originFilePath. Otherwise the listing uses
                    // folderPath unchanged.
                    if (unzipFolderArchive == 0) {
                        folderPath = AkeyChatUtils.getUnzipFolderPath(v, originFilePath)
                    }
                    return@map AkeyChatUtils.listFolderItem(folderPath, it)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                iBaseActivity.dismissPGDialog()
                // With an empty list the adapter stays null, so the select button and the delete
                // and forward actions have nothing to act on.
                if (list.size == 0) {
                    findViewById<View>(ViewIds.ll_empty).visible()
                    recyclerView?.let {
                        gone(it)
                    }
                } else {
                    findViewById<View>(ViewIds.ll_empty).gone()
                    recyclerView?.let {
                        val layoutManager = LinearLayoutManager(this)
                        it.layoutManager = layoutManager
                        // Each successful load creates a new adapter, so any earlier selection is
                        // dropped.
                        adapter = FolderPreviewAdapter(this, list, v!!)
                        it.adapter = adapter
                        // The tapped entry is read from the view tag. In select mode the tap
                        // toggles the entry, and delete and forward are enabled only while at
                        // least one entry is selected. Otherwise the tap opens the entry.
                        adapter?.mClickListener = View.OnClickListener {
                            val item = it.tag
                            item?.let {
                                if (it is FolderPreviewItem && adapter != null) {
                                    if (adapter!!.isSelectMode) {
                                        it.setSelect(!it.isSelect())
                                        adapter!!.notifyItemChanged(it)
                                        deleteButton?.isEnabled = adapter!!.selectedCount > 0
                                        forwardButton?.isEnabled = adapter!!.selectedCount > 0
                                    } else {
                                        // The current breadcrumb text is passed along whenever a
                                        // child preview is opened.
                                        val path =
                                            findViewById<ContentEditText>(ViewIds.file_path_title).text
                                        val pathStr =
                                            if (path.isNullOrEmpty()) "" else path.toString()
                                        if (it.isFolder()) {
                                            // A subfolder is opened with an empty origin path, so
                                            // the new screen takes the given folder as its
                                            // folderPath.
                                            AkeyChatUtils.startFolderPreviewActivity(
                                                iBaseActivity,
                                                v.getUniqueId(),
                                                it.getFilePath(),
                                                "",
                                                pathStr,
                                                isOnlyRead
                                            )
                                        } else {
                                            if (it.getFilePath().endsWith(".zip")) {
                                                // The message is put back in the temporary store so
                                                // the new screen's getTmpMsg lookup by unique id can
                                                // find it.
                                                MessageManager.addOneMsgIntoTmp(chatMessage)
                                                val filePath =
                                                    AkeyChatUtils.getUnzipFolderPath(chatMessage) + File.separator + File(
                                                        it.getFilePath()
                                                    ).name
                                                AkeyChatUtils.startFolderPreviewActivity(
                                                    iBaseActivity,
                                                    chatMessage?.getUniqueId(),
                                                    filePath,
                                                    it.getFilePath(),
                                                    pathStr,
                                                    isOnlyRead
                                                )
                                            } else {
                                                AkeyChatUtils.openFileUnfied(
                                                    this@FolderPreviewActivity,
                                                    it.getFilePath(),
                                                    chatMessage
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // One-pixel dividers, inset on both sides by the folder preview margin
                        // dimensions.
                        val builder = RecyclerViewItemDecoration.Builder.newBuilder()
                        builder.setColor(ColorRes2.recycler_view_divider_color)
                        builder.setHeight(1)
                        builder.setMarginLeft(
                            it.resources.getDimensionPixelSize(
                                DimenRes.folder_preview_item_divider_ml
                            )
                        )
                        builder.setMarginRight(
                            it.resources.getDimensionPixelSize(
                                DimenRes.folder_preview_item_divider_mr
                            )
                        )
                        val config = builder.build()
                        val itemDecoration = RecyclerViewItemDecoration(this, config)
                        it.addItemDecoration(itemDecoration)
                    }
                }
            }) {
                // Ask for the archive password when unzipping needs one or got a wrong one
                val msg = it.message
                // "Wrong Password" opens the password screen with the wrong flag set, and "need
                // password" opens it without that flag. Any other message is only logged, and the
                // wait dialog is dismissed in every case.
                if (!msg.isNullOrEmpty()) {
                    Log.i(TAG, "error message is $msg")
                    // The archive name shown on the password screen is the current title, or empty
                    // when there is none.
                    val name = if (titleView?.text.isNullOrEmpty()) "" else titleView?.text
                    val intent = Intent(this, InputFilePassWordActivity::class.java)
                    intent.putExtra("isZip", true)
                    if (msg.contains("Wrong Password")) {
                        intent.putExtra("wrong", true)
                        intent.putExtra("fileName", name.toString())
                        startActivity(intent)
                    } else if (msg.contains("need password")) {
                        intent.putExtra("fileName", name.toString())
                        startActivity(intent)
                    }
                }
                iBaseActivity.dismissPGDialog()
            }
    }

    /**
     * Switches the adapter into choose mode, shows the delete and forward bar, and relabels the
     * right-hand button as cancel.
     */
    private fun enterSelectMode() {
        adapter?.enterChooseMode()
        bottomBar.visible()
        rightTextView?.text = LocalizedStringUtil.getString(context, StringIds.file_cancel)
    }

    /**
     * Undoes enterSelectMode. It also runs after a delete or forward succeeds.
     */
    private fun exitSelectMode() {
        rightTextView?.text = LocalizedStringUtil.getString(context, StringIds.file_select)
        adapter?.exitChooseMode()
        bottomBar.gone()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FileProgress) {
        val name = titleView?.text
        if (event.getName() == name) {
            // The progress panel replaces the wait dialog once progress events start arriving.
            iBaseActivity.dismissPGDialog()
            val precent = event.getProgress()
            Log.i(TAG, "unZip precent is $precent")
            if (precent >= 0) {
                if (findViewById<RelativeLayout>(ViewIds.zip_layout).visibility != View.VISIBLE) {
                    visible(findViewById<RelativeLayout>(ViewIds.zip_layout))
                }
                // Name and size are filled in only on the first event, while the name field is
                // still empty.
                if (findViewById<CustomTextView>(ViewIds.file_name).text.isNullOrEmpty()) {
                    findViewById<CustomTextView>(ViewIds.file_name).text = name
                    findViewById<CustomTextView>(ViewIds.file_size).text = event.getSize()
                }
                findViewById<SeekBar>(ViewIds.progress).progress = precent
                if (precent >= 100) {
                    gone(findViewById<RelativeLayout>(ViewIds.zip_layout))
                    Log.i(TAG, "unZip finished")
                }
            } else {
                gone(findViewById<RelativeLayout>(ViewIds.zip_layout))
                Log.i(TAG, "unZip failed")
            }
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CloseActivityEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PasswordInputEvent) {
        // Runs the whole loadFolder again, including unzipping, this time with the password the
        // user entered.
        loadFolder(event.getPwd())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: JsonListPayload) {
        chatMessage?.let {
            val array = event.items
            if (array == null) {
                Log.w(TAG, "array is empty")
                return
            }
            for (x in 0 until array.length()) {
                try {
                    if (it.getUniqueId() == array.getString(x)) {
                        finish()
                        break
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        private const val TAG = "FolderPreviewActivity"
    }
}
