/*
 * Holds a parsed JSON reply in m_jDesc, which starts null.
 */
package com.belnenex.version_check;

import org.json.JSONObject;

public class VersionInfo {
	public JSONObject m_jDesc	= null;
}
