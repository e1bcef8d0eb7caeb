// Stand-in for SK planet's sample helper that builds plugin commands as JSON.
package com.skplanet.dev.guide.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CommandBuilder {
	public String authItem(String appid, String productId) {
		JsonArray ids = new JsonArray();
		ids.add(productId);
		JsonObject param = new JsonObject();
		param.addProperty("appid", appid);
		param.add("product_id", ids);
		JsonObject command = new JsonObject();
		command.addProperty("method", "request_product_auth");
		command.add("param", param);
		return command.toString();
	}
}
