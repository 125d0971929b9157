/*
 * Runs one of several group-open setting actions on a GroupOpenSettingActivity, chosen by an
 * action code: reloading categories, going back, submitting the open/private choice, or switching
 * the screen between the open and private states. The two toggle actions write
 * selectedCategoryIndex (1 for open, 0 for private) and update the buttons and the category
 * spinner. The submit action then reads that index, together with selectedCategory, groupCategory
 * and memberType, to validate the change and send it. Submission shows progress before the
 * request, and GroupOpenCallback instances handle the reply.
 */
package app.group.tasks;

import com.android.volley.toolbox.JsonObjectRequest;
import android.view.View;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.GroupOpenSettingActivity;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupOpenSettingTask implements Runnable {
   public final GroupOpenSettingActivity activity;
   /**
    * 0 and 1 reload categories, 2 goes back, 3 submits, 4 selects open, and any other value
    * selects private.
    */
   public final int action;

   public GroupOpenSettingTask(final GroupOpenSettingActivity act, final int actionType) {
      this.action = actionType;
      this.activity = act;
   }

   @Override
   public final void run() {
      switch(this.action) {
         case 0:
            GroupOpenSettingActivity.loadCategories(this.activity);
            return;
         case 1:
            GroupOpenSettingActivity.loadCategories(this.activity);
            return;
         case 2:
            this.activity.onBackPressed();
            return;
         case 3:
            GroupOpenSettingActivity act = this.activity;
            // Private is refused when memberType is already "USER"; any other memberType goes on
            // to the request.
            if (act.selectedCategoryIndex == 0) {
               if ("USER".equals(act.memberType)) {
                  NhWithApp.showToast(act.getString(R.string.group_none_open_current));
                  return;
               }
            } else if (act.selectedCategoryIndex == 1) {
               String current;
               String category;
               // A category containing "WITHFARM" is copied into selectedCategory as it is, so
               // none of the category checks below apply to it.
               if (act.groupCategory != null && act.groupCategory.contains("WITHFARM")) {
                  act.selectedCategory = act.groupCategory;
               } else {
                  current = act.selectedCategory;
                  if (current == null) {
                     NhWithApp.showToast(act.getString(R.string.group_open_category_hint));
                     return;
                  }

                  category = act.selectedCategory;
                  current = act.groupCategory;
                  // Example: groupCategory "A" with selectedCategory "A" stops with the
                  // already-open toast, while selectedCategory "B" goes on to the request.
                  if (category.equals(current)) {
                     NhWithApp.showToast(act.getString(R.string.group_open_current));
                     return;
                  }
               }
            } else {
               NhWithApp.showToast(act.getString(R.string.group_open_change_hint));
               return;
            }

            act.showProgress();
            JSONObject body = new JSONObject();

            try {
               body.put("userId", NhWithApp.userId);
               body.put("deviceId", NhWithApp.deviceId);
               body.put("token", NhWithApp.instance.getStringSetting("token"));
               body.put("groupId", act.groupId);
               // Private sends member type "USER" and an empty category unless the category is a
               // WITHFARM one, which is kept; open sends "HOME" with the chosen category.
               if (act.selectedCategoryIndex == 0) {
                  body.put(act.getString(R.string.key_group_member_type), "USER");
                  if (act.groupCategory != null && act.groupCategory.contains("WITHFARM")) {
                     body.put(act.getString(R.string.key_group_category), act.groupCategory);
                  } else {
                     body.put(act.getString(R.string.key_group_category), "");
                  }
               } else {
                  body.put(act.getString(R.string.key_group_member_type), "HOME");
                  body.put(act.getString(R.string.key_group_category), act.selectedCategory);
               }
            } catch (JSONException e) {
               // Progress was shown above, so it is hidden before leaving on a build error.
               act.hideProgress();
               NhWithApp.showToast(act.getString(R.string.error_device_info));
               e.printStackTrace();
               return;
            }

            // Method 2 is Volley's PUT; GroupOpenCallback code 3 receives the success response and
            // code 0 the error.
            JsonObjectRequest request = new JsonObjectRequest(2, UrlBuilder.build(NhWithApp.apiBaseUrl, act.getString(R.string.api_group_open_change)), body, new GroupOpenCallback(act, 3), new GroupOpenCallback(act, 0));
            request.setRetryPolicy(NhWithApp.retryPolicy);
            NhWithApp.requestQueue.add(request);
            return;
         case 4:
            act = this.activity;
            act.selectedCategoryIndex = 1;
            act.openStatusText.setText(R.string.group_open_status_hint);
            act.openButton.setBackgroundResource(R.drawable.phone_open_on);
            act.privateButton.setBackgroundResource(R.drawable.phone_private_off);
            // The category picker is shown only for groups whose category is set and not WITHFARM;
            // its selection is restored from pendingCount, and the choice prompt appears only
            // while that index is 0.
            if (act.groupCategory != null && !act.groupCategory.contains("WITHFARM")) {
               act.categoryLayout.setVisibility(View.VISIBLE);
               act.categorySpinner.setSelection(act.pendingCount);
               if (act.pendingCount == 0) {
                  act.categoryChoiceText.setVisibility(View.VISIBLE);
               } else {
                  act.categoryChoiceText.setVisibility(View.GONE);
               }
            }

            return;
         default:
            act = this.activity;
            act.selectedCategoryIndex = 0;
            act.openStatusText.setText(R.string.group_not_open_status_hint);
            act.openButton.setBackgroundResource(R.drawable.phone_open_off);
            act.privateButton.setBackgroundResource(R.drawable.phone_private_on);
            if (act.groupCategory != null && !act.groupCategory.contains("WITHFARM")) {
               act.categoryLayout.setVisibility(View.GONE);
            }

            // With no saved category, the spinner selection is set back to pendingCount.
            String groupCategory = act.groupCategory;
            if (groupCategory == null || groupCategory.isEmpty()) {
               act.categorySpinner.setSelection(act.pendingCount);
            }

            return;
      }
   }
}
