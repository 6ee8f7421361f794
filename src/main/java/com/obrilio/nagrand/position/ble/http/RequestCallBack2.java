package com.obrilio.nagrand.position.ble.http;

import org.json.JSONArray;

/**
 * The answer to a beacon-list request.
 */
public interface RequestCallBack2 {
	void onComplete(JSONArray beacons);

	void onError(int errorCode);
}
