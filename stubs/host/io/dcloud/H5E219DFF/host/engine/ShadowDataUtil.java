/*
 * Stand-in for the map engine's data helpers (DataUtil's natives): WGS84 <-> Web Mercator by the
 * usual spherical formulas, the places of keywords in a text, the parts of its name that a search
 * result matched, and a map's initial rotation: its record's "rotate" (degrees, 0 if none).
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.data.DataUtil;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(value = DataUtil.class, isInAndroidSdk = false)
public class ShadowDataUtil {

    /** Half the Web Mercator world width in metres (earth radius 6378137 m times pi). */
    private static final double HALF_WORLD = 20037508.342789244;

    @Implementation
    protected static double[] nLonLat2WebMercator(float lng, float lat) {
        double x = lng * HALF_WORLD / 180;
        double y = Math.log(Math.tan((90.0 + lat) * Math.PI / 360)) / Math.PI * HALF_WORLD;
        return new double[]{x, y};
    }

    @Implementation
    protected static float[] nWebMercator2lonLat(double px, double py) {
        double lng = px / HALF_WORLD * 180;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(py / HALF_WORLD * Math.PI)) - Math.PI / 2);
        return new float[]{(float) lng, (float) lat};
    }

    /** Start and end (exclusive) of each place where a key occurs in src, ignoring case, in order. */
    @Implementation
    protected static int[] nGetOffset(String src, String[] keys) {
        String text = src.toLowerCase(Locale.ROOT);
        boolean[] marked = new boolean[text.length() + 1];
        for (String key : keys) {
            if (key == null || key.isEmpty()) {
                continue;
            }
            String k = key.toLowerCase(Locale.ROOT);
            for (int at = text.indexOf(k); at >= 0; at = text.indexOf(k, at + 1)) {
                for (int i = at; i < at + k.length(); i++) {
                    marked[i] = true;
                }
            }
        }
        List<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < text.length(); i++) {
            if (marked[i] && (i == 0 || !marked[i - 1])) {
                offsets.add(i);
            }
            if (marked[i] && !marked[i + 1]) {
                offsets.add(i + 1);
            }
        }
        int[] result = new int[offsets.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = offsets.get(i);
        }
        return result;
    }

    @Implementation
    protected static String[] nHighLight(long ptr) {
        return ShadowDataSourceQueries.highlights(Handles.get(ptr));
    }

    @Implementation
    protected static double nGetMapInitRotateAngle(long ptr) {
        JSONObject map = ShadowDataElement.properties(Handles.get(ptr));
        return map == null ? 0 : map.optDouble("rotate", 0);
    }
}
