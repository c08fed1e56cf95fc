/*
 * Configures Glide so that network GlideUrl loads go through one shared OkHttp client and String
 * models that name vault paths are read locally into a ByteBuffer. registerComponents installs
 * both factories: the OkHttp factory replaces the GlideUrl-to-InputStream loader, and the vault
 * factory is prepended so its loader is asked about String models first. The shared client is
 * built lazily with the access token, the download URL and a DownloadProxyInterceptor. For a vault
 * path, VaultImageLoader.handles accepts the model and buildLoadData hands a VaultImageFetcher
 * keyed by the path to Glide. getUrlWithServerIdHeader builds GlideUrl models whose headers the
 * OkHttp loader sends with the request.
 */
package ak.glide;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;
import ak.im.utils.ImageNameUtil;
import ak.im.utils.Log;

import app.net2.DownloadProxyInterceptor;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;
import java.nio.ByteBuffer;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

public class AKGlideModule implements GlideModule {

    /**
     * With a null or empty path, the GlideUrl carries no extra headers. Otherwise it carries the
     * path as the server-id header plus the enterprise id of the configured server as the
     * authentication header.
     */
    public static GlideUrl getUrlWithServerIdHeader(String url, String path) {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        if (!TextUtils.isEmpty(path)) {
            builder.addHeader("X-Server-Id", path);
            builder.addHeader("X-Authentication-Id", AppConfigManager.getInstance().getServer().getEnterpriseId());
        }
        return new GlideUrl(url, builder.build());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        // replace removes the loaders already registered for GlideUrl to InputStream, so every
        // such network load uses the client from OkHttpModelLoaderFactory.
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpModelLoaderFactory());
        // Prepending makes Glide ask VaultImageLoader.handles before other String loaders;
        // non-vault strings fall through to the usual loaders.
        glide.getRegistry().prepend(String.class, ByteBuffer.class, new VaultImageLoaderFactory());
    }

    public static class OkHttpModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Built once per process and shared by every factory made with the no-argument
         * constructor. The access token and download URL are read only at that first build. It is
         * volatile so the double-checked locking in createClient publishes a fully built client.
         */
        private static volatile Call.Factory sharedClient;
        private Call.Factory client;

        /**
         * Double-checked locking: the unlocked check skips the monitor once the client exists, and
         * the locked re-check stops two racing threads from both building one.
         */
        private static Call.Factory createClient() {
            if (sharedClient == null) {
                synchronized (OkHttpModelLoaderFactory.class) {
                    if (sharedClient == null) {
                        String token = AppConfigManager.getInstance().getAccessToken();
                        Log.i("AKGlideModule.Factory", "url is " + AppConfigManager.getInstance().getDownloadUrl());
                        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(
                                AppConfigManager.getInstance().getDownloadUrl(),
                                token, false, true);
                        builder.addInterceptor(new DownloadProxyInterceptor());
                        sharedClient = builder.build();
                    }
                }
            }
            return sharedClient;
        }

        public OkHttpModelLoaderFactory(Call.Factory client) {
            this.client = client;
        }

        public OkHttpModelLoaderFactory() {
            this(createClient());
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }

    public static class VaultImageLoaderFactory implements ModelLoaderFactory<String, ByteBuffer> {

        @Override
        public ModelLoader<String, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
            return new VaultImageLoader();
        }

        @Override
        public void teardown() {
            // nothing
        }
    }

    public static class VaultImageLoader implements ModelLoader<String, ByteBuffer> {

        @Override
        public ModelLoader.LoadData<ByteBuffer> buildLoadData(String s, int width, int height, Options options) {
            VaultImageFetcher fs = new VaultImageFetcher(s);
            return new ModelLoader.LoadData<>(new ObjectKey(s), fs);

        }

        @Override
        public boolean handles(String s) {
            return FileUtil.isVaultPath(s);
        }
    }

    public static class VaultImageFetcher implements DataFetcher<ByteBuffer> {

        private final String path;

        VaultImageFetcher(String path) {
            this.path = path;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super ByteBuffer> callback) {
            System.out.println( "GlideImageManager glide module load vault image" + ": " + path);
            callback.onDataReady(ImageNameUtil.readVaultImageData(path));
        }

        @Override
        public void cleanup() {
            //nothing
        }

        @Override
        public void cancel() {
        }

        @NotNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NotNull
        @Override
        public DataSource getDataSource() {
            // Reporting LOCAL tells Glide the bytes came from the device rather than the network,
            // which its disk cache strategy takes into account.
            return DataSource.LOCAL;
        }
    }

}
