// Stand-in for one item of KT olleh's bought-item list.
package com.kt.olleh.inapp.net;

public class ResDIListRecord {
	private final String m_diID;
	private final String m_diTitle;

	public ResDIListRecord(String diID, String diTitle) {
		m_diID = diID;
		m_diTitle = diTitle;
	}

	public String getDiID() { return m_diID; }
	public String getDiTitle() { return m_diTitle; }
}
