/*
 * Exposes a category id and four name fields as typed Param keys over a native category. It uses
 * the same two-address scheme: the upcast address goes to DataElement and the original goes to
 * this class's Ptr. DataSource builds single categories as owners and list items as non-owners.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class CategoryModel extends DataElement {

	public static final Param<Long> id = new Param<Long>("id", Long.class);

	public static final Param<String> NAME1 = new Param<String>("name1", String.class);

	public static final Param<String> NAME2 = new Param<String>("name2", String.class);

	public static final Param<String> NAME3 = new Param<String>("name3", String.class);

	public static final Param<String> NAME4 = new Param<String>("name4", String.class);

	public static long getPtrAddress(CategoryModel object){
		return object.ptr.getPtrAddress();
	}

	private Ptr ptr = Ptr.NULLPTR;
	
	public CategoryModel(long ptrBase, boolean menOwn) {
		super(upcast(ptrBase), menOwn);
		this.ptr = PtrProvider.getInstance().createPtr(ptrBase, menOwn, this);
	}

	@Override
	public int destructor(){
		// Parent handles are torn down first, then this one is reset.
		super.destructor();
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}

	private static native long upcast(long ptrBase);

}
