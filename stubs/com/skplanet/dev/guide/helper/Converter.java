// Stand-in for SK planet's sample helper converter: plugin answer JSON to Response, by Gson.
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.skplanet.dev.guide.pdu.Response;

public class Converter {
	private final Gson m_gson = new Gson();

	public Response fromJson(String json) {
		return m_gson.fromJson(json, Response.class);
	}
}
