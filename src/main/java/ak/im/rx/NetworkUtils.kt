/*
 * Provides static network helpers: one trims a URL down to its scheme and host, one reports
 * availability from the XMPP connection manager's state, and one checks the device's own
 * connectivity through Android's ConnectivityManager. The device check fails early when there is
 * no connectivity manager or no available active network. It then scans every known network and
 * succeeds on the first one whose info reports available. The background-restriction status it
 * reads on API 24 and above is only logged and does not change the result.
 */
package ak.im.rx

import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.utils.Log
import app.res.AppContextHolder
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.WifiManager
import android.os.Build

/**
 * Internet connect utility
 */
object NetworkUtils {

    private val tag = "NetWorkUtils"

    @JvmStatic
    fun getHttpBasUrl(url: String): String {
        var newUrl = url
        var header = ""
        if (newUrl.indexOf("://") != -1) {
            header = newUrl.substring(0, newUrl.indexOf("://") + "://".length)
            newUrl = newUrl.substring(newUrl.indexOf("://") + "://".length)
        }
        if (header.isEmpty()) header = "http://"
        // Keeps everything up to and including the first slash and drops the path: "host.com/a/b"
        // becomes "host.com/", and a string with no slash is kept whole.
        val middle = if (newUrl.indexOf("/") != -1) newUrl.substring(0, newUrl.indexOf("/") + "/".length) else newUrl
        Log.d(tag, "$header$middle")
        return "$header$middle"
    }

    /**
     * check internet connection
     */
    @JvmStatic
    fun isNetWorkAvailable(): Boolean {
        // Answers from the XMPP connection manager's isEffective flag, not from Android's
        // connectivity services.
        return XMPPConnectionManager.getInstance().isEffective
    }

    @JvmStatic
    fun isNetWorkAvailableInPhysical(): Boolean {
        val context = AppContextHolder.get()
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (null == connectivityManager) {
            Log.w(tag, "connectivity mgr is null some error")
            return false
        }

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i(
                tag, "check restrict 1 is not restrict " +
                        "2 restrict other app except white list 3 is restrict all app"
            )
            // The status values 1, 2 and 3 map only to log text, and this reading does not affect
            // the returned value.
            val status = when (connectivityManager.restrictBackgroundStatus) {
                1 -> " not restrict"
                2 -> "restrict other app except apps in white list"
                3 -> " restrict all app"
                else -> " other"
            }
            Log.i(tag, "check restrict :" + status + "(" + connectivityManager.restrictBackgroundStatus + ")")
        }

        val wifiState = wifiManager?.connectionInfo
        if (wifiState != null) {
            WifiManager.calculateSignalLevel(wifiState.rssi, 5)
        }

        val network  = connectivityManager.allNetworks

        // An exception from activeNetworkInfo is printed and swallowed, so the check carries on to
        // the per-network scan instead of returning false.
        try {
            val networkInfo = connectivityManager.activeNetworkInfo

            if (null == networkInfo || !networkInfo.isAvailable) {
                Log.i(tag, "networkInfo is null or $networkInfo")
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val networkTest = ArrayList<Network>()
        for (n in network) {
            n?.let {
                networkTest.add(n)
            }
        }
        for (n in networkTest) {
            val info = connectivityManager.getNetworkInfo(n)
            val capabilities = connectivityManager.getNetworkCapabilities(n)
        }
        // Returns true for the first network whose info is non-null and available, so one usable
        // network is enough.
        for(nt in network){
            val info = connectivityManager.getNetworkInfo(nt)
            if(null != info && info.isAvailable){
                Log.i(tag,"network is ok,level-L")
                return true
            }
        }

        // Reached when no network in allNetworks reports available.
        return false
    }


}
