/*
 * Builds OkHttp clients whose TLS setup depends on whether a URL's host is in the known
 * main-server, OSS and id-node host sets, and downloads files synchronously or asynchronously
 * through a shared retry chain. The chain is steered by retryType. Magnitude 1 is the first
 * attempt, with the system DNS resolver when allowed. Magnitude 2 repeats the same URL without it.
 * Magnitude 6 goes through the proxy-download URL with an X-OSS-Host header. A negative sign skips
 * the download-prefix fallback and reports final failures through AKCCheckPoint. The host sets,
 * the per-host CA cache and one connection pool are static state shared by every call. The main
 * and id-node host sets are only filled by their init methods, so those should run before URLs are
 * classified.
 */
package ak.im.utils;

import app.handler.FileReceiveListener;

import okhttp3.Dns;
import okhttp3.Callback;

import app.net2.AccessTokenInterceptor;
import app.net2.DownloadNameInterceptor;
import app.net2.HostInterceptor;
import app.net2.LanguageInterceptor;
import app.net2.ServerIdInterceptor;

import ak.application.AKApplication;
import ak.im.module.AkeyChatX509PrivateCA;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.im.uitls.AKTools;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eltatro.libzt.EltaTroSocketFactory;

import ak.im.rx.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.conscrypt.OpenSSLContextImpl;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * Stateless static helpers; everything mutable lives in static fields shared by all callers and
 * threads.
 */
public class HttpURLTools {
    private static final String TAG = "HttpURLTools";

    /**
     * Returns true only when an authenticated XMPP session exists and an XMPP ping to the user's
     * server answers within 5000 ms. A missing session, a ping timeout, or a NotConnectedException
     * or InterruptedException all give false.
     */
    public static boolean canOpenUrl() {

        boolean reachable = false;

        XMPPConnection tmp = XMPPConnectionManager.connectionState.getInstance().getConnection();
        if (tmp == null || !tmp.isConnected() || !tmp.isAuthenticated()) {
            // 无xmpp会话时无法用ping确定服务器是否在线，直接返回false
            return reachable;
        }

        // The connection is fetched again here rather than reusing tmp; both reads go through the
        // same manager singleton.
        PingManager pingManager = PingManager.getInstanceFor(XMPPConnectionManager.connectionState.getInstance().getConnection());

        try {
            // pingMyServer(false, 5000) waits at most 5000 ms and reports false on timeout instead
            // of throwing.
            reachable = pingManager.pingMyServer(false, 5000);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return reachable;
    }


    /**
     * checkHttpUrlType only ever returns the first two values. getOkHttpClientBuilder still
     * handles BoxNetNetworkInternalUrl as a private server routed over EltaTroSocketFactory.
     */
    public enum UrlType {
        PublicNetworkInternalUrl,       // 公网下的内网域名
        PublicNetworkExternalUrl,       // 公网下的外网域名
        BoxNetNetworkInternalUrl        // zerotier盒子网络下的内网域名
    }

    /**
     * Private-CA trust managers keyed by bare host name (no port). The map is created lazily by
     * getCaForUrl and never evicted.
     */
    private static Map<String,AkeyChatX509PrivateCA> caCache;
    /**
     * Counts cache hits in getCaForUrl; it is only used in a log line.
     */
    private static int caSaveCount = 0;


    /**
     * Installed by getOkHttpClientBuilder for private servers and whenever certificate checking is
     * off; acceptAllHostnames returns true for every host and session.
     */
    public static HostnameVerifier hostnameVerifier = (hostname, session) -> acceptAllHostnames(hostname,session);

    private static boolean acceptAllHostnames(String hostname, SSLSession session) {
        return true;
    }

    /**
     * Trust manager whose checks are empty, used by getSSLContext when it takes its first branch;
     * getAcceptedIssuers reports an empty array.
     */
    static X509TrustManager trustAllManager = new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };


    /**
     * One pool shared by every builder from getOkHttpClientBuilder. It keeps up to 3 idle
     * connections for 10000 ms, so clients built on separate calls can reuse sockets.
     */
    private static ConnectionPool connectionPool = new ConnectionPool(3, 10000L, TimeUnit.MILLISECONDS);
    /**
     * Holds the socket factory and trust manager together because
     * OkHttpClient.Builder.sslSocketFactory takes both, and they must match.
     */
    public static class SslSettings {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    // 返回该url的类型，具体分类见枚举定义,默认为非内网的
    public static UrlType checkHttpUrlType(String urlString) {
        if (StringUtils2.isEmptyString(urlString))
            return UrlType.PublicNetworkExternalUrl;

        // Lazily seeds the OSS set on first use. The main and id-node sets have no such fallback
        // and stay empty until their init methods are called.
        if (ossServerHosts.size() == 0) {
            initOssServerHosts(null);
        }

        boolean isMainServer = false;
        boolean isOSSServer = false;
        try {
            URL url = new URL(urlString);
            String host = url.getHost();

            Log.i(TAG, "check host " + host + " with main servers: "
                    + mainServerHosts + ", oss servers: " + ossServerHosts + ", id nodes: " + idNodeHosts);

            isMainServer = mainServerHosts.contains(host);
            isOSSServer = ossServerHosts.contains(host) || idNodeHosts.contains(host);
        } catch (MalformedURLException e) {
            // A malformed URL leaves both flags false, so the method falls through to
            // PublicNetworkExternalUrl.
            AkeyChatUtils.logException(e);
        }

        // OSS hosts, id nodes and main servers all map to the same internal type; the two checks
        // differ only in order.
        if (isOSSServer) {
            return UrlType.PublicNetworkInternalUrl;
        }

        if (isMainServer) {
            return UrlType.PublicNetworkInternalUrl;
        }

        return UrlType.PublicNetworkExternalUrl;
    }

    /**
     * Bare host names added by the init methods below. They are only added to, never removed from,
     * in this class.
     */
    public static HashSet<String> mainServerHosts = new HashSet<>();
    public static HashSet<String> ossServerHosts = new HashSet<>();
    public static HashSet<String> idNodeHosts = new HashSet<>();

    /**
     * Public trust manager whose client and server checks are empty. getOkHttpClientBuilder
     * creates a fresh one whenever its secure flag is false.
     */
    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Checks the server chain against the platform's default trust store first, and only if that
     * throws does it consult the fallback manager. With a null fallback the original
     * CertificateException is rethrown. getOkHttpClientBuilder always passes null, so there it
     * behaves as the system trust store alone.
     */
    private static  class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager fallbackTrustManager;

        public FallbackTrustManager(X509TrustManager fallbackTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            // Initialising the factory with a null KeyStore makes it load the platform's default
            // trusted CAs.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            systemTrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            this.fallbackTrustManager = fallbackTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException certificateException) {
                if (fallbackTrustManager != null) {
                    fallbackTrustManager.checkServerTrusted(chain, authType);
                } else {
                    throw certificateException;
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Advertises no accepted issuers even though the system manager holds many; TLS
            // clients do not use this list for server validation.
            return new X509Certificate[0];
        }
    }

    /**
     * Returns the first X509TrustManager in the array, or null if there is none. A null result
     * would make checkServerTrusted in FallbackTrustManager throw NullPointerException.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager)
                return (X509TrustManager)trustManager;
        }

        return null;
    }

    /**
     * Returns the cached AkeyChatX509PrivateCA for the URL's host, building one on a miss. url
     * must not be null, because getHost() is called on it unconditionally. If construction throws
     * CertificateException, null is stored. Since caCache.get cannot tell a stored null from a
     * missing key, the next call for that host tries construction again.
     */
    private static AkeyChatX509PrivateCA getCaForUrl(URL url){
        if(caCache == null){
            caCache = new HashMap<>();
        }
        String key = url.getHost();
        Log.i(TAG,"x509 key:"+key+" url:"+url);
        AkeyChatX509PrivateCA ca = caCache.get(key);
        if(ca == null){
            try {
                ca = new AkeyChatX509PrivateCA(url);
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            caCache.put(key,ca);
        }else {
            Log.i(TAG,"we save one:"+(caSaveCount++));
        }
        return ca;
    }

    /**
     * SSLSocketFactory decorator that forwards every call to delegate and then fixes the enabled
     * protocol list on the resulting SSLSocket. Cipher suites come unchanged from the delegate.
     */
    public static class Tls12SocketFactory extends SSLSocketFactory {
        private static String[] enabledProtocols;
        static {
            // From Android O onward SSLv3 is left out of the list; earlier levels also enable
            // SSLv3. The array is computed once per class load.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enabledProtocols = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};
            } else {
                enabledProtocols = new String[]{"SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2"};
            }
        }

        final SSLSocketFactory delegate;

        public Tls12SocketFactory(SSLSocketFactory base) {
            this.delegate = base;
        }

        /**
         * Sockets that are not SSLSocket instances pass through untouched. setEnabledProtocols
         * throws IllegalArgumentException if the delegate does not support one of the listed
         * names.
         */
        private Socket enableProtocols(Socket socket) {
            if (socket instanceof SSLSocket) {
                ((SSLSocket)socket).setEnabledProtocols(enabledProtocols);
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // This is the layered overload OkHttp uses to wrap an already-connected plain socket,
            // hence the extra socket details in the log.
            Log.w("Tls12SocketFactory", "create socket " + s + " sock type " + s.getClass() + ", connected " + s.isConnected() + ", " + host + ", " + port + ", " + autoClose);
            return enableProtocols(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            Log.w("Tls12SocketFactory", "1create socket " + host + ", " + port);
            return enableProtocols(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            Log.w("Tls12SocketFactory", "create socket " + host + ", " + port + ", " + localHost + ", " + localPort);
            return enableProtocols(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Log.w("Tls12SocketFactory", "create socket " + host + ", " + port);

            return enableProtocols(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            Log.w("Tls12SocketFactory", "create socket " + address + ", " + port + ", " + localAddress + ", " + localPort);

            return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
        }
    }

    /**
     * Returns an initialised SSLContext, or null if the URL is malformed or the algorithm or key
     * setup fails. When verifyCertificate is false, needVerifyLocalCertificate is always true, so
     * the private-CA branch is taken. That branch needs a non-empty url, because getCaForUrl
     * dereferences remoteUrl. A NullPointerException there is not among the caught exceptions and
     * reaches the caller.
     */
    public static SSLContext getSSLContext(String url, boolean verifyCertificate) {
        TrustManager[] trustManagers;
        SSLContext sslContext = null;

        try {

            URL remoteUrl = null;

            if (!TextUtils.isEmpty(url))
                remoteUrl = new URL(url);

            // 仅当verifyCertificate为true且该url无需校验证书时, 信任所有证书
            boolean needVerifyLocalCertificate = !verifyCertificate ||
                    AkeyChatUtils.isNeedVerifyCertificate(remoteUrl);

            // Example: verifyCertificate=true and isNeedVerifyCertificate returns false gives
            // needVerifyLocalCertificate=false, so the context is plain "TLS" with
            // trustAllManager. verifyCertificate=false always gives a "TLSv1.2" context with the
            // host's CA.
            if (!needVerifyLocalCertificate) {
                trustManagers = new TrustManager[] {trustAllManager};
                sslContext = SSLContext.getInstance("TLS");
            } else {
                sslContext = SSLContext.getInstance("TLSv1.2");
                trustManagers = new TrustManager[]{getCaForUrl(remoteUrl)};
            }

            // A null KeyManager array means no client certificate is presented.
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a TLSv1.2 context around the single given trust manager, returning null if TLSv1.2 is
     * unavailable or init fails. getOkHttpClientBuilder uses it for non-private hosts.
     */
    public static SSLContext getNormalSSLContext(TrustManager trustManager) {
        try
        {
            TrustManager[] trustAllCerts = {trustManager};
            SSLContext sc;

            sc = SSLContext.getInstance("TLSv1.2");


            sc.init(null, trustAllCerts, new SecureRandom());
            return sc;
        } catch (NoSuchAlgorithmException | KeyManagementException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Always calls getSSLContext with verifyCertificate=false, so the factory trusts the URL
     * host's private CA. Any failure, including a null context, is caught and turns into a null
     * return.
     */
    public static SSLSocketFactory getSSLSocketFactory(String url) {
        SSLContext sslContext;

        try {
            sslContext = HttpURLTools.getSSLContext(url, false);

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when getNormalSSLContext returns null, because the NullPointerException from
     * getSocketFactory is caught here. getOkHttpClientBuilder then wraps that null in
     * Tls12SocketFactory.
     */
    public static SSLSocketFactory getNormalSSLSocketFactory(TrustManager trustManager) {
        SSLContext sslContext;

        try {
            sslContext = HttpURLTools.getNormalSSLContext(trustManager);

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Entry point of the async chain. It passes no extra headers, the same path as both current
     * and original path, and retryType 1, so failures escalate, the prefix fallback is allowed,
     * and no remote error log is sent.
     */
    public static void getBytesFromOkHttpsUrlAsync(String oosHost, String path, int connTimeout, FileReceiveListener callBack, String localResourcePath, String accessToken){
        getBytesFromOkHttpsUrlAsync(oosHost,null,path,path,connTimeout,callBack,localResourcePath,accessToken,1);
    }


    /**
     * Application interceptor that copies the request and appends every header whose value is
     * non-empty. addHeader appends rather than replaces, so a header already on the request ends
     * up twice. It behaves the same as proceedWithHeaders below.
     */
    private static Response proceedWithHeadersAsync(HashMap headers,Interceptor.Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        for(Object keyObj:headers.keySet()){
            String key = (String)keyObj;
            String value= (String)headers.get(key);
            if(TextUtils.isEmpty(value)){
                continue;
            }
            request.addHeader(key,value);
        }
        return chain.proceed(request.build());
    }


    /**
     * Resolves names through the platform resolver. Setting it on a builder replaces whatever Dns
     * that builder held, so call order on the builder decides which one wins.
     */
    public static class SystemDnsResolver implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname)  throws UnknownHostException {
            return Dns.SYSTEM.lookup(hostname);
        }
    }

    /**
     * 异步下载
     * @param path 当前需要下载的path
     * @param originalPath 原始path
     */
    public static void getBytesFromOkHttpsUrlAsync(String oosHost,HashMap<String,String> headers,String path,String originalPath,int connTimeout,FileReceiveListener callBack,String localResourcePath,String accessToken,int retryType){
        // Fresh builder for this URL, always built with the verifyCertificate argument false.
        OkHttpClient.Builder builder = getOkHttpClientBuilder(path,accessToken,false);
        try {
            // Both interceptor lists are stripped of DownloadNameInterceptor and
            // HttpLoggingInterceptor. A single DownloadNameInterceptor bound to this path is then
            // re-added as a network interceptor. Errors while editing the lists are logged, and
            // the request proceeds without the listener interceptor.
            List<Interceptor> interceptors = builder.interceptors();
            List<Interceptor> networkInterceptors = builder.networkInterceptors();
            for (Iterator<Interceptor> iterator = interceptors.iterator(); iterator.hasNext(); ) {
                Interceptor interceptor = iterator.next();
                if (interceptor instanceof DownloadNameInterceptor || interceptor instanceof HttpLoggingInterceptor){
                    iterator.remove();
                }
            }
            for (Iterator<Interceptor> iterator = networkInterceptors.iterator(); iterator.hasNext(); ) {
                Interceptor interceptor = iterator.next();
                if (interceptor instanceof DownloadNameInterceptor || interceptor instanceof HttpLoggingInterceptor){
                    iterator.remove();
                }
            }
            if(callBack != null) {
                builder.addNetworkInterceptor(new DownloadNameInterceptor(callBack, path));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // connTimeout is the read timeout in milliseconds; the connect timeout is fixed at 10
        // seconds whatever the caller passes.
        builder.retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(connTimeout,TimeUnit.MILLISECONDS);
        // The system resolver is only forced on the first attempt (|retryType| == 1). The |2|
        // retry and proxy attempts keep the builder's Dns, which may still be the one
        // getOkHttpClientBuilder set for OSS or count-server URLs.
        if(AKCAppConfiguration.instance.CanDnsResolve() && Math.abs(retryType) == 1){
            builder.dns(new SystemDnsResolver());
        }
        if(headers != null && headers.size() > 0){
            // Only proxy attempts pass headers (X-OSS-Host), so only they gain this extra
            // interceptor.
            builder.addInterceptor((chain)->proceedWithHeadersAsync(headers,chain));
        }
        // oosHost is used as the serverId for the seaweedfs headers, not as the request host.
        Request request = setHeadIfSeaweed(path,new Request.Builder().url(path),oosHost);
        Call task = builder.build().newCall(request);
        Log.i(TAG,"lwx done,url:"+path
                +",original:"+(path.equals(originalPath)?"same":originalPath));
        // The key and prefix index are looked up from originalPath, so proxy attempts are logged
        // and resolved against the URL the chain started from. pair must not be null, because
        // onFailure and onResponse read pair.first.
        Pair<String,Integer> pair = AppConfigManager.getInstance().getKeyByUrl(originalPath);
        // errorJO is fetched but not read in this method.
        JSONObject errorJO = AKApplication.getErrorMap().get(pair.first);
        task.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AKCCheckPoint.logErrorForDownload(pair.first,path,e.getMessage() == null?"":e.getMessage());
                if (NetworkUtils.isNetWorkAvailableInPhysical()) {
                    if (Math.abs(retryType) == 1){
                        getBytesFromOkHttpsUrlAsync(oosHost,null,path,originalPath,connTimeout,callBack,localResourcePath,accessToken,retryType*2);
                        return;
                    } else if (Math.abs(retryType) == 2 && AKCAppConfiguration.instance.canProxy() && !path.contains("/app/seaweedfsdownload?fid=")) {
                        String key = StringUtils2.parseForDownloadKey(AppConfigManager.getInstance().getKeyByUrl(path).first,path);
                        if(!TextUtils.isEmpty(key)){
                            String newPath = AppConfigManager.getInstance().getProxyDownload()+key;
                            String host = Uri.parse(path).getHost();
                            if(!TextUtils.isEmpty(host)){
                                Log.i(TAG,"us proxy,host is "+host+",url:"+path);
                                HashMap<String,String> headers = new HashMap<>();
                                headers.put("X-OSS-Host",host);
                                getBytesFromOkHttpsUrlAsync(oosHost,headers,newPath,originalPath,connTimeout,callBack,localResourcePath,accessToken,retryType*3);
                                return;
                            }else {
                                Log.i(TAG,"use proxy failed,host is null,path"+path);
                            }
                        }
                        // The proxy step could not be built (no key or no host), so the download
                        // is reported as failed without remote logging.
                        if(callBack != null){
                            callBack.onRecvResult(false, path,null);
                        }
                        return;
                    }
                }
                // Reached when there is no physical network or the stage cannot escalate further;
                // only negative chains send the remote "4000" event.
                if(retryType < 0){
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>(){
                        {
                            put("t","4000");
                            put("msg","url:"+path+",error is " + e.getMessage());
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                }
                if(callBack != null){
                    callBack.onRecvResult(false, path,null);
                }
                AkeyChatUtils.logException(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i(TAG, "lwxdownload response code is " + response.code());
                if (response.code() != 200) {
                    boolean shouldRetry = true;
                    String msg = null;
                    JSONObject jsonObject = AKTools.responseToDetailString(response);
                    AKCCheckPoint.logErrorForDownload(pair.first,path,jsonObject);
                    // A 403 from a non-seaweedfs URL stops retrying only when the JSON body has
                    // return_code equal to 50332419 and a description. That description is then
                    // handed to the callback as its message. An unparsable body, or any other
                    // code, leaves shouldRetry true.
                    if (response.code() == 403 && !path.contains("/app/seaweedfsdownload?fid=")) {
                        try{
                            JSONObject result = JSON.parseObject(jsonObject.getString("body"));
                            shouldRetry = !result.containsKey("return_code") || result.getInteger("return_code") != 50332419
                                    || !result.containsKey("description");
                            if(!shouldRetry){
                                msg = result.getString("description");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            shouldRetry = true;
                        }
                    }else if(response.code() == 404 || !path.equals(originalPath) || (path.contains("/app/seaweedfsdownload?fid=") && response.code() == 403)){
                        Pair<String,Integer> pair2 = AppConfigManager.getInstance().getKeyByUrl(originalPath);
                        // Prefix fallback using the index getKeyByUrl found for originalPath.
                        // Example with three prefixes: index -1 retries on prefix 0, index 1
                        // retries on prefix 2, and index 2 has none left, so the download fails.
                        // retryType >= 0 keeps negative chains out of this fallback.
                        if (!TextUtils.isEmpty(pair2.first)&&retryType >= 0) {
                            Integer currentIndex = pair2.second;
                            List<String> downloadPrefixList = AppConfigManager.getInstance().getServer().getDownloadPrefixList();
                            if (downloadPrefixList != null && !downloadPrefixList.isEmpty()) {
                                if (currentIndex == -1) {
                                    // The 7-argument overload starts a fresh chain with retryType
                                    // 1 and no extra headers, so a retry on the next prefix
                                    // escalates again from the first stage.
                                    getBytesFromOkHttpsUrlAsync(oosHost,downloadPrefixList.get(0) + pair2.first, connTimeout, callBack, localResourcePath
                                                ,accessToken);
                                    return;
                                } else if (currentIndex < downloadPrefixList.size() - 1) {
                                    getBytesFromOkHttpsUrlAsync(oosHost,downloadPrefixList.get(currentIndex + 1) + pair2.first, connTimeout, callBack, localResourcePath
                                            ,accessToken);
                                    return;
                                }
                            }else {
                                Log.i(TAG,"prefixList is null or empty");
                            }
                            Log.i(TAG, "done,url:" + path);
                        }
                        if(retryType < 0){
                            AKCCheckPoint.aliyunLog(new HashMap<String, String>(){
                                {
                                    put("t","4000");
                                    put("msg","url:"+path+",response is " + JSON.toJSONString(response));
                                }
                            }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                        }
                        shouldRetry = false;
                    }
                    // Other non-200 codes (for example 500) escalate like a transport failure.
                    // Unlike onFailure, the |1| retry here resets originalPath to the current
                    // path.
                    if (NetworkUtils.isNetWorkAvailableInPhysical() && shouldRetry) {
                        if (Math.abs(retryType) == 1){
                            getBytesFromOkHttpsUrlAsync(oosHost,null,path,path,connTimeout,callBack,localResourcePath,accessToken,retryType*2);
                            return;
                        } else if (Math.abs(retryType) == 2 && AKCAppConfiguration.instance.canProxy() && !path.contains("/app/seaweedfsdownload?fid=")) {
                            String key = StringUtils2.parseForDownloadKey(AppConfigManager.getInstance().getKeyByUrl(path).first,path);
                            if(!TextUtils.isEmpty(key)){
                                String newPath = AppConfigManager.getInstance().getProxyDownload()+key;
                                String host = Uri.parse(path).getHost();
                                if(!TextUtils.isEmpty(host)){
                                    Log.i(TAG,"us proxy,host is "+host+",url:"+path);
                                    HashMap<String,String> headers = new HashMap<>();
                                    headers.put("X-OSS-Host",host);
                                    // On a proxy attempt from this branch the current path becomes
                                    // originalPath, so a later non-200 from the proxy matches path
                                    // != originalPath and goes to prefix lookup instead of
                                    // escalating.
                                    getBytesFromOkHttpsUrlAsync(oosHost,headers,newPath,path,connTimeout,callBack,localResourcePath,accessToken,retryType*3);
                                    return;
                                }else {
                                    Log.i(TAG,"use proxy failed,host is null,path"+path);
                                }
                            }
                            if(callBack != null){
                                callBack.onRecvResult(false, path,msg);
                            }
                            return;
                        }
                        if(retryType < 0){
                            AKCCheckPoint.aliyunLog(new HashMap<String, String>(){
                                {
                                    put("t","4000");
                                    put("msg","url:"+path+",response is " + jsonObject.toJSONString());
                                }
                            }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                        }
                    }
                    if(callBack != null){
                        callBack.onRecvResult(false, path,msg);
                    }
                    return;
                }
                // Without a callback the body is never read and nothing is written to disk.
                try {
                    if(callBack != null){
                        Log.i(TAG, "lwxdownload start");
                        InputStream is = response.body().byteStream();
                        // Vault destinations are first streamed to a plain temporary file in the
                        // global cache, named "temp" plus the current time. That file is then
                        // encrypted into the vault's physical path, after any old file there is
                        // deleted.
                        if (FileUtil.isVaultPath(localResourcePath)) {
                            System.out.println("downloading and save to vault file system.");
                            FileUtil.createVaultDirByFilePath(localResourcePath);
                            String path = FileUtil.vaultCrypto.getPath(localResourcePath);
                            FileUtil.deleteFile(path);
                            String unencTmp = FileUtil.getGlobalCachePath() + "temp" + DateUtils.getRightTime();
                            File file = new File(unencTmp);
                            if (file.exists()) {
                                file.delete();
                            }
                            FileUtil.copyFile(is, unencTmp);
                            FileUtil.vaultCrypto.encryptFile(unencTmp, path, null);
                        }else {
                            // Plain destinations are written directly after their parent directory
                            // is created.
                            FileUtil.createDir(new File(localResourcePath).getParentFile());
                            FileUtil.write(new File(localResourcePath),is);
                        }
                        Log.i(TAG, "lwxdownload success");

                        // This path is the request URL; the vault-path variable above is scoped to
                        // its if-block.
                        callBack.onRecvResult(true,path,null);
                    }
                }catch (Throwable th){
                    th.printStackTrace();
                    Log.e(TAG,"lwxdownload onResponse failed,error is "+th.getMessage());
                    if(callBack != null){
                        callBack.onRecvResult(false,path,null);
                    }
                }
            }
        });
    }

    /**
     * One synchronous request with no retry chain. It returns the body stream only for HTTP 200
     * and null for any other status or exception. The caller owns the returned stream, and closing
     * it releases the underlying OkHttp connection. Unlike the chained methods, the system
     * resolver is installed on every call.
     */
    public static InputStream getInputStreamFromOkHttpsUrl(String path,int connTimeout,String accessToken,String serverId){
        try {
            OkHttpClient.Builder builder = getOkHttpClientBuilder(path,accessToken,false);
            builder.retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(connTimeout,TimeUnit.MILLISECONDS);
            if(AKCAppConfiguration.instance.CanDnsResolve()){
                builder.dns(new SystemDnsResolver());
            }
            Request request = setHeadIfSeaweed(path,new Request.Builder().url(path),serverId);
            Call task = builder.build().newCall(request);
            Response response = task.execute();
            Log.i(TAG, "response code is " + response.code());
            InputStream is;
            if(response.code() == 200 ){
                is = response.body().byteStream();
                return is;
            }
        }catch (Exception e){
            AkeyChatUtils.logException(e);
        }
        return null;  // 失败
    }

    /**
     * Starts the blocking download chain with retryType 1, no extra headers and the same current
     * and original path.
     */
    public static byte[] getBytesFromOkHttpsUrl(String path, int connTimeout, FileReceiveListener listener,String accessToken,String serverId){
        return getBytesFromOkHttpsUrl(path,path,null,connTimeout,listener,accessToken,serverId,1);
    }

    /**
     * Blocking counterpart of the async chain that returns the body bytes, or null after all
     * stages fail. The listener is told true as soon as any response arrives, before its status is
     * checked. Exceptions take the same escalation as transport failures. Example: retryType 1
     * throws, then retryType 2 answers 500, then retryType 6 through the proxy answers 200, and
     * those bytes are returned.
     */
    public static byte[] getBytesFromOkHttpsUrl(String path,String originalPath,HashMap<String,String> extraHeader,int connTimeout,FileReceiveListener listener,String accessToken,String serverId,int retryType){
        byte[] data = null;
        boolean shouldRetry = true;
        String string = "";
        try {
            OkHttpClient.Builder builder = getOkHttpClientBuilder(path,accessToken,false);
            // Here the listener interceptor is an application interceptor, and only the
            // application list is cleaned first, unlike the async version's network interceptor.
            if(listener != null){
                for (Iterator<Interceptor> iterator = builder.interceptors().iterator(); iterator.hasNext(); ) {
                    Interceptor interceptor = iterator.next();
                    if (interceptor instanceof DownloadNameInterceptor){
                        iterator.remove();
                    }
                }
                builder.addInterceptor(new DownloadNameInterceptor(listener,path));
            }
            if(extraHeader != null && extraHeader.size() > 0){
                builder.addInterceptor(chain -> proceedWithHeaders(extraHeader,chain));
            }
            builder.retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(connTimeout,TimeUnit.MILLISECONDS);
            if(AKCAppConfiguration.instance.CanDnsResolve() && Math.abs(retryType) == 1){
                builder.dns(new SystemDnsResolver());
            }
            Request request = setHeadIfSeaweed(path,new Request.Builder().url(path),serverId);
            Call task = builder.build().newCall(request);
            Response response = task.execute();
            if(listener != null)
                listener.onRecvResult(true,path,null);
            Log.i(TAG, "response code is " + response.code()+",retryType is "+retryType);
            if(response.code() == 200 ){
                // bytes() reads and closes the whole body.
                data = response.body().bytes();
                shouldRetry = false;
            }else {
                JSONObject jsonObject = AKTools.responseToDetailString(response);
                Pair<String,Integer> pair2 = AppConfigManager.getInstance().getKeyByUrl(originalPath);
                AKCCheckPoint.logErrorForDownload(pair2.first,path,jsonObject);
                // Same non-escalating cases as the async version. Here the prefix fallback needs
                // retryType > 0, and negative chains log the response remotely instead.
                if(response.code() == 404 || !path.equals(originalPath) || (path.contains("/app/seaweedfsdownload?fid=") && response.code() == 403) ){
                    if (retryType > 0) {
                        if (!TextUtils.isEmpty(pair2.first)) {
                            Integer currentIndex = pair2.second;
                            List<String> downloadPrefixList = AppConfigManager.getInstance().getServer().getDownloadPrefixList();
                            if (downloadPrefixList != null && !downloadPrefixList.isEmpty()) {
                                if (currentIndex == -1) {

                                    // getBytesFromHttpsUrl restarts a new blocking chain at
                                    // retryType 1 and drops the listener and any extra headers.
                                    return getBytesFromHttpsUrl(downloadPrefixList.get(0) + pair2.first, connTimeout, accessToken, serverId);
                                } else if (currentIndex < downloadPrefixList.size() - 1) {
                                    return getBytesFromHttpsUrl(downloadPrefixList.get(currentIndex + 1) + pair2.first, connTimeout, accessToken, serverId);
                                }
                            }else {
                                Log.i(TAG,"prefixList is null or empty");
                            }
                            Log.i(TAG, "done,url:" + path
                                    + ",original:" + (path.equals(originalPath) ? "same" : originalPath));
                        }
                    }else {
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>(){
                            {
                                put("t","4000");
                                put("msg","url:"+path+",response is " + jsonObject.toJSONString());
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    }
                    shouldRetry = false;

                }else {
                    // Keeps the response detail so a final failure on a negative chain can include
                    // it in the remote log.
                    string = jsonObject.toJSONString();
                }
            }

        }catch (Exception e){
            AkeyChatUtils.logException(e);
            String errorMsg = e.getMessage();
            Pair<String,Integer> pair2 = AppConfigManager.getInstance().getKeyByUrl(originalPath);
            AKCCheckPoint.logErrorForDownload(pair2.first,path,e.getMessage() == null?"":e.getMessage());
            string = errorMsg;
            data = null;
            shouldRetry = true;
        }
        if(NetworkUtils.isNetWorkAvailableInPhysical() && shouldRetry) {
            if (Math.abs(retryType) == 1){
                // The |1| retry resets originalPath to path, as in the async onResponse branch.
                return getBytesFromOkHttpsUrl(path,path,null,connTimeout,listener,accessToken,serverId,retryType*2);
            }else if(Math.abs(retryType) == 2 && AKCAppConfiguration.instance.canProxy() && !path.contains("/app/seaweedfsdownload?fid=")){
                String key = StringUtils2.parseForDownloadKey(AppConfigManager.getInstance().getKeyByUrl(path).first,path);
                if(!TextUtils.isEmpty(key)){
                    String newPath = AppConfigManager.getInstance().getProxyDownload()+key;
                    String host = Uri.parse(path).getHost();
                    if(!TextUtils.isEmpty(host)){
                        Log.i(TAG,"us proxy,host is "+host+",url:"+path);
                        HashMap<String,String> headers = new HashMap<>();
                        headers.put("X-OSS-Host",host);
                        // The current path becomes originalPath, so a non-200 from the proxy is
                        // handled by the prefix branch rather than escalated again.
                        return getBytesFromOkHttpsUrl(newPath,path,headers,connTimeout,listener,accessToken,serverId,retryType*3);
                    }else {
                        Log.i(TAG,"use proxy failed,host is null,path"+path);
                    }
                }
            }
            // Logged when no further stage applies while the network is up and a retry was wanted.
            // When the network is down, nothing is logged and null is returned.
            if(retryType < 0){
                String errorString = string;
                AKCCheckPoint.aliyunLog(new HashMap<String, String>(){
                    {
                        put("t","4000");
                        put("msg","url:"+path+",response is " + errorString);
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
            }
        }
        return data;
    }

    /**
     * Appends each non-empty header to the outgoing request; used for the X-OSS-Host header on
     * proxy attempts.
     */
    private static Response proceedWithHeaders(HashMap headers,Interceptor.Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        for(Object keyObj:headers.keySet()){
            String key = (String)keyObj;
            String value= (String)headers.get(key);
            if(TextUtils.isEmpty(value)){
                continue;
            }
            request.addHeader(key,value);
        }
        return chain.proceed(request.build());
    }

    /**
     * Callers should pass a bare host name, since checkHttpUrlType compares it with URL.getHost().
     * Null or empty input is ignored, and duplicates collapse in the set.
     */
    public static void initIdNodeHosts(String idNode) {
        if (StringUtils2.isEmptyString(idNode))
            return;

        HttpURLTools.idNodeHosts.add(idNode);
        Log.i(TAG, "id nodes updated: " + HttpURLTools.idNodeHosts);
    }

    /**
     * Same rules as initIdNodeHosts; these hosts are classed as internal and get the private-CA
     * TLS setup.
     */
    public static void initMainServerHosts(String mainServer) {
        if (StringUtils2.isEmptyString(mainServer))
            return;

        HttpURLTools.mainServerHosts.add(mainServer);
        Log.i(TAG, "main servers updated: " + HttpURLTools.mainServerHosts);
    }

    /**
     * Seeds the OSS set with fixed hosts and configured hosts, stripping any ":port" suffix with
     * split(":")[0] so entries match URL.getHost(). stats() is added without stripping. The
     * optional ossServer argument is added as given. Repeated calls are harmless because the set
     * removes duplicates.
     */
    public static void initOssServerHosts(String ossServer) {

        HttpURLTools.ossServerHosts.add("host-a.vendor.example:20443".split(":")[0]);
        HttpURLTools.ossServerHosts.add("host-b.partner.example:20443".split(":")[0]);
        HttpURLTools.ossServerHosts.add("stats.vendor.example");
        HttpURLTools.ossServerHosts.add("teststats.vendor.example");
        HttpURLTools.ossServerHosts.add(AKCAppConfiguration.instance.stats());
        String stats2 = AKCAppConfiguration.instance.stats2();
        HttpURLTools.ossServerHosts.add(stats2.contains(":")?stats2.split(":")[0]:stats2);
        HttpURLTools.ossServerHosts.add(AKCAppConfiguration.instance.oss().split(":")[0]);
        // ossIp is optional; an empty value is skipped.
        if(!TextUtils.isEmpty(AKCAppConfiguration.instance.ossIp())){
            HttpURLTools.ossServerHosts.add(AKCAppConfiguration.instance.ossIp().split(":")[0]);
        }
        if (ossServer != null)
            HttpURLTools.ossServerHosts.add(ossServer);

        Log.i(TAG, "oss servers updated: " + HttpURLTools.ossServerHosts);
    }

    /**
     * Builds a client configured for url: shared pool, TLS chosen by host type, and the language,
     * access-token and server-id interceptors. Passing verifyCertificate=true leaves remoteUrl
     * null and turns secure off. Any exception is logged, and the builder is returned as far as it
     * got; a malformed url, for instance, yields a builder with only the connection pool set.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(String url, String accessToken, boolean verifyCertificate, boolean forceAKChatTrustManager){
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionPool(connectionPool);

        URL remoteUrl = null;

        try {
            if (verifyCertificate)
                remoteUrl = null;
            else
                remoteUrl = new URL(url);

            UrlType type = HttpURLTools.checkHttpUrlType(url);
            Log.i(TAG, "build url " + url + ", type " + type + (verifyCertificate?", skip server cert verification":""));

            // secure is false when the verifyCertificate argument is true or when the OEM setting
            // does not require server certificate checks; TrustAllManager is then used on either
            // branch.
            boolean secure = true;
            if (verifyCertificate || !AkeyChatUtils.oemNeedServerCertificateVerify())
                secure = false;

            SslSettings ssl = new SslSettings();
            // forceAKChatTrustManager lets a caller get the private-server setup for a host that
            // is not in the host sets.
            boolean privateServer = forceAKChatTrustManager || type == UrlType.PublicNetworkInternalUrl || type == UrlType.BoxNetNetworkInternalUrl;
            if (privateServer) {
                // getCaForUrl is only reached when secure is true, which implies verifyCertificate
                // was false, so remoteUrl is non-null there.
                ssl.trustManager = secure? getCaForUrl(remoteUrl): new TrustAllManager();

                // Private servers use a TLSv1.3 context created directly from OpenSSLContextImpl,
                // bypassing SSLContext.getInstance.
                OpenSSLContextImpl contextImpl = new OpenSSLContextImpl.TLSv13();
                contextImpl.engineInit(null, new TrustManager[] {ssl.trustManager}, null);
                ssl.socketFactory = contextImpl.engineGetSocketFactory();

                // 请求盒子内网走zerotier
                if (type == UrlType.BoxNetNetworkInternalUrl) {
                    builder.socketFactory(new EltaTroSocketFactory(false));
                }
            } else {
                // Public hosts use the platform trust store through FallbackTrustManager with no
                // fallback, over a TLSv1.2 context whose sockets get the protocol list of
                // Tls12SocketFactory.
                ssl.trustManager = secure? new FallbackTrustManager(null): new TrustAllManager();
                ssl.socketFactory = new Tls12SocketFactory(getNormalSSLSocketFactory(ssl.trustManager));
            }

            builder.sslSocketFactory(ssl.socketFactory, ssl.trustManager);
            // Hostname checks stay with OkHttp's default verifier only for secure public hosts;
            // private hosts have their own CA and use the accept-all verifier.
            if (privateServer || !secure) {
                builder.hostnameVerifier(HttpURLTools.hostnameVerifier);
            }

            List<Interceptor> interceptors = builder.interceptors();

            LanguageInterceptor lanInterceptor = LanguageInterceptor.getLanguageInterceptor();
            // The builder is new, so its interceptor list starts empty; the contains checks just
            // avoid adding the same shared instance twice.
            if(interceptors == null || !interceptors.contains(lanInterceptor))
                builder.addInterceptor(lanInterceptor);

            if (!TextUtils.isEmpty(accessToken)) {
                AccessTokenInterceptor tokenInterceptor = AccessTokenInterceptor.getAccessTokenInterceptor(accessToken);
                tokenInterceptor.accessToken = accessToken; // each sign-in brings a new token
                if(interceptors == null || !interceptors.contains(tokenInterceptor))
                    builder.addInterceptor(tokenInterceptor);
            }
            // Every request through this builder carries the enterprise id of the current server,
            // when one is configured.
            if(AppConfigManager.getInstance().getServer() != null){
               String serverId = AppConfigManager.getInstance().getServer().getEnterpriseId();
                if (!TextUtils.isEmpty(serverId)) {
                    Log.i(TAG, "ADD X-AK-Server-ID:" + serverId);
                    ServerIdInterceptor serverIdInterceptor = ServerIdInterceptor.getXServerIDInterceptor(serverId);
                    if(interceptors == null || !interceptors.contains(serverIdInterceptor))
                        builder.addInterceptor(serverIdInterceptor);
                }
            }
            if(url != null){
                // For OSS-center or count-server URLs: when the URL addresses ossIp directly,
                // HostInterceptor is added with the configured oss() value. The system resolver is
                // forced when the configuration allows it.
                if(url.contains(AppConfigManager.getInstance().getOssCenterHost())||url.contains(AppConfigManager.getCountServerURL())){
                    if(!TextUtils.isEmpty(AKCAppConfiguration.instance.ossIp()) && url.contains(AKCAppConfiguration.instance.ossIp())){
                        HostInterceptor hostInterceptor = new HostInterceptor(AKCAppConfiguration.instance.oss());
                        if(interceptors == null || !interceptors.contains(hostInterceptor))
                            builder.addInterceptor(hostInterceptor);
                    }
                    if(AKCAppConfiguration.instance.CanDnsResolve()){
                        builder.dns(new SystemDnsResolver());
                    }
                }
            }
            String proxyUrl = AppConfigManager.getInstance().getProxyDownload();
            // Building a client for a proxy-download URL is itself reported as remote event
            // "4002", so each proxy fallback is counted.
            if (url != null && url.startsWith(proxyUrl)) {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("t", "4002");
                        put("msg", "url:" + url);
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }

        return builder;
    }

    /**
     * Convenience overload that never forces the private-server trust setup.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(String url, String accessToken, boolean verifyCertificate){
        return getOkHttpClientBuilder(url,accessToken,verifyCertificate,false);
    }

    /**
     * Blocking download with the default retry chain, no listener and no extra headers; used by
     * the prefix fallback.
     */
    public static byte[] getBytesFromHttpsUrl(String urlStr, int connTimeout, String accessToken, String serverId) {
        return getBytesFromOkHttpsUrl(urlStr,connTimeout,null,accessToken,serverId);
    }

    /**
     * autoRetry=false starts at retryType -1. Stage escalation still happens, because it compares
     * magnitudes, but the prefix fallback is skipped and final failures are sent to the remote
     * error log.
     */
    public static byte[] getBytesFromHttpsUrl(String urlStr, int connTimeout, String accessToken, String serverId, boolean autoRetry) {
        return getBytesFromOkHttpsUrl(urlStr,urlStr,null,connTimeout,null,accessToken,serverId,autoRetry?1:-1);
    }

    // 下载路径包含seaweedfs下载接口时, 添加服务器id和认证id请求头
    public static Request setHeadIfSeaweed(String path, Request.Builder builder, String serverId) {
        // header() replaces earlier values, so calling this twice does not duplicate the ids. The
        // X-Authentication-Id value needs AppConfigManager's current server to be non-null.
        if (!TextUtils.isEmpty(path) && path.contains("/app/seaweedfsdownload") && !TextUtils.isEmpty(serverId)) {
            builder.header("X-Server-Id", serverId);
            builder.header("X-Authentication-Id", AppConfigManager.getInstance().getServer().getEnterpriseId());
        }
        return builder.build();
    }

    /**
     * Sends dataStr as the raw body of a POST and returns the response lines concatenated without
     * separators. On any exception it returns whatever was read so far, which is often "".
     * setDoOutput(true) is what makes HttpURLConnection send POST instead of GET. No content type
     * is set.
     */
    public static String sendHttpsPost(String urlStr, String dataStr) {
        String result = "";

        PrintWriter out = null;

        BufferedReader in = null;

        try {
            Log.i(TAG, "https post url:" + urlStr);
            Log.i(TAG, "https post data:" + dataStr);

            URL url = new URL(urlStr);
            HttpURLConnection connection = null;
            if(urlStr.startsWith("https")){
                // getSSLContext below calls getCaForUrl for the same host again, so this call only
                // warms the cache early.
                getCaForUrl(url);
                // setDefaultSSLSocketFactory is process-wide: every HttpsURLConnection opened
                // afterwards uses this URL's CA context, not just this one.
                HttpsURLConnection.setDefaultSSLSocketFactory(getSSLContext(urlStr, false).getSocketFactory());
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setRequestProperty("user-agent",
                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                out = new PrintWriter(connection.getOutputStream());
            }else {
                // Plain-HTTP branch; it finishes the whole exchange and returns from inside try,
                // and the finally block still closes the streams.
                URLConnection uconn = url.openConnection();
                uconn.setRequestProperty("accept", "*/*");
                uconn.setRequestProperty("connection", "Keep-Alive");
                uconn.setRequestProperty("user-agent",
                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                uconn.setDoOutput(true);
                uconn.setDoInput(true);
                out = new PrintWriter(uconn.getOutputStream());
                // 发送请求参数
                out.print(dataStr);
                // flush输出流的缓冲
                out.flush();
                // 定义BufferedReader输入流来读取URL的响应
                in = new BufferedReader(new InputStreamReader(
                        uconn.getInputStream()));

                String line;
                while ((line = in.readLine()) != null) {
                    result += line;
                }
                return result;
            }

            // 发送请求参数
            out.print(dataStr);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));

            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 使用finally块来关闭输出流、输入流
        finally {
            // An IOException while closing is only printed and does not change the returned
            // result.
            try
            {
                if (out != null)
                {
                    out.close();
                }

                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Loads a BKS keystore and turns it into key managers for client-certificate TLS, using the
     * same password for the store and its keys. It returns null if either argument is null or on
     * any failure. The input stream is left open for the caller to close.
     */
    public static KeyManager[] prepareKeyManager(InputStream bksFile, String password) {
        try {
            if (bksFile == null || password == null) return null;

            KeyStore clientKS = KeyStore.getInstance("BKS");
            clientKS.load(bksFile, password.toCharArray());
            KeyManagerFactory factory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(clientKS, password.toCharArray());
            return factory.getKeyManagers();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole response body and prefixes each line with "\n", so a non-empty result always
     * starts with a newline. On an IOException the lines read so far are returned.
     */
    public static String printResponse(HttpURLConnection httpUrlConnection) {
        StringBuilder sBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
            {
                sBuilder.append("\n" + line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sBuilder.toString();
    }
}
