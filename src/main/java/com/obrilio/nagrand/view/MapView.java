/*
 * Wraps a native map renderer in an Android SurfaceView, turning touch gestures, surface lifecycle
 * events and public API calls into calls on a native object reached through the address in ref.
 * Until surfaceCreated builds that object, checkInitializing() is true and most setters post their
 * work to the InitQueue thread, which is held before its message loop and released once the native
 * object exists, so deferred calls then run in the order they were made. Gestures run through
 * onTouchEvent, which tracks a small integer mode in gestureMode and feeds three gesture detectors.
 * Overlay refreshes and collision checks are scheduled on the main handler and then handed to the
 * native draw thread.
 */
package com.obrilio.nagrand.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.core.Value;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.easyapi.Map;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.navigate.NavigateMapOperate;
import com.obrilio.nagrand.tools.EventUtils;
import com.obrilio.nagrand.view.gestures.OnDoubleTapListener;
import com.obrilio.nagrand.view.gestures.OnLongPressListener;
import com.obrilio.nagrand.view.gestures.OnSingleTapListener;
import com.obrilio.nagrand.view.gestures.OnSkewListener;
import com.obrilio.nagrand.view.gestures.OnZoomListener;
import com.obrilio.nagrand.view.gestures.RotateGestureDetector;
import com.obrilio.nagrand.view.gestures.ShoveGestureDetector;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.layer.Layer;
import com.obrilio.nagrand.view.overlay.NativeOverlayController;
import com.obrilio.nagrand.view.overlay.OverlayCell;
import com.obrilio.nagrand.view.overlay.OverlayController;
import com.obrilio.nagrand.view.util.CoordinateOffset;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the Java side of one native map object: ref owns the native address, and every operation
 * passes getPtr().getPtrAddress() to a static native method. The native object is only created in
 * surfaceCreated, so many methods check checkInitializing() and either defer, return a fallback
 * value, or do nothing.
 */
public class MapView extends SurfaceView implements CPPObject, SurfaceHolder.Callback {
	/**
	 * Base delay in milliseconds for overlay refreshes after view changes; moveToRect runs
	 * collision detection at half of it, which is 50 ms.
	 */
	private static final int REFRESH_DELAY_TIME = 100;
	/**
	 * Passed to new_MapView when the native object is created; only the MapView(String, Context)
	 * constructor changes it, so it must be set before the surface appears.
	 */
	private String name = "default";
	/**
	 * Default ratio, passed to MapView_drawPlanarGraph and used by initRect when no ratio is
	 * given; initRatio overwrites it.
	 */
	private float ratio = 0.667f;
	private double angle = 0;
	/**
	 * Written in surfaceCreated and read from the InitQueue thread and the draw thread, so
	 * volatile makes the new reference visible to those threads once it is set.
	 */
	private volatile Ref ref;
	private Map map;
	/**
	 * Layers added through addLayer, kept without duplicates so drawPlanarGraph can reset each
	 * layer's Ptr before a new graph is drawn.
	 */
	private List<Layer> layers;
	private PlanarGraph planarGraph;
	/**
	 * Set from the address returned by MapView_drawPlanarGraph; it stays null until the first
	 * graph is drawn.
	 */
	private CoordinateOffset offset;

	/**
	 * Background looper thread that queues calls made before the native object exists and runs
	 * them once it does.
	 */
	private InitQueue initQueue;

	/**
	 * Last touch point for panning; during a two-finger gesture the ACTION_MOVE branch for mode 2
	 * overwrites these with the current finger span.
	 */
	private double lastX, lastY;
	/**
	 * Finger distance at the previous two-finger step, so each zoom applies only the change since
	 * the last move event.
	 */
	private double lastSpan;
	/**
	 * Gesture mode shared by onTouchEvent and the detector callbacks: 0 idle, 3 one finger down
	 * without movement, 1 panning, 2 two fingers down, 4 skew, 6 double tap, 7 long press. Long
	 * press is blocked in modes 1, 2, 4 and 5.
	 */
	private int gestureMode;
	/**
	 * Monitor shared by the constructor, InitQueue.run and surfaceCreated to hand off the
	 * InitQueue handler and to release the waiting thread.
	 */
	private byte[] lock = new byte[0];
	private MapOptions mapOptions;

	// 监听器
	private OnMapViewLoadingListener onMapViewLoadingListener = OnMapViewLoadingListener.DEFAULT;
	/**
	 * Every listener field starts at a no-op DEFAULT and the setters swap null back to DEFAULT, so
	 * callers never need a null check before invoking one.
	 */
	private OnDrawingLayer onDrawingLayer = OnDrawingLayer.DEFAULT;
	private OnSingleTapListener onSingleTapListener = OnSingleTapListener.DEFAULT;
	private OnDoubleTapListener onDoubleTapListener = OnDoubleTapListener.DEFAULT;
	private OnLongPressListener onLongPressListener = OnLongPressListener.DEFAULT;
	private OnZoomListener onZoomListener = OnZoomListener.DEFAULT;
	private OnChangePlanarGraph onChangePlanarGraph = OnChangePlanarGraph.DEFAULT;
	private OnSkewListener mOnSkewListener = OnSkewListener.DEFAULT;

	// 事件回调
	private OnDrawingLayerEvent onDrawingLayerEvent;
	/**
	 * Created once on the first surfaceCreated; being non-null also marks that the loading
	 * listener has already been called.
	 */
	private LoadingEvent loadingEvent;
	/**
	 * Each EventAlloc here is registered with native code at most once, guarded by a null check,
	 * and later setter calls only replace the matching listener field.
	 */
	private EventAlloc mapViewStatusEvent;
	private EventAlloc loadStatusEvent;
	private EventAlloc switchStatusEvent;


	// 事件回调监听器
	private OnMapViewStatusListener onMapViewStatusListener;
	/**
	 * These three listeners may be null; the registered events check for null before dispatching.
	 */
	private OnLoadStatusListener onLoadStatusListener;
	private OnSwitchStatusListener onSwitchStatusListener;

	// 叠加区域
	private OverlayController overlayController;

	// 运行在主线程的handler
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 区域 楼层改变监听器
	 */
	public interface OnChangePlanarGraph {
		/**
		 * No-op implementation used whenever no planar graph listener is set, so changePlanarGraph
		 * can call it without a null check.
		 */
		static OnChangePlanarGraph DEFAULT = new OnChangePlanarGraph() {

			@Override
			public void onChangePlanarGraph(PlanarGraph oldPlanarGraph,
											PlanarGraph newPlanarGraph, long oldPlanarGraphId,
											long newPlanarGraphId) {
			}
		};

		void onChangePlanarGraph(PlanarGraph oldPlanarGraph,
								 PlanarGraph newPlanarGraph, long oldPlanarGraphId, long newPlanarGraphId);
	}

	/**
	 * MapView状态改变枚举类型和监听器
	 */
	public enum MapViewStatus {
		/**
		 * The numbers in brackets are the integers the native status callback sends, mapped back
		 * through getState.
		 */
		Uninitializd(0), Initialized(1), Drawing(2), Pausing(3), Shutdown(4), Error(
				5);

		/**
		 * Linear search over the values; any integer that matches no constant becomes Error, so an
		 * unexpected native status still yields a value.
		 */
		public static MapViewStatus getState(int state) {
			for (MapViewStatus status : MapViewStatus.values())
				if (status.state == state)
					return status;
			return Error;
		}

		int state;

		MapViewStatus(int state) {
			this.state = state;
		}
	}


	public interface OnMapViewStatusListener {
		void onMapViewStatus(MapView mapView, MapViewStatus oldStatus, MapViewStatus newStatus);
	}


	/**
	 * 加载状态
	 */
	public enum LoadStatus {
		LOAD_BEGIN(0), LOAD_PROCESS(1), LOAD_EDN(2);

		/**
		 * Unknown integers map to LOAD_EDN, so an unrecognised load state is reported as the end
		 * of loading.
		 */
		public static LoadStatus getState(int state) {
			for (LoadStatus status : LoadStatus.values())
				if (status.state == state)
					return status;
			return LOAD_EDN;
		}

		int state;

		LoadStatus(int state) {
			this.state = state;
		}
	}

	public interface OnLoadStatusListener {

		/**
		 * progress is the integer taken from the first native callback argument.
		 */
		void onLoadStatus(MapView mapView, int progress, LoadStatus loadStatus);
	}

	/**
	 * 地图切换状态
	 */
	public enum SwitchStatus {
		None(0), Stage2d(1), Stage3d(2);

		/**
		 * Unknown integers fall back to None.
		 */
		public static SwitchStatus getState(int state) {
			for (SwitchStatus status : SwitchStatus.values())
				if (status.state == state)
					return status;
			return None;
		}

		int state;

		SwitchStatus(int state) {
			this.state = state;
		}
	}

	public interface OnSwitchStatusListener {
		void onSwitchStatus(MapView mapView, SwitchStatus oldStatus, SwitchStatus newStatus);
	}

	/**
	 * 图层加载过程枚举类型
	 */
	public enum LayerDrawingStatus {
		DataPrepare(2), DataComplete(3);

		public static LayerDrawingStatus getState(int state) {
			// Unknown integers fall back to DataPrepare.
			for (LayerDrawingStatus status : LayerDrawingStatus.values())
				if (status.state == state)
					return status;
			return DataPrepare;
		}

		int state;

		LayerDrawingStatus(int state) {
			this.state = state;
		}
	}

	/**
	 * 线程初始化工具类
	 */
	private class InitQueue extends Thread {
		/**
		 * Created inside run while lock is held; the constructor waits on lock until it is
		 * non-null, so every MapView has a usable handler as soon as construction ends.
		 */
		Handler handler;
		/**
		 * Kept so surfaceCreated can post a quit to this thread's loop once deferred work is done.
		 */
		Looper looper;

		/**
		 * Runs on its own thread: it prepares a looper and publishes the handler, then, if the
		 * native object does not exist yet, blocks before Looper.loop so that posted runnables
		 * pile up instead of running against a null pointer.
		 */
		@Override
		public void run() {
			// Must come before new Handler(), which binds to the looper of the current thread.
			Looper.prepare();
			looper = Looper.myLooper();
			synchronized (lock) {
				handler = new Handler();
				// Wakes the constructor, which is waiting for handler to become non-null.
				lock.notifyAll();
				// If surfaceCreated has already built the native object, there is nothing to wait
				// for and the loop starts at once.
				if (checkInitializing())
					try {
						// wait releases lock; surfaceCreated's notifyAll wakes this thread after
						// ref is set, and only then are the queued runnables run.
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
			// Processes the deferred calls in the order they were posted, then the quit runnable
			// from surfaceCreated ends the loop and the thread.
			Looper.loop();
		}

	}

	/**
	 * The name is assigned after the chained constructor returns, which still precedes native
	 * creation because that happens in surfaceCreated.
	 */
	public MapView(String name, Context context) {
		this(context, null);
		this.name = name;
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Starts InitQueue and waits until its handler exists, registers for surface callbacks, and
	 * installs default options and a NativeOverlayController.
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Holding lock while starting the thread and checking handler means the thread's notifyAll
		// cannot slip in between the check and the wait.
		synchronized (lock) {
			try {
				initQueue = new InitQueue();
				initQueue.start();
				// If the thread has already published its handler, waiting would block forever, so
				// the wait happens only while handler is still null.
				if (initQueue.handler == null)
					lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The native object is built in surfaceCreated, so this registration is what moves the
		// view out of its initializing state.
		getHolder().addCallback(this);
		layers = new ArrayList<>();
		// Must run after the field initializers, because setMapOptions configures
		// doubleTapDetector.
		setMapOptions(new MapOptions());
		// 设置默认的覆盖物实现
		overlayController = new NativeOverlayController(this);
	}

	/**
	 * 设置叠加物容器
	 * 
	 * @param overlayController
	 */
	public void setOverlayController(OverlayController overlayController) {
		// A null argument installs a fresh NativeOverlayController, so overlayController is never
		// null.
		this.overlayController = overlayController == null ? new NativeOverlayController(
				this) : overlayController;
	}

	/**
	 * 获取叠加物容器
	 * 
	 * @return
	 */
	public OverlayController getOverlayController() {
		return overlayController;
	}

	/**
	 * 设置一个叠加器的容器
	 * 
	 * @param viewGroup
	 */
	public void setOverlayContainer(ViewGroup viewGroup) {
		// Hands the ViewGroup to the controller's init; overlays added later are managed by that
		// controller.
		overlayController.init(viewGroup);
	}

	/**
	 * 增加一个叠加物视图
	 * 
	 * @param overlayCell
	 * @return 返回叠加物视图的索引
	 */
	public int addOverlay(OverlayCell overlayCell) {
		// Returns whatever index the controller assigns.
		return overlayController.add(overlayCell);
	}

	/**
	 * 移除一个叠加物视图
	 * 
	 * @param overlayCell
	 * @return 返回当前移除的叠加物索引
	 */
	public int removeOverlay(OverlayCell overlayCell) {
		return overlayController.remove(overlayCell);
	}

	/**
	 * 移除全部的叠加物
	 * 
	 * @return 返回当前移除的叠加物个数
	 */
	public int removeAllOverlay() {
		return overlayController.removeAll();
	}

	/**
	 * 查询地理坐标在屏幕的投影位置
	 * 
	 * @param x
	 *            地理坐标X
	 * @param y
	 *            地理坐标Y
	 * @return
	 */
	public Types.Point converToScreenCoordinate(double x, double y) {
		// Returns null until the native object exists; otherwise native code projects the map
		// coordinate to screen space.
		return checkInitializing() ? null : MapView_converToScreenCoordinate(
				getPtr().getPtrAddress(), x, y);
	}

	/**
	 * 查询坐标在整个世界的投影坐标
	 * 
	 * @param x
	 *            屏幕坐标X
	 * @param y
	 *            屏幕坐标Y
	 * @return
	 */
	public Types.Point converToWorldCoordinate(double x, double y) {
		// Returns null until the native object exists.
		return checkInitializing() ? null : MapView_converToWorldCoordinate(
				getPtr().getPtrAddress(), x, y);
	}

	/**
	 * 获取地图封装
	 * 
	 * @return
	 */
	public Map getMap() {
		// Created lazily on first request and then reused.
		if (map == null)
			map = new Map(getContext(), this);
		return map;
	}

	/**
	 * 当SurfaceView加载的时候，将相应的surface传给C++端
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Creates the native object the first time, or when the existing pointer's address is 0;
		// after surfaceDestroyed the native object is kept, so a later surface only needs
		// reattaching in the else branch.
		if (ref == null || ref.getPtr().getPtrAddress() == 0) {
			// Passes the view name, the new Surface and the asset manager to native code, then
			// wraps the returned address in a Ref tied to this view.
			ref = new Ref(new_MapView(name, holder.getSurface(), this
					.getContext().getAssets()), true, this);
			// ref is already set here, so the InitQueue thread sees the native object once it
			// wakes and its queued calls get a valid address.
			synchronized (lock) {
				lock.notifyAll();
				// The quit is posted behind any deferred runnables, so all of them run before the
				// loop stops; after that, checkInitializing() is false and callers use the direct
				// path.
				initQueue.handler.post(new Runnable() {

					@Override
					public void run() {
						initQueue.looper.quit();
					}
				});
			}
			// Waits until the deferred calls have run, so calls made directly from now on follow
			// them and never touch layers alongside them.
			try {
				initQueue.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The loading listener is called once, here, on the thread that delivered the first
			// surfaceCreated.
			if (loadingEvent == null) {
				loadingEvent = new LoadingEvent();
				onMapViewLoadingListener.onMapViewLoadingEvnent(this);
			}
		} else {
			// Reattaches a new surface to the existing native object and restarts rendering that
			// surfaceDestroyed had stopped.
			MapView_setSurface(getPtr().getPtrAddress(), holder.getSurface());
			MapView_start(getPtr().getPtrAddress());
		}
	}

	/**
	 * SurfaceView改变的时候不做处理
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * 当SurfaceView销毁的时候，告知C++端
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Rendering is stopped before the surface is released, and the native object itself
		// survives so a later surfaceCreated can reattach.
		MapView_stop(getPtr().getPtrAddress());
		MapView_destorySurface(getPtr().getPtrAddress());
	}

	/**
	 * 设置MapView加载完成时候的监听器
	 * 
	 * @param loadingListener
	 */
	public void setOnMapViewLoadingEvent(OnMapViewLoadingListener loadingListener) {
		// A null argument restores the no-op DEFAULT.
		this.onMapViewLoadingListener = loadingListener == null ? OnMapViewLoadingListener.DEFAULT
				: loadingListener;
	}

	/**
	 * Finger angle in degrees from the previous rotate step, first set at ACTION_POINTER_DOWN, so
	 * each onRotate applies only the change since then.
	 */
	private double lastRotationAngle;

	// 旋转手势检测器
	private RotateGestureDetector rotateGestureDetector = new RotateGestureDetector(
			getContext().getApplicationContext(),
			new RotateGestureDetector.SimpleOnRotateGestureListener() {
				// Rotation pivot, reset to the screen centre in onRotateBegin.
				private Types.Point center = new Types.Point();

				@Override
				public boolean onRotate(RotateGestureDetector detector) {
					// Computes the step from the new angle and the magnitude of the old one, then
					// scales it by 4/π and flips the sign. Example: old 30°, new 35° gives angleStep = 5
					// and a rotate of about -6.37; old 30°, new -35° gives angleStep = -5.
					double fingerAngle = rotationMiddle(detector.getEvent());
					double angleStep;
					if (fingerAngle > 0)
						angleStep = fingerAngle - Math.abs(lastRotationAngle);
					else
						angleStep = fingerAngle + Math.abs(lastRotationAngle);
					lastRotationAngle = fingerAngle;
					// rotate itself schedules an overlay refresh after REFRESH_DELAY_TIME.
					rotate(center, -((angleStep / Math.PI) * 4));
					return false;
				}

				@Override
				public boolean onRotateBegin(RotateGestureDetector detector) {
					// Uses the whole display's size, not this view's, so the pivot is the screen
					// centre.
					int width = getResources().getDisplayMetrics().widthPixels;
					int height = getResources().getDisplayMetrics().heightPixels;
					center = new Types.Point(width / 2, height / 2);
					return super.onRotateBegin(detector);
				}
			});

	/**
	 * Y of the first finger at the previous shove step, first set at ACTION_POINTER_DOWN.
	 */
	private double lastShoveY;

	// 偏移手势检测器
	private ShoveGestureDetector shoveGestureDetector = new ShoveGestureDetector(
			getContext().getApplicationContext(),
			new ShoveGestureDetector.SimpleOnShoveGestureListener() {
				public boolean onShove(ShoveGestureDetector detector) {
					// Only the first pointer's Y drives the skew.
					int shoveY = (int) detector.getEvent().getY(0);
					double shoveDelta = shoveY - lastShoveY;
					lastShoveY = shoveY;
					// A quarter of the vertical movement becomes skew. Example: lastShoveY 500 and shoveY
					// 480 give shoveDelta -20 and skew(-5).
					skew(shoveDelta / 4);
					if (mOnSkewListener != null) {
						mOnSkewListener.onSkew(MapView.this, getSkew());
					}
					return super.onShove(detector);

				}

				public boolean onShoveBegin(ShoveGestureDetector detector) {
					// Switching to mode 4 sends later ACTION_MOVE events to the skew branch of
					// onTouchEvent instead of zoom and rotate.
					gestureMode = 4;
					if (mOnSkewListener != null) {
						mOnSkewListener.onSkewBegin(MapView.this, getSkew());
					}
					return super.onShoveBegin(detector);
				}

				@Override
				public void onShoveEnd(ShoveGestureDetector detector) {
					if (mOnSkewListener != null) {
						mOnSkewListener.onSkewEnd(MapView.this, getSkew());
					}

					super.onShoveEnd(detector);
				}
			});

	// double click event
	private GestureDetector doubleTapDetector = new GestureDetector(
			getContext(),
			new GestureDetector.SimpleOnGestureListener() {

				public boolean onSingleTapConfirmed(MotionEvent e) {
					// Only fires when gestureMode is still 3. ACTION_UP leaves 3 untouched when the
					// finger never moved, while panning or a two-finger gesture changes it, so
					// drags do not produce taps.
					if (gestureMode == 3 && mapOptions.isSigleTapEnabled()) {
						onSingleTapListener.onSingleTap(MapView.this, e.getX(),
								e.getY());
						// Clearing the mode afterwards stops a later confirmation from firing
						// again.
						gestureMode = 0;
					}
					return false;
				}

				// 双击结束后，回调方法onDoubleTapEvent
				public boolean onDoubleTap(MotionEvent e) {
					// The listener's return value decides the default action: zoomIn runs only
					// when it returns true.
					gestureMode = 6;
					if (mapOptions.isDoubleTapEnabled()) {
						// zoomIn zooms by 2 and schedules a refresh with collision detection, and
						// does nothing while initializing.
						if (onDoubleTapListener.onDoubleTap(MapView.this,
								e.getX(), e.getY())) {
							zoomIn();
						}
					}
					return false;
				}

				// 该事件包括双击过程中的DOWN、MOVE和UP事件
				public boolean onDoubleTapEvent(MotionEvent e) {
					// GestureDetector also calls this for the up event of the double tap, so
					// gestureMode is 0 by then and ACTION_UP takes the refresh and collision path
					// instead of the early exit for tap mode.
					gestureMode = 0;
					return false;
				}

				public void onLongPress(MotionEvent e) {
					// This detector only receives DOWN and UP events from onTouchEvent, never
					// MOVE, so it cannot cancel a long press when the finger moves; this check on
					// gestureMode does that instead.
					if (gestureMode != 2 && gestureMode != 4 && gestureMode != 5
							&& gestureMode != 1) {
						gestureMode = 7;
						onLongPressListener.onLongPress(MapView.this, e.getX(),
								e.getY());
					}
				}

			});

	// 触摸事件处理
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed, since the method returns true, but ignored until the native object
		// exists.
		if (!checkInitializing()) {
			int action = event.getAction();	//多点触摸
			// Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match for any finger.
			int maskedAction = action & MotionEvent.ACTION_MASK;
			double x = event.getX();
			double y = event.getY();
			switch (maskedAction) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;

				// Only single-finger downs reach the tap detector, and they start in mode 3, a tap
				// candidate that becomes a pan once it moves far enough.
				if (event.getPointerCount() == 1) {
					doubleTapDetector.onTouchEvent(event);
					gestureMode = 3;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN://多点触摸按下（旋转，缩放和偏移）
				// Records the starting span, midpoint and angle for the second finger so later
				// moves can be applied as changes from them.
				gestureMode = 2;
				float spanX = event.getX(1) - event.getX(0);
				float spanY = event.getY(1) - event.getY(0);
				// Distance between the two fingers. Example: span (120, 160) gives lastSpan 200.
				lastSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);
				lastX = (event.getX(1) + event.getX(0)) / 2;
				lastY = (event.getY(1) + event.getY(0)) / 2;
				// Seeds the rotate listener's previous angle so the first onRotate step starts
				// from the current finger angle.
				lastRotationAngle = rotationMiddle(event);
				if (mapOptions.isZoomEnabled()) {
					onZoomListener.preZoom(MapView.this, spanX, spanY);
				}

				// Uses the first pointer's Y as the shove baseline.
				lastShoveY = y;
				shoveGestureDetector.onTouchEvent(event);
				rotateGestureDetector.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// All three detectors see the lift so they can end or confirm their gestures.
				doubleTapDetector.onTouchEvent(event);
				rotateGestureDetector.onTouchEvent(event);
				shoveGestureDetector.onTouchEvent(event);
				// A tap that never moved leaves mode 3 set for onSingleTapConfirmed and skips the
				// refresh, because the map did not change.
				if (gestureMode == 3) {
					break;
				} else if (gestureMode == 2 && mapOptions.isZoomEnabled()) {
					onZoomListener.postZoom(MapView.this, event.getX(),
							event.getY());
				}
				// After any gesture other than a plain tap, overlays are repositioned right away,
				// collision detection runs, and the mode resets.
				overlayController.refresh();
				doCollisionDetection();
				gestureMode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// The move is handled according to the mode set by the preceding down events or
				// detector callbacks.
				switch (this.gestureMode) {
				// Pans by the delta since the last event, then advances the stored point so the
				// next delta is incremental.
				case 1:
					if (mapOptions.isMoveEnabled()) {
						double moveX = x - lastX;
						double moveY = y - lastY;
						move(moveX, moveY);
						getOverlayController().refresh();
						lastX = x;
						lastY = y;
					}
					break;
				// A tap candidate becomes a pan once the Manhattan distance passes 20 px. Example:
				// (100,100) to (112,110) gives 12 + 10 = 22, so the mode becomes 1; the pan itself
				// starts from the next move event.
				case 3:
					if (Math.abs(x - lastX) + Math.abs(y - lastY) > 20)
						this.gestureMode = 1;
					break;
				// A two-finger mode can remain after one finger lifts; with only one pointer
				// getX(1) would fail, so the branch returns early.
				case 2:
					if (event.getPointerCount() == 1)
						break;
					float spanMoveX = event.getX(1) - event.getX(0);
					float spanMoveY = event.getY(1) - event.getY(0);
					if (mapOptions.isRotateEnabled()) {
						rotateGestureDetector.onTouchEvent(event);
					}
					if (mapOptions.isZoomEnabled()) {
						// Zooms by the ratio of the current span to the previous one. Example:
						// lastSpan 200 and span 220 give zoom(1.1) and onZoom(..., true); lastSpan then
						// becomes 220.
						float span = (float) Math.sqrt(spanMoveX * spanMoveX
								+ spanMoveY * spanMoveY);
						zoom(span / lastSpan);
						onZoomListener.onZoom(MapView.this, span / lastSpan > 1);
						lastX = spanMoveX;
						lastY = spanMoveY;
						lastSpan = span;
					}
					if (mapOptions.isRotateEnabled()
							|| mapOptions.isZoomEnabled()) {
						overlayController.refresh();
					}
					break;
				// Reached after onShoveBegin sets mode 4; the shove detector then calls skew from
				// its onShove callback.
				case 4:
					if (mapOptions.isSkewEnabled()) {
						shoveGestureDetector.onTouchEvent(event);
						getOverlayController().refresh();
					}
					break;
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * 设置单击的时候的监听器
	 * 
	 * @param singleTapListener
	 */
	public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
		// A null argument restores the no-op DEFAULT, and likewise for the setters that follow.
		this.onSingleTapListener = singleTapListener == null ? OnSingleTapListener.DEFAULT
				: singleTapListener;
	}

	/**
	 * 设置双击的时候的监听器
	 * 
	 * @param onDoubleTapListener
	 */
	public void setOnDoubleTapListener(
			OnDoubleTapListener onDoubleTapListener) {
		this.onDoubleTapListener = onDoubleTapListener == null ? OnDoubleTapListener.DEFAULT
				: onDoubleTapListener;
	}

	/**
	 * 设置长按的时候的监听器
	 * 
	 * @param onLongPressListener
	 */
	public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
		this.onLongPressListener = onLongPressListener == null ? OnLongPressListener.DEFAULT
				: onLongPressListener;
	}

	/**
	 * 设置地图缩放的时候的监听器
	 * 
	 * @param onZoomListener
	 */
	public void setOnZoomListener(OnZoomListener onZoomListener) {
		this.onZoomListener = onZoomListener == null ? OnZoomListener.DEFAULT
				: onZoomListener;
	}

	/**
	 * 设置地图偏移监听器
	 * 
	 * @param onSkewListener
	 *            偏移监听器
	 */
	public void setOnSkewListener(OnSkewListener onSkewListener) {
		mOnSkewListener = onSkewListener == null ? OnSkewListener.DEFAULT
				: onSkewListener;
	}

	/**
	 * 设置平面图改变监听器
	 * 
	 * @param onChangePlanarGraph
	 */
	public void setOnChangePlanarGraph(
			OnChangePlanarGraph onChangePlanarGraph) {
		this.onChangePlanarGraph = onChangePlanarGraph == null ? OnChangePlanarGraph.DEFAULT
				: onChangePlanarGraph;
	}

	/**
	 * 设置地图加载过程监听器(已弃用)
	 * 
	 * @param onDrawingLayer
	 */
	@Deprecated
	public void setOnDrawingLayer(OnDrawingLayer onDrawingLayer) {
		this.onDrawingLayer = onDrawingLayer == null ? OnDrawingLayer.DEFAULT
				: onDrawingLayer;
		// The native drawing callback is registered only once; later calls just replace the
		// listener that OnDrawingLayerEvent invokes.
		if (onDrawingLayerEvent == null) {
			onDrawingLayerEvent = new OnDrawingLayerEvent();
			// Before the native object exists, registration is deferred to the InitQueue thread.
			if (checkInitializing()) {
				initQueue.handler.post(new Runnable() {
					@Override
					public void run() {
						nDrawingLayer(getPtr().getPtrAddress(),
								onDrawingLayerEvent);
					}
				});
			} else
				nDrawingLayer(getPtr().getPtrAddress(), onDrawingLayerEvent);
		}
	}

	/**
	 * MapView上的点选查询
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Feature selectFeature(float x, float y) {
		// Returns null while initializing or when native code returns address 0; a found address
		// is wrapped with false as the second Feature constructor argument.
		Feature feature = null;
		if (!checkInitializing()) {
			long ptr = nSearchByPoint(getPtr().getPtrAddress(), x, y);
			if (ptr != 0) {
				feature = new Feature(ptr, false);
			}
		}
		return feature;
	}

	/**
	 * MapView上的点选查询
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public List<Feature> selectFeatures(float x, float y) {
		// Returns null, not an empty list, while initializing or when nothing is found.
		List<Feature> features = null;
		if (!checkInitializing()) {
			long[] featuresPtr = nSearchsByPoint(getPtr().getPtrAddress(), x, y);
			if (featuresPtr != null && featuresPtr.length != 0) {
				features = new ArrayList<>();
				for (long ptr : featuresPtr) {
					features.add(new Feature(ptr, false));
				}

			}
		}
		return features;
	}

	/**
	 * MapView上的id查询
	 * 
	 * @param id
	 * @return
	 */
	public Feature selectFeature(long id) {
		Feature feature = null;
		if (!checkInitializing()) {
			// Same contract as the point query: null when initializing or when the id matches
			// nothing.
			long ptr = nSearchById(getPtr().getPtrAddress(), id);
			if (ptr != 0) {
				feature = new Feature(ptr, false);
			}
		}
		return feature;
	}

	/**
	 * MapView上的Value查询
	 * 
	 * @param layerName
	 * @param key
	 * @param value
	 * @return
	 */
	public List<Feature> searchFeature(String layerName, String key,
			Value value) {
		List<Feature> features = null;
		if (!checkInitializing()) {
			// Passes the Value's native address. The result is null when nothing matches,
			// otherwise one Feature per returned address.
			long[] featuresPtr = nSearchFeatureByKey(getPtr().getPtrAddress(),
					layerName, key, Value.getPtrAddress(value));
			if (featuresPtr != null && featuresPtr.length != 0) {
				features = new ArrayList<>();
				for (long ptr : featuresPtr) {
					features.add(new Feature(ptr, false));
				}
			}
		}
		return features;
	}

	/**
	 * 
	 * MapView上的移动到feature事件
	 * 
	 * @param feature
	 * @param animated
	 * @param duration
	 */
	public void moveToFeature(final Feature feature, final boolean animated,
			final int duration) {
		// Deferred and direct paths do the same native call; the deferred one runs on the
		// InitQueue thread once the native object exists.
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nMoveToFeature(getPtr().getPtrAddress(),
							Feature.getPtrAddress(feature), animated, duration);
				}
			});
		else
			nMoveToFeature(getPtr().getPtrAddress(),
					Feature.getPtrAddress(feature), animated, duration);
	}

	/**
	 * 
	 * MapView上的移动到feature事件
	 * 
	 * @param feature
	 */
	public void moveToFeature(Feature feature) {
		moveToFeature(feature, false, 200);
	}

	/**
	 * MapView上的移动到矩形事件
	 * 
	 * @param upperLeftCornerX
	 * @param upperLeftCornerY
	 * @param lowerRightCornerX
	 * @param lowerRightCornerY
	 * @param animated
	 * @param duration
	 */
	public void moveToRect(final double upperLeftCornerX,
			final double upperLeftCornerY, final double lowerRightCornerX,
			final double lowerRightCornerY, final boolean animated,
			final int duration) {
		// Only the direct path schedules follow-up work; a call deferred during initialization
		// does not refresh overlays or run collision detection.
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nMoveToRect(getPtr().getPtrAddress(), upperLeftCornerX,
							upperLeftCornerY, lowerRightCornerX,
							lowerRightCornerY, animated, duration);
				}
			});
		else {
			nMoveToRect(getPtr().getPtrAddress(), upperLeftCornerX,
					upperLeftCornerY, lowerRightCornerX, lowerRightCornerY,
					animated, duration);
			// Overlays refresh once the move should be finished. Example: duration 200 gives a
			// refresh after 300 ms.
			doRefresh(duration + REFRESH_DELAY_TIME);
			// Collision detection runs after 50 ms on the main thread.
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					doCollisionDetection();
				}
			}, REFRESH_DELAY_TIME / 2);
		}

	}

	/**
	 * MapView上的移动到矩形事件
	 * 
	 * @param upperLeftCornerX
	 * @param upperLeftCornerY
	 * @param lowerRightCornerX
	 * @param lowerRightCornerY
	 */
	public void moveToRect(double upperLeftCornerX, double upperLeftCornerY,
			double lowerRightCornerX, double lowerRightCornerY) {
		moveToRect(upperLeftCornerX, upperLeftCornerY, lowerRightCornerX,
				lowerRightCornerY, false, 200);
	}

	/**
	 * MapView上通过点移动
	 * 
	 * @param coordinate
	 * @param animated
	 * @param duration
	 */
	public void moveToPoint(final Coordinate coordinate,
			final boolean animated, final int duration) {
		// The coordinate's Z is passed along with X and Y.
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nMoveToPoint(getPtr().getPtrAddress(), coordinate.getX(),
							coordinate.getY(), coordinate.getZ(), animated,
							duration);
				}
			});
		else
			nMoveToPoint(getPtr().getPtrAddress(), coordinate.getX(),
					coordinate.getY(), coordinate.getZ(), animated, duration);
	}

	/**
	 * MapView上通过点移动
	 * 
	 * @param coordinate
	 */
	public void moveToPoint(Coordinate coordinate) {
		moveToPoint(coordinate, false, 200);
	}

	/**
	 * Clears every registered layer's Ptr, asks native code to draw the graph with the current
	 * ratio and angle, stores the returned coordinate offset, then updates the current graph and
	 * its listeners.
	 */
	public void drawPlanarGraph(final PlanarGraph planarGraph) {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the InitQueue thread once the native object exists, in the same
					// order as the direct path.
					for (Layer layer : layers) {
						layer.getPtr().reset(Ptr.NULLPTR);
					}
					long address = MapView_drawPlanarGraph(
							getPtr().getPtrAddress(), planarGraph.getPtr()
									.getPtrAddress(), ratio, angle);
					offset = new CoordinateOffset(address, false);
					changePlanarGraph(planarGraph);
				}
			});
		else {
			// Layer Ptrs are reset before drawing, and layers stays intact, so later addLayer
			// calls still find them in the list.
			for (Layer layer : layers) {
				layer.getPtr().reset(Ptr.NULLPTR);
			}
			long address = MapView_drawPlanarGraph(getPtr().getPtrAddress(),
					planarGraph.getPtr().getPtrAddress(), ratio, angle);
			// Replaces offset, which getCoordinateOffset and setLayerOffset hand out.
			offset = new CoordinateOffset(address, false);
			changePlanarGraph(planarGraph);
		}
	}

	/**
	 * Notifies the listener while the old graph is still alive, points the overlay controller at
	 * the new floor id, then drops the old graph and keeps the new one.
	 */
	protected void changePlanarGraph(PlanarGraph planarGraph) {
		long oldPlanarGraphId;
		long newPlanarGraphId;
		// Ids are read from the graphs' Frame layers; a missing graph or Frame layer gives 0.
		newPlanarGraphId = getPlanarGraphId(planarGraph);
		oldPlanarGraphId = getPlanarGraphId(this.planarGraph);
		onChangePlanarGraph.onChangePlanarGraph(this.planarGraph, planarGraph,
				oldPlanarGraphId, newPlanarGraphId);
		if (this.getOverlayController() instanceof NativeOverlayController)
			((NativeOverlayController) this.getOverlayController()).mFloorId = newPlanarGraphId;
		this.getOverlayController().refresh();
		// The old graph is dropped only after the listener has received it, so listeners can still
		// read it during the callback.
		if (this.planarGraph != null) {
			this.planarGraph.drop();
			this.planarGraph = null;
		}
		this.planarGraph = planarGraph;
	}

	/**
	 * Scans the graph's feature collections for one named Frame and reads planar_graph from its
	 * first feature. Returns 0 for a null graph, a zero native address, or a graph without a Frame
	 * collection.
	 */
	private long getPlanarGraphId(PlanarGraph planarGraph) {
		if (planarGraph != null
				&& PlanarGraph.getPtrAddress(planarGraph) != 0L) {
			for (int i = 0; i < planarGraph.getLayerCount(); i++) {
				FeatureCollection collection = planarGraph.getFeatures(i);
				if ("Frame".equals(collection.getName())) {
					return Feature.planar_graph.get(collection
							.getFirstFeature()).longValue();
				}
			}
		}
		return 0L;
	}

	/**
	 * 设置图层的偏移
	 * 
	 * @param featureLayer
	 */
	public void setLayerOffset(final FeatureLayer featureLayer) {
		// A null layer is ignored. The deferred path also skips a null offset, while the direct
		// path passes the current offset, even null, to the layer.
		if (featureLayer != null) {
			if (checkInitializing())
				initQueue.handler.post(new Runnable() {
					@Override
					public void run() {
						if (offset != null)
							featureLayer.setCoordinateOffset(offset);
					}
				});
			else
				featureLayer.setCoordinateOffset(offset);
		}
	}

	/**
	 * 创建MapView矩形 current parameter by default
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void initRect(double left, double top, double right, double bottom) {
		// Uses the stored ratio, which initRatio may have changed.
		initRect(left, top, right, bottom, ratio);
	}

	/**
	 * 设置比例尺
	 * 
	 * @param ratio
	 */
	public void initRatio(float ratio) {
		// Only stored here; it takes effect at the next drawPlanarGraph or the
		// one-argument-shorter initRect.
		this.ratio = ratio;
	}

	/**
	 * 设置旋转角度
	 * 
	 * @param angle
	 */
	public void initRotate(double angle) {
		this.angle = angle;
	}

	/**
	 * 创建MapView矩形 current parameter by defined
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param ratio
	 */
	public void initRect(final double left, final double top,
			final double right, final double bottom, final float ratio) {
		// Deferred when uninitialized, otherwise sent to native code straight away.
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nInitRect(getPtr().getPtrAddress(), left, top, right,
							bottom, ratio);
				}
			});
		else
			nInitRect(getPtr().getPtrAddress(), left, top, right, bottom, ratio);
	}

	/**
	 * 添加一个图层到MapView中
	 * 
	 * @param layer
	 */
	public void addLayer(final Layer layer) {
		// Records the layer, hands it to native code, then calls transferOwner on its Ptr.
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					// contains and add are unsynchronized, so this list is touched from the
					// InitQueue thread on this path and from the caller's thread on the other.
					if (!layers.contains(layer))
						layers.add(layer);
					MapView_addLayer(getPtr().getPtrAddress(), layer.getPtr()
							.getPtrAddress());
					// Runs after MapView_addLayer, so the native side already holds the layer
					// before transferOwner is called.
					layer.getPtr().transferOwner();
				}
			});
		else {
			// A layer already in the list is not added twice, but the native add and transferOwner
			// still run on every call.
			if (!layers.contains(layer))
				layers.add(layer);
			MapView_addLayer(getPtr().getPtrAddress(), layer.getPtr()
					.getPtrAddress());
			layer.getPtr().transferOwner();
		}
	}

	/**
	 * Async<Layer>异步获取图层
	 * 
	 * @param layerName
	 * @param async
	 */
	public void getLayer(final String layerName,
			final Async<Layer> async) {
		// Returns without calling back when the name is null or empty or no callback is given.
		if (layerName == null || layerName.length() == 0 || async == null) {
			return;
		}
		// The callback declares one Long argument, the native layer address.
		final EventAlloc eventAlloc = new EventAlloc() {
			@Override
			public String[] params() {
				return new String[] { EventUtils
						.getJNIClazzName(Long.class) };
			}

			@Override
			public void call(Object[] objects) {
				// A null or empty argument array gets no callback at all, while address 0 calls
				// back with null.
				if (objects == null || objects.length == 0) {
					return;
				}
				Long ptrLong = (Long) objects[0];
				// A nonzero address is wrapped with false as the second FeatureLayer argument.
				FeatureLayer layer = ptrLong.longValue() == 0L ? null
						: new FeatureLayer(ptrLong, false);
				async.async(layer);
			}
		};
		// The lookup is deferred while initializing; either way the answer arrives only through
		// async.
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nGetLayer(getPtr().getPtrAddress(), layerName, eventAlloc);
				}
			});
		else
			nGetLayer(getPtr().getPtrAddress(), layerName, eventAlloc);
	}

	/**
	 * 设置图层某个key-value对应的Feature的显示隐藏
	 * 
	 * @param layerName
	 *            图层名称
	 * @param key
	 *            key
	 * @param value
	 *            value
	 * @param isVisible
	 *            是否可见
	 */
	public void visibleLayerFeature(final String layerName, final String key,
			final Value value, final boolean isVisible) {

		// No argument checks here, unlike resetOriginStyle and updateRenderableStyle; the value is
		// passed by native address.
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					nVisibleLayerFeature(
							getPtr().getPtrAddress(),
							layerName,
							key,
							Value.getPtrAddress(value),
							isVisible);
				}
			});
		else
			nVisibleLayerFeature(getPtr().getPtrAddress(), layerName, key,
					Value.getPtrAddress(value), isVisible);

	}

	/**
	 * 设置图层中所有Feature的显示与隐藏
	 * 
	 * @param layerName
	 * @param isVisible
	 */
	public void visibleLayerAllFeature(final String layerName,
			final boolean isVisible) {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					nVisibleLayerAllFeature(getPtr().getPtrAddress(),
							layerName, isVisible);
				}
			});

		else
			nVisibleLayerAllFeature(getPtr().getPtrAddress(), layerName,
					isVisible);

	}

	/**
	 * 设置图层中某个Feature的颜色
	 * 
	 * @param layerName
	 * @param id
	 * @param color
	 */
	public void setRenderableColor(final String layerName, final long id,
			final int color) {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					nSetRenderableColor(getPtr().getPtrAddress(), layerName,
							id, color);
				}
			});
		else
			nSetRenderableColor(getPtr().getPtrAddress(), layerName, id, color);
	}

	/**
	 * 设置图层中多个Feature的颜色
	 * 
	 * @param layerName
	 * @param ids
	 * @param color
	 */
	public void setRenderableColor(final String layerName, final long[] ids,
			final int color) {
		// An array of ids requires a non-empty layer name and non-null ids. An empty array still
		// reaches native code.
		if (ids == null || TextUtils.isEmpty(layerName)) {
			return;
		}
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					nSetRenderableColors(getPtr().getPtrAddress(), layerName,
							ids, color);
				}
			});
		else
			nSetRenderableColors(getPtr().getPtrAddress(), layerName, ids,
					color);
	}

	/**
	 * 重置 Feature 的样式
	 * 
	 * @param layerName
	 * @param id
	 */
	public void resetOriginStyle(final String layerName, final long id) {
		// Returns silently for a null or empty layer name.
		if (layerName == null || layerName.length() == 0) {
			return;
		}
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					nResetOriginStyle(getPtr().getPtrAddress(), layerName, id);
				}
			});
		else
			nResetOriginStyle(getPtr().getPtrAddress(), layerName, id);
	}

	/**
	 * 重置 Feature 的样式(feature，key-value不可为空)
	 * 
	 * @param layerName
	 * @param key
	 * @param value
	 */
	public void resetOriginStyle(final String layerName, final String key,
			final Value value) {
		// All three lookup arguments must be present, or the call does nothing.
		if (layerName == null || layerName.length() == 0 || key == null
				|| key.length() == 0 || value == null) {
			return;
		}
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nResetOriginStylebyValue(getPtr().getPtrAddress(),
							layerName, key, Value.getPtrAddress(value));
				}
			});
		else
			nResetOriginStylebyValue(getPtr().getPtrAddress(), layerName, key,
					Value.getPtrAddress(value));
	}

	/**
	 * 更新 Feature 的样式
	 * 
	 * @param layerName
	 * @param id
	 * @param styleId
	 */
	public void updateRenderableStyle(final String layerName, final long id,
			final long styleId) {
		if (layerName == null || layerName.length() == 0) {
			return;
		}
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nUpdateRenderable(getPtr().getPtrAddress(), layerName, id,
							styleId);
				}
			});
		else
			nUpdateRenderable(getPtr().getPtrAddress(), layerName, id, styleId);
	}

	/**
	 * 更新 Feature的样式(feature，key-value不可为空)
	 * 
	 * @param layerName
	 * @param key
	 * @param value
	 * @param styleId
	 */
	public void updateRenderableStyle(final String layerName, final String key,
			final Value value, final long styleId) {
		if (layerName == null || layerName.length() == 0 || key == null
				|| key.length() == 0 || value == null) {
			return;
		}
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					nUpdateRenderableStylebyValue(getPtr().getPtrAddress(),
							layerName, key, Value.getPtrAddress(value), styleId);
				}
			});
		else
			nUpdateRenderableStylebyValue(getPtr().getPtrAddress(), layerName,
					key, Value.getPtrAddress(value), styleId);
	}

	/**
	 * 将图层从MapView中移除
	 * 
	 * @param layer
	 */
	public void removeLayer(final Layer layer) {
		// Removes the layer from the list when present, then always asks native code to remove it.
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					if (layers.contains(layer))
						layers.remove(layer);
					MapView_removeLayer(getPtr().getPtrAddress(), layer.getPtr()
							.getPtrAddress());
				}
			});
		else {
			if (layers.contains(layer))
				layers.remove(layer);
			MapView_removeLayer(getPtr().getPtrAddress(), layer.getPtr()
					.getPtrAddress());
		}
	}

	/**
	 * 启动渲染
	 */
	public void start() {
		// Starts rendering and refreshes overlays 2000 ms later.
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					MapView_start(getPtr().getPtrAddress());
					// View.postDelayed runs the refresh on the UI thread even when start was
					// deferred to the InitQueue thread.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							overlayController.refresh();
						}

					}, 2000);
				}
			});
		else {
			MapView_start(getPtr().getPtrAddress());
			postDelayed(new Runnable() {
				@Override
				public void run() {
					overlayController.refresh();
				}

			}, 2000);
		}
	}

	/**
	 * 停止渲染
	 */
	public void stop() {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					MapView_stop(getPtr().getPtrAddress());
				}
			});
		else
			MapView_stop(getPtr().getPtrAddress());
	}

	/**
	 * 地图上选取到的Feature的碰撞检测
	 */
	public void doCollisionDetection() {
		// Does nothing until the native object exists.
		if (!checkInitializing())
			nDoCollisionDetection(getPtr().getPtrAddress());
	}

	/**
	 * MapView放大
	 */
	public void zoomIn() {
		if (!checkInitializing()) {
			// Doubles the scale, then refreshes overlays and runs collision detection after
			// REFRESH_DELAY_TIME.
			zoom(2.0);
			doRefresh(REFRESH_DELAY_TIME, true);
		}
	}

	/**
	 * MapView缩小
	 */
	public void zoomOut() {
		// Halves the scale with the same delayed refresh as zoomIn.
		if (!checkInitializing()) {
			zoom(0.5);
			doRefresh(REFRESH_DELAY_TIME, true);
		}
	}

	/**
	 * MapView的移动
	 * 
	 * @param dx
	 * @param dy
	 */
	public void move(double dx, double dy) {
		// Immediate move; the overlay refresh follows after 0 + 100 ms.
		move(dx, dy, false, 0);
	}

	/**
	 * MapView的移动
	 * 
	 * @param dx
	 * @param dy
	 * @param animated
	 * @param duration
	 *            指定时间移动到指定位置 ms
	 */
	public void move(double dx, double dy, boolean animated, int duration) {
		if (!checkInitializing()) {
			// Ignored while initializing. The refresh waits for the animation to finish plus
			// REFRESH_DELAY_TIME.
			nMove(getPtr().getPtrAddress(), dx, dy, animated, duration);
			doRefresh(duration + REFRESH_DELAY_TIME);
		}
	}

	/**
	 * MapView的缩放
	 * 
	 * @param scale
	 */
	public void zoom(double scale) {
		zoom(scale, false, 0);
	}

	/**
	 * MapView的缩放
	 * 
	 * @param scale
	 * @param animated
	 * @param duration
	 *            ms
	 */
	public void zoom(double scale, boolean animated, int duration) {
		// Unlike move and rotate, zoom schedules no overlay refresh; onTouchEvent and
		// zoomIn/zoomOut refresh after calling it.
		if (!checkInitializing())
			nZoom(getPtr().getPtrAddress(), scale, animated, duration);
	}

	/**
	 * MapView的转动
	 * 
	 * @param point
	 * @param angle
	 *            转过的角度
	 */
	public void rotate(Types.Point point, double angle) {
		rotate(point, angle, false, 0);
	}

	/**
	 * MapView的转动
	 * 
	 * @param point
	 * @param angle
	 *            转过的角度
	 * @param animated
	 * @param duration
	 *            ms
	 */
	public void rotate(Types.Point point, double angle, boolean animated, int duration) {
		if (!checkInitializing()) {
			// Rotates about the given screen point by the given angle, then refreshes overlays
			// once the duration plus 100 ms has passed.
			nRotate(getPtr().getPtrAddress(), point.x, point.y, angle,
					animated, duration);
			doRefresh(duration + REFRESH_DELAY_TIME);
		}
	}

	/**
	 * 相对于正北给MapView旋转并移动到新的位置点
	 * 
	 * @param point
	 * @param angle
	 */
	public void rotateByNorth(Types.Point point, double angle) {
		if (!checkInitializing()) {
			// Refreshes overlays after REFRESH_DELAY_TIME, without collision detection.
			nRotateByNorth(getPtr().getPtrAddress(), point.x, point.y, angle);
			doRefresh(REFRESH_DELAY_TIME);
		}
	}
	
	/**
	 * 延时delayMillis毫秒刷新覆盖物
	 * 
	 * @param delayMillis 毫秒
	 */
	public void doRefresh(int delayMillis) {
		// Refresh without collision detection.
		doRefresh(delayMillis, false);
	}

	/**
	 * 延时delayMillis毫秒刷新覆盖物
	 * 
	 * @param delayMillis
	 *            毫秒
	 * @param isCollision
	 *            是否检测碰撞
	 */
	public void doRefresh(int delayMillis, final boolean isCollision) {
		// Two hops: waits delayMillis ms on the main thread, then hands the work to the native
		// draw thread. Example: doRefresh(300, true) refreshes overlays and runs collision
		// detection on the draw thread about 300 ms later.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The native post is made when the delay expires, not at scheduling time.
				postToDrawThread(new Runnable() {
					@Override
					public void run() {
						overlayController.refresh();
						// Collision detection, when requested, runs after the overlays have been
						// refreshed.
						if (isCollision)
							doCollisionDetection();
					}
				});
			}
		}, delayMillis);
	}

	/**
	 * 地图的偏移
	 * 
	 * @param angle
	 */
	public void skew(double angle) {
		skew(angle, false, 0);
	}

	/**
	 * 地图的偏移
	 * 
	 * @param angle
	 * @param animated
	 * @param duration
	 */
	public void skew(double angle, boolean animated, int duration) {
		// Ignored while initializing; no overlay refresh is scheduled here.
		if (!checkInitializing())
			nSkew(getPtr().getPtrAddress(), angle, animated, duration);
	}

	/**
	 * 偏移的角度
	 * 
	 * @param angle
	 */
	public void skewToAngle(double angle) {
		if (!checkInitializing())
			nSkewToAngle(getPtr().getPtrAddress(), angle);
	}

	/**
	 * 偏移的角度
	 * 
	 * @return
	 */
	public double getSkew() {
		// Returns 0 until the native object exists.
		return checkInitializing() ? 0 : nGetSkew(getPtr().getPtrAddress());
	}

	/**
	 * 设置允许的最大角度
	 * 
	 * @param maxAngle
	 */
	public void setMaxAngle(final float maxAngle) {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					nSetMaxAngle(getPtr().getPtrAddress(), maxAngle);
				}
			});
		else
			nSetMaxAngle(getPtr().getPtrAddress(), maxAngle);
	}

	/**
	 * 设置允许的最小角度
	 * 
	 * @param minAngle
	 */
	public void setMinAngle(final float minAngle) {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nSetMinAngle(getPtr().getPtrAddress(), minAngle);
				}
			});
		else
			nSetMinAngle(getPtr().getPtrAddress(), minAngle);
	}

	/**
	 * 获取当前MapView的缩放级别
	 * 
	 * @return
	 */
	@Deprecated
	public float GetZoomLevel() {
		return getZoomLevel();
	}

	/**
	 * 获取当前MapView的缩放级别
	 * 
	 * @return
	 */
	public float getZoomLevel() {
		// Reports 7 until the native object exists; afterwards the native int level is widened to
		// float.
		return checkInitializing() ? 7f : nGetZoomLevel(getPtr()
				.getPtrAddress());
	}

	/**
	 * 设置MapView允许的最大缩放级别
	 * 
	 * @param level
	 */
	public void setMaxZoomLevel(final int level) {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nSetMaxZoomLevel(getPtr().getPtrAddress(), level);
				}
			});
		else
			nSetMaxZoomLevel(getPtr().getPtrAddress(), level);
	}

	/**
	 * 设置MapView允许的最小缩放级别
	 * 
	 * @param level
	 */
	public void setMinZoomLevel(final int level) {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nSetMinZoomLevel(getPtr().getPtrAddress(), level);
				}
			});
		else
			nSetMinZoomLevel(getPtr().getPtrAddress(), level);
	}

	/**
	 * 设置2D与3D切换的限制比例尺
	 * 
	 * @param ratio
	 */
	public void setLimitRatio(final float ratio) {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {
				@Override
				public void run() {
					nSetLimitRatio(getPtr().getPtrAddress(), ratio);
				}
			});
		else
			nSetLimitRatio(getPtr().getPtrAddress(), ratio);
	}

	/**
	 * Returns 0 while initializing and turns a NaN result from native code into 0 as well.
	 */
	public float getPixelLengthFromRealDistance(float realDistance) {
		float pixelLength = checkInitializing() ? 0 : nGetPixelLengthFromRealDistance(
				getPtr().getPtrAddress(), realDistance);
		return Float.isNaN(pixelLength) ? 0 : pixelLength;
	}

	/**
	 * 设置MapView允许的最大缩放比例
	 * 
	 * @param maxZoom
	 */
	@Deprecated
	public void setMaxZoom(float maxZoom) {
	}

	/**
	 * 设置MapView允许的最小缩放比例
	 * 
	 * @param minZoom
	 */
	@Deprecated
	public void setMinZoom(float minZoom) {
	}

	/**
	 * 获取旋转的角度
	 * 
	 * @return
	 */
	public double getRotate() {
		// Returns 0 until the native object exists.
		return checkInitializing() ? 0 : nGetRotate(getPtr().getPtrAddress());
	}

	/**
	 * 交互设置
	 * 
	 * @param mapOptions
	 */
	public void setMapOptions(MapOptions mapOptions) {
		// Long-press enabling is copied into doubleTapDetector only here, while the other flags
		// are read from mapOptions on every touch.
		this.mapOptions = mapOptions;
		this.doubleTapDetector.setIsLongpressEnabled(mapOptions
								.isLongPressEnabled());
	}

	public MapOptions getMapOptions() {
		return mapOptions;
	}

	/**
	 * 监听渲染状态的改变
	 * 
	 * @param listener
	 */
	public void setOnMapViewStatusChangedListener(OnMapViewStatusListener listener) {
		// Before the native object exists, registration is deferred to the InitQueue thread.
		onMapViewStatusListener = listener;
		// Registered once; later calls, including with null, only swap the listener the event
		// reads.
		if (mapViewStatusEvent == null) {
			mapViewStatusEvent = new EventAlloc() {

				@Override
				public String[] params() {
					return new String[] {
							EventUtils.getJNIClazzName(Long.class),
							EventUtils.getJNIClazzName(Integer.class),
							EventUtils.getJNIClazzName(Integer.class) };
				}

				@Override
				public void call(Object[] objects) {
					// objects[0] is a Long that is not used; the two Integer codes become old and
					// new states, and unknown codes map to Error.
					if (onMapViewStatusListener != null) {
						MapViewStatus oldStatus = MapViewStatus
								.getState((Integer) objects[1]);
						MapViewStatus newStatus = MapViewStatus
								.getState((Integer) objects[2]);
						onMapViewStatusListener.onMapViewStatus(MapView.this,
								oldStatus, newStatus);
					}
				}
			};
			if (checkInitializing())
				initQueue.handler.post(new Runnable() {
					@Override
					public void run() {
						MapView_statusChanged(getPtr().getPtrAddress(), mapViewStatusEvent);
					}
				});
			else
				MapView_statusChanged(getPtr().getPtrAddress(), mapViewStatusEvent);
		}
	}

	/**
	 * Builds and registers the load callback once. It expects the native object to exist, which
	 * setOnLoadStatusListener ensures by deferring it.
	 */
	private void initLoadStatusEvent() {
		if (loadStatusEvent == null) {
			loadStatusEvent = new EventAlloc() {

				@Override
				public String[] params() {
					return new String[] { EventUtils
							.getJNIClazzName(Integer.class), EventUtils
							.getJNIClazzName(Integer.class) };
				}

				@Override
				public void call(Object[] values) {
					if (onLoadStatusListener != null) {
						// values[0] is the progress integer and values[1] the status code; unknown
						// codes are reported as LOAD_EDN.
						int progress = (Integer) values[0];
						LoadStatus status = LoadStatus
								.getState((Integer) values[1]);
						onLoadStatusListener.onLoadStatus(MapView.this,
								progress, status);
					}

				}

			};
			nLoadStatus(getPtr().getPtrAddress(), loadStatusEvent);
		}
	}

	/**
	 * 加载状态，返回加载的进度
	 * 
	 * @param listener
	 */
	public void setOnLoadStatusListener(OnLoadStatusListener listener) {
		// The listener is stored at once, but registration is deferred during initialization; a
		// null listener keeps the event registered and it simply does not dispatch.
		onLoadStatusListener = listener;
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					initLoadStatusEvent();
				}
			});
		else
			initLoadStatusEvent();
	}

	/**
	 * 获取偏移对象
	 * 
	 * @return
	 */
	public CoordinateOffset getCoordinateOffset() {
		// Returns null until initialized, and also before the first drawPlanarGraph sets offset.
		return checkInitializing() ? null : offset;
	}

	/**
	 * 监听2D-3D切换时的状态改变
	 * 
	 * @param onSwitchStatusListener
	 */
	@Deprecated
	public void setOnSwitchStatusChangedListener(
			OnSwitchStatusListener onSwitchStatusListener) {
		// Like the status listener, this registers only once, deferred while initializing.
		this.onSwitchStatusListener = onSwitchStatusListener;
		if (switchStatusEvent == null) {
			switchStatusEvent = new EventAlloc() {

				@Override
				public String[] params() {
					return new String[] {
							EventUtils.getJNIClazzName(Long.class),
							EventUtils.getJNIClazzName(Integer.class),
							EventUtils.getJNIClazzName(Integer.class) };
				}

				@Override
				public void call(Object[] objects) {
					if (MapView.this.onSwitchStatusListener != null) {
						// Ignores objects[0] and maps the two Integer codes, with unknown codes
						// becoming None.
						SwitchStatus oldStatus = SwitchStatus
								.getState((Integer) objects[1]);
						SwitchStatus newStatus = SwitchStatus
								.getState((Integer) objects[2]);
						MapView.this.onSwitchStatusListener.onSwitchStatus(MapView.this,
								oldStatus, newStatus);
					}
				}

			};
			if (checkInitializing())
				initQueue.handler.post(new Runnable() {
					@Override
					public void run() {
						MapView_switchStatusChanged(getPtr().getPtrAddress(),
								switchStatusEvent);
					}
				});
			else
				MapView_switchStatusChanged(getPtr().getPtrAddress(),
						switchStatusEvent);
		}
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	@Override
	public void setBackgroundColor(final int color) {
		// Overrides the View method so the colour goes to the native renderer; the View's own
		// background is left alone.
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					nSetBackgroundColor(getPtr().getPtrAddress(), color);
				}
			});
		else
			nSetBackgroundColor(getPtr().getPtrAddress(), color);

	}

	/**
	 * 设置背景图片
	 * 
	 * @param path
	 */
	public void setBackgroundImage(final String path) {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					nSetBackgroundImage(getPtr().getPtrAddress(), path);
				}
			});
		else
			nSetBackgroundImage(getPtr().getPtrAddress(), path);

	}

	/**
	 * 取消背景图片
	 */
	public void cancelBackgroundImage() {
		if (checkInitializing())
			initQueue.handler.post(new Runnable() {

				@Override
				public void run() {
					nCancelBackgroundImage(getPtr().getPtrAddress());
				}
			});
		else
			nCancelBackgroundImage(getPtr().getPtrAddress());
	}

	/**
	 * 导航进程中对地图操作
	 * 
	 * @param navigateMapOperate
	 */
	public void navigateOperate(NavigateMapOperate navigateMapOperate) {
		// Calls native code immediately with no initializing check, as do the scale methods below,
		// so these expect the native object to exist already.
		nNavigateOperate(getPtr().getPtrAddress(), navigateMapOperate);
	}

	/**
	 * 设置3D最大比例拉远尺
	 * 
	 * @param scale
	 */
	public void setMaxScale(float scale) {
		nSetMaxScale(getPtr().getPtrAddress(), scale);
	}

	/**
	 * 设置3D最大比例尺拉近
	 * 
	 * @param scale
	 */
	public void setMinScale(float scale) {
		nSetMinScale(getPtr().getPtrAddress(), scale);
	}

	/**
	 * 获取当前3D比例尺
	 * 
	 * @return
	 */
	public float getCurrentScale() {
		return nGetCurrentScale(getPtr().getPtrAddress());
	}

	/**
	 * 获取3D最大拉近比率
	 * 
	 * @return
	 */
	public float getMaxScale() {
		return nGetMaxScale(getPtr().getPtrAddress());
	}

	/**
	 * 获取3D最小拉远比率
	 * 
	 * @return
	 */
	public float getMinScale() {
		return nGetMinScale(getPtr().getPtrAddress());
	}

	/**
	 * 直接缩放到指定比例尺
	 * 
	 * @param scale
	 */
	public void zoomToScale(double scale) {
		// Jumps straight to a scale, with no animation and no overlay refresh.
		nZoomToScale(getPtr().getPtrAddress(), scale);
	}

	/**
	 * 是否在初始化
	 * 
	 * @return
	 */
	public boolean checkInitializing() {
		// Compares identity with Ptr.NULLPTR, which getPtr returns while ref is null, before
		// surfaceCreated.
		return getPtr() == Ptr.NULLPTR;
	}

	// 计算旋转时的角度
	protected double rotationMiddle(MotionEvent event) {
		// Angle of the vector from the second pointer to the first, in degrees in the range -180
		// to 180, narrowed through float. Example: deltas (0, 10) give 90.
		double deltaX = (event.getX(0) - event.getX(1));
		double deltaY = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(deltaY, deltaX);
		return (float) Math.toDegrees(radians);
	}

	/*
	 * 获取本地对象指针，未初始化时返回NULLPTR
	 * 
	 * @see com.obrilio.nagrand.core.CPPObject#getPtr()
	 */
	@Override
	public Ptr getPtr() {
		// Returns the shared NULLPTR sentinel before the native object is created, which is what
		// checkInitializing relies on.
		return ref == null ? Ptr.NULLPTR : ref.getPtr();
	}

	/*
	 * 引用计数增加
	 * 
	 * @see com.obrilio.nagrand.core.CPPObject#obtain()
	 */
	@Override
	public final void obtain() {
		// The reference-count methods delegate to ref and expect the native object to exist.
		ref.obtain();
	}

	/*
	 * 当前引用计数
	 * 
	 * @see com.obrilio.nagrand.core.CPPObject#getRef_Count()
	 */
	@Override
	public final int getRef_Count() {
		return ref.getRef_Count();
	}

	/*
	 * 引用计数减少
	 * 
	 * @see com.obrilio.nagrand.core.CPPObject#drop()
	 */
	@Override
	public final void drop() {
		ref.drop();
	}

	/*
	 * 将runnable放置到绘制线程
	 * 
	 * @param runnable
	 */
	private void postToDrawThread(final Runnable runnable) {
		// Wraps the runnable in an EventAlloc whose no-argument call runs it when native code
		// invokes it on its draw thread.
		MapView_post(getPtr().getPtrAddress(), new EventAlloc() {

			@Override
			public void call() {
				runnable.run();
			}
		});
	}

	/*
	 * gc回收
	 * 
	 * @see com.obrilio.nagrand.core.CPPObject#destructor()
	 */
	@Override
	public int destructor() {
		// Tears down ref, resets the Ptr, then drops the current planar graph.
		ref.destructor();
		getPtr().reset(Ptr.NULLPTR);
		Log.w("TAG", "MapView destructor");
		if (planarGraph != null)
			planarGraph.drop();
		return 0;
	}

	/*
	 * 释放持有的本地对象
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		Log.w("TAG", "MapView destructor");
		// Releases the native object only when this Ptr reports ownership.
		if (getPtr().isOwner())
			getPtr().release();
	}

	/**
	 * Native drawing callback with a Long, a layer address and a status code, relayed to
	 * onDrawingLayer on the main thread.
	 */
	class OnDrawingLayerEvent extends EventAlloc {

		@Override
		public String[] params() {
			return new String[] { EventUtils.getJNIClazzName(Long.class),
					EventUtils.getJNIClazzName(Long.class),
					EventUtils.getJNIClazzName(Integer.class) };
		}

		@Override
		public void call(Object[] values) {
			// values[0] is not used; the layer address is wrapped with false as the second
			// FeatureLayer argument.
			final Layer layer = new FeatureLayer((Long) values[1], false);
			final LayerDrawingStatus layerDrawingStatus = LayerDrawingStatus
					.getState((Integer) values[2]);
			// The event's values are read on the calling thread, but the listener runs on the main
			// thread.
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					onDrawingLayer.OnDrawingLayer(MapView.this, layer,
							layerDrawingStatus);
				}
			});
		}

	}

	/**
	 * No-argument callback that forwards to the loading listener on the main thread.
	 */
	class LoadingEvent extends EventAlloc {
		@Override
		public void call() {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					onMapViewLoadingListener
							.onMapViewLoadingEvnent(MapView.this);
				}
			});
		}
	}

	/**
	 * 异步获取数据接口
	 * 
	 * @param <T>
	 */
	public interface Async<T> {
		/**
		 * Single-method callback used by getLayer to deliver its result, or null when no layer is
		 * found.
		 */
		void async(T t);
	}


	/**
	 * 图层加载状态改变监听器
	 */
	@Deprecated
	public interface OnDrawingLayer {
		/**
		 * Receives the layer and status that OnDrawingLayerEvent builds from the native arguments.
		 */
		void OnDrawingLayer(MapView mapView, Layer layer, LayerDrawingStatus layerDrawingStatus);

		static OnDrawingLayer DEFAULT = new OnDrawingLayer() {

			@Override
			public void OnDrawingLayer(MapView mapView, Layer layer,
					LayerDrawingStatus layerDrawingStatus) {
			}

		};
	}

	/**
	 * Called from surfaceCreated the first time the native object is built.
	 */
	public interface OnMapViewLoadingListener {
		void onMapViewLoadingEvnent(MapView mapView);

		static OnMapViewLoadingListener DEFAULT = new OnMapViewLoadingListener() {

			@Override
			public void onMapViewLoadingEvnent(MapView mapView) {
			}
		};
	}

	/******************* JNI native function ********************/
	private static native long new_MapView(String name, Surface surface,
			AssetManager assets);

	private static native void delete_MapView(long address);

	private static native void MapView_setSurface(long address, Surface surface);

	/**
	 * Also used by surfaceCreated to resume rendering after a surface is reattached.
	 */
	private static native void MapView_start(long address);

	/**
	 * Native side invokes the EventAlloc's call() on its draw thread; see postToDrawThread.
	 */
	private static native void MapView_post(long address, EventAlloc event);

	private static native void nNavigateOperate(long address,
			NavigateMapOperate navigateMapOperate);

	private static native void nInitRect(long address, double left, double top,
			double right, double bottom, float ratio);

	private static native void nSetLimitRatio(long address, float limitRatio);

	private static native void nSetMaxAngle(long address, float maxAngle);

	private static native void nSetMinAngle(long address, float minAngle);

	private static native void nSetMaxZoom(long address, float maxZoom);

	private static native void nSetMinZoom(long address, float minZoom);

	private static native void nSetMaxZoomLevel(long address, int level);

	private static native void nSetMinZoomLevel(long address, int level);

	/**
	 * Returns 0 when no feature is under the point, which selectFeature maps to null.
	 */
	private native static long nSearchByPoint(long address, float x, float y);

	private native static long[] nSearchsByPoint(long address, float x, float y);

	private native static long nSearchById(long address, long id);

	private native static long[] nSearchFeatureByKey(long address, String layerName,
			String key, long value);

	/**
	 * The returned address becomes the CoordinateOffset stored in offset.
	 */
	private static native long MapView_drawPlanarGraph(long address,
			long planarGraphAddress, float ratio, double angle);

	// 获取坐标信息
	private static native long MapView_getCoordinate(long address);

	// 在C++中初始化Rect
	private static native void MapView_initFrameRect(long address,
			long planarGraphAddress);

	// 地理坐标转换为屏幕坐标
	private static native Types.Point MapView_converToScreenCoordinate(long address,
			double x, double y);

	// 屏幕坐标转换为世界坐标
	private static native Types.Point MapView_converToWorldCoordinate(long address,
			double x, double y);

	private static native void MapView_loading(long address, EventAlloc event);

	// 往地图中添加相应图层
	private static native void MapView_addLayer(long address, long layerAddress);

	// 移除地图中相应图层
	private static native void MapView_removeLayer(long address, long layerAddress);

	private static native void MapView_statusChanged(long address,
			EventAlloc event);

	private static native void MapView_switchStatusChanged(long address,
			EventAlloc event);

	// 停止地图渲染
	private static native void MapView_stop(long address);

	/**
	 * Called after MapView_stop in surfaceDestroyed; the native map object stays alive.
	 */
	private static native void MapView_destorySurface(long address);

	private static native void nDrawingLayer(long address, EventAlloc event);

	private static native void nMoveToFeature(long address,
			long featureAddress, boolean animated, int duration);

	private static native void nGetLayer(long address, String layerName,
			EventAlloc event);

	private static native void nSetRenderableColor(long address,
			String layerName, long id, int color);

	private static native void nSetRenderableColors(long address,
			String layerName, long[] ids, int color);

	private static native void nResetOriginStyle(long address,
			String layerName, long id);

	private static native void nResetOriginStylebyValue(long address,
			String layerName, String key, long value);

	private static native void nUpdateRenderable(long address,
			String layerName, long id, long styleId);

	private static native void nUpdateRenderableStylebyValue(long address,
			String layerName, String key, long value, long styleId);

	private static native void nDoCollisionDetection(long address);

	private static native void nMoveToRect(long address,
			double upperLeftCornerX, double upperLeftCornerY,
			double lowerRightCornerX, double lowerRightCornerY,
			boolean animated, int duration);

	private static native void nMoveToPoint(long address, double x, double y,
			double z, boolean animated, int duration);

	private static native float nGetPixelLengthFromRealDistance(long address,
			float realDistance);

	private static native void nMove(long address, double dx, double dy,
			boolean animated, int duration);

	private static native void nZoom(long address, double scale,
			boolean animated, int duration);

	private static native void nZoomToScale(long address, double scale);

	private static native void nRotate(long address, double x, double y,
			double angle, boolean animated, int duration);

	private static native void nRotateByNorth(long address, double x,
			double y, double angle);

	private static native void nSkew(long address, double angle,
			boolean animated, int duration);

	private static native void nSkewToAngle(long address, double angle);

	/**
	 * Returns an int level, which getZoomLevel widens to float.
	 */
	private static native int nGetZoomLevel(long address);

	private static native double nGetSkew(long address);

	private static native double nGetRotate(long address);

	private static native void nVisibleLayerFeature(long address,
			String layerName, String key, long value, boolean isVisible);

	private static native void nVisibleLayerAllFeature(long address,
			String layerName, boolean isVisible);

	private static native void nLoadStatus(long address, EventAlloc event);

	private static native void nSetBackgroundColor(long address, int color);

	private static native void nSetBackgroundImage(long address, String path);

	private static native void nCancelBackgroundImage(long address);

	private static native void nSetMaxScale(long address, float scale);

	private static native void nSetMinScale(long address, float scale);

	private static native float nGetCurrentScale(long address);

	private static native float nGetMaxScale(long address);

	private static native float nGetMinScale(long address);
}
