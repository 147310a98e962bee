/*
 * A Glide model loader that serves http and https URL strings. It passes each string through
 * AppUtil.serverUrl and delegates the result to Glide's GlideUrl loader. The Factory obtains that
 * delegate from the registry's MultiModelLoaderFactory when Glide builds this loader.
 */
package me.calrivik.chat.conf;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import common.util.AppUtil;

/**
 * Glide loader for http(s) URL strings: rewrites scheme and host with AppUtil.serverUrl (the
 * chat.server property) and hands the result to Glide's own URL loader.
 */
public class ServerUrlLoader implements ModelLoader<String, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> urlLoader;

    public ServerUrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
        // Each call wraps the rewritten string in a new GlideUrl; width, height and options pass
        // through unchanged.
        return urlLoader.buildLoadData(new GlideUrl(AppUtil.serverUrl(model)), width, height, options);
    }

    @Override
    public boolean handles(String model) {
        return model.startsWith("http://") || model.startsWith("https://");
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ServerUrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
