/*
 * Either copies the holder's pending value into current (kind 0) or clears pending (any other
 * kind). Kind 0 leaves pending set.
 */
package app.task2;

public final class ResetTask implements Runnable {
    public final int kind;
    public final ConfigHolder owner;

    public ResetTask(ConfigHolder configHolder, int i) {
        this.kind = i;
        this.owner = configHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.current = this.owner.pending;
                return;
            default:
                this.owner.pending = null;
                return;
        }
    }
}
