package webview.factory;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

/**
 * Implements WebViewFactory by forwarding every call to the boundary delegate given at
 * construction. Each object returned by the delegate is handed to z7.a_2.a together with its
 * interface class.
 */
public class WebViewFactoryAdapter implements WebViewFactory {
    final WebViewProviderFactoryBoundaryInterface delegate;

    public WebViewFactoryAdapter(WebViewProviderFactoryBoundaryInterface delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getSupportedFeatures() {
        return delegate.getSupportedFeatures();
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        // The cast requires z7.a_2.a to return an object that implements the class passed in.
        // Otherwise this throws ClassCastException.
        return (WebViewProviderBoundaryInterface) z7.a_2.a(WebViewProviderBoundaryInterface.class,
                delegate.createWebView(webView));
    }

    @Override
    public ProfileStoreBoundaryInterface getProfileStore() {
        return (ProfileStoreBoundaryInterface) z7.a_2.a(ProfileStoreBoundaryInterface.class,
                delegate.getProfileStore());
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        // Follows the same pattern as createWebView and getProfileStore, so the caller always sees
        // the boundary interface type.
        return (StaticsBoundaryInterface) z7.a_2.a(StaticsBoundaryInterface.class, delegate.getStatics());
    }
}
