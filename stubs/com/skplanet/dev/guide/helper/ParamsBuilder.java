// Stand-in for SK planet's sample helper that builds a payment request as JSON.
package com.skplanet.dev.guide.helper;

import com.google.gson.JsonObject;

public class ParamsBuilder {
	private final JsonObject m_params = new JsonObject();

	public ParamsBuilder put(String key, String value) {
		m_params.addProperty(key, value);
		return this;
	}

	public String build() {
		return m_params.toString();
	}
}
