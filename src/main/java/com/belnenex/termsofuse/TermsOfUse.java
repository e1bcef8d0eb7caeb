/*
 * Opens the terms-of-use dialog through TermsOfUseDialog.StartActivity, passing false.
 */
package com.belnenex.termsofuse;

public class TermsOfUse {
    public static void Show() {
        TermsOfUseDialog.StartActivity(false);
    }
}
