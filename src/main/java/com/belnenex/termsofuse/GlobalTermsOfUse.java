/*
 * Opens the terms-of-use dialog through TermsOfUseDialog.StartActivity, passing true.
 */
package com.belnenex.termsofuse;

public class GlobalTermsOfUse {
    public static void Show() {
        TermsOfUseDialog.StartActivity(true);
    }
}
