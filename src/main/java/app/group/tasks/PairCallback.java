/*
 * Callback that reports a range change as two index values.
 */
package app.group.tasks;

public interface PairCallback {

    void onRangeChanged(int prevIdx, int upIdx);

}
