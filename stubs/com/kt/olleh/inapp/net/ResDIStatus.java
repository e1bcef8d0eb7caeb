// Stand-in for KT olleh's item status answer (remaining use and download counts).
package com.kt.olleh.inapp.net;

public class ResDIStatus extends Response {
	private final String m_useLimtCnt;
	private final String m_downLimtCnt;

	public ResDIStatus(String useLimtCnt, String downLimtCnt) {
		m_useLimtCnt = useLimtCnt;
		m_downLimtCnt = downLimtCnt;
	}

	public String getUseLimtCnt() { return m_useLimtCnt; }
	public String getDownLimtCnt() { return m_downLimtCnt; }
}
