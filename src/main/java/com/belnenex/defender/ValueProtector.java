/*
 * Holds a value twice: as given, returned by GetDisplayValue, and as a CryptoManager-encrypted
 * copy of its toString, which GetValue decrypts back into a String.
 */
package com.belnenex.defender;

import android.content.Context;

public class ValueProtector<T> {
	Context m_context;
	protected String m_encryptedData;
	protected T do_not_hacking;
	
	public ValueProtector(Context context, T init_value)
	{
		Init(context, init_value);
	}
	public void Init(Context context, T init_value){
		m_context = context;
		do_not_hacking = init_value;
		SetValue(init_value);
	}
	
	public void SetValue(T data)
	{
		do_not_hacking = data;
		try {
			// Null data throws here. That exception, like a failed encryption, is only printed,
			// and m_encryptedData keeps its previous value.
			String strData = data.toString();
			m_encryptedData = CryptoManager.encrypt(m_context, strData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String GetValue()
	{
		return CryptoManager.decrypt(m_context, m_encryptedData);
	}
	public T GetDisplayValue(){
		return do_not_hacking;
	}
}
