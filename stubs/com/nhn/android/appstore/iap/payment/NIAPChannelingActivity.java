// Stand-in for Naver app store's channeling in-app purchase activity: the same payment screen as
// NIAPActivity for apps published through Naver's channeling.
package com.nhn.android.appstore.iap.payment;

public abstract class NIAPChannelingActivity extends NIAPActivity {
}
