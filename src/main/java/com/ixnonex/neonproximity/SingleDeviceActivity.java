/*
 * Shows the live status of one tracked device, passed in as a "Device" extra, and keeps asking it
 * to home over the shared Bluetooth connection while the screen is visible. A listener on that
 * connection hands each incoming frame to FrameParser and on to a publishProgress overload that
 * matches its type. Each overload updates the shared Device object; the name and range ones also
 * refresh the views on the UI thread. onResume registers the listener and starts the timer and the
 * five-second homing loop, and onPause undoes all three and sends a stop. Pressing back returns
 * the updated Device to the caller.
 */
package com.ixnonex.neonproximity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/*
 * 		Activity that communicates with the NP via bluetooth 
 */
public class SingleDeviceActivity extends CCAT_Activity{
	private BluetoothConnection mBluetoothConnection;
	private static final String TAG = "BluetoothActivity";
	public static final String TAG_WRITE = "BluetoothWriting";
	private Handler mHandler = new Handler();
	private BluetoothConnectionListener mBluetoothConnectionListener;
	/**
	 * The device ID packed once as four little-endian bytes, used as the homing payload, e.g.
	 * 0x01020304 becomes 04 03 02 01.
	 */
	private byte[] deviceIDLittleEndian;
	private TextView userName, userID, rangeText, userNameSet, elevationText, stillTimeText, timeText;
	private Device device;
	private RelativeLayout updatedTimeLayout;
	private ImageView elevationArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_device);
		mBluetoothConnection = ((MyApplication) getApplication()).getBluetoothConnection();

		// Event types other than the four handled here are ignored.
		mBluetoothConnectionListener = new BluetoothConnectionListener(){
			
			@Override
			public void onEventOccurred(BluetoothConnectionEvent event){
				switch(event.type){
				case MESSAGE_NAME:
					publishProgress(FrameParser.extractCCAT_MessageName(event.data));
					break;
				case MESSAGE_RANGE:
					publishProgress(FrameParser.extractCCAT_MessageRange(event.data));
					break;
				case MESSAGE_PATH:
					publishProgress(FrameParser.extractCCAT_MessagePath(event.data));
					break;
				case MESSAGE_HEADING:
					publishProgress(FrameParser.extractCCAT_MessageHeading(event.data));
					break;
				}
			} 
		}; 
		
		mBluetoothConnection.registerListener(mBluetoothConnectionListener);
		
		// The rest of onCreate needs this extra; device is read by every update method below.
		this.device = getIntent().getExtras().getParcelable("Device");
		
		deviceIDLittleEndian = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(device.getID()).array();
		
		userName = findViewById(R.id.username);
		userNameSet = findViewById(R.id.usernameSet);
		userID = findViewById(R.id.deviceid);
		rangeText = findViewById(R.id.rangeTextBox);
		elevationText = findViewById(R.id.elevation_amount);
		stillTimeText = findViewById(R.id.still_time_text);
		elevationText.setText(getString(R.string.elevation_not_determined));
		updatedTimeLayout = findViewById(R.id.last_updated_time_layout);
		elevationArrow = findViewById(R.id.elevation_arrow);
		elevationArrow.setVisibility(View.INVISIBLE);
		timeText = findViewById(R.id.last_updated_time_text);
		
		String deviceIdString = device.IDtoString();
		
		// A name equal to the ID string is treated as no name having been set.
		if (device.getName().equals(deviceIdString))
			userNameSet.setText(" - no name set");
		
		userName.setText(device.getName());
		userID.setText(deviceIdString);
		rangeText.setText(device.getRange());
		
		updateTime();
		updateStillTimeView();
		updateElevationView();
	} 

	@Override
	protected void onResume(){
		super.onResume();
		mBluetoothConnection.registerListener(mBluetoothConnectionListener);
		startTimer();
		// The first homing frame goes out five seconds after resuming, not at once.
		repeatHoming();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		mBluetoothConnection.unregisterListener(mBluetoothConnectionListener);
		// Clears every pending post on mHandler, which ends the self-rescheduling homing loop
		// before the stop frame is sent.
		mHandler.removeCallbacksAndMessages(null);
		sendHomingMessage(false);
	}

	@Override
	public void onBackPressed(){ 
		// Hands the Device back so the caller sees any name, range or position changes made here.
		Intent resultData = new Intent();
		resultData.putExtra("Device", device);
		setResult(RESULT_OK,resultData);

		finish();
		super.onBackPressed();
	}

	/**
	 * Re-sends a homing message every 5th second
	 */
	private void repeatHoming(){
		
		Log.i(TAG_WRITE, "repeatHoming called");
		
		mHandler.postDelayed(new Runnable() { 
			public void run() {    
				sendHomingMessage(true);
				// Re-posts this same Runnable, so the loop keeps running until mHandler's queue is
				// cleared in onPause.
				mHandler.postDelayed(this, 5000L);
			}
		}, 5000L);
	}
	
	
	private void sendHomingMessage(boolean homing){
		byte[] payload = deviceIDLittleEndian;
		// A zeroed ID stops homing; the stored ID is kept for later resumes
		if (!homing) {
			payload = deviceIDLittleEndian.clone();
			Arrays.fill(payload, (byte)0);
		}
		
		// The payload is the real ID to start homing or a zeroed copy to stop it.
		CCAT_Frame msgHoming = new CCAT_Frame(CCAT_Frame.MSG_HOMING, payload);
		mBluetoothConnection.sendCCATmessage(msgHoming.CreateMessage());	
	}
	
	@Override
	protected void updateTime(){	
		// The cast binds to the millisecond difference, which is then divided by 1000 to give
		// whole seconds.
		int timeDiff = (int) (SystemClock.elapsedRealtime()-device.getTimeLastUpdated())/1000;
		
		if (timeDiff > getResources().getInteger(R.integer.up_to_date_seconds_threshold)){
			int maxed_out_timeDiff = 60;
			// The text shows the real age, and only the colour is capped below.
			timeText.setText(getString(R.string.device_last_updated, timeDiff));
			if (timeDiff >= maxed_out_timeDiff)
				timeDiff = maxed_out_timeDiff;
			// Red scales from 34 to 170 over the first 60 seconds, e.g. 30 s gives 30/60*136+34 =
			// 102, and 60 s or more gives 170.
			int redLevel = (int) ((float) timeDiff / maxed_out_timeDiff * 136 + 34);
			updatedTimeLayout.setBackgroundColor(Color.argb(170, redLevel, 34, 34));
		}
		else{
			timeText.setText(getString(R.string.device_up_to_date));
			updatedTimeLayout.setBackgroundColor(getResources().getColor(R.color.background_connected));
		}
	}

	public void publishProgress(final CCAT_MessageName message) {
		runOnUiThread(new Runnable() {
			public void run() {	
				// Views are touched, so the work is posted to the UI thread; messages for other
				// IDs or an unchanged name are ignored.
				String deviceName = new String(message.name);

				if (device.getID() == message.deviceID && !userName.getText().equals(deviceName)){
					userName.setText(deviceName);
					userNameSet.setText("");
					device.setName(deviceName);
					
					Toast.makeText( getApplicationContext(), "Device name changed", Toast.LENGTH_LONG ).show();
				}
			}
		});
	}
	
	

	public void publishProgress(final CCAT_MessageRange message) {
		runOnUiThread(new Runnable() {

			public void run() {	

				Log.i(TAG, "DeviceID: " + Integer.toHexString(message.deviceID) + " Device Range: " + message.range);
				Log.i(TAG, "DeviceID: " + Integer.toHexString(message.deviceID) + " Device Elevation: " + message.relativeElevation);
				// Range frames for other devices are logged above but otherwise dropped.
				if (device.getID() == message.deviceID){
					
					device.setFromMessageRange(message);
					rangeText.setText(device.getRange());
					
					updateTime();
					updateStillTimeView();
					updateElevationView();
				}
			}
		});
	}

	private void updateStillTimeView(){
		int stillTime = device.getStillTime();
		FrameLayout stillTimeLayout = (FrameLayout) stillTimeText.getParent();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)stillTimeLayout.getLayoutParams();
						
		// A weight of 0 collapses the still-time panel and 0.3 shows it. The params are reset only
		// when the state flips, so repeated updates don't re-lay out the view.
		if (stillTime > getResources().getInteger(R.integer.still_time_seconds_threshold)){
			int longStillTime = 240;
			// At 240 or more a fixed long-time message replaces the count.
			stillTimeText.setText(stillTime >= longStillTime ? getString(R.string.target_not_moving_long_time) : getString(R.string.target_not_moving, stillTime));
			if (Float.compare(lp.weight, 0) == 0){
				lp.weight = 0.3f;
				stillTimeLayout.setLayoutParams(lp);
			}
		}
		else{
			if (Float.compare(lp.weight, 0) > 0){
				lp.weight = 0;
				stillTimeLayout.setLayoutParams(lp);
			}
		}
	}
	
	private void updateElevationView(){
		float elevation = device.getElevation();
		float error = device.getElevationError();
		
		// Too large an error hides the arrow, whatever the elevation reads.
		if (error > getResources().getInteger(R.integer.elevation_error_feet_threshold)){
			elevationText.setText(getString(R.string.elevation_not_determined));
			elevationArrow.setVisibility(View.INVISIBLE);
		}
		else{
			if (Math.abs(elevation) >= getResources().getInteger(R.integer.same_level_feet_threshold)){
				elevationArrow.setVisibility(View.VISIBLE);
				// A scaleY of -1 flips the arrow to point down. E.g. -12.7 shows the flipped arrow
				// with the below text and 12, since the value is truncated before abs.
				elevationArrow.setScaleY(elevation > 0 ? 1 : -1);
				elevationText.setText(elevation > 0 ? (getString(R.string.elevation_above_text, Math.abs((int) elevation))) : getString(R.string.elevation_below_text, Math.abs((int) elevation)));
			}
			else{
				elevationText.setText(getString(R.string.same_level_text));
				elevationArrow.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Heading and path only update the Device fields on the calling thread. Nothing on screen
	 * changes here.
	 */
	public void publishProgress(CCAT_MessageHeading msg) {
		device.heading = msg.heading;
	}

	public void publishProgress(CCAT_MessagePath msg) {
		device.xPosition = msg.xPosition;
		device.yPosition = msg.yPosition;
	}
	
	@Override
	public void handleIntent(Intent intent){
		Log.i("TAG","handleIntent called");
		Toast.makeText( getApplicationContext(), getString(R.string.set_name_not_allowed), Toast.LENGTH_SHORT).show();
	}
}
