/*
 * Holds the gesture switches for MapView: single tap, double tap, long press, zoom, move, rotate
 * and skew. Each is a plain field with a getter and a setter, and all are true on a new instance,
 * so callers only switch off what they don't want.
 */
package com.obrilio.nagrand.view;

/**
 * 地图交互设置
 * <p>
 * Which gestures MapView acts on; all are enabled by default.
 */
public class MapOptions {

	/**
	 * True lets single taps through; the field and accessor names keep this spelling.
	 */
	private boolean sigleTapEnabled = true;
	private boolean doubleTapEnabled = true;
	private boolean longPressEnabled = true;
	private boolean zoomEnabled = true;
	private boolean moveEnabled = true;
	private boolean rotateEnabled = true;
	private boolean skewEnabled = true;

	/**
	 * Nothing to set up: the field initialisers already enable every gesture.
	 */
	public MapOptions() {
	}

	public boolean isSigleTapEnabled() {
		return sigleTapEnabled;
	}

	public void setSigleTapEnabled(boolean sigleTapEnabled) {
		this.sigleTapEnabled = sigleTapEnabled;
	}

	public boolean isDoubleTapEnabled() {
		return doubleTapEnabled;
	}

	public void setDoubleTapEnabled(boolean doubleTapEnabled) {
		this.doubleTapEnabled = doubleTapEnabled;
	}

	/**
	 * MapView reads this only in setMapOptions.
	 */
	public boolean isLongPressEnabled() {
		return longPressEnabled;
	}

	public void setLongPressEnabled(boolean longPressEnabled) {
		this.longPressEnabled = longPressEnabled;
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	public boolean isMoveEnabled() {
		return moveEnabled;
	}

	public void setMoveEnabled(boolean moveEnabled) {
		this.moveEnabled = moveEnabled;
	}

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	public void setRotateEnabled(boolean rotateEnabled) {
		this.rotateEnabled = rotateEnabled;
	}

	public boolean isSkewEnabled() {
		return skewEnabled;
	}

	public void setSkewEnabled(boolean skewEnabled) {
		this.skewEnabled = skewEnabled;
	}
}
