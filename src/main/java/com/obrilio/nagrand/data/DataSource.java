/*
 * Issues asynchronous native data requests for maps, floors, regions, categories, POIs and
 * searches. Each request method checks the listener, substitutes defaults for some null arguments,
 * and passes a DataEventAlloc to a native call. Native code later invokes call with a status code
 * and an address, and newData builds the matching wrapper only on OK or CACHE. The result is
 * posted through the main-looper Handler to the listener. List results are anonymous DataList or
 * LocationPagingList subclasses that fix the item type code and wrap items as non-owners, while
 * the list itself owns its address.
 */
package com.obrilio.nagrand.data;

import android.os.Handler;
import android.os.Looper;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.io.AsyncHttpClient;
import com.obrilio.nagrand.tools.EventUtils;

public class DataSource extends Ref {

	public static long getPtrAddress(DataSource object){
		return object.ptr.getPtrAddress();
	}
	
	private Ptr ptr;
	/**
	 * Bound to the main looper, so every listener callback runs on the main thread whatever thread
	 * native code calls back on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	protected DataSource(long ptr, boolean menOwn) {
		// Ref receives the upcast address; the original address stays in this class's Ptr and is
		// the one every native request uses.
		super(DataSource.upcast(ptr), menOwn);
		this.ptr = PtrProvider.getInstance().createPtr(ptr, menOwn, this);
	}

	/**
	 * 构造函数
	 */
	public DataSource(String root) {
		// Owning handle over a native data source created from the given root string.
		this(DataSource.new_DataSource(root), true);
	}
	
	/**
	 * 构造函数
	 * @param asyncHttpClient
	 */
	public DataSource(AsyncHttpClient asyncHttpClient) {
		// Builds the native source from the client's native address; the client wrapper itself is
		// not kept in this object.
		this(DataSource.newByAsyncHttpClient(AsyncHttpClient.getPtrAddress(asyncHttpClient)), true);
	}
	
	/**
	 * 通过楼层ID获取平面图
	 * @param floorID
	 * @param listener
	 */
	public void requestPlanarGraph(long floorID, OnRequestDataEventListener<PlanarGraph> listener){
		// With a null listener no native request is made; every request method below follows the
		// same pattern.
		if(listener != null){
			DataSource.nRequestPlanarGraph(this.ptr.getPtrAddress() , floorID ,  new DataEventAlloc<PlanarGraph>(listener) {

				@Override
				public PlanarGraph newData(Long ptr) {
					// The planar graph owns the returned address.
					return new PlanarGraph(ptr, true);
				}
			});
		}
	}
	
	public void requestRegions(String countryCode, long parentID, OnRequestDataEventListener<DataList<RegionModel>> listener){
		if(listener != null){
			DataSource.nRequestRegions(this.ptr.getPtrAddress() , countryCode, parentID,  new DataEventAlloc<DataList<RegionModel>>(listener) {

				@Override
				public DataList<RegionModel> newData(Long ptr) {
					// The list owns its address; each region item is a non-owning view fetched
					// with the region type code.
					return new DataList<RegionModel>(ptr, true) {

						@Override
						protected RegionModel newPOI(long ptr) {
							return new RegionModel(ptr, false);
						}

						@Override
						protected int getPOIType() {
							return DataList.REGION_TYPE;
						}
					};
				}
			});
		}
	}
	
	/**
	 * 获取location
	 * @param id
	 * @param listener
	 */
	public void requestMap(long id, OnRequestDataEventListener<MapModel> listener) {
		if(listener != null){
			DataSource.nRequestMap(this.ptr.getPtrAddress() , id ,  new DataEventAlloc<MapModel>(listener) {
				
				@Override
				public MapModel newData(Long ptr) {
					// A single map owns its address, unlike the MapModel items built inside lists.
					return new MapModel(ptr , true);
				}
			});
		}
	}
	
	/**
	 * 获取location
	 * @param listener
	 */
	public void requestMaps(final OnRequestDataEventListener<DataList<MapModel>> listener) {
		if(listener != null){
			// Delegates to the full overload with no keyword, category, country or region and with
			// zero start and count, then rewraps the paging result.
			this.requestMaps(null, 0, null, 0, 0, 0, new OnRequestDataEventListener<LocationPagingList>() {

				@Override
				public void onRequestDataEvent(ResourceState state, LocationPagingList data) {
					DataList<MapModel> locationModels = null;
					if(data != null){
						// The same native address is about to get a second owning wrapper, so
						// obtain is called on the paging list first.
						data.obtain();
						// The rewrapped list reads items with the map type code and builds
						// MapModel views; if the paging result was null, the listener gets null.
						locationModels = new DataList<MapModel>(LocationPagingList.getPtrAddress(data), true) {

							@Override
							public MapModel newPOI(long ptr) {
								return new MapModel(ptr , false);
							}

							@Override
							public int getPOIType() {
								return DataList.MAP_TYPE;
							}
						};
					}
					// This already runs on the main thread, because the inner listener was posted
					// through the handler; the state passes through unchanged.
					listener.onRequestDataEvent(state, locationModels);
				}
			});
		}
	}
	
	/**
	 * 获取location
	 * @param keyword
	 * @param categoryID
	 * @param countryCode
	 * @param regionID
	 * @param start
	 * @param count
	 * @param listener
	 */
	public void requestMaps(String keyword, long categoryID, String countryCode, int regionID, int start, int count,
			OnRequestDataEventListener<LocationPagingList> listener){
		if(listener != null){
			// Unlike the search methods, this overload passes null strings to native code as
			// given; only the listener is checked.
			DataSource.nRequestMallsParams(this.ptr.getPtrAddress(), keyword, categoryID, countryCode, regionID, start, count, new DataEventAlloc<LocationPagingList>(listener) {
				
				@Override
				public LocationPagingList newData(Long ptr) {
					// Results are paged LocationModel views, read with the map type code.
					return new LocationPagingList(ptr, true) {

						@Override
						public LocationModel newPOI(long ptr) {
							return new LocationModel(ptr , false);
						}

						@Override
						public int getPOIType() {
							return DataList.MAP_TYPE;
						}
					};
				}
			});
		}
	}
	
	/**
	 * 设置超时
	 * @param connectionTimeout 连接超时
	 */
	public void setTimeout(long connectionTimeout){
		// The timeout goes straight to native code with no range check here.
		DataSource.nSetTimeout(this.ptr.getPtrAddress() , connectionTimeout);
	}
	
	/**
	 * 获取坐标点
	 * @param point
	 * @param listener
	 */
	public void requestCoordBeContained(Coordinate point, final long[] regions, final long[] categories,
			OnRequestDataEventListener<DataList<LocationModel>> listener){
		if(listener != null){
			// Null region and category filters become empty arrays so native code receives arrays;
			// start and count are fixed at 0 in the call below.
			long[] temRegions = regions == null ? new long[0] : regions;
			long[] temCategories = categories == null ? new long[0] : categories;
			DataSource.nCoordBeContained(this.ptr.getPtrAddress() , point.getX() , point.getY(), 0, 0, temRegions, temCategories, new DataEventAlloc<DataList<LocationModel>>(listener) {

				@Override
				public DataList<LocationModel> newData(Long ptr) {
					return new DataList<LocationModel>(ptr, true) {

						@Override
						public LocationModel newPOI(long ptr) {
							return new LocationModel(ptr , false);
						}

						@Override
						public int getPOIType() {
							// Items are LocationModel views read with the POI type code.
							return DataList.POI_TYPE;
						}
					};
				}
			});
		}
	}
	
	
	/**
	 * 获取类别
	 * @param id
	 * @param listener
	 */
	public void requestCategory(long id , OnRequestDataEventListener<CategoryModel> listener){
		if(listener != null){
			DataSource.nRequestCategory(this.ptr.getPtrAddress(), id, new DataEventAlloc<CategoryModel>(listener) {

				@Override
				public CategoryModel newData(Long ptr) {
					// A single category owns its address, unlike the category items in the list
					// form below.
					return new CategoryModel(ptr, true);
				}
			});
		}
	}
	
	/**
	 * 获取类别
	 * @param listener
	 */
	public void requestCategories(long mapID, long locationID, OnRequestDataEventListener<DataList<CategoryModel>> listener){
		if(listener != null){
			DataSource.nRequestCategories(this.ptr.getPtrAddress(), mapID, locationID, new DataEventAlloc<DataList<CategoryModel>>(listener) {
				
				@Override
				public DataList<CategoryModel> newData(Long ptr) {
					return new DataList<CategoryModel>(ptr, true) {
						
						@Override
						public CategoryModel newPOI(long ptr) {
							return new CategoryModel(ptr , false);
						}
						
						@Override
						public int getPOIType() {
							// Items are read with the category type code and wrapped as non-owning
							// CategoryModel views.
							return DataList.CATEGORY_TYPE;
						}
					};
				}
			});
		}
	}
	
	/**
	 * 获取location
	 * @param id
	 * 
	 * @param listener
	 */
	public void requestPOI(long id, OnRequestDataEventListener<LocationModel> listener){
		if(listener != null){
			DataSource.nRequestPOI(this.ptr.getPtrAddress(), id, new DataEventAlloc<LocationModel>(listener) {

				@Override
				public LocationModel newData(Long ptr) {
					// A single POI owns its address, unlike POIs obtained as list items.
					return new LocationModel(ptr, true);
				}
			});
		}
	}

	/**
	 * 获取location
	 * @param id
	 * @param listener
	 */
	public void requestPOIChildren(long id, OnRequestDataEventListener<LocationList> listener){
		if(listener != null){
			DataSource.nRequestPOIChildren(this.ptr.getPtrAddress(), id,  new DataEventAlloc<LocationList>(listener) {

				@Override
				public LocationList newData(Long ptr) {
					// Only the type code is supplied here; item construction comes from
					// LocationList.
					return new LocationList(ptr, true) {
						@Override
						public int getPOIType() {
							return DataList.POI_TYPE;
						}
					};
				}
			});
		}
	}

	/**
	 * 搜索
	 * @param keywords
	 * @param start
	 * @param count
	 * @param regions
	 * @param categories
	 * @param listener
	 */
	public void search(String keywords, int start, int count, long[] regions,  long[] categories, OnRequestDataEventListener<LocationPagingList> listener){
		if(listener != null){
			// A null keyword becomes the empty string and null filters become empty arrays; for
			// example, search(null, 0, 20, null, null, l) sends "" and two zero-length arrays.
			String tmpKeyWords = keywords == null ? "" : keywords;
			long[] temCategories = categories == null ? new long[0] : categories;
			long[] temRegions = regions == null ? new long[0] : regions;
			DataSource.nSearch(this.ptr.getPtrAddress(), tmpKeyWords, start, count, temRegions, temCategories, new DataEventAlloc<LocationPagingList>(listener) {

				@Override
				public LocationPagingList newData(Long ptr) {
					return new LocationPagingList(ptr, true) {

						@Override
						public LocationModel newPOI(long ptr) {
							return new LocationModel(ptr, false);
						}

						@Override
						public int getPOIType() {
							return DataList.POI_TYPE;
						}
					};
				}
			});
		}
	}

	/**
	 * 搜索
	 * @param keywords
	 * @param start
	 * @param count
	 * @param regions
	 * @param categories
	 * @param coordinate
	 * @param radius
	 * @param listener
	 */
	public void search(String keywords, int start, int count, long[] regions,  long[] categories, Coordinate coordinate, double radius, OnRequestDataEventListener<LocationPagingList> listener){
		if(listener != null){
			keywords = keywords == null ? "" : keywords;
			// A null coordinate becomes (0.0, 0.0), which is then sent with the given radius like
			// any other point.
			coordinate = coordinate == null ? new Coordinate(0.0, 0.0) : coordinate;
			long[] temCategories = categories == null ? new long[0] : categories;
			long[] temRegions = regions == null ? new long[0] : regions;
			DataSource.nSearchByCoordinate(this.ptr.getPtrAddress(), keywords, start, count, temRegions, temCategories, coordinate.getX(), coordinate.getY(), radius, new DataEventAlloc<LocationPagingList>(listener) {

				@Override
				public LocationPagingList newData(Long ptr) {
					return new LocationPagingList(ptr, true) {

						@Override
						public LocationModel newPOI(long ptr) {
							return new LocationModel(ptr, false);
						}

						@Override
						public int getPOIType() {
							return DataList.POI_TYPE;
						}
					};
				}
			});
		}
	}

	/**
	 * 加載request結果的內部
	 * @param <T>
	 */
	abstract class DataEventAlloc<T extends CPPObject> extends EventAlloc{
		
		/**
		 * The listener is fixed at construction and receives one posted callback per invocation of
		 * call.
		 */
		private OnRequestDataEventListener<T> listener;
		
		public DataEventAlloc(OnRequestDataEventListener<T> listener) {
			this.listener = listener;
		}
		
		@Override
		public String[] params() {
			// Declares to native code the two callback argument types, an Integer status then a
			// Long address, which call reads as objects[0] and objects[1] in that order.
			return new String[]{EventUtils.getJNIClazzName(Integer.class) , EventUtils.getJNIClazzName(Long.class)};
		}
		
		@Override
		public void call(Object[] objects) {
			// Status codes that match no ResourceState map to UNKNOWN_ERROR.
			final ResourceState state = ResourceState.getState((Integer)objects[0]);
			T data = null;
			// Only OK and CACHE build a wrapper; any other state, such as TIME_OUT, reaches the
			// listener with null data and the address argument is not read.
			if(state == ResourceState.OK || state == ResourceState.CACHE){
				data = this.newData((Long)objects[1]);
			}
			// Copied into a final local so the anonymous Runnable can capture it.
			final T temp = data;
			// The wrapper is created on the calling thread, but the listener runs later on the
			// main thread through the Handler.
			DataSource.this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					listener.onRequestDataEvent(state, temp);
				}
			});
		}
		
		/**
		 * Subclasses turn the native address into the concrete wrapper and decide whether that
		 * wrapper owns the address.
		 */
		public abstract T newData(Long ptr);
		
	}

	private static native long new_DataSource(String root);
	
	private static native long newByAsyncHttpClient(long ptr);
	
	private static native void nRequestMalls(long ptr, EventAlloc alloc);
	
	private static native void nRequestPlanarGraph(long ptr, long floorID, EventAlloc alloc);
	
	private static native void nRequestRegions(long ptr, String countryCode, long parentID, EventAlloc alloc);
	
	private static native void nRequestMap(long ptr, long id, EventAlloc alloc);
	
	private static native void nRequestMallsParams(long ptr, String keyword, long categoryID, String countryCode, int regionID, int start, int count, EventAlloc alloc);
	
	private static native void nSetTimeout(long ptr, long connectionTimeout);
	
	/**
	 * @param x
	 * @param y
	 * @param start
	 * @param count
	 * @param parents
	 * @param categories
	 * @param alloc
	 */
	private static native void nCoordBeContained(long ptr, double x , double y, int start, int count, long[] parents, long[] categories, EventAlloc alloc);
	
	private static native void nRequestCategory(long ptr, long id, EventAlloc alloc);
	
	private static native void nRequestCategories(long ptr, long mapID, long locationID, EventAlloc alloc);
	
	private static native void nRequestPOI(long ptr, long id, EventAlloc alloc);
	
	/**
	 * @param keywords
	 * @param start
	 * @param count
	 * @param parents
	 * @param categories
	 * @param alloc
	 */
	private static native void nSearch(long ptr, String keywords, int start, int count, long[] parents, long[] categories, EventAlloc alloc);
	
	/**
	 * @param keywords
	 * @param start
	 * @param count
	 * @param parents
	 * @param categories
	 * @param x
	 * @param y
	 * @param radius
	 * @param alloc
	 */
	private static native void nSearchByCoordinate(long ptr, String keywords, int start, int count, long[] parents, long[] categories, double x, double y, double radius, EventAlloc alloc);

	private static native void nRequestPOIChildren(long ptr, long id, EventAlloc alloc);
	
	private static native long upcast(long ptr);

	@Override
	public int destructor() {
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}

	/**
	 * As called from this class, data is non-null only for OK or CACHE; every other state arrives
	 * with null.
	 */
	public interface OnRequestDataEventListener<T extends CPPObject>{
		
		/**
		 * 请求返回
		 * @param state
		 * @param data
		 */
		public void onRequestDataEvent(ResourceState state, T data);
	}

	public static enum ResourceState {
		OK(0x0),
		UNSUPPORTED_PROTOCOL (0x01), 
		COULDNT_CONNECT (0x02),
		REMOTE_ACCESS_DENIED (0x03),
		HTTP_RETURNED_ERROR (0x04),
		READ_ERROR (0x05),
		UNKNOWN_ERROR (0x06),
		TIME_OUT(0x07),
		CACHE(0x08),
		NO_CONTENT(0x09),
		NO_MODIFIED(0x0A),
		BAD_REQUEST(0x0B),
		FORBIDDEN(0x0C),
		NOT_FOUND(0x0D),
		INTERNAL_SERVER_ERROR(0x0E),
		;
		
		/**
		 * Linear lookup; an unknown code such as 0x0F yields UNKNOWN_ERROR.
		 */
		public static ResourceState getState(int state){
			for (ResourceState rs : ResourceState.values() 
					) {
				if (rs.state == state) {
					return rs;
				}
			}
			return ResourceState.UNKNOWN_ERROR;
		}
		
		int state;
		
		private ResourceState(int state) {
			this.state = state;
		}
		
		/**
		 * Returns the numeric code; for every listed constant, the static getState maps it back to
		 * the same constant.
		 */
		public int getState() {
			return state;
		}
	}

	/** 过滤器 */
	public static class POIFilter extends QueryFilter{

		/** 结果集中包含的地图ID */
		@Deprecated
		public long[] maps;

		/** 建筑ID */
		@Deprecated
		public long[] buildings;

		/** 平面图ID */
		@Deprecated
		public long[] planarGraphs;
	}
	
	/** 基本过滤器类 */
	public static class QueryFilter{
		
		/** 结果分页时每页包含多少个对象 */
		@Deprecated
		public int pageSize;
		
		/** 分页时起始索引 */
		public int start = 0;
		
		/** 结果集中包含的类别ID */
		@Deprecated
		public long[] categories;
		
		/** 结果集进行区域过滤的区域ID */
		@Deprecated
		public long[] regions;
		
		/** 以关键字进行过滤 */
		public String keyword;
		
		@Deprecated
		public Area area;
	}

	/**
	 * POI存在的范围<br/>
	 * latitude或longitude:还有:半径三个属性变一起组成一组
	 */
	public class Area {
		
		/** 维度 */
		public double latitude;
		
		/** 经度 */
		public double longitude;
		
		/** 半径 */
		public double radius;
	}
}
