/*
 * Inflates the RecyclerOnlyBinding layout under Robolectric with the app theme set, then checks
 * that the binding holds its recycler view with the expected id and that app string resources
 * resolve.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

import com.galdabex.radioapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingTest {
  @Test
  public void inflatesProjectLayoutThroughItsBinding() {
    Context context = RuntimeEnvironment.getApplication();
    context.setTheme(R.style.Theme_RadioApp);
    // A null parent with attach false inflates the layout on its own, so no container view is
    // needed.
    RecyclerOnlyBinding binding = RecyclerOnlyBinding.inflate(LayoutInflater.from(context), null,
        false);
    assertNotNull(binding.recyclerView);
    assertEquals(2131296832, binding.recyclerView.getId());
    assertEquals("Radio", context.getString(R.string.app_name));
  }
}
