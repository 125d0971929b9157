/*
 * Carries out notice board actions on a NewNoticeBoardActivity, chosen by an action code: going
 * back, saving the board settings, or asking to confirm deletion of the selected board. Saving
 * reads the name field and five switches from the activity's layout, builds a JSON body with the
 * session identity from NhWithApp, and posts it. NoticeBoardResponseHandler codes 4 and 5 take the
 * success and error responses. Deletion only opens a dialog, and its Yes button hands the actual
 * work to DialogClickListener.
 */
package app.group.tasks;

import com.android.volley.toolbox.JsonObjectRequest;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.NewNoticeBoardActivity;

import util.JsonMapperProvider;
import app.leave.DialogClickListener;
import app.leave.DismissClickListener;
import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoticeBoardActionTask implements Runnable {
   public final NewNoticeBoardActivity activity;
   /**
    * 0 goes back, 1 saves, and any other value shows the delete confirmation.
    */
   public final int action;

   public NoticeBoardActionTask(NewNoticeBoardActivity act, int action) {
      this.action = action;
      this.activity = act;
   }

   @Override
   public final void run() {
      switch(this.action) {
         case 0:
            int initialMode = NewNoticeBoardActivity.INITIAL_MODE;
            this.activity.onBackPressed();
            return;
         case 1:
            initialMode = NewNoticeBoardActivity.INITIAL_MODE;
            EditText nameInput = (EditText)this.activity.findViewById(R.id.et_board_name);
            String roomName = JsonMapperProvider.getTrimmedText(nameInput);
            String mDeviceId;
            // A name that is empty after trimming stops here with a hint, and nothing is sent.
            if (roomName.length() == 0) {
               NhWithApp.showAppToast(this.activity.getString(R.string.board_title_hint));
            } else {
               // Progress is shown before the body is built, so every exit after this point either
               // hides it or leaves that to the response handlers.
               this.activity.showProgress();
               NhWithApp mInstance = NhWithApp.instance;
               JSONObject robot_arg = new JSONObject();
               Switch mGsi = (Switch)this.activity.findViewById(R.id.sw_write_auth);
               Switch mFormatter = (Switch)this.activity.findViewById(R.id.sw_comment_write_auth);
               Switch isoDateFormat = (Switch)this.activity.findViewById(R.id.sw_like);
               Switch dateFormat = (Switch)this.activity.findViewById(R.id.sw_share);
               Switch timeFormat = (Switch)this.activity.findViewById(R.id.sw_attach_file_auth);

               try {
                  robot_arg.put("userId", NhWithApp.userId);
                  robot_arg.put("deviceId", NhWithApp.deviceId);
                  robot_arg.put("token", mInstance.getStringSetting("token"));
                  // Mode 0 sends an empty boardId; other modes send the activity's existing
                  // boardId.
                  if (this.activity.mode == 0) {
                     robot_arg.put("boardId", "");
                  } else {
                     robot_arg.put("boardId", this.activity.boardId);
                  }

                  robot_arg.put(this.activity.getString(R.string.key_board_name), roomName);
                  // The groupId is URL-encoded before it goes into the JSON body.
                  robot_arg.put("groupId", NhWithApp.urlEncode(this.activity.groupId));
                  // The switches set only the "_g" permission keys; the three "_m" keys are always
                  // sent as true.
                  robot_arg.put(this.activity.getString(R.string.key_board_write_auth_g), mGsi.isChecked());
                  robot_arg.put(this.activity.getString(R.string.key_board_reply_auth_g), mFormatter.isChecked());
                  robot_arg.put(this.activity.getString(R.string.key_board_attach_auth_g), timeFormat.isChecked());
                  robot_arg.put(this.activity.getString(R.string.key_board_write_auth_m), true);
                  robot_arg.put(this.activity.getString(R.string.key_board_attach_auth_m), true);
                  robot_arg.put(this.activity.getString(R.string.key_board_reply_auth_m), true);
                  // The like switch decides evalType: "LIKE" when on and an empty string when off,
                  // the same value PostListAdapter checks before showing like counts.
                  if (isoDateFormat.isChecked()) {
                     robot_arg.put("evalType", "LIKE");
                  } else {
                     robot_arg.put("evalType", "");
                  }

                  robot_arg.put(this.activity.getString(R.string.key_board_share_auth), dateFormat.isChecked());
               } catch (JSONException e) {
                  this.activity.hideProgress();
                  NhWithApp.showToast(this.activity.getString(R.string.error_device_info));
                  e.printStackTrace();
                  return;
               }

               // Method 1 is Volley's POST.
               JsonObjectRequest request = new JsonObjectRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, this.activity.getString(R.string.api_post)), robot_arg, new NoticeBoardResponseHandler(this.activity, 4), new NoticeBoardResponseHandler(this.activity, 5));
               request.setRetryPolicy(NhWithApp.retryPolicy);
               NhWithApp.requestQueue.add(request);
            }

            return;
         default:
            // With no board types there is nothing to name, so no dialog is shown; selectedIndex
            // must be a valid index into boardTypes, or get throws.
            if (this.activity.boardTypes != null && !this.activity.boardTypes.isEmpty()) {
               // The selected board's entry is inserted into the format_delete_board string to
               // form the dialog message.
               mDeviceId = String.format(this.activity.getString(R.string.format_delete_board), this.activity.boardTypes.get(this.activity.selectedIndex));
               AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
               builder.setTitle(this.activity.getString(R.string.notice_board_delete_title));
               builder.setMessage(mDeviceId);
               builder.setPositiveButton(this.activity.getString(R.string.dialog_yes), new DialogClickListener(this.activity, 1));
               builder.setNegativeButton(this.activity.getString(R.string.request_cancel), new DismissClickListener(8));
               builder.show();
            }
      }
   }
}
