/*
 * Paged counterpart of the location list: the paging counters come from PagingList, and newPOI
 * picks the wrapper class for each entry from its type key.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * <h1>LocationPagingList</h1>
 * Location 分页集合
 *
 */
public abstract class LocationPagingList extends PagingList<LocationModel> {
    private Ptr ptr;

    public static long getPtrAddress(LocationPagingList object) {
        return object.ptr.getPtrAddress();
    }

    protected LocationPagingList(long ptrAddress, boolean menOwn) {
        // upcast converts the address for PagingList, which hands it on unchanged to DataList.
        super(LocationPagingList.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    protected LocationModel newPOI(long ptrAddress) {
        // Reads the type through a non-owning LocationModel on the same address. BUILDING,
        // PLANARGRAPH and FLOOR are rewrapped as BuildingModel, PlanarGraphModel and FloorModel,
        // and any other or null type keeps the plain LocationModel.
        LocationModel poi = new LocationModel(ptrAddress, false);
        String poiType = LocationModel.type.get(poi);
        if (LocationModel.BUILDING.equals(poiType)) {
            poi = new BuildingModel(ptrAddress, false);
        } else if (LocationModel.PLANARGRAPH.equals(poiType)) {
            poi = new PlanarGraphModel(ptrAddress, false);
        } else if (LocationModel.FLOOR.equals(poiType)) {
            poi = new FloorModel(ptrAddress, false);
        }
        return poi;
    }

    @Override
    public int destructor() {
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    // ======= native method start ======
    private static native long upcast(long ptrAddress);
    // ======= native method end ======
}
