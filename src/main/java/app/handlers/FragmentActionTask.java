/*
 * Runs one of three actions for a MoreFragment, picked by the kind given at construction. Kind 0
 * opens the profile screen for a result. Kind 1 copies the user's short id setting to the
 * clipboard and shows a toast in the app language. Any other kind clears Glide's disk cache. Each
 * branch first reads the fragment's activity and does nothing when it is null, so a task that runs
 * after the fragment has lost its activity has no effect.
 */
package app.handlers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.more.ProfileActivity;

public final class FragmentActionTask implements Runnable {
    /**
     * Selects the branch in run. Only 0 and 1 are matched explicitly; every other value falls
     * through to the cache-clearing default.
     */
    public final int kind;
    public final MoreFragment fragment;

    public FragmentActionTask(MoreFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context;
        String message;
        switch(kind) {
            case 0:
                // 프로필 화면 열기
                final Activity activity = fragment.getActivity();
                if(activity != null) {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    // Request code 6000 lets the activity's onActivityResult tell this result
                    // apart from other results.
                    activity.startActivityForResult(intent, 6000);
                }
                break;
            case 1:
                // 추천 코드 복사
                context = fragment.getActivity();
                if(context != null) {
                    final String recommend_code = NhWithApp.instance
                                                           .getStringSetting("shortUserId");
                    // An empty setting means there is nothing to copy, so neither the clipboard
                    // write nor the toast happens.
                    if(!recommend_code.isEmpty()) {
                        ClipboardManager manager = null;
                        try {
                            manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        } catch(final IllegalStateException ex) {
                            ex.printStackTrace();
                        } catch(final NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        // manager stays null when getSystemService threw one of the caught
                        // exceptions, and the copy is then skipped without a message.
                        if(manager != null) {
                            ClipData clip = ClipData.newPlainText("text", recommend_code);
                            manager.setPrimaryClip(clip);
                            // Only the exact code "ko" gets the Korean text; any other value, null
                            // included, gets English.
                            if("ko".equals(NhWithApp.language)) {
                                message = "추천 코드 '" + recommend_code + "'가 복사 되었습니다.";
                            } else {
                                message = "Recommendation code '" + recommend_code + "' has been copied.";
                            }
                            NhWithApp.showToast(message);
                        }
                    }
                }
                break;
            default:
                // 이미지 캐시 삭제
                context = fragment.getActivity();
                // Glide requires clearDiskCache to be called off the main thread, so this branch
                // depends on run executing on a worker thread.
                if(context != null)
                    Glide.get(context).clearDiskCache();
        }
    }
}
