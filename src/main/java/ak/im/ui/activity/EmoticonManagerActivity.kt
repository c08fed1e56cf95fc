/*
 * Shows the user's custom emoticons in a grid and lets them add one through an image picker or
 * delete several at once in an edit mode. The emoticons list mirrors EmoticonManager's current
 * set, newest first. While fewer than 100 exist, it also holds an empty Emoticon at index 0 that
 * acts as the add cell. toggleEditMode flips status, drops or restores that placeholder and clears
 * selectedIds, which item clicks fill while editing and showDeleteConfirm sends to the server.
 * Uploads and deletes run off the UI thread, and an EmoticonSetChangedEvent rebuilds the list and
 * the count.
 */
package ak.im.ui.activity

import ak.im.module.Emoticon
import ak.im.sdk.manager.EmoticonManager
import app.ui.adapter.EmoticonListAdapter
import im.ui.view.CustomTextView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.GridView
import android.widget.RelativeLayout
import ak.im.event.EmoticonSetChangedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

class EmoticonManagerActivity : SlideBaseActivity() {
    /**
     * 是否处于编辑状态
     */
    var status = false
    /**
     * 列表adapter
     */
    var adapter: EmoticonListAdapter? = null
    /**
     * 选中的表情
     */
    private val selectedIds = ArrayList<String>()
    /**
     * 表情的集合
     */
    private val emoticons = ArrayList<Emoticon>()

    /**
     * Asks for confirmation, then deletes every selected id in one background call; returns at
     * once if nothing is selected.
     */
    private fun showDeleteConfirm() {
        if (selectedIds.size == 0) {
            Log.d("EmoticonManagerActivity", "choose size is 0")
            return
        }
        iBaseActivity.showAlertDialog(ResourceUtils.getString(context, StringIds.emoticon_add_sure_delete),
                ResourceUtils.getString(context, StringIds.ok), ResourceUtils.getString(context, StringIds.cancel),
                View.OnClickListener {
                    iBaseActivity.showPGDialog("")
                    doAsync {
                        //批量删除就用这个方法
                        val id = EmoticonManager.instance.deleteEmoticonIQ(selectedIds)
                        uiThread {
                            iBaseActivity.dismissAlertDialog()
                            iBaseActivity.dismissPGDialog()
                            // A null or nonzero result is treated as failure and keeps edit mode
                            // and the selection; only 0 leaves edit mode, which also clears
                            // selectedIds.
                            if (id == null || id != 0) {
                                iBaseActivity.showToast(ResourceUtils.getString(context, StringIds.delete_failed))
                            } else {
                                iBaseActivity.showToast(ResourceUtils.getString(context, StringIds.delete_success))
                                toggleEditMode()
                            }
                        }
                    }
                }, View.OnClickListener {
            iBaseActivity.dismissAlertDialog()
        }).show()
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun onManagerClicked(v: View) {
        toggleEditMode()
    }

    private fun onDeleteClicked(v: View) {
        showDeleteConfirm()
    }

    /**
     * Outside edit mode only position 0 reacts, and only while it is the add cell; with 100
     * emoticons it is a real one and the click is ignored. In edit mode a click flips the cell's
     * checkbox and keeps selectedIds in step.
     */
    private fun onItemClicked(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        when {
            position == 0 && !status -> {
                //添加
                if (EmoticonManager.instance.getCurrentEmoticon().values.size >= 100) {
                    return
                } else {
                    AkeyChatUtils.startSelectImageActivity(iBaseActivity, "add_emoticon")
                }
            }
            status -> {
                // In edit mode the placeholder has been removed, so position indexes the emoticons
                // list directly.
                val viewHolder = v?.tag as EmoticonListAdapter.EmoticonViewHolder
                viewHolder.check.isChecked = !viewHolder.check.isChecked
                Log.d("EmoticonManagerActivity", "check is " + viewHolder.check.isChecked)
                if (viewHolder.check.isChecked) {
                    selectedIds.add(emoticons[position].id)
                } else {
                    selectedIds.remove(emoticons[position].id)
                }
                // With nothing checked the plain label is shown; otherwise the count is filled in,
                // e.g. three checked items give the numbered text with 3.
                if (selectedIds.size == 0) {
                    findViewById<CustomTextView>(ViewIds.delete).text = ResourceUtils.getString(context, StringIds.emoticon_add_delete)
                } else {
                    findViewById<CustomTextView>(ViewIds.delete).text = ResourceUtils.getString(context, StringIds.emoticon_add_delete_num, selectedIds.size)
                }
            }
            else -> return
        }
    }

    /**
     * 切换编辑状态
     */
    fun toggleEditMode() {
        // Resetting the delete label first keeps a stale count from showing once selectedIds is
        // cleared at the end.
        findViewById<CustomTextView>(ViewIds.delete).text = ResourceUtils.getString(context, StringIds.emoticon_add_delete)
        status = !status
        if (status) {
            //进入编辑模式
            if (EmoticonManager.instance.getCurrentEmoticon().values.size < 100)
                emoticons.removeAt(0)
            (findViewById<CustomTextView>(ViewIds.delete)).visible()
            findViewById<CustomTextView>(ViewIds.manager).text = ResourceUtils.getString(context, StringIds.emoticon_add_complete)
            findViewById<RelativeLayout>(ViewIds.view).gone()
        } else {
            //退出编辑模式
            findViewById<RelativeLayout>(ViewIds.view).visible()
            // Here the list holds only real emoticons, so 99 gets the add cell back and 100 does
            // not.
            if (emoticons.size < 100)
                emoticons.add(0, Emoticon())
            findViewById<CustomTextView>(ViewIds.delete).gone()
            findViewById<CustomTextView>(ViewIds.manager).text = ResourceUtils.getString(context, StringIds.emoticon_add_edit)
        }
        // Tells the adapter about the mode change after the list has already been adjusted.
        adapter?.changeStatus()
        selectedIds.clear()
    }

    fun changeNum() {
        findViewById<CustomTextView>(ViewIds.num).text = ResourceUtils.getString(context, StringIds.emoticon_add_num, EmoticonManager.instance.getCurrentEmoticon().values.size)
    }

    /**
     * Builds the placeholder plus the emoticons sorted newest first. With 100 emoticons the list
     * reaches 101 entries, so the placeholder is dropped and no add cell appears.
     */
    fun initData() {
        emoticons.clear()
        emoticons.add(Emoticon())
        val ems = EmoticonManager.instance.getCurrentEmoticon().values
        emoticons.addAll(ems.sortedWith(TimeComparator()))
        if (emoticons.size > 100) {
            emoticons.removeAt(0)
        }
    }

    class TimeComparator : Comparator<Emoticon> {
        /**
         * The arguments are swapped to sort by descending time: times 5 and 9 are ordered 9, then
         * 5.
         */
        override fun compare(first: Emoticon, second: Emoticon): Int = compareValues(second.time, first.time)
    }

    fun initView() {
        changeNum()
        findViewById<CustomTextView>(ViewIds.back).setOnClickListener(::onBackClicked)
        findViewById<CustomTextView>(ViewIds.manager).setOnClickListener(::onManagerClicked)
        findViewById<CustomTextView>(ViewIds.delete).setOnClickListener(::onDeleteClicked)
        // The adapter is built on the emoticons list, so initView must run after initData.
        adapter = EmoticonListAdapter(emoticons, this, status)
        findViewById<GridView>(ViewIds.list).adapter = adapter
        findViewById<GridView>(ViewIds.list).onItemClickListener = AdapterView.OnItemClickListener { parent, v, position, id -> onItemClicked(parent, v, position, id) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Log.d("EmoticonManagerActivity", "resultCode: $resultCode,requestCode: $requestCode")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AkeyChatUtils.REQUEST_SELECT_IMAGE -> {
                    if (intent != null) {
                        // The key matches the tag passed to startSelectImageActivity; a missing
                        // extra is uploaded as an empty name.
                        val fileName = intent.getStringExtra("add_emoticon")
                        iBaseActivity.showPGDialog("")
                        doAsync {
                            EmoticonManager.instance.upLoadToServer(fileName ?: "")
                            uiThread {
                                iBaseActivity.dismissPGDialog()
                            }
                        }
                    }

                }
                else -> {
                    Log.w("EmoticonManagerActivity", "we get cant deal code : $requestCode")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_emoticon_manager)
        // Registered here and unregistered in onDestroy, so set-change events reach only a live
        // activity.
        EventBusUtils.register(this)

        initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: EmoticonSetChangedEvent) {
        //刷新列表
        Log.d("EmoticonManagerActivity", "refresh list")
        // Waits 200 ms on a background thread, then rebuilds the list, notifies the adapter and
        // updates the count on the UI thread.
        doAsync {
            Thread.sleep(200)
            uiThread {
                initData()
                adapter?.notifyDataSetChanged()
                changeNum()
            }
        }
    }

    companion object {

    }
}
