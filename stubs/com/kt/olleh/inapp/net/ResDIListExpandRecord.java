// Stand-in for one item of KT olleh's usable-item list.
package com.kt.olleh.inapp.net;

public class ResDIListExpandRecord extends ResDIListRecord {
	public ResDIListExpandRecord(String diID, String diTitle) {
		super(diID, diTitle);
	}
}
