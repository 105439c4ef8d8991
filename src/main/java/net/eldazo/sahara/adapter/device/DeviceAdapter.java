/*
 * Shows Bluetooth devices one per row, with the device name and whether it is paired. The row
 * layout id comes from the caller, and the list is kept by reference, so getCount follows later
 * additions to it.
 */
package net.eldazo.sahara.adapter.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.lib.util.StringUtil;

public class DeviceAdapter extends BaseAdapter{

	private ArrayList<BluetoothDevice> bluetoothDevices;

	public DeviceAdapter(Context mContext, int item, ArrayList<BluetoothDevice> list) {
		super(mContext, item);
		this.bluetoothDevices = list;
	}

	@Override
	protected int getCount() {
		return bluetoothDevices.size();
	}

	@Override
	protected void onBindHolder(ViewHolder holder, int position) {
		BluetoothDevice device = bluetoothDevices.get(position);
		TextView device_name = holder.holder(R.id.device_name, TextView.class);
		// A name that StringUtil.isEmpty rejects is replaced by the fixed "unknown device" label,
		// so unnamed devices still get a readable row.
		device_name.setText(StringUtil.isEmpty(device.getName()) ? "未知设备" : device.getName());
		TextView device_bond = holder.holder(R.id.device_bond, TextView.class);
		// Only BOND_BONDED counts as paired; both BOND_BONDING and BOND_NONE fall to the unpaired
		// text in grey. Both branches set text and colour, because a reused row would otherwise
		// keep the previous device's colour.
		if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
			device_bond.setText("已配对");
			device_bond.setTextColor(Color.parseColor("#A23621"));
		}else {
			device_bond.setText("未配对");
			device_bond.setTextColor(Color.parseColor("#969696"));
		}
	}

	@Override
	public ViewHolder newHolder(View itemView) {
		ViewHolder holder = new ViewHolder(itemView, R.drawable.sel_white_to_bg);
		holder.holder(R.id.device_name);
		holder.holder(R.id.device_bond);
		return holder;
	}
	
}
