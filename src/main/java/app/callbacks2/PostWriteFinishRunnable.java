/*
 * Finishes the owning callback's PostWriteActivity by sending its edit result; both kinds call the
 * same method, so kind does not change the outcome.
 */
package app.callbacks2;

import com.brisabex.with.posts.PostWriteActivity;

public final class PostWriteFinishRunnable implements Runnable {
	public final int kind;
	public final PostWriteCallback owner;
	public PostWriteFinishRunnable(PostWriteCallback callback, int type) {
		kind = type;
		owner = callback;
	}

    @Override
    public void run() {
	    if (kind == 0) {
		    PostWriteActivity.sendEditResultAndFinish(owner.activity);
	    } else {
		    PostWriteActivity.sendEditResultAndFinish(owner.activity);
	    }
    }
}
