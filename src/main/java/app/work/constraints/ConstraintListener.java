/*
 * Callback that receives the ConstraintState reported for the n_2 it concerns.
 */
package app.work.constraints;

import app.util.n_2;

public interface ConstraintListener {
    public void onConstraintChanged(n_2 workSpec, ConstraintState constraint);
}
