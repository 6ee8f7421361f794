package com.obrilio.nagrand.position.ble.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a map's beacon list (a JSON array of MyBeacon records) from the beacon server.
 */
public class RestWsTest {
	/** Beacon-list address; system property {@code beacon.list.url}. */
	public static String PROTOBUF_URL = System.getProperty("beacon.list.url", "http://location.mapsdk.example/beacons");

	/** Error code when the server can't be reached or its answer is no beacon list. */
	public static final int ERROR_NETWORK = -1;

	private static final OkHttpClient client = new OkHttpClient();

	/** Asks for the beacons of map {@code id}; the callback runs on the main thread. */
	public static void get(Context context, long id, String appKey, final RequestCallBack2 callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		HttpUrl url = HttpUrl.get(PROTOBUF_URL).newBuilder()
				.addQueryParameter("id", String.valueOf(id))
				.addQueryParameter("appKey", appKey)
				.build();
		client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				fail(ERROR_NETWORK);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (!response.isSuccessful()) {
						fail(response.code());
						return;
					}
					final JSONArray beacons = new JSONArray(response.body().string());
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onComplete(beacons);
						}
					});
				} catch (JSONException e) {
					fail(ERROR_NETWORK);
				} finally {
					response.close();
				}
			}

			private void fail(final int code) {
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onError(code);
					}
				});
			}
		});
	}
}
