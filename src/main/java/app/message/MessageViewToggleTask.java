/*
 * Acts on the pick from the forward-option list: code 0 calls MessageViewActivity.startEditMessage
 * with false and any other code with true, using the activity held by the dialog listener that
 * created it.
 */
package app.message;

import com.brisabex.with.message.MessageViewActivity;

public final class MessageViewToggleTask implements Runnable {
    public final int code;
    public final MessageViewDialogListener dialog;

    public MessageViewToggleTask(MessageViewDialogListener dialog, int code) {
        this.code = code;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                MessageViewActivity.startEditMessage(dialog.activity, false);
                break;
            default:
                MessageViewActivity.startEditMessage(dialog.activity, true);
        }
    }
}
