/*
 * ListView adapter over a list of Bluetooth devices owned by the caller. It keeps the caller's
 * list itself, so adding devices to that list shows up only after notifyDataSetChanged is called
 * on the adapter.
 */
package net.eldazo.sahara.heart.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.sahara.R;

// Lists the scanned bands by name and address.
public class LeDeviceListAdapter extends BaseAdapter {

	private ArrayList<BluetoothDevice> mLeDevices;
	private LayoutInflater mInflater;

	public LeDeviceListAdapter(Context context, ArrayList<BluetoothDevice> devices) {
		mLeDevices = devices;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mLeDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mLeDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a device's id changes when devices before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. Both text fields are then set
		// below, so nothing from the previously shown device remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_heart_device, parent, false);
		}
		BluetoothDevice device = mLeDevices.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.device_name);
		TextView address = (TextView) convertView.findViewById(R.id.device_address);
		// Devices reporting no name or an empty one show the unknown_device string instead.
		if (device.getName() != null && !device.getName().isEmpty()) {
			name.setText(device.getName());
		} else {
			name.setText(R.string.unknown_device);
		}
		address.setText(device.getAddress());
		return convertView;
	}
}
