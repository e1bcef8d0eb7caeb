/*
 * Holds one purchasable product parsed from the server's product groups: code, quantity, price, a
 * consumable flag, and a description that is null when descriptions are off.
 */
package com.belnenex.auth;

public class  ChargeBuildInfo {
	public String m_code;
	public int m_quantity;
	public int m_price;
	public String m_desc;
	public boolean m_is_consumable;
	
	public ChargeBuildInfo( String code, int quantity, int price, boolean is_consumable, String desc ) {
		m_code = code;
		m_quantity = quantity;
		m_price = price;
		m_desc = desc;
		
		m_is_consumable = is_consumable;
	}
	
};
