// Stand-in for SK planet's plugin answer: its JSON content.
package com.skplanet.dodo;

public class IapResponse {
	private final String m_content;

	IapResponse(String content) {
		m_content = content;
	}

	public int getContentLength() {
		return m_content == null ? 0 : m_content.length();
	}

	public String getContentToString() {
		return m_content;
	}
}
