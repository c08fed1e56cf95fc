/*
 * Keeps one AKCUnConfirmedTopMessageProvider per conversation key and runs every provider call on
 * a background thread through doAsync. confirm and last wrap that work in Observables, so nothing
 * runs until subscription, and each subscription starts a new run. add and remove return at once
 * without reporting an outcome. Providers are created lazily and only for keys that have a
 * session.
 */
package ak.im.sdk.manager

import ak.im.module.AKStrException
import ak.im.module.ChatMessage
import ak.im.utils.Log
import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import org.jetbrains.anko.doAsync
import java.util.concurrent.ConcurrentHashMap

object AKCUnConfirmedTopMessageManager {
    val providers: ConcurrentHashMap<String, AKCUnConfirmedTopMessageProvider> = ConcurrentHashMap()

    @SuppressLint("CheckResult")
    fun confirm(with:String,eqNos:MutableList<Long>): Observable<String> =
        Observable.create { it -> doConfirm(with, eqNos, it) }

    @SuppressLint("CheckResult")
    private fun doConfirm(with:String,seqNos:MutableList<Long>,emitter: ObservableEmitter<String>){
        doAsync {
            val provider = getProvider(with)
            if (provider?.confirm(seqNos) == true){
                emitter.onNext("success")
                emitter.onComplete()
            } else
                emitter.onError(AKStrException("other exception"))
        }
    }

    @SuppressLint("CheckResult")
    fun add(m: ChatMessage){
        doAsync {
            val provider = getProvider(m.with)
            provider?.add(m)
        }
    }

    @SuppressLint("CheckResult")
    fun remove(with:String,seqNos:MutableList<Long>){
        doAsync {
            val provider = getProvider(with)
            provider?.remove(seqNos)
        }
    }

    /**
     * For an unknown session, null is returned and nothing is stored, so a later call repeats the
     * lookup; add and remove then do nothing at all.
     */
    private fun getProvider(with: String): AKCUnConfirmedTopMessageProvider? {
        Log.i("TOP MESSAGE", "getProvider:$with")
        var provider = providers[with]
        if (provider == null){
            val session = SessionManager.getInstance().getAKSession(with)
            if (session == null){
                Log.w("TOP MESSAGE", "session is null")
                return null
            }
            provider = AKCUnConfirmedTopMessageProvider(with)
            providers[with] = provider
        }
        return provider
    }

    /**
     * Ends with an error rather than completing empty when there is no session or no cached
     * message, so subscribers handle the no-message case in onError.
     */
    fun last(with: String,forceQuery:Boolean): Observable<ChatMessage> =
        Observable.create{it -> doLast(with,forceQuery,it)}


    private fun doLast(with: String,forceQuery:Boolean,emitter: ObservableEmitter<ChatMessage>){
        doAsync {
            val provider = getProvider(with)
            if (provider != null){
                val last = provider.last(forceQuery)
                Log.i("TOP MESSAGE", "last:$last")
                if (last != null){
                    emitter.onNext(last)
                    emitter.onComplete()
                } else
                    emitter.onError(AKStrException("other exception"))
            } else
                emitter.onError(AKStrException("other exception"))
        }
    }

}
