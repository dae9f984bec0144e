/*
 * Names a javax.inject.Provider type that ScopedProvider implements and wraps.
 */
package di.internal;

public interface ProviderSupplier extends javax.inject.Provider {}
