package com.ixnonex.neonproximity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Custom list adapter for the {@link Device}, which fills a list of devices with custom elements: the
 * {@link TextView}s for the device's name, range and last update time.
 */
public class DeviceAdapter extends ArrayAdapter<Device>
{
	
	/**
	 * This is the same list the superclass was given, so edits by the activity appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Device> objects;
	
	/**
	 * Instantiates a new {@link DeviceAdapter}.
	 */
	public DeviceAdapter(Context context, ArrayList<Device> objects)
	{
		super(context, R.layout.list_device, objects);
		this.objects = objects;
	}
	
	/**
	 * Fills the {@link DeviceAdapter} with a view showing the basic information of a device. 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused when offered; a new one is inflated only when none is given.
		View view = convertView;
		
		if (view == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.list_device, parent, false);
		}
		
		Device device = objects.get(position);
		if (device != null)
		{
			// Set up objects inside the view
			TextView displayName = view.findViewById(R.id.rangeRowUserDisplayName);
			TextView userRange = view.findViewById(R.id.rangeRowUserRange);
			TextView lastUpdatedTime = view.findViewById(R.id.rangeRowLastUpdatedTime);
			
			// Set values
	        if (displayName != null)
	        {
	            displayName.setText(device.getName());
	        }
	        if (userRange != null)
	        {
	        	// The range is already in feet, converted by Device.
	        	userRange.setText(device.getRange() + "ft");
	        }
	        if (lastUpdatedTime != null)
	        {
	        	int seconds = device.getTimeElapsedSeconds();
	        	// Ages below the threshold read as up to date; otherwise the seconds count is
	        	// shown.
	        	if(seconds < getContext().getResources().getInteger(R.integer.up_to_date_seconds_threshold))
	        		lastUpdatedTime.setText(getContext().getString(R.string.device_up_to_date));
	        	else
	        		lastUpdatedTime.setText(getContext().getString(R.string.device_last_updated, seconds));
	        }
		}
		
        return view;
	}
}
