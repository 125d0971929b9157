package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A scanned attendance code is checked in on the server and shows in the history tab. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
        // Reset here because the flag is static and outlives each test; a leftover true would
        // change what the screen does when it opens.
        NhWithApp.upgradeRequired = false; // a fresh app process: no upgrade pending (a static other tests may leave set)
    }

    /** The camera cannot run here: the scanned text is handed to the scanner's callback. */
    private static void scan(QRCodeActivity qr, String text) {
        qr.loader.setBeepEnabled(false); // no sound device here
        // Only the text and the QR_CODE format are filled in. The raw bytes, the result points and
        // the camera image are all null, so the callback may rely on the text alone.
        qr.cameraCallback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    @Test
    public void scanningAnAttendanceCodeChecksInAndListsIt() {
        Intent intent = new Intent(NhWithApp.instance, QRCodeActivity.class);
        // The extra is keyed by the board_item_title string resource, not a literal name. The
        // screen shows this value as its title.
        intent.putExtra(NhWithApp.instance.getString(R.string.board_item_title), "QR 출석");
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        assertEquals("QR 출석", ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());

        scan(qr, "https://with.example/qrcode/attendance/QR-EDU-101");
        // The check-in is answered by the server off the main thread, so the toast is polled
        // rather than asserted at once.
        waitFor("the check-in", () -> "신입사원 교육 출석이 확인되었습니다.".equals(ShadowToast.getTextOfLatestToast()));

        qr.findViewById(R.id.layout_list).performClick();
        ListView history = qr.findViewById(R.id.list_qr_code_scan);
        // The history adapter is set later, after the tab is tapped, so it can still be null while
        // this waits.
        waitFor("the history", () -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        // class, place and the seat the check-in was given, then the time
        assertTrue(history.getAdapter().getItem(0).toString().startsWith("신입사원 교육 본사 3층 교육장 1번\n"));
    }

    @Test
    public void scanningAMoveInGroupCodeOpensTheGroup() {
        // the app's database holds my groups as a home sync leaves them
        com.brisabex.with.data.GroupItem group = new com.brisabex.with.data.GroupItem();
        group.groupId = "g2";
        group.groupName = "등산 동호회";
        group.boardType = "LIST";
        app.db.WithDatabase.getInstance(NhWithApp.instance).saveGroups(new java.util.ArrayList<>(java.util.List.of(group)));
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();

        scan(qr, "https://with.example/qrcode/moveInGroup/g2/a1002");
        waitFor("the group screen", () -> org.robolectric.Shadows.shadowOf(qr).peekNextStartedActivity() != null);
        // the main screen is brought forward (ExternalCall), then the group opens over it
        Intent main = org.robolectric.Shadows.shadowOf(qr).getNextStartedActivity();
        assertEquals(com.brisabex.with.NhWithActivity.class.getName(), main.getComponent().getClassName());
        Intent next = org.robolectric.Shadows.shadowOf(qr).getNextStartedActivity();
        assertEquals(com.brisabex.with.group.GroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g2", next.getStringExtra("groupId"));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void anUnknownCodeIsRefusedAndOtherTextIgnored() {
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        scan(qr, "https://example.com/not-ours");
        // Text outside the app's qrcode paths is dropped at once. The value stays null with no
        // wait.
        assertEquals(null, qr.qrCodeValue);

        // A well-formed attendance path whose id the server does not know is refused with a toast.
        scan(qr, "https://with.example/qrcode/attendance/NO-SUCH");
        waitFor("the refusal", () -> "등록되지 않은 QR 코드입니다.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
