// Stand-in for KT olleh's usable-item list answer.
package com.kt.olleh.inapp.net;

import java.util.Vector;

public class ResDIListExpand extends Response {
	private final Vector<ResDIListExpandRecord> m_record = new Vector<ResDIListExpandRecord>();

	public Vector<ResDIListExpandRecord> getRecord() { return m_record; }
}
