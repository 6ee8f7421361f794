/*
 * Holds a plain two-coordinate point whose public fields callers read and write directly.
 */
package com.obrilio.nagrand.core;

/**
 * 基础类型
 */
public class Types {

	/**
	 * 二维点(屏幕坐标或地图坐标)
	 */
	public static class Point {
		public double x;
		public double y;

		public Point() {
		}

		public Point(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}
}
