/*
 * Checks whether the logged-in user's binding ID matches a string read from a safety card, as a
 * chain of RxJava observables. getSafetyCardDelay waits 500 ms, builds RxPermissions from the top
 * activity on the main thread, then runs the permission step on io. checkSafetyCard compares that
 * string with bindingSegment.
 */
package ak.im.modules.akey

import ak.application.AKApplication
import ak.im.module.AKey
import ak.im.sdk.manager.UserManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.LocalizedStringUtil
import androidx.annotation.UiThread
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import app.res.AppContextHolder
import app.res.StringIds
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.flavor.AbstractFlavor
import java.util.concurrent.TimeUnit

class ASCKey private constructor() : AKey() {
	/**
	 * Second underscore-separated segment of the binding ID, e.g. "akey.sc_123" gives "123"; it is
	 * empty without an underscore, and the !! throws on a null binding ID.
	 */
	private val bindingSegment: String
		get() {
			val bindingID = UserManager.getInstance().getUserMe().bindingID
			return if (bindingID!!.contains("_")) {
				val arrays = bindingID.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
				arrays[1]
			} else ""
	    }


	/**
	 * Emits only errors with a localized message. It gives no-permission outside the "wxt" flavor
	 * or when the request is denied, and not-found when the request is granted.
	 */
	private fun requestPermissions(rxPermissions: RxPermissions): Observable<String> {
		val context = AppContextHolder.get()
		if (!AbstractFlavor.isFlavor("wxt")) {
			return Observable.create<String> { sub ->
				sub.onError(Throwable(LocalizedStringUtil.getString(context,  StringIds.asck_no_permission)))
			}
		}
		return rxPermissions.requestEach("")
			.flatMap { granted ->
				if (!granted.granted) {
					return@flatMap Observable.create<String> { sub ->
						sub.onError(Throwable(LocalizedStringUtil.getString(context,  StringIds.asck_no_permission)))
					}
				}
				return@flatMap Observable.create<String> { sub ->
					try {
						sub.onError(Throwable(LocalizedStringUtil.getString(context,   StringIds.asck_not_found)))
					} catch (e: Exception) {
						AkeyChatUtils.logException(e)
						sub.onError(Throwable(LocalizedStringUtil.getString(context,  StringIds.asck_not_found)))
					}
				}
			}
	}

	@UiThread
	fun getSafetyCardDelay(): Observable<String> {
		AbstractFlavor.isFlavor("wxt")
		// RxPermissions is created on the main thread, and the request chain then continues on the
		// io scheduler.
		return Observable.timer(500, TimeUnit.MILLISECONDS)
			.observeOn(AndroidSchedulers.mainThread())
			.flatMap {
				Observable.create<RxPermissions> {  ob ->
					ob.onNext(RxPermissions(AKApplication.getTopActivity()))
					ob.onComplete()
				}
			}
			.observeOn(Schedulers.io())
			.flatMap {
				requestPermissions(it)
			}
	}

	/**
	 * 检测绑定的ID与安全卡的ID是否一致
	 * @return true表示一致 false 表示不一致
	 */
	fun checkSafetyCard(): Observable<Boolean> {
		// Emits true or false and completes. Errors from the permission step pass through to the
		// subscriber.
		return getSafetyCardDelay().flatMap {s->
			 Observable.create<Boolean> {
				if(bindingSegment == s){
					it.onNext(true)
					it.onComplete()
				}
				else{
					it.onNext(false)
					it.onComplete()
				}
			}
		}
	}

	companion object {
		val TAG = "ASCKey"
		/**
		 * 判断Binding的ID是否是ASCKey的Binding
		 */
		fun isBindingASCKey(): Boolean {
			val bindingID = UserManager.getInstance().getUserMe().bindingID
			// Unlike bindingSegment, this handles a null ID. For example, "akey.sc_123" yields
			// prefix "akey.sc" and true, while null or an ID without an underscore yields "" and
			// false.
			val prefix = if (bindingID != null && bindingID.contains("_")) {
				bindingID.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
			} else ""
			return "akey.sc" == prefix
		}

		fun newInstance(): ASCKey {
			return ASCKey()
		}
	}


}
