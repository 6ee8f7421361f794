/*
 * Presents a native collection as an indexed list of typed Java wrappers. Subclasses pick the item
 * kind through getPOIType, whose code goes to every native size and item call, and build each
 * wrapper in newPOI. getPOI caches the wrappers by index.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据集合
 *
 */
public abstract class DataList<T> extends DataElement {
	
	public static final int POI_TYPE = 1;
	
	public static final int MAP_TYPE = 2;
	
	public static final int FLOOR_TYPE = 3;
	
	public static final int SHOP_TYPE = 4;
	
	public static final int CATEGORY_TYPE = 5;
	
	public static final int REGION_TYPE = 6;
	
	
	public static long getPtrAddress(DataList object){
		return object.ptr.getPtrAddress();
	}
	
	private Ptr ptr;
	
	/**
	 * Wrappers already built, keyed by index, so repeated reads of one index return the same
	 * object.
	 */
	private Map<Integer , T> pois;
	
	protected DataList(long ptr, boolean menOwn) {
		super(ptr, menOwn);
		this.ptr = PtrProvider.getInstance().createPtr(ptr, menOwn, this);
		this.pois = new HashMap<Integer, T>();
	}
	
	/**
	 * 获取集合大小
	 * @return
	 */
	public int getSize(){
		return nGetSize(this.ptr.getPtrAddress() , this.getPOIType());
	}
	
	/**
	 * 获取POI信息
	 * @return
	 */
	public T getPOI(int index){
		// Negative indexes return null without any native call.
		if(index < 0){
			return null;
		}
		if(this.pois.containsKey(index)){
			return this.pois.get(index);
		}
		// On a cache miss, such as the first getPOI(2), newPOI wraps the native item address and
		// the result is stored under key 2 before it is returned.
		T data = this.newPOI(nGetPOI(this.ptr.getPtrAddress() , this.getPOIType(), index));
		this.pois.put(index, data);
		return data;
	}
	
	/**
	 * 生成DataElement
	 * @param ptr
	 * @return
	 */
	protected abstract T newPOI(long ptr);
	
	/**
	 * 获取Type
	 * @return
	 */
	protected abstract int getPOIType();
	
	/**
	 * 获取DataList大小
	 * @param type
	 * @return
	 */
	private static native int nGetSize(long ptr, int type);
	
	private static native long nGetPOI(long ptr, int type , int index);
	
	@Override
	public int destructor() {
		super.destructor();
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}
}
