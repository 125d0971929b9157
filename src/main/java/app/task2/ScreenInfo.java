/*
 * Holds one screen's name, class name and id, plus an active flag and a timeout. The
 * three-argument constructor sets these to false and 0. pending starts false and is the only field
 * that can change.
 */
package app.task2;

public final class ScreenInfo {

    public final String name;

    public final String className;

    public final long id;
    public boolean pending;

    public final boolean active;

    public final long timeout;

    public ScreenInfo(String name, String className, long id, boolean active, long timeout) {
        this.name = name;
        this.className = className;
        this.id = id;
        this.pending = false;
        this.active = active;
        this.timeout = timeout;
    }

    public ScreenInfo(String name, String className, long id){

        this(name, className, id, false, 0);
    }
}
