package app.callbacks2;

import android.app.AlertDialog;
import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.data.ArticleComment;
import com.brisabex.with.posts.CommentEditActivity;
import com.brisabex.with.posts.PostViewActivity;

import com.google.gson.Gson;

/**
 * Runs the edit (kind 0) or delete (kind 1) link of one comment in the post's web view; the
 * number is the comment's replyNo.
 */
public final class BoardItemAction implements Runnable {
    public final int kind;
    public final PostWebViewClient client;
    public final int replyNo;

    public BoardItemAction(PostWebViewClient client, int replyNo, int kind) {
        this.kind = kind;
        this.client = client;
        this.replyNo = replyNo;
    }

    @Override
    public final void run() {
        PostViewActivity activity = client.activity;
        switch (kind) {
            case 0:
                // 댓글 수정 화면 열기
                if (activity.boardContents == null || activity.boardContents.replies == null) break;
                for (ArticleComment reply : activity.boardContents.replies) {
                    // Only the first reply with this replyNo opens; with no match nothing happens.
                    if (reply.replyNo == replyNo) {
                        Intent intent = new Intent(activity, CommentEditActivity.class);
                        // The editor reads the comment back from this JSON under the same key.
                        intent.putExtra(activity.getString(R.string.key_board_comment), new Gson().toJson(reply));
                        // RESULT_OK comes back after the comment is saved
                        activity.startActivityForResult(intent, 2002);
                        // Leaves the loop only; the switch ends at the break below.
                        break;
                    }
                }
                break;
            default:
                // 댓글 삭제 확인: the confirm listener sends the delete with replyNo as its mode
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.board_article_reply_delete_title));
                builder.setMessage(activity.getString(R.string.board_article_reply_item_delete));
                // The "yes" listener carries replyNo; the "no" button has no listener and only
                // closes the dialog.
                builder.setPositiveButton(activity.getString(R.string.dialog_yes), new PostViewConfirmListener(activity, replyNo));
                builder.setNegativeButton(activity.getString(R.string.request_cancel), null);
                builder.show();
                break;
        }
    }
}
