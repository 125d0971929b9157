/*
 * Walks the e-manual screen against the test server. It opens the top level, taps down two levels
 * to a document list, opens a document whose body loads into a web view, and separately searches
 * from the same screen. The list screen keeps its depth in level and its rows in listItems, and
 * the waits read these because each tap loads the next level asynchronously. Taps go through the
 * list shadow's performItemClick, which calls the item click listener as a tap would.
 */
package com.brisabex.with.etask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Browsing the e-manual tree down to a document, and searching it. */
@RunWith(RobolectricTestRunner.class)
public class ETaskActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    /**
     * Puts the title under the user-name key and the node type eManual under its key, the values
     * the screen receives when it is opened for the manual.
     */
    private static Intent manual() {
        Intent intent = new Intent(NhWithApp.instance, ETaskActivity.class);
        intent.putExtra(NhWithApp.instance.getString(R.string.key_user_name), "업무 매뉴얼");
        intent.putExtra(NhWithApp.instance.getString(R.string.key_node_type), "eManual");
        return intent;
    }

    private static void click(ListView list, int position) {
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void browsingTheManualOpensADocument() {
        ETaskActivity etask = Robolectric.buildActivity(ETaskActivity.class, manual()).setup().get();
        ListView list = etask.findViewById(R.id.list_item);
        // The top level of the manual in the test data has two entries.
        waitFor("the top level", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        click(list, 0); // 인사
        // After the first tap the screen is at level 1 with one entry. Level 2 holds documents,
        // recognised by an article id on the first row.
        waitFor("the level below", () -> etask.level == 1 && etask.listItems.size() == 1);
        assertEquals(1, list.getAdapter().getCount());
        click(list, 0); // 휴가 신청
        waitFor("the documents", () -> etask.level == 2 && !etask.listItems.isEmpty()
                && ((com.brisabex.with.data.PostItem) etask.listItems.get(0)).articleId != null);
        click(list, 0); // 휴가 신청 절차
        // The document opens in its own screen, which is built here from the captured intent.
        waitFor("the document screen", () -> shadowOf(etask).peekNextStartedActivity() != null);
        Intent next = shadowOf(etask).getNextStartedActivity();
        assertEquals(ETaskItemViewActivity.class.getName(), next.getComponent().getClassName());

        ETaskItemViewActivity view = Robolectric.buildActivity(ETaskItemViewActivity.class, next).setup().get();
        WebView contents = view.findViewById(R.id.wv_contents);
        waitFor("the document", () -> shadowOf(contents).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(contents).getLastLoadDataWithBaseURL().data.contains("사용 3일 전까지"));
    }

    @Test
    public void searchingTheManualListsTheMatchingDocuments() {
        ETaskActivity etask = Robolectric.buildActivity(ETaskActivity.class, manual()).setup().get();
        etask.findViewById(R.id.iv_search).performClick();
        waitFor("the search screen", () -> shadowOf(etask).peekNextStartedActivity() != null);
        Intent next = shadowOf(etask).getNextStartedActivity();
        assertEquals(ETaskSearchActivity.class.getName(), next.getComponent().getClassName());

        ETaskSearchActivity search = Robolectric.buildActivity(ETaskSearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.et_title)).setText("비품");
        // The search runs on the icon tap using the typed title, and exactly one document must
        // match.
        search.findViewById(R.id.iv_search).performClick();
        ListView results = search.findViewById(R.id.list_article);
        waitFor("the results", () -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
    }
}
