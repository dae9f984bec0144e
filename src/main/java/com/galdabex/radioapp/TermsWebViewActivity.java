/*
 * Shows a web page in a WebView under a toolbar. onCreate picks a dark or light theme from a
 * stored preference, inflates the layout, loads the "url" extra and titles the toolbar from the
 * "title" extra. Selecting any menu item closes the screen.
 */
package com.galdabex.radioapp;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import databinding.TermsWebViewBinding;

public final class TermsWebViewActivity extends AppCompatActivity {
    private TermsWebViewBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the layout is inflated so the inflated views use it; the
        // preference defaults to the light theme.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_key_dark_mode), false)) {
            setTheme(R.style.AppTheme_NoActionBar_Dark);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
        }
        TermsWebViewBinding inflatedBinding = TermsWebViewBinding.inflate(getLayoutInflater());
        this.binding = inflatedBinding;
        TermsWebViewBinding titleBinding = null;
        // Each read of binding goes through a null check that throws if the field was never set.
        if (inflatedBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflatedBinding = null;
        }
        setContentView(inflatedBinding.getRoot());
        TermsWebViewBinding toolbarBinding = this.binding;
        if (toolbarBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            toolbarBinding = null;
        }
        setSupportActionBar(toolbarBinding.toolbar);
        Bundle extras = getIntent().getExtras();
        TermsWebViewBinding webViewBinding = this.binding;
        if (webViewBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            webViewBinding = null;
        }
        WebView webView = webViewBinding.webView;
        // Without extras, or without a "url" string in them, the text "url" itself goes to
        // loadUrl.
        String url = "url";
        if (extras != null) {
            String urlExtra = extras.getString("url");
            if (urlExtra == null) {
                urlExtra = "url";
            }
            url = urlExtra;
        }
        webView.loadUrl(url);
        if (extras != null) {
            // title is read as a string resource id; getInt gives 0 when it is absent.
            int titleRes = extras.getInt("title");
            TermsWebViewBinding currentBinding = this.binding;
            if (currentBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                titleBinding = currentBinding;
            }
            titleBinding.toolbar.setTitle(titleRes);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        finish();
        return true;
    }
}
