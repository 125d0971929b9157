package app.leave;

import android.view.View;

/**
 * Set on the screens' web views so a long press opens no text selection or context menu; kind
 * names the screen it was set on.
 */
public final class LongClickBlocker implements View.OnLongClickListener {
    public final int kind;

    /**
     * kind is only stored; onLongClick behaves the same on every screen.
     */
    public LongClickBlocker(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Consuming the press is the whole job.
        return true;
    }
}
