package di.internal;

public abstract class ComponentChecks {
  public static void requireSet(Object obj, Class<?> requirementClass) {
    if (obj == null) {
      throw new IllegalStateException(requirementClass.getCanonicalName() + " must be set");
    }
  }

  public static Object requireNonNull(Object obj) {
    // getClass() on null throws NullPointerException, so this fails fast without an explicit
    // check.
    obj.getClass();
    return obj;
  }

  public static Object requireNonNullWithMessage(Object obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
    return obj;
  }

  /**
   * Guards the results of component methods. A null return fails immediately here instead of at
   * first use.
   */
  public static Object checkNonNullComponent(Object obj) {
    if (obj == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable component method"
      );
    }

    return obj;
  }

  public static Object checkNonNullProvides(Object obj) {
    if (obj == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method"
      );
    }
    return obj;
  }
}
