/*
 * Checks ScopedProvider.create in three ways. The wrapped supplier runs once and the same value is
 * returned on every get. Wrapping an already scoped provider returns it unchanged. A supplier that
 * calls get again and then yields a different value makes the outer get throw
 * IllegalStateException.
 */
package di.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ScopedProviderTest {
  @Test
  public void createMemoizesOneValue() {
    int[] calls = {0};
    ProviderSupplier scoped = ScopedProvider.create(() -> new Object[] {calls[0]++});
    Object first = scoped.get();
    assertSame(first, scoped.get());
    assertEquals(1, calls[0]);
    assertSame(scoped, ScopedProvider.create(scoped));
  }

  @Test
  public void recursiveCallReturningAnotherValueIsRejected() {
    ProviderSupplier[] self = new ProviderSupplier[1];
    int[] depth = {0};
    self[0] = ScopedProvider.create(() -> {
      // Only the first call recurses, so the inner and outer calls return two different objects.
      if (depth[0]++ == 0) {
        self[0].get();
      }
      return new Object();
    });
    assertThrows(IllegalStateException.class, () -> self[0].get());
  }
}
