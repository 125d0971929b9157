/*
 * Wraps a ScopedFactory so that its get result is created once and returned on every later call,
 * from any thread. of returns an existing DoubleCheckProvider unchanged, and otherwise builds one
 * holding the factory and the UNINITIALIZED sentinel. get calls the factory under this object's
 * lock, stores the result and drops the factory.
 */
package inject;

public final class DoubleCheckProvider<T> implements f8.a_2 {

    /**
     * A private sentinel that no factory result can equal, so even a null result counts as
     * initialized.
     */
    public static final Object UNINITIALIZED = new Object();

    /**
     * Both fields are volatile so that reads outside the lock see what the locked section wrote;
     * factory becomes null after the first get.
     */
    public volatile ScopedFactory<T> factory;
    public volatile Object instance;

    public static <T> f8.a_2 of(ScopedFactory<T> factory) {
        // A factory that is already a DoubleCheckProvider is returned as is, so it is never
        // wrapped twice.
        if ((Object) factory instanceof DoubleCheckProvider) {
            return factory;
        } else {
            DoubleCheckProvider<T> doubleCheckProvider = new DoubleCheckProvider<>();
            doubleCheckProvider.instance = UNINITIALIZED;
            doubleCheckProvider.factory = factory;
            return doubleCheckProvider;
        }
    }

    @Override
    public final T get() {
        Object localInstance = instance;
        // Double-checked locking so the factory is invoked at most once
        if (localInstance == UNINITIALIZED) {
            synchronized (this) {
                localInstance = instance;
                if (localInstance == UNINITIALIZED) {
                    localInstance = factory.get();
                    // The lock is reentrant, so a recursive get inside factory.get may already
                    // have stored a value; a different value means a circular dependency.
                    Object currentInstance = instance;

                    if (currentInstance != UNINITIALIZED && currentInstance != localInstance) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + localInstance + ". This is likely due to a circular dependency.");
                    }

                    instance = localInstance;
                    // Dropping the factory lets it be collected once the instance exists; later
                    // calls never reach the factory line again.
                    factory = null;
                }
            }
        }

        return (T) localInstance;
    }
}
