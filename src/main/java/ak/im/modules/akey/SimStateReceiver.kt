/*
 * Reacts to SIM state changes for a logged-in user by posting a BroadcastView event and asking
 * SafetyCardPresenter to refresh the card status. When the card reports bound-offline or
 * bound-online with a different ID, sec mode is set to "stop". getFilter supplies the filter to
 * register this receiver with.
 */
package ak.im.modules.akey

import ak.application.AKApplication
import ak.im.sdk.manager.AKeyManager
import ak.im.utils.EventBusUtils
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import safetycard.BroadcastView
import safetycard.SafetyCardListener
import safetycard.SafetyCardPresenter

class SimStateReceiver : BroadcastReceiver() {

    private val action = "android.intent.action.SIM_STATE_CHANGED"

    fun getFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(action)
        return intentFilter
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Before login every broadcast is ignored, so no event or status refresh happens.
        if (!AKApplication.isAppHadLogin()){
            return
        }
        if (intent != null && intent.action == action) {
            EventBusUtils.sendEvent(BroadcastView())
            val listener = BindingStatusListener()

            SafetyCardPresenter.newInstance(listener).refreshCurrentStatus()
        }
    }
    /**
     * Only bindingOffline and bindingOnLineDiff change state; the other three callbacks do
     * nothing.
     */
    class BindingStatusListener:SafetyCardListener{
        override fun bindingOffline() {
            AKeyManager.getInstance().setSecMode("stop")
        }

        override fun unBindingOffline() {}

        override fun bindingOnline() {}

        override fun unBindingOnline() {}

        override fun bindingOnLineDiff() {
            AKeyManager.getInstance().setSecMode("stop")
        }
    }

}
