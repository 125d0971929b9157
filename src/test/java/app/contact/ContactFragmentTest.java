/*
 * Opens the Contacts tab for a seeded user against the test server and waits for six contacts in
 * the list. It then checks three things. An initials search narrows the list to one person, and
 * tapping that row starts the detail screen with the contact as JSON. Picking a department in the
 * spinner narrows the list to that department's two people, in list order.
 */
package app.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.brisabex.with.MainTabs.after;
import static com.brisabex.with.MainTabs.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.ContactItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Contacts tab fills tb_contact from the server, then filters and searches it. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest extends ServerTestSupport {

    private NhWithActivity main;

    @Before
    public void openContactsTab() {
        // This property is set before the screen is built, so it applies to the department spinner
        // the tab creates.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        signIn("u1001");
        main = MainTabs.open(R.id.menu_contact);
        // Six rows is the full contact list the server returns for this user. Stopping earlier
        // would test a half-filled adapter.
        settle("the contacts", () -> list().getAdapter() != null && list().getAdapter().getCount() == 6);
        after(50); // the screen lays out, as it does at once on a device
    }

    private ListView list() {
        return main.findViewById(R.id.list_contact);
    }

    /**
     * The adapter's items are contact items, and the name is read from the item rather than from a
     * row view.
     */
    private String nameAt(int position) {
        return ((ContactItem) list().getAdapter().getItem(position)).name;
    }

    @Test
    public void contactsComeFromTheServerAndInitialsFindAPerson() {
        assertEquals("김민준", nameAt(0));
        ((EditText) main.findViewById(R.id.edit_search)).setText("ㅂㅈ");
        // Two initials match one contact out of six, and the count is read straight from the
        // adapter, with no layout needed.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("박지훈", nameAt(0));

        MainTabs.clickRow(list(), 0);
        after(10);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the contact as JSON under the contact key. The name appears there
        // in double quotes as a JSON string value.
        assertTrue(detail.getStringExtra(main.getString(R.string.key_item_contact)).contains("\"박지훈\""));
    }

    @Test
    public void aDepartmentFilterNarrowsTheList() {
        Spinner depart = main.findViewById(R.id.sp_depart);
        // If no entry matches the department, the index stays -1.
        int sales = -1;
        for (int i = 0; i < depart.getCount(); i++) {
            if ("영업부".equals(depart.getItemAtPosition(i))) sales = i;
        }
        depart.setSelection(sales);
        MainTabs.layOut(depart); // the spinner reports the choice once laid out
        after(50);
        // Only two of the six contacts belong to that department, and they keep the order of the
        // full list.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("박지훈", nameAt(0));
        assertEquals("최수빈", nameAt(1));
    }
}
