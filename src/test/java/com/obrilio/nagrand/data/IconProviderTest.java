/*
 * Tests IconProvider, which looks up an icon by hash. A first request downloads the file into the
 * given folder and reports OK with its path. A repeat request reports CACHE with the same path.
 * After a FileCacheMethod on that folder empties it, the next request downloads again. The
 * listener writes to the state and path fields, and the assertions read them right after each icon
 * call without running any looper.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.io.CacheAsyncHttpClient;
import com.obrilio.nagrand.io.FileCacheMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IconProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DataSource.ResourceState state;
    private String path;

    private void icon(IconProvider provider, String hash) {
        provider.icon(hash, new IconProvider.OnIconComplete() {
            @Override
            public void onIconComplete(DataSource.ResourceState s, String p) {
                state = s;
                path = p;
            }
        });
    }

    @Test
    public void iconIsFetchedOnceThenServedFromTheCacheFolderUntilItIsEmptied() {
        // The icons folder is never created by the test; the provider writes its file there
        // itself.
        File folder = new File(tmp.getRoot(), "icons");
        IconProvider provider = new IconProvider("http://api.indoormap.example/", folder.getPath());
        icon(provider, "9f86d081");
        assertEquals(DataSource.ResourceState.OK, state);
        File cached = new File(path);
        assertEquals(folder, cached.getParentFile());
        assertTrue(cached.length() > 0);

        icon(provider, "9f86d081");
        assertEquals(DataSource.ResourceState.CACHE, state);
        assertEquals(cached.getPath(), path);

        FileCacheMethod cache = new FileCacheMethod(folder.getPath());
        new CacheAsyncHttpClient("http://api.indoormap.example/").reset(cache);
        // The cut-off is one second before the file was written, and the file survives, so this
        // call leaves files that are newer than the time given.
        cache.remove(cached.lastModified() - 1000);
        assertTrue(cached.exists());
        cache.removeAll();
        assertEquals(0, folder.list().length);

        icon(provider, "9f86d081");
        assertEquals(DataSource.ResourceState.OK, state);
    }

    @Test
    public void unknownIconIsNotFound() {
        // An unknown hash gives NOT_FOUND and a null path, and no file is reported.
        icon(new IconProvider("http://api.indoormap.example/", tmp.getRoot().getPath()), "0000");
        assertEquals(DataSource.ResourceState.NOT_FOUND, state);
        assertNull(path);
    }
}
