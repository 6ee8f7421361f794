/*
 * Stand-in for the map engine's HTTP client and its file cache (io.AsyncHttpClient,
 * CacheAsyncHttpClient, HttpCacheMethod, FileCacheMethod natives). Nothing is fetched: a client is
 * its data root (a DataSource made on it reads the fixture, as one made on a root), and reset keeps
 * Robolectric's default (nothing); a file cache is a folder whose files remove(time) (those last
 * changed before time, in ms since 1970) and removeAll() delete.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.io.AsyncHttpClient;
import com.obrilio.nagrand.io.CacheAsyncHttpClient;
import com.obrilio.nagrand.io.FileCacheMethod;
import com.obrilio.nagrand.io.HttpCacheMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

public class ShadowHttpCache {

    static void remove(File folder, long before) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.lastModified() < before) {
                    file.delete();
                }
            }
        }
    }

    @Implements(value = AsyncHttpClient.class, isInAndroidSdk = false)
    public static class ShadowAsyncHttpClient {
        @Implementation protected static long upcast(long p) { return p; }
        @Implementation protected static long nNewByString(String root) { return Handles.put(root); }
    }

    @Implements(value = CacheAsyncHttpClient.class, isInAndroidSdk = false)
    public static class ShadowCacheAsyncHttpClient {
        @Implementation protected static long upcast(long p) { return p; }
        @Implementation protected static long nNewByString(String url) { return Handles.put(url); }
    }

    @Implements(value = HttpCacheMethod.class, isInAndroidSdk = false)
    public static class ShadowHttpCacheMethod {
        @Implementation protected static long upcast(long p) { return p; }
    }

    @Implements(value = FileCacheMethod.class, isInAndroidSdk = false)
    public static class ShadowFileCacheMethod {
        @Implementation protected static long upcast(long p) { return p; }
        @Implementation protected static long nNewByString(String folder) { return Handles.put(new File(folder)); }
        @Implementation protected static void nRemoveByTime(long p, long time) { remove((File) Handles.get(p), time); }
        @Implementation protected static void nRemoveAll(long p) { remove((File) Handles.get(p), Long.MAX_VALUE); }
    }
}
