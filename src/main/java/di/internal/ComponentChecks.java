/*
 * Static null guards for generated dependency-injection code: requireSet throws
 * IllegalStateException naming the missing class, while the other methods throw
 * NullPointerException on null and otherwise return their argument unchanged.
 */
package di.internal;

public abstract class ComponentChecks {
  public static void requireSet(Object requirement, Class<?> requirementClass) {
    if (requirement == null) {
      throw new IllegalStateException(requirementClass.getCanonicalName() + " must be set");
    }
  }

  public static Object requireNonNull(Object reference) {
    // Calling getClass on null throws NullPointerException, which gives a null check with no
    // message.
    reference.getClass();
    return reference;
  }

  public static Object requireNonNullWithMessage(Object reference, String message) {
    if (reference == null) {
      throw new NullPointerException(message);
    }
    return reference;
  }

  public static Object checkNonNullComponent(Object instance) {
    if (instance == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable component method"
      );
    }

    return instance;
  }

  public static Object checkNonNullProvides(Object instance) {
    if (instance == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method"
      );
    }
    return instance;
  }
}
