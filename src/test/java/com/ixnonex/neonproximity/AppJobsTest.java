/*
 * Drives the app through Robolectric from its screens down to the socket: a StandInUnit is paired
 * before each test, screens are built and tapped, and bytes the unit writes are awaited until the
 * UI thread shows their effect. The helper connect taps the paired unit, waits both for the next
 * started activity and for the app's ConnectThread to end, then builds RangingActivity from that
 * intent; connectAndList and openDetail build on it. Every test also ends in noCrash, so a test
 * that passes its asserts still fails if any thread threw an uncaught exception.
 */
package com.ixnonex.neonproximity;

import static com.ixnonex.neonproximity.StandInUnit.frame;
import static com.ixnonex.neonproximity.StandInUnit.namePayload;
import static com.ixnonex.neonproximity.StandInUnit.rangePayload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Each job of the app, run through its screens with the stand-in ranging unit at the socket. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * BOB's ID; written little-endian, it reaches the unit in a homing payload as 0x34, 0x12.
     */
    private static final int BOB = 0x1234;
    private StandInUnit unit;
    /**
     * Exceptions that escaped any thread during the test, gathered by the default handler set in
     * pair and required empty in noCrash.
     */
    private final List<Throwable> crashes = new ArrayList<Throwable>();

    @Before
    public void pair() throws IOException {
        // Each test gets a freshly paired unit with ID 0x0A0A, whose socket is the one the app
        // will connect; its own name frames carry this ID.
        unit = new StandInUnit("Unit A", 0x0A0A);
        // On a phone, an exception that escapes any of the app's threads ends the app.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noCrash() {
        // Put back before asserting, so a failing assert does not leave this test's handler
        // installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** Idles the UI thread until done holds, for what the app's Bluetooth threads post. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of idling plus a 10 ms sleep, about three seconds, which gives the
        // app's Bluetooth threads real time to read and post.
        for (int i = 0; i < 300; i++) {
            // Runs what those threads posted to the main looper before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // One last check after the final round, so a late success still passes; otherwise the test
        // fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private static boolean connecting() {
        // True while any live thread's class is named ConnectThread, so callers can wait for the
        // app's connect attempt to end before asserting on its outcome.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getSimpleName().equals("ConnectThread"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        // getChildAt takes the index among row views on screen, which differs from the adapter
        // position once the list scrolls.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps the paired unit and opens the ranging screen once the connect has finished. */
    private ActivityController<RangingActivity> connect(ConnectActivity screen) throws Exception {
        shadowOf((ListView) screen.findViewById(R.id.btDeviceList)).performItemClick(0);
        // Waiting for both means the socket is connected and no connect thread is left when the
        // ranging screen is built.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null && !connecting());
        Intent next = shadowOf(screen).getNextStartedActivity();
        // setup runs create, start and resume, so the base activity's once-a-second timer is
        // running on the new screen.
        return Robolectric.buildActivity(RangingActivity.class, next).setup();
    }

    private ListView connectAndList(int rows, byte[]... frames) throws Exception {
        // Each call starts from a new launcher screen; frames are written only after the ranging
        // screen is up, so none are missed.
        RangingActivity ranging = connect(Robolectric.setupActivity(ConnectActivity.class)).get();
        ListView list = ranging.findViewById(R.id.selectedDeviceList);
        for (byte[] f : frames) {
            unit.write(f);
        }
        // rows must equal the number of distinct unit IDs in frames, or this wait times out.
        await(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void launcherListsPairedUnits() {
        ConnectActivity screen = Robolectric.setupActivity(ConnectActivity.class);
        ListView list = screen.findViewById(R.id.btDeviceList);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the bonded device that StandInUnit registered is listed, under its Bluetooth name.
        assertEquals(1, list.getChildCount());
        assertEquals("Unit A", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void tappingUnitConnectsAndOpensRangingScreen() throws Exception {
        ConnectActivity screen = Robolectric.setupActivity(ConnectActivity.class);
        shadowOf((ListView) screen.findViewById(R.id.btDeviceList)).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A progress dialog shows while the connect runs; the next assert checks it is gone once
        // the ranging screen has been started.
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        await(() -> shadowOf(screen).peekNextStartedActivity() != null && !connecting());
        assertFalse(dialog.isShowing());
        assertTrue(unit.isConnected());
        Intent next = shadowOf(screen).getNextStartedActivity();
        RangingActivity ranging = Robolectric.buildActivity(RangingActivity.class, next).setup().get();
        // Before any name frame arrives, the header shows the paired device's Bluetooth name.
        assertEquals("Unit A", text(ranging, R.id.selectedDeviceView));
        // No NFC on this phone: the ranging screen says so.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This Android Device does not support NFC"));

        // The unit goes out of reach: the app closes the socket and says the connection failed.
        unit.drop();
        // The toast comes only after the app's read fails off the UI thread, hence await rather
        // than a direct check.
        await(() -> screen.getString(R.string.connection_to_device_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unit.isConnected());
    }

    @Test
    public void failedConnectToastsAndOpensNothing() throws Exception {
        // Closing the unit's socket before the tap makes the app's connect fail.
        unit.socket.close();
        ConnectActivity screen = Robolectric.setupActivity(ConnectActivity.class);
        shadowOf((ListView) screen.findViewById(R.id.btDeviceList)).performItemClick(0);
        // Waiting for the connect thread as well means the dialog and started-activity checks see
        // the attempt's final state.
        await(() -> ShadowToast.getTextOfLatestToast() != null && !connecting());
        assertEquals(screen.getString(R.string.connection_to_device_failed), ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed on failure too, and no ranging screen is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A unit without the serial port service record: the app's socket for it can't be made. */
    @Implements(BluetoothDevice.class)
    public static class ShadowNoSerialPortDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Only the serial port UUID fails, so a socket for any other UUID still comes from the
            // default shadow.
            if (uuid.equals(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))) {
                throw new IOException("no serial port record");
            }
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    @Test
    @Config(shadows = ShadowNoSerialPortDevice.class)
    public void unitWithoutSerialPortFailsEachTap() throws Exception {
        ConnectActivity screen = Robolectric.setupActivity(ConnectActivity.class);
        // Two taps show that a second attempt also runs and fails, not just the first.
        for (int tap = 1; tap <= 2; tap++) {
            // An effectively final copy for the lambda; shownToastCount counts every toast so far,
            // so after tap 2 it must be 2, one per failure.
            int toasts = tap;
            shadowOf((ListView) screen.findViewById(R.id.btDeviceList)).performItemClick(0);
            await(() -> ShadowToast.shownToastCount() == toasts && !connecting());
            assertEquals(screen.getString(R.string.connection_to_device_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void rangingListFollowsNameAndRangeFrames() throws Exception {
        RangingActivity ranging = connect(Robolectric.setupActivity(ConnectActivity.class)).get();
        TextView header = ranging.findViewById(R.id.selectedDeviceView);
        ListView list = ranging.findViewById(R.id.selectedDeviceList);

        // An own-name frame (isMyID 1) with an empty name sets the header to "Name Not Set".
        unit.write(frame(namePayload(1, 0x0A0A, "")));
        await(() -> header.getText().toString().equals("Name Not Set"));
        // The same frame with the unit's name, "Unit A", replaces that text.
        unit.sendOwnName();
        await(() -> header.getText().toString().startsWith("Unit A"));

        // A range frame before any name frame adds a row named by the ID as four hex digits; 12.5
        // m times 3.28084 is 41.01 ft, shown as 41ft.
        unit.write(frame(rangePayload(BOB, 12.5f, 0, 0f, 0f)));
        await(() -> list.getChildCount() == 1);
        assertEquals("1234", rowText(list, 0, R.id.rangeRowUserDisplayName));
        assertEquals("41ft", rowText(list, 0, R.id.rangeRowUserRange));

        // A later name frame for the same ID renames the row in place and keeps its range.
        unit.write(frame(namePayload(0, BOB, "Bob")));
        await(() -> rowText(list, 0, R.id.rangeRowUserDisplayName).startsWith("Bob"));
        assertEquals("41ft", rowText(list, 0, R.id.rangeRowUserRange));

        // 3 m is 9.84 ft, shown as 10ft, so feet are rounded to the nearest foot rather than cut;
        // after this frame, with still time 40, the row takes the alert background.
        unit.write(frame(rangePayload(BOB, 3f, 40, 0f, 0f)));
        await(() -> rowText(list, 0, R.id.rangeRowUserRange).equals("10ft"));
        assertEquals(ranging.getResources().getColor(R.color.background_alert),
                ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

        // A new ID adds a second row instead of replacing the first.
        unit.sendUnit(0x5678, "Cy", 1f, 0, 0f, 0f);
        await(() -> list.getChildCount() == 2);
        assertTrue(rowText(list, 1, R.id.rangeRowUserDisplayName).startsWith("Cy"));

        // The timer ticks once a second from when the screen opened, so the age shown is 14 or 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Row 0 (Bob) has had no frame since the 3 m update, so its age grows with each tick.
        String age = rowText(list, 0, R.id.rangeRowLastUpdatedTime);
        assertTrue(age, age.equals(ranging.getString(R.string.device_last_updated, 14))
                || age.equals(ranging.getString(R.string.device_last_updated, 15)));

        // Scrolled down, each row on screen still shows its own unit's age and range.
        for (int id = 1; id <= 12; id++) {
            // Twelve more IDs bring the list to 14 rows, more than fit on screen, so row views are
            // reused as the list scrolls.
            unit.write(frame(rangePayload(id, 1f, 0, 0f, 0f)));
        }
        // getCount counts adapter items, while getChildCount counts only the row views on screen.
        await(() -> list.getCount() == 14);
        list.setSelection(13);
        // Once Bob's row is off screen, child 0 holds some other unit.
        await(() -> list.getFirstVisiblePosition() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The unit in child 0 was updated within the last second, so it reads up to date rather
        // than showing the age of the row whose view it reuses.
        assertEquals(ranging.getString(R.string.device_up_to_date), rowText(list, 0, R.id.rangeRowLastUpdatedTime));
        // Position p holds ID p - 1 for p of 2 or more (0 is Bob, 1 is 0x5678, then IDs 1 to 12),
        // so this updates the first visible row; 2 m is 6.56 ft, shown as 7ft.
        unit.write(frame(rangePayload(list.getFirstVisiblePosition() - 1, 2f, 0, 0f, 0f)));
        await(() -> rowText(list, 0, R.id.rangeRowUserRange).equals("7ft"));
    }

    @Test
    public void onlyWholeCheckedFramesReachTheList() throws Exception {
        RangingActivity ranging = connect(Robolectric.setupActivity(ConnectActivity.class)).get();
        ListView list = ranging.findViewById(R.id.selectedDeviceList);
        // Records the ID of each range frame the connection hands its listeners, which shows what
        // passed the parser before the list merges rows by ID.
        List<Integer> ranges = new ArrayList<Integer>();
        ((MyApplication) ranging.getApplication()).getBluetoothConnection().registerListener(
                event -> ranges.add(FrameParser.extractCCAT_MessageRange(event.data).deviceID));

        byte[] split = frame(rangePayload(BOB, 12.5f, 0, 0f, 0f));
        // The first six bytes go alone, then the wait until the app has read them, so the rest
        // arrives in a separate read and has to be joined to them.
        unit.write(Arrays.copyOf(split, 6));
        await(() -> {
            try {
                return unit.socket.getInputStream().available() == 0;
            } catch (IOException e) {
                return false;
            }
        });
        unit.write(Arrays.copyOfRange(split, 6, split.length));
        byte[] bad = frame(rangePayload(0x4444, 1f, 0, 0f, 0f));
        // Raising the last checksum byte by one makes the frame fail its check, so ID 0x4444 never
        // appears.
        bad[bad.length - 1]++;
        unit.write(bad);
        byte[] two = frame(rangePayload(0x2222, 1f, 0, 0f, 0f));
        byte[] three = frame(rangePayload(0x3333, 1f, 0, 0f, 0f));
        // Two whole frames in one write must both come out.
        unit.write(FrameRulesTest.join(two, three));

        await(() -> list.getChildCount() == 3);
        // Exactly the split frame and the two joined ones reach listeners, in that order.
        assertEquals(Arrays.asList(BOB, 0x2222, 0x3333), ranges);
        assertEquals("41ft", rowText(list, 0, R.id.rangeRowUserRange));
        assertEquals("2222", rowText(list, 1, R.id.rangeRowUserDisplayName));
        assertEquals("3333", rowText(list, 2, R.id.rangeRowUserDisplayName));
    }

    private ActivityController<SingleDeviceActivity> openDetail(ListView list, int row) {
        shadowOf(list).performItemClick(row);
        // The tap started SingleDeviceActivity from the ranging screen; its intent is taken here
        // and built into a running screen.
        Intent i = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(SingleDeviceActivity.class, i).setup();
    }

    @Test
    public void detailShowsUnitAndGoesBackWithIt() throws Exception {
        ListView list = connectAndList(2, frame(rangePayload(BOB, 12.5f, 0, 0f, 0f)),
                frame(rangePayload(0xAB, 3f, 0, 0f, 0f)));
        // Row 1 holds 0xAB: with no name set, the name field shows the ID and usernameSet says so;
        // 3 m shows as 10.
        SingleDeviceActivity detail = openDetail(list, 1).get();
        assertEquals("00AB", text(detail, R.id.username));
        assertEquals(" - no name set", text(detail, R.id.usernameSet));
        assertEquals("00AB", text(detail, R.id.deviceid));
        assertEquals("10", text(detail, R.id.rangeTextBox));

        unit.write(frame(rangePayload(0xAB, 6f, 45, -4f, 0.5f)));
        // 6 m is 19.69 ft, shown as 20; elevation -4 m is -13.12 ft, shown as 13 below, with the
        // arrow visible and flipped upside down.
        await(() -> text(detail, R.id.rangeTextBox).equals("20"));
        assertEquals(detail.getString(R.string.elevation_below_text, 13), text(detail, R.id.elevation_amount));
        View arrow = detail.findViewById(R.id.elevation_arrow);
        assertTrue(arrow.getVisibility() == View.VISIBLE && arrow.getScaleY() == -1);
        unit.write(frame(rangePayload(0xAB, 6f, 45, -4f, 5f)));
        // With elevation error 5 instead of 0.5, the elevation reads as not determined and the
        // arrow is hidden.
        await(() -> text(detail, R.id.elevation_amount).equals(detail.getString(R.string.elevation_not_determined)));
        assertEquals(View.INVISIBLE, arrow.getVisibility());
        TextView still = detail.findViewById(R.id.still_time_text);
        assertEquals(detail.getString(R.string.target_not_moving, 45), still.getText().toString());
        // With still time 45, the still-time text's parent row has layout weight 0.3.
        assertEquals(0.3f, ((LinearLayout.LayoutParams) ((View) still.getParent()).getLayoutParams()).weight, 0f);

        detail.onBackPressed();
        // Back finishes with RESULT_OK and the unit as a Device parcelable under the "Device" key.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(0xAB, ((Device) result.getParcelableExtra("Device")).getID());
        RangingActivity ranging = (RangingActivity) list.getContext();
        // Once that result is delivered to the ranging screen, row 1 shows the 6 m range as 20ft.
        shadowOf(ranging).receiveResult(shadowOf(ranging).peekNextStartedActivityForResult().intent,
                Activity.RESULT_OK, result);
        assertEquals("20ft", rowText(list, 1, R.id.rangeRowUserRange));
    }

    @Test
    public void detailSendsHomingEveryFiveSecondsAndStopsOnPause() throws Exception {
        ListView list = connectAndList(1, frame(rangePayload(BOB, 12.5f, 0, 0f, 0f)));
        ActivityController<SingleDeviceActivity> detail = openDetail(list, 0);
        // Homing payload: type 0x82, then BOB's ID as four little-endian bytes.
        byte[] homing = {(byte) 0x82, 0x34, 0x12, 0, 0};
        // Nothing is written by 4.9 s and one frame by 5 s, so the first homing goes out five
        // seconds after the detail screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(unit.read().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(homing, unit.read().get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // read returns only what came since its last call, so this is the second homing, five
        // seconds after the first.
        assertArrayEquals(homing, unit.read().get(0));
        // Pausing writes exactly one more homing frame, with ID 0.
        detail.pause();
        List<byte[]> stop = unit.read();
        assertEquals(1, stop.size());
        assertArrayEquals(new byte[]{(byte) 0x82, 0, 0, 0, 0}, stop.get(0));
    }

    /** A tag holding one Text record, or with null, a formatted tag with nothing written on it. */
    private static Intent textTag(String text) {
        Bundle ndef = new Bundle();
        if (text != null) {
            // Without EXTRA_NDEF_MSG the mock tag has an Ndef tech but no message on it.
            ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createTextRecord("en", text)));
        }
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 64);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // The extras bundle backs the single NDEF tech, so Ndef.get on this tag finds a writable
        // 64-byte type 2 tag.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF},
                new Bundle[]{ndef}, 1L);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                .putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void nfcTagOnRangingScreenNamesTheUnit() throws Exception {
        // Declaring the NFC feature makes NfcAdapter.getDefaultAdapter return an adapter, so the
        // base activity's onResume enables foreground dispatch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<RangingActivity> ranging = connect(Robolectric.setupActivity(ConnectActivity.class));
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(ranging.get());
        shadowOf(adapter).setEnabled(true);
        // The tag comes back through the screen's foreground dispatch.
        Intent dispatch = shadowOf(shadowOf(adapter).getIntent()).getSavedIntent();
        assertEquals(RangingActivity.class.getName(), dispatch.getComponent().getClassName());
        // A formatted tag with nothing written on it leaves the name alone.
        ranging.newIntent(textTag(null).setComponent(dispatch.getComponent()));
        // An empty tag writes nothing to the unit.
        assertTrue(unit.read().isEmpty());
        ranging.newIntent(textTag("Unit7").setComponent(dispatch.getComponent()));

        List<byte[]> got = unit.read();
        // Set-name payload: 0x81, then the name in 20 bytes padded with zeros.
        byte[] setName = new byte[21];
        setName[0] = (byte) 0x81;
        System.arraycopy("Unit7".getBytes(), 0, setName, 1, 5);
        assertArrayEquals(setName, got.get(0));
        TextView header = ranging.get().findViewById(R.id.selectedDeviceView);
        // unit.read answered the set-name frame with an own-name frame carrying the new name,
        // which updates the header.
        await(() -> header.getText().toString().startsWith("Unit7"));
    }

    @Test
    public void nfcTagElsewhereIsRefused() {
        ActivityController<ConnectActivity> screen = Robolectric.buildActivity(ConnectActivity.class).setup();
        screen.newIntent(textTag("Unit7"));
        // On the connect screen a name tag is refused with a toast instead of being sent anywhere.
        assertEquals(screen.get().getString(R.string.set_name_not_allowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutItemShowsVersionAndLicence() {
        ConnectActivity screen = Robolectric.setupActivity(ConnectActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The About item is added with no ID of its own, so it gets item ID 0.
        assertTrue(shadowOf(screen).getOptionsMenu().performIdentifierAction(0, 0));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The message is about_text filled with the app name, the version and the build year.
        assertEquals(screen.getString(R.string.about_text, "Unit Ranging", "1.0",
                screen.getString(R.string.build_year)), shadowOf(about).getMessage().toString());
        // The neutral button opens a second dialog holding the licence text.
        about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("TRX License", shadowOf(licence).getTitle().toString());
        assertTrue(shadowOf(licence).getMessage().toString().contains("without warranty"));
    }
}
