package com.obrilio.nagrand.view.layer;

import com.obrilio.nagrand.core.Ref;

/**
 * 图层
 * <p>
 * MapView hands getPtr().getPtrAddress() of a layer to its natives.
 */
public abstract class Layer extends Ref {

    protected Layer(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
    }
}
