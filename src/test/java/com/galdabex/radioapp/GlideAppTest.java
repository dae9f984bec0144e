/*
 * Checks that GlideApp sets Glide up through the app's RadioGlideModule and loads a remote image
 * into an ImageView. A Robolectric shadow counts calls to the module's applyOptions and then runs
 * the real method through a @Direct reflector. A local HttpServer on a free loopback port serves a
 * small red PNG. The test polls the main looper until the drawable arrives, then checks its
 * colour. Glide's singleton is torn down after the test, so each test starts it afresh.
 */
package com.galdabex.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A shadow only takes effect on instrumented classes, so the module class is listed in
 * instrumentedPackages alongside the shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = GlideAppTest.ShadowRadioGlideModule.class,
    instrumentedPackages = "com.galdabex.radioapp.RadioGlideModule")
public class GlideAppTest {
  /** Records that Glide reached the app module's applyOptions, then runs the real one. */
  @Implements(RadioGlideModule.class)
  public static class ShadowRadioGlideModule {
    /**
     * Static because Glide creates the module instance itself, so the test has no handle on it.
     */
    static int applied;
    @RealObject RadioGlideModule real;

    @Implementation
    protected void applyOptions(Context context, GlideBuilder builder) {
      applied++;
      // @Direct calls the real method body and bypasses this shadow, so the call through the
      // reflector does not come back here.
      reflector(ModuleReflector.class, real).applyOptions(context, builder);
    }
  }

  @ForType(RadioGlideModule.class)
  interface ModuleReflector {
    @Direct
    void applyOptions(Context context, GlideBuilder builder);
  }

  @After
  public void tearDown() {
    // Glide holds a process-wide instance. Tearing it down makes the next use build it again and
    // run applyOptions again.
    Glide.tearDown();
  }

  @Test
  public void loadsLocalLogoIntoImageViewThroughGlideApp() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // A 4x4 all-red bitmap is encoded as PNG in memory, so the pixel read back later can be
    // compared with a known colour.
    Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    logo.eraseColor(Color.RED);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    logo.compress(Bitmap.CompressFormat.PNG, 100, png);
    // Port 0 lets the system choose a free port. A backlog of 0 uses the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/logo.png", exchange -> {
      exchange.getResponseHeaders().set("Content-Type", "image/png");
      // Sending the exact byte count makes the response a fixed-length body rather than a chunked
      // one.
      exchange.sendResponseHeaders(200, png.size());
      try (OutputStream body = exchange.getResponseBody()) {
        png.writeTo(body);
      }
    });
    server.start();
    try {
      // The first request builder makes Glide initialise, which must call the module's
      // applyOptions exactly once.
      assertTrue(GlideApp.requestsFor(context) instanceof GlideRequests);
      assertEquals(1, ShadowRadioGlideModule.applied);

      ImageView imageView = new ImageView(context);
      // Fixed 8x8 layout params give Glide a target size, so it does not wait for a layout pass
      // that never happens on a detached view.
      imageView.setLayoutParams(new ViewGroup.LayoutParams(8, 8));
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
      GlideApp.requestsFor(imageView).load(url).into(imageView);
      // Glide decodes on background threads and posts the result to the main looper, so the loop
      // alternates idling and sleeping, for up to about 5 seconds.
      for (int i = 0; i < 500 && imageView.getDrawable() == null; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
      }
      Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
      // Pixel (0,0) is red whether or not Glide scaled the 4x4 image up to 8x8, because the whole
      // source is red.
      assertEquals(Color.RED, shown.getPixel(0, 0));
    } finally {
      // The server stops even when an assertion above fails, so its port and thread do not outlive
      // the test.
      server.stop(0);
    }
  }
}
