/*
 * List of location entries in which newPOI turns one native entry address into the matching
 * LocationModel subclass, after reading that entry's type key.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * <h1>LocationList</h1>
 * Location集合
 */
public abstract class LocationList extends DataList<LocationModel> {
    private Ptr ptr;

    public static long getPtrAddress(LocationList object) {
        return object.ptr.getPtrAddress();
    }

    protected LocationList(long ptrAddress, boolean menOwn) {
        super(LocationList.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    protected LocationModel newPOI(long ptrAddress) {
        // A non-owning LocationModel is built only so the type key can be read through Param.get;
        // the returned object may then wrap the same address again.
        LocationModel poi = new LocationModel(ptrAddress, false);
        // Calling equals on the constants means a null type matches nothing.
        String poiType = LocationModel.type.get(poi);
        // BUILDING, PLANARGRAPH and FLOOR get subclasses; any other type, including LOCATION,
        // stays a plain LocationModel.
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
