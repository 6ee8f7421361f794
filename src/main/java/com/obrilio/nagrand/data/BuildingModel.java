/*
 * Adds building fields (zip, phone, opening time, parking) as typed Param keys over LocationModel.
 * The native building address is upcast for the superclass, while the original address stays in
 * this class's own Ptr and is cleared after the superclass teardown.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class BuildingModel extends LocationModel {

	/** 邮编 */
	public static final Param<Integer> zip = new Param<Integer>("zip", Integer.class);
	/** 电话号码 */
	public static final Param<String> phone = new Param<String>("phone", String.class);
	/** 营业时间 */
	public static final Param<String> opening_time = new Param<String>("opening_time", String.class);
	/** parking */
	public static final Param<Boolean> parking = new Param<Boolean>("parking", Boolean.class);
	
	public static long getPtrAddress(BuildingModel object){
		return object.ptr.getPtrAddress();
	}

	private Ptr ptr = Ptr.NULLPTR;
	
	public BuildingModel(long ptrBase, boolean menOwn) {
		super(upcast(ptrBase), menOwn);
		this.ptr = PtrProvider.getInstance().createPtr(ptrBase, menOwn, this);
	}

	@Override
	public String toString() {
		// The text comes from the display Param, read against this object.
		return display.get(this);
	}

	@Override
	public int destructor(){
		super.destructor();
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}

	private static native long upcast(long ptrBase);
}
