/*
 * Holds a sequence number together with a JSON description as two public, mutable fields.
 */
package com.belnenex.auth;

import org.json.JSONObject;

public class UserInfo{
	public int m_seq;
	public JSONObject m_desc;
}
