/*
 * Lists the languages the server supports for translating received messages and lets the user
 * switch between them. Each row's int code is the hash of its language key. The current choice is
 * matched by comparing that hash with the hash of the stored receive-translation language. A tap
 * sends the row's key to the server through AppConfigManager. Only a "success" reply moves the
 * checked mark and posts TranslateLanChangedEvent. A separate row opens ChangeLanguageActivity and
 * shows the chosen display language.
 */
package ak.im.ui.activity

import app.ui.adapter.LanguageAdapter
import ak.im.module.LanItemClick
import ak.im.module.LanItemData
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.CustomTextView
import im.ui.view.RecyclerViewItemDecoration
import ak.im.uitls.AKTools
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ak.im.event.ToastEvent
import event.TranslateLanChangedEvent
import org.jetbrains.anko.dip
import ak.im.R

/**
 * 语言设置界面，用于切换聊天界面以及接收消息翻译的语言
 */
class LanguageManagerActivity :SwipeBackActivity(),LanItemClick {
    var lanListAdapter: LanguageAdapter? = null
    /**
     * Index of the checked row. It starts as the stored language's hash and is replaced by an
     * index only if markIfCurrent finds a matching row.
     */
    var chosedPosition =0
    /**
     * Hash of the language currently selected for translation, compared against each row's code.
     */
    var currentChoose :Int = 0
    val lanDatas  = ArrayList<LanItemData>()

    companion object {
        private const val TAG = "ChangeLanguageActivity"
    }

    override fun getContext(): Context {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and full-screen request come before super.onCreate and
        // setContentView, because Android rejects requestWindowFeature once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_lan)
        findViewById<LinearLayout>(R.id.root_layout).setBackgroundResource(R.color.chat_bg)
        doNotRefreshTitle = true
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackClick(it!!) }
        currentChoose = AppConfigManager.getInstance().getRcvTranslateLan().hashCode()
        chosedPosition = currentChoose
        Log.i(TAG,"currentChoose:$currentChoose")
        initData()
    }

    override fun onItemClick(position: Int) {
        Log.i(TAG,"position:$position,chosedPosition:$chosedPosition,lan size:${lanDatas.size}")
        // A tap on the already-checked row, or a position outside the list, does nothing.
        if(position == chosedPosition||position>=lanDatas.size) return
        val itemData = lanDatas[position]
        iBaseActivity.showPGDialog(LocalizedStringUtil.getString(this, R.string.waiting))
        AppConfigManager.getInstance().changeRcvTranslateLanToServer(itemData.tag)
            .`as`(bindAutoDispose())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                // Only the literal reply "success" counts as applied. Any other string is shown to
                // the user as a toast.
                if("success" ==it){
                    itemData.status = true
                    // This bounds check covers chosedPosition still holding a hash value, which
                    // happens when no row matched at start-up.
                    if(chosedPosition>=0&&chosedPosition<lanDatas.size){
                        lanDatas[chosedPosition].status = false
                        lanListAdapter?.notifyItemChanged(chosedPosition)
                    }
                    lanListAdapter?.notifyItemChanged(position)
                    chosedPosition = position
                    // currentChoose takes the row's hash code, which keeps it the same kind of
                    // value that markIfCurrent compares.
                    currentChoose = itemData.code
                    EventBusUtils.sendEvent(TranslateLanChangedEvent())
                }else{
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(it))
                }
            },{
                // On an error the dialog is closed and a toast is shown; the checked row stays as
                // it was.
                iBaseActivity.dismissPGDialog()
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(this, R.string.add_new_user_failure)))
            })

    }

    private fun initData() {
        val list = AppConfigManager.getInstance().getSupportTranslateLanList()
        list.forEachIndexed { index, supportTranslateLanInfo ->
            val code = supportTranslateLanInfo.key
            val name = AKTools.getTranslateLanCurrentName(this, code)
            val lanDetailName = supportTranslateLanInfo.nativeName
            // Each row stores the key's hash as its code and the raw key as its tag. The tag is
            // what onItemClick sends to the server.
            lanDatas.add(LanItemData(code.hashCode(), name,lanDetailName, markIfCurrent(code.hashCode(),index),code))
        }
        lanListAdapter = LanguageAdapter(this, lanDatas)
        findViewById<RecyclerView>(R.id.lan_list).apply {
            adapter = lanListAdapter
            layoutManager = LinearLayoutManager(this@LanguageManagerActivity)
        }
        val recyclerViewItemDecoration =
            RecyclerViewItemDecoration(this, R.color.white_ee, dip(1))
        findViewById<RecyclerView>(R.id.lan_list).addItemDecoration(recyclerViewItemDecoration)
        findViewById<LinearLayout>(R.id.set_lan_layout).setOnClickListener {
            startActivity(Intent(this,ChangeLanguageActivity::class.java))
        }
        // Shows the display language chosen on the other screen, beside the row that opens
        // ChangeLanguageActivity.
        val choseLan = AppConfigManager.getInstance().getChooseLan()
        val chooseName =AKTools.getChoseLanName(this,choseLan)
        findViewById<CustomTextView>(R.id.chose_lan).text = chooseName
    }

    /**
     * Returns whether the row is the current choice. On a match it also records the row's index in
     * chosedPosition, so initData must run after currentChoose is set.
     */
    private fun markIfCurrent(code:Int,position: Int):Boolean{
        return if(currentChoose==code){
            chosedPosition = position
            true
        }else false
    }

    private fun onBackClick(view: View) {
        finish()
    }

}
