/*
 * Checks two DataUtil helpers. The first converts between longitude/latitude and Web Mercator
 * metres, and a round trip is checked to within 1e-4 degrees. The second is getOffset, which
 * returns start/end index pairs for each match of any key, regardless of case. For "Cafe Mocha
 * cafe" it gives 0-4 and 11-15. It returns an empty array when nothing matches, and null for empty
 * text or no keys.
 */
package com.obrilio.nagrand.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DataUtilTest {

    @Test
    public void lonLatGoesToWebMercatorAndBack() {
        // Web Mercator x is R·λ with R = 6378137 m. 116.397° is about 2.0315 rad, which gives
        // roughly 12957255 m.
        double[] m = DataUtil.lonLat2WebMercator(116.397f, 39.908f);
        assertEquals(12957255.1, m[0], 0.5);
        assertEquals(4852582.1, m[1], 0.5);
        float[] back = DataUtil.webMercator2lonLat(m[0], m[1]);
        assertEquals(116.397f, back[0], 1e-4);
        assertEquals(39.908f, back[1], 1e-4);
        assertArrayEquals(new double[]{0, 0}, DataUtil.lonLat2WebMercator(0, 0), 1e-6);
    }

    @Test
    public void offsetsMarkEachKeyInTheText() {
        assertArrayEquals(new int[]{0, 4, 11, 15}, DataUtil.getOffset("Cafe Mocha cafe", new String[]{"cafe", "x"}));
        assertArrayEquals(new int[0], DataUtil.getOffset("Cafe", new String[]{"tea"}));
        assertNull(DataUtil.getOffset("", new String[]{"tea"}));
        assertNull(DataUtil.getOffset("Cafe", new String[0]));
    }
}
