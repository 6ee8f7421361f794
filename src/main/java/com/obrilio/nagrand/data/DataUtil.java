package com.obrilio.nagrand.data;

public class DataUtil {

	
	/**
	 * 获取高亮内容
	 * @param dataElement
	 * @return
	 */
	public static String[] highLight(DataElement dataElement){
		// Returns null for null input and does not call native code.
		return dataElement == null ? null : DataUtil.nHighLight(DataElement.getPtrAddress(dataElement));
	}
	
	/**
	 * 获取高亮位置
	 * @param src 原字符串
	 * @param keys 关键字
	 * @return 高亮位置
	 */
	public static int[] getOffset(String src, String[] keys){
		// Returns null for a null or empty source or key array, before any native call.
		return src == null || src.length() == 0 || keys == null || keys.length == 0 ? null :DataUtil.nGetOffset(src , keys );
	}
	
	/**
	 * WGS84转WebMercator
	 * @param lng
	 * @param lat
	 * @return
	 */
	public static double[] lonLat2WebMercator(float lng, float lat){
		// Takes the longitude first, then the latitude, as float.
		return nLonLat2WebMercator(lng , lat);
	}
	
	/**
	 * 获取地图旋转角度
	 * @param mapModel 
	 * @return
	 */
	public static double getMapInitRotateAngle(MapModel mapModel){
		// mapModel must not be null, since its address is read right away.
		return DataUtil.nGetMapInitRotateAngle(MapModel.getPtrAddress(mapModel));
	}
	/**
	 * WebMercator转WGS84
	 * @param px
	 * @param py
	 * @return
	 */
	public static float[] webMercator2lonLat(double px, double py){
		return nWebMercator2lonLat(px, py) ;
	}

	private static native String[] nHighLight(long ptr);
	
	private static native int[] nGetOffset(String src, String[] keys);
	
	private static native double[] nLonLat2WebMercator(float lng, float lat);
	
	private static native float[] nWebMercator2lonLat(double px, double py);
	
	private static native double nGetMapInitRotateAngle(long ptr);
}
