// Stand-in for Naver app store's in-app answer: request type, result JSON and extra JSON.
package com.nhn.android.appstore.iap.result;

public class NIAPResult {
	public enum RequestType {
		PAYMENT("payment");

		private final String m_desc;

		RequestType(String desc) {
			m_desc = desc;
		}

		public String getDesc() {
			return m_desc;
		}
	}

	private final RequestType m_type;
	private final String m_result;
	private final String m_extraValue;

	public NIAPResult(RequestType type, String result, String extraValue) {
		m_type = type;
		m_result = result;
		m_extraValue = extraValue;
	}

	public RequestType getRequestType() { return m_type; }
	public String getResult() { return m_result; }
	public String getExtraValue() { return m_extraValue; }
}
