/*
 * Delays inflating a fragment's real content. onCreateView inflates a shared base layout holding a
 * ViewStub and sets the stub's layout from the subclass. The stub is inflated at once if the
 * fragment is already visible to the user, or later on the first setUserVisibleHint(true). After
 * inflation the subclass's onCreateViewAfterViewStubInflated runs, then mHasInflated is set and
 * the base layout's first child is shown or hidden by AKeyManager.isSecurity(). That visibility
 * update repeats on resume and on handleSecurityChangedEvent, and is skipped while nothing is
 * inflated.
 */
package app.fragment

import ak.im.sdk.manager.AKeyManager
import ak.im.ui.activity.BaseFragment
import ak.im.utils.Log
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import event.SecurityChangedEvent
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.gone
import app.util.visible

/**
 * 用于显示两种UI 一种无安全模式，一种安全模式的fragment
 * */
abstract class LazyBaseFragment: BaseFragment() {
    private var rootView:View? = null
    /**
     * Guards against inflating the stub a second time, which a ViewStub does not allow once it has
     * replaced itself; it is cleared for each new view in onCreateView and again in onDetach.
     */
    var mHasInflated:Boolean = false
    var TAG: String = "LazyBaseFragment:${hashCode()}"

    private var viewStub: ViewStub? = null
    private var inflatedView: View? = null
    private fun updateSecurityVisibility(){
        if(!mHasInflated){
            //如果inflate都没有,后面的set的时候再触发
            return
        }
        // Relies on the base layout keeping the security-dependent view as its child at index 0.
        val outSideGroup = rootView as ViewGroup
        //0号位固定为需要隐藏的view
        val needHandleView = outSideGroup.getChildAt(0)
        if(AKeyManager.isSecurity()){
            needHandleView.visible()
        }else{
            needHandleView.gone()
        }
    }
    @CallSuper
    private fun onViewStubInflated(rootV: View?){
        mHasInflated = true
        Log.i(TAG,"after view stub inflate")
        //inflate完了之后 ,设置隐藏与否
        updateSecurityVisibility()
    }

    /**
     * 根据id从contentView里面查找,viewStub的contentView的任何直接的子view,以及直接子view的间接view
     * */
    fun<T:View> find(@IdRes id:Int):T{
        // Throws NullPointerException if called before the stub is inflated or when no view has
        // the id.
        return inflatedView?.findViewById(id)!!
    }

    internal abstract val viewStubLayoutResource:Int

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View? {
        //内容的根view
        val r = inflater.inflate(LayoutRes2.base_fragment_layout,container,false)
        viewStub = r.findViewById(ViewIds.fragmentViewStub)
        viewStub?.layoutResource = viewStubLayoutResource
        // A new view has a stub that is not inflated yet.
        mHasInflated = false
        Log.i(TAG,"check on create view,visible:${userVisibleHint},hasInflate:${mHasInflated}")
        rootView = r
        // mHasInflated was just reset, so this only checks whether the fragment is already
        // visible.
        if(userVisibleHint && !mHasInflated){
            //如果第一次进来的时候就是显示着
            inflatedView = viewStub?.inflate()
            onCreateViewAfterViewStubInflated(inflatedView)
            onViewStubInflated(rootView)
        }
        return r
    }
    abstract fun onCreateViewAfterViewStubInflated(rootView:View?)

    fun handleSecurityChangedEvent(@Suppress("UNUSED_PARAMETER") event:SecurityChangedEvent){
        updateSecurityVisibility()
    }

    override fun onDetach() {
        super.onDetach()
        Log.i(TAG, "lazy fragment on detach")
        mHasInflated = false
    }

    override fun onResume() {
        super.onResume()
        updateSecurityVisibility()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.i(TAG,"set user visible hint:$isVisibleToUser,inflate:$mHasInflated")
        Exception("check invoke-stack-$isVisibleToUser")
        // Requires onCreateView to have run (stub present) and an attached activity, so early
        // visibility hints are ignored until the view exists.
        if(isVisibleToUser && viewStub!= null && !mHasInflated && activity != null){
            //已经实例化了,可见,已经执行了onCreateView
            inflatedView = viewStub?.inflate()
            onCreateViewAfterViewStubInflated(inflatedView)
            onViewStubInflated(view)
        }
    }
}
