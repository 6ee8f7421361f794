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
        super(LocationPagingList.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    protected LocationModel newPOI(long pPOI) {
        // The type is read through a temporary borrowed model before choosing the subclass.
        LocationModel POI = new LocationModel(pPOI, false);
        String poiType = LocationModel.type.get(POI);
        // Same mapping as LocationList: unmatched types stay plain LocationModel.
        if (LocationModel.BUILDING.equals(poiType)) {
            POI = new BuildingModel(pPOI, false);
        } else if (LocationModel.PLANARGRAPH.equals(poiType)) {
            POI = new PlanarGraphModel(pPOI, false);
        } else if (LocationModel.FLOOR.equals(poiType)) {
            POI = new FloorModel(pPOI, false);
        }
        return POI;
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
