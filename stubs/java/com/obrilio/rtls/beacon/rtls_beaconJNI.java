/*
 * Stand-in for the native rtls_beacon library and its JNI glue, which can't be had: the members
 * that the com.obrilio.rtls.beacon wrappers call, in plain Java. Objects live in one handle table;
 * LocationAlgorithm locates by least squares from the known beacons' places and the distances that
 * the ranged RSSI gives with the configured measured power (accelerometer and orientation samples
 * are taken and not used).
 */
package com.obrilio.rtls.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class rtls_beaconJNI {
  private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
  private static final AtomicLong next = new AtomicLong(1);

  private static class Known { String uuid; int major; int minor; long floor; long position; int rssi; double distance; }
  private static class Algorithm { Map<String, Object> config; List<Known> beacons = new ArrayList<>(); int signals; }

  private static long put(Object o) { long h = next.getAndIncrement(); handles.put(h, o); return h; }
  @SuppressWarnings("unchecked") private static <T> T at(long h) { return (T) handles.get(h); }
  private static void free(long h) { if (h != 0) handles.remove(h); }
  private static String key(String uuid, int major, int minor) { return uuid.replace("-", "").toLowerCase(Locale.US) + ":" + major + ":" + minor; }
  private static double number(Map<String, Object> config, String key, double fallback) { Object v = config.get(key); return v instanceof Number ? ((Number) v).doubleValue() : fallback; }

  private static long newBeacon(String uuid, int major, int minor) { Known b = new Known(); b.uuid = uuid; b.major = major; b.minor = minor; return put(b); }

  public static long new_AccelerationSignalPair(double x, double y, double z, long stamp) { return put(new double[]{x, y, z, stamp}); }
  public static void delete_AccelerationSignalPair(long h) { free(h); }
  public static long new_OrientationSignalPair(double azimuth, double pitch, double roll, long stamp) { return put(new double[]{azimuth, pitch, roll, stamp}); }
  public static void delete_OrientationSignalPair(long h) { free(h); }

  public static long new_BaseBeacon(String uuid, int major, int minor) { return newBeacon(uuid, major, minor); }
  public static void delete_BaseBeacon(long h) { free(h); }
  public static long BaseBeacon_Key(long h, BaseBeacon self) { Known b = at(h); return ((long) key(b.uuid, 0, 0).hashCode() << 32) | ((long) b.major << 16) | b.minor; }
  public static String BaseBeacon_Uuid(long h, BaseBeacon self) { return ((Known) at(h)).uuid; }
  public static int BaseBeacon_Major(long h, BaseBeacon self) { return ((Known) at(h)).major; }
  public static int BaseBeacon_Minor(long h, BaseBeacon self) { return ((Known) at(h)).minor; }

  public static long Beacon_SWIGUpcast(long h) { return h; }
  public static long new_Beacon(String uuid, int major, int minor, long floorId, double x, double y) {
    long h = newBeacon(uuid, major, minor); Known b = at(h); b.floor = floorId; b.position = new_Point__SWIG_1(x, y); return h;
  }
  public static void delete_Beacon(long h) { Known b = at(h); if (b != null) free(b.position); free(h); }
  public static long Beacon_FloorId(long h, Beacon self) { return ((Known) at(h)).floor; }
  public static long Beacon_Position(long h, Beacon self) { return ((Known) at(h)).position; }

  public static long LocationBeacon_SWIGUpcast(long h) { return h; }
  public static long new_LocationBeacon__SWIG_0(String uuid, int major, int minor, int rssi, double distance) {
    long h = newBeacon(uuid, major, minor); Known b = at(h); b.rssi = rssi; b.distance = distance; return h;
  }
  public static long new_LocationBeacon__SWIG_1(long h, LocationBeacon other) { Known b = at(h); return new_LocationBeacon__SWIG_0(b.uuid, b.major, b.minor, b.rssi, b.distance); }
  public static void delete_LocationBeacon(long h) { free(h); }
  public static int LocationBeacon_Rssi(long h, LocationBeacon self) { return ((Known) at(h)).rssi; }
  public static void LocationBeacon_SetRssi(long h, LocationBeacon self, int rssi) { ((Known) at(h)).rssi = rssi; }
  public static double LocationBeacon_Distance(long h, LocationBeacon self) { return ((Known) at(h)).distance; }
  public static void LocationBeacon_SetDistance(long h, LocationBeacon self, double distance) { ((Known) at(h)).distance = distance; }

  public static long new_LocationInfo(long point, Point p, double distance) { return put(new Object[]{point, distance}); }
  public static void delete_LocationInfo(long h) { free(h); }
  public static void LocationInfo_position_set(long h, LocationInfo self, long point, Point p) { ((Object[]) at(h))[0] = point; }
  public static long LocationInfo_position_get(long h, LocationInfo self) { return (Long) ((Object[]) at(h))[0]; }
  public static void LocationInfo_distance_set(long h, LocationInfo self, double distance) { ((Object[]) at(h))[1] = distance; }
  public static double LocationInfo_distance_get(long h, LocationInfo self) { return (Double) ((Object[]) at(h))[1]; }

  public static long new_Point__SWIG_0() { return put(new double[2]); }
  public static long new_Point__SWIG_1(double x, double y) { return put(new double[]{x, y}); }
  public static long new_Point__SWIG_2(long h, Point other) { double[] p = at(h); return new_Point__SWIG_1(p[0], p[1]); }
  public static void delete_Point(long h) { free(h); }
  public static double Point_X(long h, Point self) { return ((double[]) at(h))[0]; }
  public static double Point_Y(long h, Point self) { return ((double[]) at(h))[1]; }
  public static void Point_SetX(long h, Point self, double x) { ((double[]) at(h))[0] = x; }
  public static void Point_SetY(long h, Point self, double y) { ((double[]) at(h))[1] = y; }

  // A map holds the plain values themselves, so an added Value stays the caller's and get hands out a new one.
  public static long new_StringValueMap() { return put(new HashMap<String, Object>()); }
  public static void delete_StringValueMap(long h) { free(h); }
  public static void StringValueMap_add(long h, String key, long value) { Map<String, Object> m = at(h); m.put(key, handles.get(value)); }
  public static long StringValueMap_get(long h, String key) { Map<String, Object> m = at(h); Object v = m.get(key); return put(v == null ? 0 : v); }

  public static long new_Value_int(int v) { return put(v); }
  public static long new_Value_string(String v) { return put(v); }
  public static long new_Value_long(long v) { return put(v); }
  public static long new_Value_float(float v) { return put(v); }
  public static long new_Value_double(double v) { return put(v); }
  public static long new_Value_boolean(boolean v) { return put(v); }
  public static void delete_Value(long h) { free(h); }
  public static int Value_getInt(long h) { return ((Number) at(h)).intValue(); }
  public static String Value_getString(long h) { return String.valueOf((Object) at(h)); }
  public static long Value_getLong(long h) { return ((Number) at(h)).longValue(); }
  public static float Value_getFloat(long h) { return ((Number) at(h)).floatValue(); }
  public static double Value_getDouble(long h) { return ((Number) at(h)).doubleValue(); }
  public static boolean Value_getBoolean(long h) { return Boolean.TRUE.equals(at(h)); }

  // A vector lists element handles; the elements stay their owners'.
  public static long new_Vector(int type) { return put(new ArrayList<Long>()); }
  public static void delete_Vector(long h, int type) { free(h); }
  public static int Vector_getSize(long h, int type) { return ((List<?>) at(h)).size(); }
  public static long Vector_get(long h, int index, int type) { List<Long> v = at(h); return v.get(index); }
  public static void Vector_add(long h, long element, int type) { List<Long> v = at(h); v.add(element); }
  public static void Vector_clear(long h, int type) { ((List<?>) at(h)).clear(); }

  public static long new_LocationAlgorithm(long config) { Algorithm a = new Algorithm(); a.config = new HashMap<>((Map<String, Object>) at(config)); return put(a); }
  public static void delete_LocationAlgorithm(long h) { free(h); }
  public static void LocationAlgorithm_PushSignalPairbyO(long h, long pair) { ((Algorithm) at(h)).signals++; }
  public static void LocationAlgorithm_PushSignalPairbyAV(long h, long vector) { ((Algorithm) at(h)).signals += Vector_getSize(vector, 3); }

  /** Copies the known beacons, which their owner may delete afterwards. */
  public static void LocationAlgorithm_Initialize(long h, long vector) {
    Algorithm a = at(h); a.beacons.clear();
    for (long e : (List<Long>) at(vector)) {
      Known b = at(e); double[] p = at(b.position); Known copy = new Known();
      copy.uuid = b.uuid; copy.major = b.major; copy.minor = b.minor; copy.floor = b.floor; copy.position = new_Point__SWIG_1(p[0], p[1]);
      a.beacons.add(copy);
    }
  }

  /** A new map with "x", "y" (double) and "floorId" (long), all 0 without a fix. */
  public static long LocationAlgorithm_Location(long h, long vector) {
    Algorithm a = at(h);
    double power = number(a.config, "measured_power", -59), minRssi = number(a.config, "min_rssi", -100), maxDistance = number(a.config, "max_distance", 50);
    Map<String, Known> known = new HashMap<>();
    for (Known b : a.beacons) known.put(key(b.uuid, b.major, b.minor), b);
    List<double[]> circles = new ArrayList<>();
    long floor = 0; double nearest = Double.MAX_VALUE;
    for (long e : (List<Long>) at(vector)) {
      Known scanned = at(e); Known b = known.get(key(scanned.uuid, scanned.major, scanned.minor));
      double d = Math.pow(10, (power - scanned.rssi) / 20.0);
      if (b == null || scanned.rssi < minRssi || d > maxDistance) continue;
      double[] p = at(b.position);
      circles.add(new double[]{p[0], p[1], d, b.floor});
      if (d < nearest) { nearest = d; floor = b.floor; }
    }
    List<double[]> onFloor = new ArrayList<>();
    for (double[] c : circles) if ((long) c[3] == floor) onFloor.add(c);
    double[] fix = onFloor.isEmpty() ? new double[2] : locate(onFloor);
    Map<String, Object> result = new HashMap<>();
    result.put("x", fix[0]); result.put("y", fix[1]); result.put("floorId", onFloor.isEmpty() ? 0L : floor);
    return put(result);
  }

  /** Least squares over the circles' differences to the first; the 1/d weighted centres when they don't fix a point. */
  private static double[] locate(List<double[]> c) {
    double a11 = 0, a12 = 0, a22 = 0, b1 = 0, b2 = 0, x0 = c.get(0)[0], y0 = c.get(0)[1], d0 = c.get(0)[2];
    for (double[] ci : c.subList(1, c.size())) {
      double ax = 2 * (ci[0] - x0), ay = 2 * (ci[1] - y0);
      double b = d0 * d0 - ci[2] * ci[2] + ci[0] * ci[0] - x0 * x0 + ci[1] * ci[1] - y0 * y0;
      a11 += ax * ax; a12 += ax * ay; a22 += ay * ay; b1 += ax * b; b2 += ay * b;
    }
    double det = a11 * a22 - a12 * a12;
    if (Math.abs(det) > 1e-9) return new double[]{(a22 * b1 - a12 * b2) / det, (a11 * b2 - a12 * b1) / det};
    double x = 0, y = 0, w = 0;
    for (double[] ci : c) { double wi = 1 / Math.max(ci[2], 1e-3); x += ci[0] * wi; y += ci[1] * wi; w += wi; }
    return new double[]{x / w, y / w};
  }
}
