package di.internal;

/**
 * A {@link ProviderSupplier} implementation which memoizes the result of {@code delegate}.
 */
public final class ScopedProvider implements ProviderSupplier {

  /**
   * Constructs a new {@link ProviderSupplier} that memoizes {@code delegate}.
   *
   * <p>Calling {@link #create} with an instance already created by this method will return
   * that instance.
   */
  public static ProviderSupplier create(ProviderSupplier delegate) {
    ComponentChecks.requireNonNull(delegate);
    // An existing ScopedProvider is returned as is. Wrapping it again would only add a second lock
    // and cache around the same single value.
    return delegate instanceof ScopedProvider ? delegate : new ScopedProvider(delegate);
  }

  private volatile ProviderSupplier delegate;
  /**
   * This is volatile so the unlocked read in get() sees a fully published value. UNINITIALIZED is
   * a private sentinel, which lets a supplier return any other object and still be cached.
   */
  private volatile Object instance = UNINITIALIZED;

  private static final Object UNINITIALIZED = new Object();

  private ScopedProvider(ProviderSupplier delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object get() {
    Object result = instance;
    // Double-checked: the lock is taken only until the first value is stored.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // If delegate.get() re-entered get() on the same thread and stored a value, the two
          // results must be the same object.
          instance = checkResult(instance, result);
          // Release the delegate for garbage collection.
          delegate = null;
        }
      }
    }
    return result;
  }

  private static Object checkResult(Object current, Object replacement) {
    // A recursive call that returned the identical object is accepted. A different object is
    // rejected.
    if (current != UNINITIALIZED && current != replacement) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + current
              + " & "
              + replacement
              + ". This is likely "
              + "due to a circular dependency.");
    }
    return replacement;
  }
}
