package webview.factory;

import static org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil.castToSuppLibClass;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

/**
 * Implements WebViewFactory by forwarding every call to the boundary delegate given at
 * construction. Each object returned by the delegate is handed to castToSuppLibClass together with its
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
        // castToSuppLibClass returns an object of the class passed in, or throws ClassCastException.
        return castToSuppLibClass(WebViewProviderBoundaryInterface.class,
                delegate.createWebView(webView));
    }

    @Override
    public ProfileStoreBoundaryInterface getProfileStore() {
        return castToSuppLibClass(ProfileStoreBoundaryInterface.class,
                delegate.getProfileStore());
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        // Follows the same pattern as createWebView and getProfileStore, so the caller always sees
        // the boundary interface type.
        return castToSuppLibClass(StaticsBoundaryInterface.class, delegate.getStatics());
    }
}
