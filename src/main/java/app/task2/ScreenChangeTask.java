/*
 * Defers one screen-change report by storing the start and end screens, the elapsed time and the
 * force flag. When run, it passes them to the owner's handleScreenChange with null as the final
 * argument.
 */
package app.task2;

public final class ScreenChangeTask implements Runnable {

    public final ScreenTracker owner;

    public final ScreenInfo startScreen;

    public final ScreenInfo endScreen;

    public final long elapsed;

    public final boolean force;

    public ScreenChangeTask(ScreenTracker owner, ScreenInfo startScreen, ScreenInfo endScreen, long elapsed, boolean force) {
        this.owner = owner;
        this.startScreen = startScreen;
        this.endScreen = endScreen;
        this.elapsed = elapsed;
        this.force = force;
    }

    @Override
    public final void run() {

        owner.handleScreenChange(startScreen, endScreen, elapsed, force, null);
    }
}
