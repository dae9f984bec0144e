/*
 * Declares how callers reach a WebView provider's objects, each handed back as a support-library
 * boundary interface rather than a concrete type; createWebView wraps one given WebView.
 */
package webview.factory;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * The WebView provider factory as the app sees it: each call returns a boundary interface.
 */
public interface WebViewFactory {
    String[] getSupportedFeatures();

    WebViewProviderBoundaryInterface createWebView(WebView webView);

    ProfileStoreBoundaryInterface getProfileStore();

    StaticsBoundaryInterface getStatics();
}
