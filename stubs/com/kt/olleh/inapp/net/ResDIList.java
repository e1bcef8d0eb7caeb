// Stand-in for KT olleh's bought-item list answer.
package com.kt.olleh.inapp.net;

import java.util.Vector;

public class ResDIList extends Response {
	private final Vector<ResDIListRecord> m_record = new Vector<ResDIListRecord>();

	public Vector<ResDIListRecord> getRecord() { return m_record; }
}
