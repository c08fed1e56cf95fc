/*
 * Retries a failed download through other hosts. The request first goes to its own URL, and a 200
 * response is returned at once. If that fails and a download key can be derived from the URL, the
 * request is sent again in a fixed order: first through the proxy download prefix, then to each
 * cloud prefix and the main download domain, each of which may be followed by its own proxy
 * attempt. The first 200 wins. Otherwise the original request is sent again, or its first response
 * or error is passed on.
 */
package app.net2;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public class DownloadProxyInterceptor implements Interceptor {

    private String TAG="AkProxyGlideInterceptor";

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        final okhttp3.Request original = chain.request();

        final String originalUrl = original.url().toString();
        Log.debug(TAG,"original path is "+originalUrl);
        // An empty originalKey means no alternative URL can be built, and the fallback hosts below
        // are skipped.
        final String key= AppConfigManager.getInstance().getKeyByUrl(originalUrl).first;
        final String originalKey = StringUtils2.parseForDownloadKey(key,originalUrl);

        okhttp3.Response originalResponse=null;
        // A 404 from the original host clears this flag. That skips only the first proxy attempt;
        // the per-domain loop still runs.
        boolean needRetry = true;
        // Holds the first IOException so it can be rethrown when no response exists and no
        // fallback is tried.
        IOException error=null;
        try {
            originalResponse = chain.proceed(original);
            // Only a 200 is returned directly, so other 2xx codes also fall through to the
            // fallbacks.
            if (originalResponse.isSuccessful() && originalResponse.code() == 200) {
                return originalResponse;
            }
            if(originalResponse.code()==404){
                needRetry=false;
            }
            Log.i(TAG,"original code is "+originalResponse.code());
        }catch (IOException e){
            AkeyChatUtils.logException(e);
            error = e;
        }
        // With no key, the original response is handed back, or the stored error is rethrown if no
        // response was received.
        if(TextUtils.isEmpty(originalKey)){
            Log.i(TAG,"not clouds url ,drop:"+originalUrl);
            if(originalResponse==null){
                throw error;
            }else {
                return originalResponse;
            }
        }
        Server server = AppConfigManager.getInstance().getServer();
        // Without server configuration there is no prefix list, so the first outcome is passed on
        // unchanged.
        if(server==null){
            Log.i(TAG,"server is null drop:"+originalUrl);
            if(originalResponse==null){
                throw error;
            }else {
                return originalResponse;
            }
        }
        Log.i(TAG,"path is "+originalUrl);
        try {
            List<String> prefixes=server.getDownloadPrefixList();
            String mainDomain = AppConfigManager.getInstance().getDownloadUrl();
            List<String> downloadDomains = new ArrayList<>();
            if(prefixes!=null)
                downloadDomains.addAll(prefixes);
            downloadDomains.add(mainDomain);

            String defProxyUrl =AppConfigManager.getInstance().getProxyDownload();
            // The proxy is tried only if the original was not a 404, was not already a proxy URL,
            // and configuration allows proxying.
            boolean needTryProxy = needRetry && !originalUrl.startsWith(defProxyUrl) && AKCAppConfiguration.instance.canProxy();
            //除外路径不需要再度尝试
            if(originalUrl.contains("/app/seaweedfsdownload?fid=")){
                needTryProxy = false;
            }
            if(needTryProxy){
                // The unused original response is closed to release its body before another
                // request is issued on the same chain.
                if(originalResponse!=null){
                    originalResponse.close();
                }
                //尝试走代理
                String path = AppConfigManager.getInstance().getProxyDownload()+originalKey;
                Uri url = Uri.parse(originalUrl);
                // The original host is sent in the X-OSS-Host header, and is empty when the URL
                // has no host.
                String host = url.getHost()==null?"":url.getHost();
                Log.i(TAG,"first proxy,path is "+path+",host is "+host);
                okhttp3.Request proxyRequest = original.newBuilder()
                        .url(path)
                        .header("X-OSS-Host",host)
                        .build();
                okhttp3.Response response = null;
                try {
                    response = chain.proceed(proxyRequest);
                    if (response.isSuccessful() && response.code()==200) {
                        return response;
                    }
                    Log.i(TAG,"proxy code "+response.code());
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
                if(response!=null)
                    response.close();
                Log.i(TAG,"proxy failed");
            }
            // With no prefix list the domain loop is skipped. If the proxy was tried, the original
            // response has already been closed, so the original request is sent again; otherwise
            // the first response or error is returned.
            if (prefixes == null) {
                Log.i(TAG,"not clouds url ,drop:"+originalUrl);
                if(needTryProxy){
                    return chain.proceed(original);
                }
                if(originalResponse==null){
                    throw error;
                }else {
                    return originalResponse;
                }
            }
            Log.i(TAG,"change cloud");
            // Example: prefixes [A, B] and main domain M give attempts A+key, B+key and M+key in
            // that order. Each failure other than a 404 also tries the proxy, carrying that
            // domain's host.
            for(String domain:downloadDomains){
                String path = domain+originalKey;
                Log.i(TAG,"next path is "+path);
                okhttp3.Request newRequest = original.newBuilder()
                        .url(path)
                        .build();
                okhttp3.Response response = null;
                try {
                    response = chain.proceed(newRequest);
                    if (response.isSuccessful() && response.code()==200) {
                        return response;
                    }
                    // A 404 means the file is missing on this domain, so its proxy attempt is
                    // skipped and the next domain is tried.
                    if(response.code()==404){ //原始文件丢失的情况
                        response.close();
                        continue;
                    }
                    Log.i(TAG,"next code "+response.code());
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
                if(response!=null)
                    response.close();
                Log.i(TAG,"next failed");
                //判断是否能够代理
                if(AKCAppConfiguration.instance.canProxy()&&!path.contains("/app/seaweedfsdownload?fid=")){
                    String proxyPath = AppConfigManager.getInstance().getProxyDownload()+originalKey;
                    Log.i(TAG,"next failed,use proxy,"+proxyPath);
                    Uri url = Uri.parse(path);
                    String host = url.getHost()==null?"":url.getHost();
                    Log.i(TAG,"clouds proxy,path is "+path+",host is "+host);
                    newRequest = original.newBuilder()
                            .url(proxyPath)
                            .header("X-OSS-Host",host)
                            .build();
                    response=null;
                    try {
                        response = chain.proceed(newRequest);
                        if (response.isSuccessful() && response.code()==200) {
                            return response;
                        }
                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                    if(response!=null)
                        response.close();
                    Log.i(TAG,"next failed,use proxy failed");
                }else{
                    Log.i(TAG,"next failed,unSupport proxy");
                }
            }
            Log.i(TAG,"change clouds finish ,all failed");
        }catch(Exception e){
        }
        // Reached when every fallback failed or an exception was swallowed by the outer catch. The
        // original request is sent once more, and its result or exception goes to the caller.
        return chain.proceed(original);
    }
}
