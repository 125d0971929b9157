/*
 * A Callable that runs one read against the owner's MeasurementDatabase and returns its result as
 * the call value. The kind fixes which query runs: kinds 0 and 1 call queryValues, and kind 2 and
 * any other value call queryTotal. Each branch passes the three string arguments on unchanged and
 * in constructor order. Each branch first initializes the manager and passes the database to
 * requireDatabase before querying it.
 */
package app.task2;

import java.util.concurrent.Callable;

public final class DatabaseQueryTask implements Callable {
    /**
     * 0 and 1 select queryValues, and 2 or any other value selects queryTotal.
     */
    public final int kind;
    public final MeasurementOwner owner;
    /**
     * The task does not check or change arg1 to arg3, and it forwards them in this order to the
     * query.
     */
    public final String arg1;
    public final String arg2;
    public final String arg3;

    public DatabaseQueryTask(MeasurementOwner owner, String str, String str2, String str3, int i) {
        this.kind = i;
        this.owner = owner;
        this.arg1 = str;
        this.arg2 = str2;
        this.arg3 = str3;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0: {
                MeasurementManager measurementManager = this.owner.manager;
                measurementManager.ensureInitialized();
                // The database is read from the manager each time call runs, so the query uses
                // whatever database the manager holds at run time.
                MeasurementDatabase database = measurementManager.database;
                MeasurementManager.requireDatabase(database);
                return database.queryValues(this.arg1, this.arg2, this.arg3);
            }
            case 1: {
                MeasurementManager measurementManager2 = this.owner.manager;
                measurementManager2.ensureInitialized();
                MeasurementDatabase database = measurementManager2.database;
                MeasurementManager.requireDatabase(database);
                return database.queryValues(this.arg1, this.arg2, this.arg3);
            }
            case 2: {
                MeasurementManager measurementManager3 = this.owner.manager;
                measurementManager3.ensureInitialized();
                MeasurementDatabase database = measurementManager3.database;
                MeasurementManager.requireDatabase(database);
                return database.queryTotal(this.arg1, this.arg2, this.arg3);
            }
            default: {
                MeasurementManager measurementManager4 = this.owner.manager;
                measurementManager4.ensureInitialized();
                MeasurementDatabase database = measurementManager4.database;
                MeasurementManager.requireDatabase(database);
                return database.queryTotal(this.arg1, this.arg2, this.arg3);
            }
        }
    }
}
