/*
 * Declares emit, which receives one item and a continuation object.
 */
package app.coroutine;

public interface FlowCollector {
    Object emit(Object item, l8.b_2 continuation);
}
