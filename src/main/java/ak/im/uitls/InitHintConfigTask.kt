/*
 * Downloads the banner hint configuration as JSON and replaces
 * AKCAppConfiguration.instance.hintConfig with the parsed map, then sets hintConfigSuccess to
 * true. The configdebug flag selects a dev path, and unlike the main configuration task no copy is
 * cached.
 */
package ak.im.uitls

import app.db.GlobalKvDatabase
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import com.google.gson.Gson
import org.jetbrains.anko.AnkoAsyncContext

object InitHintConfigTask : (AnkoAsyncContext<AKCAppConfiguration>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<AKCAppConfiguration>) {
        try {
            //init from oss
            var oss = "https://app-config.example/configuration/chatapp_banner.json"
            if (GlobalKvDatabase.KV().getBoolean("configdebug", false)) {
                oss = "https://app-config.example/configuration/dev_chatapp_banner.json"
            }
            Log.d("AKCAppConfiguration", "fileurl:" + oss)
            val con = HttpURLTools.getBytesFromHttpsUrl(oss, 3000, null, null)
            val data = String(con, Charsets.UTF_8)
            Log.i("AKCAppConfiguration", "getFromHint is $data")
            AKCAppConfiguration.instance.apply {
                // clear runs before the JSON is parsed, so a parse error leaves hintConfig empty
                // and hintConfigSuccess unchanged.
                hintConfig.clear()
                hintConfig.putAll(Gson().fromJson(data, Map::class.java) as Map<String, Any>)
                hintConfigSuccess = true
            }
        } catch (throwable: Throwable) {
            // Errors are only logged, with no retry; hintConfigSuccess keeps its earlier value.
            Log.e("AKCAppConfiguration", "bannner e:${throwable.message}")
        }
    }
}
