/*
 * Checks that WebViewFactoryAdapter carries calls on the objects it returns through to its
 * delegate. The delegate is a java.lang.reflect.Proxy whose every method returns one
 * InvocationHandler. true from isAudioMuted, isMultiProcessEnabled and deleteProfile shows that
 * each returned object routes its calls to that handler.
 */
package webview.factory;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.junit.Test;

public class WebViewFactoryAdapterTest {
  @Test
  public void returnsBoundaryObjectsFromDelegate() {
    // The host hands out one handler that answers true to every call made on a boundary object.
    InvocationHandler boundary = (proxy, method, args) -> true;
    WebViewProviderFactoryBoundaryInterface delegate =
        (WebViewProviderFactoryBoundaryInterface) Proxy.newProxyInstance(
            getClass().getClassLoader(),
            new Class<?>[] {WebViewProviderFactoryBoundaryInterface.class},
            (proxy, method, args) -> boundary);
    WebViewFactoryAdapter adapter = new WebViewFactoryAdapter(delegate);

    assertTrue(adapter.createWebView(null).isAudioMuted());
    assertTrue(adapter.getStatics().isMultiProcessEnabled());
    assertTrue(adapter.getProfileStore().deleteProfile("Default"));
  }
}
