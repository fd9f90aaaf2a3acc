package com.ixnonex.neonproximity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

/**
 * Base of every screen: sends NFC tags scanned while the screen is in front to handleIntent,
 * calls updateTime about once a second, and offers the About item in the options menu.
 */
public abstract class CCAT_Activity extends Activity {

    /**
     * Null on a device without NFC.
     */
    NfcAdapter nfcAdapter;

    private final Handler mTimerHandler = new Handler();
    private boolean mTimerRunning = false;

    private final Runnable mTimer = new Runnable() {
        public void run() {
            updateTime();
            mTimerHandler.postDelayed(this, 1000L);
        }
    };

    abstract void updateTime();

    protected abstract void handleIntent(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
        if (nfcAdapter != null) {
            // A text/plain NDEF tag or any Ndef tag comes back to this screen through onNewIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter[] filters = new IntentFilter[]{
                    IntentFilter.create(NfcAdapter.ACTION_NDEF_DISCOVERED, "text/plain"),
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
            String[][] techLists = new String[][]{new String[]{Ndef.class.getName()}};
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techLists);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTimerHandler.removeCallbacks(mTimer);
        mTimerRunning = false;
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Starts the once-a-second updateTime loop unless it is already running.
     */
    void startTimer() {
        if (!mTimerRunning) {
            mTimerRunning = true;
            mTimerHandler.postDelayed(mTimer, 1000L);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("About").setOnMenuItemClickListener(
                new AboutItem.ClickListener(this, getString(R.string.app_name)));
        return super.onCreateOptionsMenu(menu);
    }
}
