/*
 * Declares one callback that receives a pmid string on close.
 */
package com.belnenex.termsofuse;

public interface TermsOfUseListener
{
	void onClose(String pmid);
}
