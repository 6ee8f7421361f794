/*
 * Base wrapper for native data elements under Ref. The constructor gives Ref the upcast address
 * and keeps the given address in its own Ptr. getPtrAddress reads that Ptr, and destructor clears
 * it after Ref's teardown.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

/**
 * 数据元素
 *
 */
public class DataElement extends Ref{
	 
	
	public static long getPtrAddress(DataElement object){
		return object.ptr.getPtrAddress();
	}
	
	private Ptr ptr;
	
	/**
	 * 构造函数
	 * @param ptr
	 */
	public DataElement(long ptr, boolean menOwn){
		super(DataElement.upcast(ptr), menOwn);
		this.ptr = PtrProvider.getInstance().createPtr(ptr, menOwn, this);
	}
	
	/**
	 * 获取某个参数
	 * @param element
	 * @return
	 */
	public static native long nGetElement(long ptr, String element);
	
	@Override
	public int destructor() {
		super.destructor();
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}
	
	private static native long upcast(long ptr);
	
}
