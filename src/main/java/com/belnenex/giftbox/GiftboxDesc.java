/*
 * Holds one gift from the refresh reply; m_sku carries the reply's seq, which is also the map key,
 * and toString joins the other fields with "|" and leaves out m_sku.
 */
package com.belnenex.giftbox;

public class GiftboxDesc 
{
	public String		m_sku;
	public String		m_gift_code;
	public int			m_gift_value;
	public String		m_from_pmid;
	public boolean		m_system_defined_desc;
	public String		m_desc;

	GiftboxDesc(String sku, String gift_code, int gift_value, String from_pmid, int system_defined_desc, String desc)
	{
		m_sku					= sku;
		m_gift_code				= gift_code;
		m_gift_value			= gift_value;
		m_from_pmid				= from_pmid;
		// Only 1 counts as true; 0 or any other number gives false.
		m_system_defined_desc	= (system_defined_desc == 1);
		m_desc					= desc;
	}	

	@Override
	public String toString()
	{
		return m_gift_code+"|"+m_gift_value+"|"+m_from_pmid+"|"+m_system_defined_desc+"|"+m_desc;
	}
}
