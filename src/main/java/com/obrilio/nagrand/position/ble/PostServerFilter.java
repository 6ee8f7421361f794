/*
 * Sends every fix to the location server and lets it pass. filter builds the JSON body (app key,
 * location id, floor id, x, y) on the caller's thread, then posts the upload to the given handler,
 * so the network call never blocks the caller. The result false tells a caller such as
 * SinglePositioningManager not to hold the move back.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.os.Handler;

import com.obrilio.nagrand.data.Param;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.position.Filter;
import com.obrilio.nagrand.position.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts every fix (app key, location id, floor and point, as JSON) to the location server on the
 * given handler's thread, and lets it through.
 */
public class PostServerFilter implements Filter {
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final OkHttpClient client = new OkHttpClient();
	private static final Param<Long> ID = new Param<>("id", Long.class);

	private final String url;
	private final String appKey;
	private final Handler handler;

	/** The url may be replaced by system property {@code beacon.post.url}. */
	public PostServerFilter(String url, Context context, String appKey, Handler handler) {
		// A set system property wins over the url argument.
		this.url = System.getProperty("beacon.post.url", url);
		this.appKey = appKey;
		this.handler = handler;
	}

	@Override
	public boolean filter(Location oldLocation, Location newLocation) {
		Coordinate point = newLocation.getPoint().getCoordinate();
		// Built before posting, so the upload sends the values as they were when filter ran.
		final JSONObject fix = new JSONObject();
		try {
			fix.put("appKey", appKey)
					.put("id", ID.get(newLocation.getProperties()))
					.put("floor_id", Location.floorId.get(newLocation.getProperties()))
					.put("x", point.getX())
					.put("y", point.getY());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, fix.toString())).build();
				// execute() blocks the handler's thread until the server answers, so uploads on
				// one handler run one after another; failures are only printed.
				try (Response response = client.newCall(request).execute()) {
					response.body().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		// false means no filtering, so the listener still receives the move.
		return false;
	}
}
