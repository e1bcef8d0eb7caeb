// Stand-in for SK planet's T store in-app purchase plugin (its store is not to be had). It plays
// the store's payment screen: unpaid, the default, the user cancels (9100); paid, set by a test
// through setPaid(true), the payment succeeds with a transaction id and receipt and is
// remembered for the product ownership command (request_product_auth). Requests and answers are
// JSON; answers come on the main thread.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Plays the plugin in memory. Both requests parse their JSON at once, so malformed input throws in
 * the caller. They then answer later through the main-thread handler, wrapped as {api_version,
 * result}. Purchases made through any instance go into one static set, which the ownership command
 * reads back with status AI00.
 */
public class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse data);
		void onError(String reqid, String errcode, String errmsg);
	}

	private static boolean s_paid = false;
	private static final Set<String> s_bought = new HashSet<String>();

	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public static void setPaid(boolean paid) {
		s_paid = paid;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(String request, final RequestCallback callback) {
		final JsonObject param = JsonParser.parseString(request).getAsJsonObject();
		final String requestId = UUID.randomUUID().toString();
		m_handler.post(new Runnable() {
			public void run() {
				JsonObject result = new JsonObject();
				if (!s_paid) {
					result.addProperty("code", "9100");
					result.addProperty("message", "payment canceled");
				}
				else {
					String product = param.get("appid").getAsString() + "/" + param.get("product_id").getAsString();
					synchronized (s_bought) {
						s_bought.add(product);
					}
					result.addProperty("code", "0000");
					result.addProperty("message", "");
					result.addProperty("txid", "TX" + requestId.replace("-", ""));
					result.addProperty("receipt", param.get("tid").getAsString());
				}
				callback.onResponse(answer(result));
			}
		});
		Bundle accepted = new Bundle();
		accepted.putString("req.id", requestId);
		return accepted;
	}

	public Bundle sendCommandRequest(String request, final RequestCallback callback) {
		final JsonObject command = JsonParser.parseString(request).getAsJsonObject();
		final String requestId = UUID.randomUUID().toString();
		m_handler.post(new Runnable() {
			public void run() {
				if (!"request_product_auth".equals(command.get("method").getAsString())) {
					callback.onError(requestId, "-1", "unknown command");
					return;
				}
				JsonObject param = command.getAsJsonObject("param");
				String appid = param.get("appid").getAsString();
				JsonArray products = new JsonArray();
				for (JsonElement id : param.getAsJsonArray("product_id")) {
					boolean bought;
					synchronized (s_bought) {
						bought = s_bought.contains(appid + "/" + id.getAsString());
					}
					if (bought) {
						JsonObject product = new JsonObject();
						product.addProperty("id", id.getAsString());
						JsonObject status = new JsonObject();
						status.addProperty("code", "AI00");
						product.add("status", status);
						products.add(product);
					}
				}
				JsonObject result = new JsonObject();
				result.addProperty("code", "0000");
				result.addProperty("count", products.size());
				result.add("product", products);
				callback.onResponse(answer(result));
			}
		});
		Bundle accepted = new Bundle();
		accepted.putString("req.id", requestId);
		return accepted;
	}

	public void exit() {
	}

	private static IapResponse answer(JsonObject result) {
		JsonObject body = new JsonObject();
		body.addProperty("api_version", "1.0");
		body.add("result", result);
		return new IapResponse(body.toString());
	}
}
