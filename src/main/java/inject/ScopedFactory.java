/*
 * Marker subtype of f8.a_2 that DoubleCheckProvider.of accepts for wrapping.
 */
package inject;

public interface ScopedFactory<T> extends f8.a_2 {}
