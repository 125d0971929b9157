/*
 * Callback that receives two integers at once.
 */
package app.callbacks2;

public interface IntPairListener { void onValues(final int a, final int b); }
