/*
 * Runs the app once under Robolectric from a plain main method. Main hands this class to
 * JUnitCore, and its single test resolves and starts the launcher activity, lets the main looper
 * settle, and prints the toolbar title and visible station titles. It then draws the decor view
 * into a bitmap and saves it as a PNG. Failures are printed with their stack traces, and the
 * process exit code reports the outcome.
 */
package com.galdabex.radioapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The app's start here (README, "Start"): Robolectric is the host. It starts the manifest's
 * launcher activity as a launcher would (the App is created first), runs the main looper, prints
 * what the main screen shows and writes target/start-screen.png. Not a test: surefire does not
 * pick it up; run it through main().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppStart {
  public static void main(String[] args) {
    // exec:java does not pass surefire's argLine.
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    // JUnitCore honours @RunWith, so the Robolectric runner still sets up the sandbox and applies
    // this class's @Config qualifiers and native graphics mode.
    Result result = new JUnitCore().run(AppStart.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    // Exit code 0 only when the single test passed and 1 otherwise, so a calling script can tell a
    // failed start.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // The intent comes from the manifest's launcher entry, so the activity class is not named
    // here. With no launcher entry this is null and the next line throws.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through create, start, post-create, resume and visible, as a real
    // launch would.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // One second of main-looper time lets posted work and short delays run before the screen is
    // read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    View screen = activity.getWindow().getDecorView();
    System.out.println("App: " + app.getClass().getName() + ", started: " + launcher.getName()
        + " (" + ((AppCompatActivity) activity).getLifecycle().getCurrentState() + ")");
    System.out.println("Toolbar title: "
        + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
    StringBuilder titles = new StringBuilder();
    collectStationTitles(screen, titles);
    System.out.println("Visible stations:" + titles);

    // The decor view has been laid out at the w411dp-h731dp qualifier size, so width and height
    // are non-zero; a zero size would make createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
        Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The relative path resolves against the working directory, and the target directory must
    // already exist, or FileOutputStream throws.
    File png = new File("target/start-screen.png");
    try (OutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: " + png.getAbsolutePath());
  }

  /** The station titles of the grid cells (image_text's subtitle_text) that are shown. */
  private static void collectStationTitles(View view, StringBuilder titles) {
    // isShown is false when the view or any ancestor is not visible, so returning here also skips
    // every child of a hidden group.
    if (!view.isShown()) {
      return;
    }
    // The cast assumes every view with this id is a TextView.
    if (view.getId() == R.id.subtitle_text) {
      titles.append("\n  ").append(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collectStationTitles(group.getChildAt(i), titles);
      }
    }
  }
}
