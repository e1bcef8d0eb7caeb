/*
 * Shows a themed dialog with a title, an HTML body rendered in a WebView, and an OK button that
 * dismisses it. The constructor looks up its layout and view ids by name at run time, so they
 * resolve from the host app's resources rather than from compiled constants. It then wires the
 * title, the button and the WebView before loading the supplied HTML against the given base URL.
 */
package com.belnenex.termsofuse;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class TermsOfUseDetailDialog extends Dialog {
    private View m_btn_ok_termsofuse;
    private TextView m_title;
    private WebView m_webView;

    public TermsOfUseDetailDialog(Context context, int theme, String title, String baseUrl, String detailData) {
        super(context, theme);
        // getIdentifier returns 0 when no resource of that name and type exists in the package, so
        // each name must match a layout or view id the host app defines.
        int termsofuse_dialog_layout = context.getResources().getIdentifier("picto_termsofuse_detail_dialog", "layout", context.getPackageName());
        int webview_termsofuse_resource_id = context.getResources().getIdentifier("picto_termsofuse_detail_web", "id", context.getPackageName());
        int ok_btn_termsofuse_resource_id = context.getResources().getIdentifier("picto_termsofuse_detail_ok_btn", "id", context.getPackageName());
        int title_resource_id = context.getResources().getIdentifier("picto_termsofuse_detail_title", "id", context.getPackageName());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(termsofuse_dialog_layout, null);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // A transparent background lets the layout draw its own frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.m_title = (TextView) layout.findViewById(title_resource_id);
        this.m_title.setText(title);
        this.m_btn_ok_termsofuse = layout.findViewById(ok_btn_termsofuse_resource_id);
        this.m_btn_ok_termsofuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsOfUseDetailDialog.this.dismiss();
            }
        });
        this.m_webView = (WebView) layout.findViewById(webview_termsofuse_resource_id);
        // Block all link navigation inside the detail view
        this.m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        settingWebview(this.m_webView);
        // baseUrl is used to resolve relative links and resources inside detailData, which is read
        // as UTF-8 HTML; the null history URL leaves the back history without an entry for it.
        this.m_webView.loadDataWithBaseURL(baseUrl, detailData, "text/html", "UTF-8", null);
        setContentView(layout);
    }

    /**
     * Uses the default cache policy and hides the zoom controls and both scroll bars; the content
     * can still scroll, only the bars are hidden.
     */
    private void settingWebview(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBuiltInZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }
}
