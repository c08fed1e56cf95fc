/*
 * Lets the user pick an app language from a list. The list starts with a system-default row,
 * followed by one row per entry of the map from AkeyChatUtils.getIntegerStringHashMap. onCreate
 * reads the saved choice into currentChoose before initData builds the rows, so updateChosenIndex
 * can mark the matching row and record its index. Taps go through onItemClick, which moves the
 * chosen flag, stores the row's code and reveals the save button. Saving persists the tag and
 * choice on a background thread and reinitialises localization, then recreates the other open
 * activities on the main thread; after one second it dismisses the progress dialog, posts
 * LanguageChangedEvent and finishes.
 */
package ak.im.ui.activity

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.Window
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.adapter.LanguageAdapter
import ak.application.AKApplication
import ak.im.module.LanItemClick
import ak.im.module.LanItemData
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.RecyclerViewItemDecoration
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocaleManager
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.TimeUtils
import ak.im.event.LanguageChangedEvent
import app.util.gone
import app.util.visible
import io.reactivex.Observable
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_change_lan.*
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.dip
import observer.ResultObserver

class ChangeLanguageActivity : SwipeBackActivity(), LanItemClick {
    override fun getContext(): Context {
        return this
    }

    var lanListAdapter: LanguageAdapter?=null
    /**
     * chosedPosition is an index into lanDatas, while currentChoose is a language key. They must
     * stay in step, because saving reads the tag by position but stores the key.
     */
    var chosedPosition = 0
    var currentChoose=0
    val lanDatas=ArrayList<LanItemData>()
    private fun initData() {
        val systemStr=LocalizedStringUtil.getString(this,StringIds.multilingual_sys)

        // The system row uses key 0 and index 0, so a saved choice of 0 selects it. Its tag comes
        // from the device's first locale, not from the app's own configuration.
        val systemItemData=  LanItemData(0,systemStr,"",updateChosenIndex(0,0),
                ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]!!.toLanguageTag())
        lanDatas.add(systemItemData)
        val intStringKeys=AkeyChatUtils.getIntegerStringHashMap()!!
        var i=0
        intStringKeys.apply {
            for(key in keys){
                Log.i(TAG,"index:$i,key is$key")
                val value=get(key)
                val data= LanItemData(key,AKTools.getLanCurrentName(this@ChangeLanguageActivity,key,value!!),
                        AKTools.getChoseLanName(this@ChangeLanguageActivity,key),updateChosenIndex(key,++i),value!!)
                lanDatas.add(data)
            }
        }
        // The adapter gets lanDatas itself, so onItemClick changes items in place and then only
        // notifies the changed rows.
        lanListAdapter=LanguageAdapter(this@ChangeLanguageActivity,lanDatas)
        lan_list.adapter=lanListAdapter
        lan_list.layoutManager= LinearLayoutManager(this@ChangeLanguageActivity)
        lan_list.addItemDecoration(RecyclerViewItemDecoration(this@ChangeLanguageActivity,
                ColorRes2.white_ee,dip(1)))
        lan_save.apply {
            setOnClickListener {
               getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(this@ChangeLanguageActivity,StringIds.waiting))
                // The saving work runs off the main thread; anything that touches views or
                // activities is deferred to runOnUiThread.
                doAsync {
                    val lanTag=lanDatas[chosedPosition].getTag()
                    Log.i(TAG,"tag:$lanTag,chose:$chosedPosition")
                    AppConfigManager.getInstance().saveLanTag(lanTag)
                    // onItemClick last set currentChoose from the row at chosedPosition, so the
                    // stored choice matches the saved tag.
                    AppConfigManager.getInstance().setChooseLan(currentChoose)
                    val locale = LocaleManager.getInstance(this@ChangeLanguageActivity.getContext())
                    locale.setCurrentLanguage(lanTag)
                    FileUtil.changeLan()
                    AKApplication.localizationManager.init(locale.getCurrentLocale())
                    runOnUiThread {
                        TimeUtils.clearLocal()
                        // recreate every other open activity so it picks up the new language
                        for(activityTmp in AKApplication.getActivityList()){
                            // This screen is skipped; it closes through finish once the timer
                            // fires instead of being recreated.
                            if(activityTmp.get() is ChangeLanguageActivity)
                                continue
                            activityTmp.get()!!.recreate()

                        }
                        // The progress dialog stays up for one second after the recreate calls are
                        // issued; then the event is sent and this screen closes.
                        io.reactivex.Observable.timer(1L, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :ResultObserver<Long>() {
                                    override fun onNext(t: Long) {
                                        getIBaseActivity().dismissPGDialog()
                                        EventBusUtils.sendEvent(LanguageChangedEvent())
                                        finish()
                                    }
                                })

                    }

                }


            }
        }
        // The save button stays hidden until a different row is tapped, and onItemClick shows it.
        lan_save.gone()

    }

    // marks the item at index as chosen when its key is the saved language choice
    private fun updateChosenIndex(key:Int,index:Int):Boolean{
        // If no key matches, no row is flagged, yet chosedPosition keeps its earlier value, which
        // starts at 0, the system row.
        return if(currentChoose==key){
            chosedPosition=index
            true
        }else false
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        // A window feature has to be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE )
        getIBaseActivity().requestFullScreenAndLayoutStable(true)

        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_change_lan)
        root_layout.setBackgroundResource(ColorRes2.chat_bg)
        doNotRefreshTitle=true
        back.setOnClickListener{
            finish()
        }
        // This must be read before initData, because updateChosenIndex compares each key against
        // it.
        currentChoose=AppConfigManager.getInstance().getChooseLan()
        initData()
        Log.i(TAG,"vi:"+Locale("vi").toLanguageTag())
    }

    override fun onItemClick(position: Int) {
        Log.i(TAG,"position:$position,chosedPosition:"+chosedPosition+",lan size:"+lanDatas.size)
        // Re-tapping the current row and out-of-range positions are ignored; the inner check keeps
        // the old index from being used if it is past the list end.
        if(position!= chosedPosition&&position<lanDatas.size){
            lanDatas[position].setStatus(true)
            if(chosedPosition<lanDatas.size){
                lanDatas[chosedPosition].setStatus(false)
                lanListAdapter?.notifyItemChanged(chosedPosition)
            }
            lanListAdapter?.notifyItemChanged(position)
            chosedPosition =position
            currentChoose=lanDatas[chosedPosition].getCode()
            lan_save.visible()
            // Focus is requested inside post so it runs after the visibility change has been laid
            // out.
            lan_save.post{
                lan_save.requestFocus()
            }
        }


    }

    companion object {
        private const val TAG = "ChangeLanguageActivity"
    }
}
