/*
 * Checks group boxes kept in the phone's local database. create opens the new-box panel, types a
 * name, confirms, and returns the latest toast text, or null if no toast has been shown. A valid
 * name must add one tb_group_box row and start the box editor with that row's groupId. A name
 * longer than twelve letters must be refused with the length alert, and then no activity may be
 * started.
 */
package com.brisabex.with.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.db.WithDatabase;

/** Group boxes are kept on the phone (tb_group_box); a new box opens its editor. */
@RunWith(RobolectricTestRunner.class)
public class GroupBoxesTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    private static String create(GroupBoxesActivity boxes, String name) {
        boxes.findViewById(R.id.iv_box_add).performClick();
        waitFor("the new-box panel", () -> boxes.findViewById(R.id.layout_group_box_new).isShown());
        ((EditText) boxes.findViewById(R.id.et_name)).setText(name);
        boxes.findViewById(R.id.iv_new_add).performClick();
        // The wait ends on either outcome: a success closes the panel, and a refusal shows a
        // toast.
        waitFor("the panel to close or a toast", () -> !boxes.findViewById(R.id.layout_group_box_new).isShown()
                || ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aNewBoxIsSavedAndOpensItsEditor() {
        GroupBoxesActivity boxes = Robolectric.buildActivity(GroupBoxesActivity.class).setup().get();
        create(boxes, "업무 그룹");

        // The name is bound as a query parameter; exactly one row means the box was saved once.
        Cursor c = WithDatabase.getInstance(boxes).getReadableDatabase()
                .rawQuery("SELECT groupId FROM tb_group_box WHERE groupName = ?", new String[] {"업무 그룹"});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        Intent editor = shadowOf(boxes).getNextStartedActivity();
        assertEquals(GroupBoxEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the new row's groupId as its GROUP_BOX extra.
        assertEquals(c.getString(0), editor.getStringExtra("GROUP_BOX"));
        c.close();
    }

    @Test
    public void aBoxNameOverTwelveLettersIsRefused() {
        GroupBoxesActivity boxes = Robolectric.buildActivity(GroupBoxesActivity.class).setup().get();
        // The name is longer than twelve letters, so create must return the length alert text.
        assertEquals(boxes.getString(R.string.group_box_name_length_alert), create(boxes, "열세 글자가 넘는 그룹함 이름"));
        // After the refusal, no editor may have been started.
        assertEquals(null, shadowOf(boxes).getNextStartedActivity());
    }
}
