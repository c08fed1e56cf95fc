/*
 * Decides whether a server's TLS chain is accepted for one URL, acting as an X509TrustManager. The
 * constructor builds a delegate trust manager right away. On older Android, or on a retry, that
 * delegate uses a key store merging the platform issuers with certificates from a bundled raw
 * resource; it then checks that a fixed set of issuer-name fragments is present, retrying once and
 * sending a rate-limited error report. checkServerTrusted first delegates, then falls back to its
 * own issuer-and-signature walk for some failures. For URLs classed as public-network it also
 * matches the leaf's subject alternative names against the domain, enterprise id, server id and
 * storage host. Static helpers read the bootstrap client certificate from AndroidKeyStore and
 * format certificate details as text.
 */
package ak.im.module;

import ak.im.sdk.manager.AKCDiscoverManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.res.AppContextHolder;
import app.res.RawIds;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * AkeyChatX509PrivateCA
 * 证书验证类;其中包含服务器证书的校验,及本地证书的校验
 */
public class AkeyChatX509PrivateCA implements X509TrustManager {
    //系统默认的证书校验实现
    X509TrustManager systemTrustManager;
    //当前证书验证类的域名
    private String domain;
    //本地信任的证书,json
    String local_certs = "";
    /**
     * May be null: the constructor then uses an empty domain, and the public-network test in
     * checkServerTrusted throws inside its try, so the name check is skipped.
     */
    private URL mUrl;

    /**
     * Instantiates a new AKC x 509 private ca.
     *
     * @param url 证书校验的url
     */
    public AkeyChatX509PrivateCA(URL url) throws CertificateException {
        mUrl = url;
        domain = mUrl != null ? mUrl.getHost() : "";
        Log.i(TAG, "x509 cert verification for url " + url + ", domain " + domain);
        // The delegate must exist before checkServerTrusted runs; passing false lets the builder
        // pick the store by API level and allows exactly one retry with true.
        systemDefaultTrustManager(false);
    }


    private static final String TAG = "AkeyChatX509PrivateCA";

    /**
     * 初始化系统默认的证书校验类
     */
    private void systemDefaultTrustManager(boolean isLoadmore) {
        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            isLoadmore = true;
        }
        KeyStore keyStore = null;
        try {
            // On API 25 (N_MR1) and below, or on the retry pass, the store is assembled by hand;
            // otherwise keyStore stays null and the init below uses the platform default store.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 || isLoadmore) {
                // Initialising with null first exposes the platform's default issuers so they can
                // be copied into the new store.
                tmf.init((KeyStore) null);
                ArrayList<X509Certificate> certificates = new ArrayList<>();
                TrustManager[] tms = tmf.getTrustManagers();
                for (int i = 0; i < tms.length; i++) {
                    TrustManager tm = tms[i];
                    if (tm instanceof X509TrustManager) {
                        certificates.addAll(Arrays.asList(((X509TrustManager) tm).getAcceptedIssuers()));
                    }
                }

                KeyStore ks = null;
                InputStream caInput = null;
                try {
                    ks = KeyStore.getInstance(KeyStore.getDefaultType());
                    // load(null, null) creates an empty in-memory store before any entry is added.
                    ks.load(null, null);
                    for (int i = 0; i < certificates.size(); i++) {
                        X509Certificate cert = certificates.get(i);
                        // Putting the index before the subject DN keeps aliases distinct even when
                        // two issuers share a subject.
                        ks.setCertificateEntry("ca:" + i + cert.getSubjectDN(), cert);
                    }
                    caInput = AppContextHolder.get().getResources().openRawResource(RawIds.trusted);
                    X509Certificate[] CAs = CertificateFactory.getInstance("X.509").generateCertificates(AppContextHolder.get().getResources().openRawResource(RawIds.trusted)).toArray(new X509Certificate[]{});
                    for (int i = 0; i < CAs.length; i++) {
                        X509Certificate CA = CAs[i];
                        // Bundled certificates from the trusted raw resource use the same alias
                        // scheme, with the index starting from zero again.
                        ks.setCertificateEntry("ca:" + i + CA.getSubjectDN(), CA);
                    }
                } catch (Exception e) {
                    // Errors here are logged only; whatever ks holds is still used, and if
                    // getInstance itself failed ks is null and the init below falls back to the
                    // platform default store.
                    Log.e(TAG, "Failed to load AKEY.ME private CA certificate: " + e);
                    Log.e(TAG, "Failed to load let's encrypt root CA certificate: " + e);
                } finally {
                    if (caInput != null) {
                        try {
                            caInput.close();
                        } catch (IOException e) {
                        }
                    }
                }
                keyStore = ks;
            }
            // This second init replaces the first, so the trust managers read below reflect
            // keyStore.
            tmf.init(keyStore);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        TrustManager[] tms = tmf.getTrustManagers();
        Log.i(TAG, "tms length:" + tms.length);
        for (int i = 0; i < tms.length; i++) {
            TrustManager tm = tms[i];
            if (tm instanceof X509TrustManager) {
                // Only the first X509TrustManager is kept as the delegate; later ones are ignored.
                systemTrustManager = (X509TrustManager) tm;
                break;
            }
        }
        /**
         * 检测是否有本地证书
         */
        ArrayList<String> list = getCertNames();
        // Each accepted issuer whose DN name contains an expected fragment removes that fragment
        // from list, so whatever remains was not found. Example: if one of the six fragments
        // appears in no issuer, list ends with size 1 and the retry path below is taken.
        ArrayList<String> trustList = new ArrayList<>();
        X509Certificate[] certificates = systemTrustManager.getAcceptedIssuers();
        for (X509Certificate X509Certificate : certificates) {
            Principal p = X509Certificate.getSubjectDN();
            trustList.add(p.toString());
            String name = p.getName();
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                String key = list.get(i);
                if (name != null && name.contains(key)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                list.remove(index);
            }
            // Scanning stops once every fragment is found, so trustList may hold only the issuers
            // seen up to that point.
            if (list.isEmpty()) {
                break;
            }
        }
        // local_certs becomes a JSON array of the subject DN strings collected above.
        local_certs = JSON.toJSONString(trustList);
        if (!list.isEmpty()) {
            // Only the first pass retries, so recursion is at most one level deep; the retry
            // forces the hand-built store even on newer API levels.
            if (!isLoadmore) {
                Log.i(TAG, "load ca cert failed,try again");
                long currentTime = TimeUtils.getRightTime();
                // 43200000 ms is 12 hours, so this report goes out at most once per 12 hours,
                // measured against the stored time of the last report.
                if (currentTime - AppConfigManager.getInstance().getLogTimeForCheckLocalCert() > 43200000L) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                        put("t", "10002");
                        put("msg", "load ca cert failed,try again");
                    }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    AppConfigManager.getInstance().setLogTimeForCheckLocalCert(currentTime);
                }
                systemDefaultTrustManager(true);
            }
        } else {
            Log.i(TAG, "load ca cert success?:" + list.isEmpty() + ",is load again:" + isLoadmore);
        }

    }


    @NonNull
    private static ArrayList<String> getCertNames() {
        // A new list is built on every call because the caller removes entries from it. Matching
        // uses contains against Principal.getName(), so a fragment without a CN= prefix can match
        // anywhere in the name.
        String notify = "CN=AKEY.ME ECC CA";
        String ae = "CN=RapidSSL TLS DV RSA Mixed SHA256 2020 CA-1";
        String r3 = "CN=R3";
        String trustAsia = "TrustAsia TLS RSA CA";
        String X1 = "CN=ISRG Root X1";
        String digicert = "CN=DigiCert Global Root CA";
        ArrayList<String> list = new ArrayList<>();
        list.add(notify);
        list.add(ae);
        list.add(r3);
        list.add(trustAsia);
        list.add(X1);
        list.add(digicert);
        return list;
    }

    /**
     * mtls客户端证书信息
     *
     * @return 客户端证书,不存在时为null
     */
    private static X509Certificate clientBootstrapCertInfo() {
        // Looks for one fixed alias in AndroidKeyStore; any exception is logged and gives null,
        // the same result as not finding it.
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null, null);
            Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias.equals("AKeyChatAndroidBootstrapCertificate")) {
                    return (X509Certificate) ks.getCertificate(alias);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "e:\n" + e.getMessage());
        }

        return null;
    }

    private static void getCertInfo(X509Certificate cert, ArrayList<String> cas) throws CertificateParsingException {
        // Appends display lines to cas in place, one group per certificate.
        cas.add("Subject commonName=" + cert.getSubjectDN().getName());
        cas.add("SerialNum=" + cert.getSerialNumber().toString());
        cas.add("NotBefore=" + TimeUtils.getFormatedTime(cert.getNotBefore().getTime(), "yyyy-MM-dd HH:mm:ss"));
        cas.add("NotAfter=" + TimeUtils.getFormatedTime(cert.getNotAfter().getTime(), "yyyy-MM-dd HH:mm:ss"));
        cas.add("Issuser=" + cert.getIssuerDN().toString());
        cas.add("X509v3 Subject Alternative Name");
        // Each entry is a list of [Integer type, value]; type 2 is a DNS name and 7 an IP address
        // in the X509Certificate API, and other types are skipped.
        Collection<?> collection = cert.getSubjectAlternativeNames();
        if (null != collection) {
            for (Object aCollection : collection) {
                List item = (List) aCollection;
                Integer type = (Integer) item.get(0);
                if (type == 2) {
                    cas.add("dns=" + item.get(1));
                } else if (type == 7) {
                    cas.add("ip=" + item.get(1));
                }
            }
        }
        // The newline entry separates this certificate's block from the next one.
        cas.add("\n");
    }


    /**
     * 双向验证 以及当前app的证书信息
     *
     * @return 本地证书信息
     */
    public static String localCertInfo() {
        // Builds the text from the client bootstrap certificate, if present, followed by every
        // certificate in the trusted raw resource.
        ArrayList<String> cas = new ArrayList<>();
        cas.add("MTLS:");
        String base64Str = null;
        InputStream caInput = null;
        try {
            X509Certificate clientCert = clientBootstrapCertInfo();
            if (null != clientCert) {
                getCertInfo(clientCert, cas);
            }

            cas.add("IN APP:");
            caInput = AppContextHolder.get().getResources().openRawResource(RawIds.trusted);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate[] CAs = cf.generateCertificates(caInput).toArray(new X509Certificate[]{});
            for (int i = 0; i < CAs.length; i++) {
                X509Certificate cert = CAs[i];
                getCertInfo(cert, cas);
            }
            // Reached only when parsing succeeded; a CertificateException or NotFoundException
            // above skips it and the method returns null.
            if (cas.size() > 0) {
                base64Str = StringUtils.generateListString(cas, "\n");
                Log.i("localCertInfo", "infostr:\n" + base64Str);
            }
        } catch (CertificateException e) {
            Log.e("localCertInfo", "CertificateException: " + e.getMessage());
        } catch (Resources.NotFoundException notFoundException) {
            Log.e("localCertInfo", "NotFoundException: " + notFoundException.getMessage());
        } finally {
            if (null != caInput) {
                try {
                    caInput.close();
                } catch (IOException e) {
                }
            }
        }
        return base64Str;
    }

    /**
     * Produces a PEM-style text of the leaf only (chain[0]), used both for logs and as the report
     * payload.
     */
    private String logServerCertificate(X509Certificate[] chain) {
        String infostr = "";
        try {
            if (chain.length > 0) {
                X509Certificate cert = chain[0];
                String base64Str = Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);
                ArrayList<String> cas = new ArrayList<>();
                cas.add("-----BEGIN CERTIFICATE-----");
                if (base64Str.length() > 0) {
                    // Splits the Base64 text into 64-character lines. Example: length 150 gives
                    // full 2 and ext 22, full becomes 3, and the lines are 64, 64 and 22
                    // characters.
                    int length = 64;
                    int full = base64Str.length() / length;
                    int ext = base64Str.length() % length;
                    if (ext != 0) {
                        full++;
                    }
                    for (int i = 0; i < full; ++i) {
                        length = 64;
                        if (i == full - 1 && ext != 0) {
                            length = ext;
                        }
                        cas.add(base64Str.substring(i * 64, length + i * 64));
                    }
                }
                cas.add("-----END CERTIFICATE-----");
                infostr = StringUtils.generateListString(cas, "\n");
                Log.e(TAG, "Server X509Certificate:\n" + infostr);
            } else {
                infostr = "chain.length==0";
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            infostr = "logServerCertificate failed ,msg is " + e.getMessage();
            Log.i(TAG, infostr);
        }
        return infostr;
    }

    /**
     * Returns -1 when either side is null, 1 for case-insensitive equality, 2 when src is a
     * wildcard such as "*.host.test" and dest is "host.test" or ends with ".host.test", otherwise
     * 0. Because of endsWith, "a.b.host.test" also gives 2.
     */
    private int match(String src, String dest) {
        int res = (src == null || dest == null) ? -1 : 0;
        if (res == 0) {
            if (src.equalsIgnoreCase(dest)) {
                res = 1;
            } else if (src.startsWith("*.") && (dest.equalsIgnoreCase(src.substring(2)) || dest.toLowerCase().endsWith(src.substring(1).toLowerCase()))) {
                res = 2;
            }
        }
        Log.i(TAG, "src:[" + src + "],dest:[" + dest + "],res:[" + res + "]");
        return res;
    }

    /**
     * 获取客户端自带证书证书有效期
     *
     * @return 客户端证书有效期
     */
    public static Date[] mtlsDateValidity() {
        // Null when there is no bootstrap certificate; otherwise a two-element array of notBefore
        // then notAfter.
        X509Certificate clientCert = clientBootstrapCertInfo();
        if (null != clientCert) {
            return new Date[]{clientCert.getNotBefore(), clientCert.getNotAfter()};
        }
        return null;
    }

    /**
     * 获取有效期
     *
     * @return 客户端有效期字符串
     */
    public static String[] mtlsValidity() {

        // Same as mtlsDateValidity but formatted as "yyyy-MM-dd HH:mm:ss" strings.
        X509Certificate clientCert = clientBootstrapCertInfo();
        if (null != clientCert) {
            return new String[]{TimeUtils.getFormatedTime(clientCert.getNotBefore().getTime(), "yyyy-MM-dd HH:mm:ss"), TimeUtils.getFormatedTime(clientCert.getNotAfter().getTime(), "yyyy-MM-dd HH:mm:ss")};
        }
        return null;

    }

    /**
     * 用本地信任的根证书自行校验服务器证书链(签发者与签名)
     */
    private boolean checkCertificateBySelf(X509TrustManager trustManager, X509Certificate[] chain) {
        // Rejects the chain unless some accepted issuer of the delegate has a subject equal to the
        // issuer of the last chain element.
        X509Certificate[] acceptedIssuers = trustManager.getAcceptedIssuers();
        X509Certificate lastCert = chain[chain.length - 1];
        X509Certificate localIssuer = null;
        for (X509Certificate issuer : acceptedIssuers) {
            if (issuer.getSubjectDN().equals(lastCert.getIssuerDN())) {
                localIssuer = issuer;
                break;
            }
        }
        if (localIssuer == null) {
            Log.i(TAG, "checkCertificateBySelf local is not exist");
            return false;
        }
        int start;
        boolean useLocalIssuer;
        // A self-signed last element is treated as a server-sent root.
        if (lastCert.getSubjectDN().equals(lastCert.getIssuerDN())) {
            //服务器下发的是根证书,替换为本地根证书
            chain[chain.length - 1] = localIssuer;
            Log.i(TAG, "server certificate is root,replace local certificate to server");
            start = chain.length - 1;
            useLocalIssuer = false;
        } else {
            //服务器未下发根证书,本地根证书作为链的末端
            start = chain.length;
            useLocalIssuer = true;
        }
        Principal previousSubject = null;
        // Walks from the top toward the leaf, checking that each issuer name equals the previous
        // subject and that the signature verifies with the key one level up. Example: a
        // two-element chain without a root gives start 2, so steps run localIssuer, then chain[1]
        // checked against localIssuer, then chain[0] against chain[1]. Validity dates are never
        // checked here, so a chain that fails only on dates can still pass.
        for (int i = start; i >= 0; i--) {
            Log.i(TAG, "checkCertificateBySelf " + i);
            X509Certificate cert = (useLocalIssuer && i == start) ? localIssuer : chain[i];
            Principal issuerDN = cert.getIssuerDN();
            Principal subjectDN = cert.getSubjectDN();
            // The first step only records a subject, so chain[start] is never read when start
            // equals chain.length.
            if (previousSubject != null) {
                if (!issuerDN.equals(previousSubject)) {
                    Log.i(TAG, "checkCertificateBySelf dn is not match,sd is " + previousSubject + ",id is " + issuerDN);
                    return false;
                }
                try {
                    X509Certificate issuerCert = (useLocalIssuer && i + 1 == start) ? localIssuer : chain[i + 1];
                    PublicKey publicKey = issuerCert.getPublicKey();
                    chain[i].verify(publicKey);
                } catch (Exception e) {
                    Log.i(TAG, "checkCertificateBySelf publickey is not match");
                    return false;
                }
            }
            previousSubject = subjectDN;
        }
        return true;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] result, String authType) throws CertificateException {
        // Do not bother for client side.
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] result, String authType) throws CertificateException {
        // Server id of the discover instance for the last search key; it is one of the names a SAN
        // may match and the key for the strict-mode setting.
        String currentSearchId = null;
        AKCDiscoverInstance discoverInstance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(
                AKCDiscoverManager.Companion.getInstance().getLastServerSearchKey(), false);
        if (discoverInstance != null) {
            currentSearchId = discoverInstance.getServer_id();
        }
        // logCert decides whether a SAN mismatch later rejects the connection or is only reported.
        boolean logCert = AKCAppConfiguration.instance.checkCert(null == currentSearchId ? "" : currentSearchId);
        boolean isLoadSystemCertError = false;
        try {
            /*证书校验 先使用a；如果a处失败b去校验*/
            systemTrustManager.checkServerTrusted(result, authType);
        } catch (CertificateException e) {
            // Date-validity failures get a second chance through the own chain walk; if that walk
            // fails too, the delegate's exception is rethrown.
            if (AkeyChatUtils.IsCertificateDateValidException(e)) {
                Log.i(TAG, "lwxtime validate for a");
                if (!checkCertificateBySelf(systemTrustManager, result)) {
                    throw e;
                }
            } else {
                Log.e(TAG, "a->X509TrustManager checkServerTrusted  error: " + e.getMessage() + ", url " + mUrl + "\n try use b->X509TrustManager");
                logServerCertificate(result);
                // Any other failure is not thrown here; it is analysed in the block below.
                isLoadSystemCertError = true;
            }
        }
        boolean isTimeValidateFail = false;
        if (isLoadSystemCertError) { //b处分析
            long ctime = TimeUtils.getCurDateLong();
            boolean isErrorNow = false;
            boolean nexterror = false;
            // Sorts each certificate into inside or outside its validity window at the current
            // time.
            for (X509Certificate cert : result) {
                long sTime = cert.getNotBefore().getTime();
                long eTime = cert.getNotAfter().getTime();
                if (ctime < eTime && ctime > sTime) {
                    nexterror = true;
                } else {
                    isErrorNow = true;
                }
            }
            // Self-validation runs only when the chain mixes both kinds, for example a current
            // leaf with an expired intermediate; a chain that is entirely current or entirely out
            // of range is rejected.
            if (isErrorNow && nexterror) {
                Log.i(TAG, "checkCertificateBySelf b");
                isTimeValidateFail = checkCertificateBySelf(systemTrustManager, result);
            } else {
                isTimeValidateFail = false;
            }

            //自行校验未通过则标记为失败
            isTimeValidateFail = !isTimeValidateFail;
            if (isTimeValidateFail) {
                throw new CertificateException("server certificate chain not trusted: " + mUrl);
            }
            Log.i(TAG, "checkCertificateBySelf success");
        }


        // The leaf is read after any replacement above; with a one-element self-signed chain it is
        // now the local root.
        X509Certificate x509Certificate = result[0];
        Log.i(TAG, "VERIFY PRIVATE CA DOMAIN:" + this.domain + " in url:" + mUrl + ",getSubjectDN: " + x509Certificate.getSubjectDN().getName());

        String commonName = null;
        // Takes the value after the first "CN=" among the comma-separated parts, so
        // "CN=a.test,O=X" gives "a.test". A part with a leading space, such as " CN=...", does not
        // match, and commonName is used only in logs and the exception message.
        if (x509Certificate.getSubjectDN().getName() != null) {
            String[] categories = new String[]{};
            if (x509Certificate.getSubjectDN().getName().contains(",")) {
                categories = x509Certificate.getSubjectDN().getName().split(",");
            } else if (x509Certificate.getSubjectDN().getName().contains("=")) {
                categories = new String[]{x509Certificate.getSubjectDN().getName()};
            }

            for (String category : categories) {
                if (category.contains("=")) {
                    String[] texts = category.split("=");
                    if (texts.length >= 2 && texts[0].equals("CN")) {
                        commonName = texts[1];
                        break;
                    }
                }
            }
        }

        Log.i(TAG, "server cert commonName " + commonName);
        Log.i(TAG, "currentSearchId is " + currentSearchId);

        boolean needCheck = false;
        try {
            // Only URLs classed as PublicNetworkInternalUrl get the name check; any exception,
            // including a null mUrl, turns it off.
            if (HttpURLTools.checkHttpUrlType(mUrl.toString()) == HttpURLTools.UrlType.PublicNetworkInternalUrl) {  //打日志前需要判断 是否为公网地址
                needCheck = true;
            }
        } catch (java.lang.Exception e) {
            Log.i(TAG, "needCheck error is " + e.getMessage());
            needCheck = false;
        }

        Log.i(TAG, "needCheck is " + needCheck);

        if (needCheck) {
            //检查证书的备用名称是否与域名、企业id、服务器id或oss地址匹配
            boolean isMatch = false;
            try {
                Collection<List<?>> nameList = x509Certificate.getSubjectAlternativeNames();
                if (nameList != null) {
                    for (List<?> item : nameList) {
                        Integer type = (Integer) item.get(0);
                        if (type == 2 || type == 7) { //dns 或 ip
                            String value = (String) item.get(1);
                            if (type == 2) {
                                Log.i(TAG, "ca value is " + value + "**" + currentSearchId);
                            }
                            // The enterprise id and storage host are recomputed for every SAN
                            // entry of type 2 or 7.
                            String enterpriseid = AppConfigManager.getInstance().getServer() != null ?
                                    AppConfigManager.getInstance().getServer().getEnterpriseId() : null;

                            String ossip = null;
                            AKCAppConfiguration akcAppConfiguration = AKCAppConfiguration.instance;
                            // When the domain is contained in one of the two OSS IP values, the
                            // host part (before the first colon) of the matching OSS address is
                            // also accepted.
                            if (akcAppConfiguration.ossIp().contains(domain)) {
                                ossip = akcAppConfiguration.oss().split(":")[0];
                            } else if (akcAppConfiguration.ossIpNew().contains(domain)) {
                                ossip = akcAppConfiguration.ossNew().split(":")[0];
                            }

                            if (!TextUtils.isEmpty(value)) {
                                // The SAN value is passed as the pattern, so a wildcard SAN can
                                // match a target; null targets give -1 and never match.
                                if (match(value, domain) > 0
                                        || match(value, enterpriseid) > 0
                                        || match(value, currentSearchId) > 0
                                        || (ossip != null && match(value, ossip) > 0)) {
                                    isMatch = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (java.lang.Exception e) {
            }
            //未匹配或自行校验失败都需要打日志
            if (!isMatch || isTimeValidateFail) {
                long currentTime = TimeUtils.getRightTime();
                if (currentTime - AppConfigManager.getInstance().getLogTimeForCheckServerCert() > 43200000L) {
                    String serverinfo = logServerCertificate(result);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", mUrl);
                    jsonObject.put("server_cert", serverinfo);
                    jsonObject.put("local_cert", "");
                    String info = jsonObject.toJSONString();
                    Log.debug(TAG, "need log cert error:" + info);
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                        put("t", "10003");
                        put("msg", info);
                    }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    AppConfigManager.getInstance().setLogTimeForCheckServerCert(currentTime);
                }
            }
            Log.e(TAG, "server cert " + commonName + " and " + this.domain + " not matched " + isMatch);
            // A mismatch rejects the connection only when logCert is true; otherwise it is
            // reported and the chain is accepted.
            if (logCert && !isMatch) {
                logServerCertificate(result);
                throw new CertificateException("server certificate subject not matched: " + commonName);
            }
        }
        Log.i(TAG, "server certification pinning pass for " + mUrl);
    }


    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array to callers of this object; checkCertificateBySelf reads the
        // delegate's issuers directly instead.
        return new X509Certificate[0];
    }
}
