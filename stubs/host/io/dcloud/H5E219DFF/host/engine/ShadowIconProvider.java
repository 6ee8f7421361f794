/*
 * Stand-in for the map engine's icon download (IconProvider's natives): an icon is the file
 * icons/<hash>.png beside the fixture; the first request copies it into the provider's cache folder
 * (state OK), later ones answer from that folder (CACHE); a hash with no file is NOT_FOUND.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.data.IconProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@Implements(value = IconProvider.class, isInAndroidSdk = false)
public class ShadowIconProvider {

    private static final int OK = 0, READ_ERROR = 5, CACHE = 8, NOT_FOUND = 0x0D;

    @Implementation
    protected static long upcast(long p) {
        return p;
    }

    @Implementation
    protected static long new_IconProvider(String root, String cacheFolder) {
        return Handles.put(new File(cacheFolder));
    }

    @Implementation
    protected static void nIcon(long provider, String hash, EventAlloc alloc) {
        File cached = new File((File) Handles.get(provider), hash);
        if (cached.isFile()) {
            alloc.call(new Object[]{CACHE, cached.getPath()});
            return;
        }
        try (InputStream icon = ShadowIconProvider.class.getResourceAsStream("icons/" + hash + ".png")) {
            if (icon == null) {
                alloc.call(new Object[]{NOT_FOUND, null});
                return;
            }
            Files.copy(icon, cached.toPath());
            alloc.call(new Object[]{OK, cached.getPath()});
        } catch (IOException e) {
            alloc.call(new Object[]{READ_ERROR, null});
        }
    }
}
