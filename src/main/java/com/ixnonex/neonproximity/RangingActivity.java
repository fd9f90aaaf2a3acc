/*
 * Lists the units reported over the shared Bluetooth connection with their range and time since
 * update, and sends a name read from an NFC text tag as a set-name message. A listener, registered
 * in onCreate and on each onResume and removed in onPause, decodes range and name payloads and
 * hands them to publishProgress, which switches to the UI thread to add or update a Device in
 * devicesList. Tapping a row opens SingleDeviceActivity with that device, and onActivityResult
 * writes the returned device back to the tapped row. NFC intents go through handleIntent, which
 * reads the tag's text and passes it to setCurrentDeviceName.
 */
package com.ixnonex.neonproximity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class RangingActivity extends CCAT_Activity
{
	private DeviceAdapter mAdapter;
	/**
	 * Backing list of the adapter; rows are matched by ID through Device.equals, and it is changed
	 * only on the UI thread.
	 */
	private ArrayList<Device> devicesList = new ArrayList<Device>();
	private ListView devices;
	private TextView deviceView;
	private BluetoothConnection mBluetoothConnection;
    private BluetoothConnectionListener mBluetoothConnectionListener;
	
    /**
     * Row index of the last tapped device, or -1 before any tap; onActivityResult writes the
     * returned device back at this index.
     */
    int lastClickedPosition = -1;
	
	private static final String TAG = "BluetoothActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        mBluetoothConnection = ((MyApplication) getApplication()).getBluetoothConnection();

        // Decodes only range and name messages; other event types are ignored.
        mBluetoothConnectionListener = new BluetoothConnectionListener()
        {
            @Override
            public void onEventOccurred(BluetoothConnectionEvent event)
            {
                switch (event.type)
                {
                    case MESSAGE_RANGE:
                    {
                        publishProgress(FrameParser.extractCCAT_MessageRange(event.data));
                        break;
                    }
                    case MESSAGE_NAME:
                    {
                        publishProgress(FrameParser.extractCCAT_MessageName(event.data));
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        mBluetoothConnection.registerListener(mBluetoothConnectionListener);

		setContentView(R.layout.activity_ranging);
		
		deviceView = findViewById(R.id.selectedDeviceView);
		deviceView.setText(mBluetoothConnection.getDeviceName());
		devices = findViewById(R.id.selectedDeviceList);
        // nfcAdapter is inherited from CCAT_Activity; if it is missing or NFC is off, the screen
        // still works but tag naming is unavailable.
        if (nfcAdapter == null)
        {
            Toast.makeText(this, "This Android Device does not support NFC.  You will not be able to make use of this functionality to set the chosen tracking unit's name.",
                    Toast.LENGTH_LONG).show();
        }
        else if (!nfcAdapter.isEnabled())
        {
            Toast.makeText(this, "NFC is disabled on this Android Device.  You will not be able to make use of this functionality to set the chosen tracking unit's name.",
                    Toast.LENGTH_LONG).show();
        }
		mAdapter = new DeviceAdapter(this, devicesList);

		if(devicesList != null)
		{
			devices.setAdapter(mAdapter);
		}
		devices.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {
		    	lastClickedPosition = position;
		        Intent i = new Intent(RangingActivity.this, SingleDeviceActivity.class);
		        Device device = (Device) parent.getItemAtPosition(position);
		        i.putExtra("Device", device);
		        // The device travels as a parcel, so the receiver gets it without x, y or heading;
		        // the result comes back through onActivityResult with request code 1.
		        startActivityForResult(i, 1);
		    }
		});

        // Handles the NFC intent that may have launched the activity.
        handleIntent(getIntent());
	}

    @Override
    protected void onResume()
    {
        super.onResume();

        mBluetoothConnection.registerListener(mBluetoothConnectionListener);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			if(lastClickedPosition != -1)
			{
		    	// The returned device replaces the tapped row, and its range and background on
		    	// screen are refreshed.
		    	Device device = data.getExtras().getParcelable("Device");
		    	devicesList.set(lastClickedPosition, device);
		    	updateDeviceView(device);
			}
			// Time texts are refreshed and startTimer is called on any OK result, even when no row
			// was tapped.
			updateTime();
			startTimer();
		}
	}

    @Override
    protected void onPause()
    {
        super.onPause();

        mBluetoothConnection.unregisterListener(mBluetoothConnectionListener);
    }

    public void setCurrentDeviceName(String deviceName)
    {
        // A tag without a Text record gives no name, and the unit keeps its own.
        if (deviceName == null)
        {
            return;
        }
        // Packs the name into a fixed 20-byte field: each char keeps only its low 8 bits, longer
        // names are cut at 20 and shorter ones are zero-padded, e.g. "Unit7" becomes five bytes
        // followed by fifteen zeros.
        byte[] name = new byte[20];
        Log.i("TAG", deviceName);
        for (int i = 0; i < name.length; i++)
        {
            if(i >= deviceName.length())
            {
                name[i] = 0x00;
            }
            else
            {
                name[i] = (byte)deviceName.charAt(i);
            }
            Log.i("TAG", ""+name[i]);
        }
        sendSetNameMessage(name);
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        String action = intent.getAction();

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            String type = intent.getType();
            if ("text/plain".equals(type)) {

                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                try {
                    // get() blocks this thread until the background read returns, so the name is
                    // sent before handleIntent returns; an interrupt or a task failure is printed
                    // and no name is sent.
                    setCurrentDeviceName(new NdefReaderTask().execute(tag).get());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "Wrong mime type: " + type);
            }
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String[] techList = tag.getTechList();
            // Only tags whose tech list includes the Ndef class name are read, and the first match
            // ends the method.
            String searchedTech = Ndef.class.getName();

            for (String tech : techList) {
                if (searchedTech.equals(tech)) {
                    try {
                        setCurrentDeviceName(new NdefReaderTask().execute(tag).get());
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

	private void sendSetNameMessage(byte[] deviceName)
	{
        // The 20-byte name is wrapped as a MSG_SET_NAME frame, and what CreateMessage returns is
        // sent on the shared connection.
        CCAT_Frame ccatMessage = new CCAT_Frame(CCAT_Frame.MSG_SET_NAME, deviceName);
        mBluetoothConnection.sendCCATmessage(ccatMessage.CreateMessage());
	}
    
    @Override
    protected void updateTime()
    {
    	// getChildAt counts only rows on screen, starting at the first visible one, so list index
    	// i is child i minus the first visible position. Off-screen rows are skipped.
    	for(int i = 0; i < devicesList.size(); i++)
    	{
    		if(devices.getChildAt(i - devices.getFirstVisiblePosition()) != null)
    		{
    			View v = devices.getChildAt(i - devices.getFirstVisiblePosition());
    	        TextView timeText = v.findViewById(R.id.rangeRowLastUpdatedTime);
    	        int seconds = devicesList.get(i).getTimeElapsedSeconds();
    	        // Seconds above the up_to_date_seconds_threshold resource show the last-updated
    	        // text with the count; otherwise the up-to-date text is shown.
    	        timeText.setText(seconds > getResources().getInteger(R.integer.up_to_date_seconds_threshold) ?
    	        		getString(R.string.device_last_updated, seconds) : getString(R.string.device_up_to_date));
    		}
    	}
    }

    public void publishProgress(final CCAT_MessageName message)
    {
        // Runs on the UI thread because it touches views and devicesList.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String deviceName = new String(message.name);

                Log.i(TAG, "Device ID: " + Integer.toHexString(message.deviceID) + "  Device Name: " + deviceName);

                // isMyID of 1 marks the name of the unit on this connection, which goes in the
                // header; a leading zero char means no name is stored.
                if(message.isMyID == 1)
                {
                    if(deviceName.charAt(0) != 0) {
                        deviceView.setText(deviceName);
                    }
                    else
                    {
                        deviceView.setText("Name Not Set");
                    }
                }
                else
                {
                    Device d = new Device(message.deviceID, deviceName);

                    // An empty list and an unseen ID both append; a known ID only has its name
                    // replaced and keeps its range and update time.
                    if (devicesList.size() == 0) {
                        devicesList.add(d);
                    } else if (devicesList.contains(d)) {
                        devicesList.get(devicesList.indexOf(d)).setName(d.getName());
                    } else {
                        devicesList.add(d);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void publishProgress(final CCAT_MessageRange message)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The probe matches a listed device by ID alone; a new unit is named by its
                // four-digit hex ID, e.g. 0x2B as 002B, until a name message renames it.
                Device d = new Device(message.deviceID, "");
                d.setName(d.IDtoString());

                if (devicesList.contains(d))
                {
                    Device curDevice = devicesList.get(devicesList.indexOf(d));
                    curDevice.setFromMessageRange(message);
                    // A known unit refreshes only its own row without notifyDataSetChanged, while
                    // a new unit needs notifyDataSetChanged to get a row.
                    updateDeviceView(curDevice);
                }
                else
                {
                    d.setFromMessageRange(message);
                    devicesList.add(d);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    void updateDeviceView(Device device)
    {
    	// The list index maps to a visible child the same way as in updateTime; an off-screen row
    	// is skipped, and getView fills its name, range and time once it scrolls into view.
    	View v = devices.getChildAt(devicesList.indexOf(device) - devices.getFirstVisiblePosition());
		if(v != null)
		{
			TextView rangeText = v.findViewById(R.id.rangeRowUserRange);
			if (rangeText != null)
			{
				rangeText.setText(device.getRange() + "ft");
			}
			RelativeLayout listItem = v.findViewById(R.id.list_item);
			// The row turns the alert color when the still time exceeds the
			// still_time_seconds_threshold resource, and otherwise uses the menu background.
			listItem.setBackgroundColor(device.getStillTime() > getResources().getInteger(R.integer.still_time_seconds_threshold) ?
					getResources().getColor(R.color.background_alert) : getResources().getColor(R.color.menu_background));
		}
    }
}
