/*
 * Carries out the share choice from the post view dialog. Mode 0 passes 0 to the activity's share
 * request, and any mode other than 0 or 1 passes 1. Mode 1 opens the write screen in mode 7 for
 * the current article and group user.
 */
package app.callbacks2;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardArticle;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;

public final class ShareArticleRunnable implements Runnable {
    public final int mode;
    public final PostViewClickListener parent;

    public ShareArticleRunnable(PostViewClickListener parent, int mode) {
        this.mode = mode;
        this.parent = parent;
    }

    @Override
    public final void run() {
        Intent i;
        switch (mode) {
            case 0:
                PostViewActivity.requestShare(parent.activity, 0);
                break;
            case 1:
                PostViewActivity a = parent.activity;
                i = new Intent(a, PostWriteActivity.class);
                i.putExtra(a.getString(R.string.key_mode), 7);
                // The article id comes from postItem when there is one, and otherwise from the
                // loaded board contents; if neither has an article, a toast is shown and nothing
                // opens.
                if (a.postItem == null) {
                    if (a.boardContents == null) {
                        NhWithApp.showAppToast(a.getString(R.string.share_info_fail));
                        return;
                    }
                    BoardArticle article = a.boardContents.article;
                    if (article == null) {
                        NhWithApp.showAppToast(a.getString(R.string.share_info_fail));
                        return;
                    }
                    i.putExtra("articleId", article.articleId);
                } else {
                    i.putExtra("articleId", a.postItem.articleId);
                }

                i.putExtra(a.getString(R.string.key_group_user_id), a.groupUserId);
                // If the screen cannot be launched, the error is only logged and no message is
                // shown.
                try {
                    a.startActivity(i);
                } catch (ActivityNotFoundException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            default:
                PostViewActivity.requestShare(parent.activity, 1);
                break;
        }
    }
}
