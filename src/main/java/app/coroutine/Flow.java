/*
 * Declares collect, which takes a FlowCollector and a continuation object.
 */
package app.coroutine;

public interface Flow {
    Object collect(FlowCollector collector, l8.b_2 continuation);
}
