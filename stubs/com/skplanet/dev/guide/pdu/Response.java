// Stand-in for SK planet's sample answer type, as Gson fills it from the plugin's JSON.
package com.skplanet.dev.guide.pdu;

import java.util.List;

public class Response {
	public String api_version;
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
		public int count;
		public List<Product> product;
	}

	public static class Product {
		public String id;
		public Status status;
	}

	public static class Status {
		public String code;
	}
}
