/*
 * Binds a list of BluetoothDeviceAndRssi records to list rows showing name, MAC, UUID, major,
 * minor, connection flag, temperature or an RSSI label, and a signal-strength icon. Checked rows
 * are tracked in checkedPositions as decimal position strings. Row clicks toggle single entries,
 * and setChecked fills or empties the whole set. getAutoList hands out that same live list.
 * Positions, not device identities, are stored, so after the device list changes size or order the
 * checked set refers to whatever now sits at those indexes.
 */
package com.dorlarix.BeaconConf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.data.BluetoothDeviceAndRssi;

import java.util.ArrayList;
import java.util.List;

public class AutoDeviceAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List devices;
    /**
     * Entries look like "3" for row 3. Each add is guarded by a contains check, so a position
     * appears at most once.
     */
    List<String> checkedPositions = new ArrayList<String>();

    public AutoDeviceAdapter(Context context, List<BluetoothDeviceAndRssi> devices) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    public List<String> getAutoList() {
        return checkedPositions;
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int position) {
        return devices.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final ViewHolder holder;

        // A recycled row already carries its ViewHolder as a tag. Only freshly inflated rows pay
        // for the findViewById lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.auto_device_item, null);

            holder.tvadd = convertView.findViewById(R.id.address);
            holder.tvname = convertView.findViewById(R.id.name);
            holder.tvmajor = convertView.findViewById(R.id.major);
            holder.tvminor = convertView.findViewById(R.id.minor);
            holder.tvconn = convertView.findViewById(R.id.conn);
            holder.image_rssi = (ImageView) convertView
                    .findViewById(R.id.image_rssi);
            holder.uuid = convertView.findViewById(R.id.uuid);
            holder.tmp = convertView.findViewById(R.id.tmp);
            holder.allchecked = convertView.findViewById(R.id.allchecked);
            convertView.setTag(holder);
        }
        BluetoothDeviceAndRssi device = (BluetoothDeviceAndRssi) devices
                .get(position);


        holder.uuid.setText("UUID:" + device.getUUID());
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The checkbox state is read before it is flipped, so !checked means the row has
                // just become checked and its position must be added.
                Boolean checked = ((CheckBox) holder.allchecked).isChecked();
                ((CheckBox) holder.allchecked).setChecked(!checked);


                if (!checked) {
                    if (!checkedPositions.contains("" + position)) {
                        checkedPositions.add("" + position);
                    }


                } else {
                    if (checkedPositions.contains("" + position)) {
                        checkedPositions.remove("" + position);
                    }
                }

            }
        });

        // Recycled rows keep the previous row's checkbox state, so every bind resets it from
        // checkedPositions.
        if (checkedPositions.contains("" + position)) {
            ((CheckBox) holder.allchecked).setChecked(true);
        } else {
            ((CheckBox) holder.allchecked).setChecked(false);
        }


        // Shows either the temperature with a Celsius suffix or the fixed RSSI label string.
        if (device.isTempVisvityy()) {
            holder.tmp.setText(device.getTemp() + "℃");
        } else {
            holder.tmp.setText(context.getString(R.string.rssi));
        }

        // The byte cast wraps values outside -128..127. Buckets are open-ended downward: -65 is
        // not > -60 but is > -75, giving icon_rssi5, and -110 or lower falls to icon_rssi1.
        byte rssi = (byte) device.getRssi();
        if (rssi > -60) {
            holder.image_rssi.setImageResource(R.drawable.icon_rssi6);
        } else if (rssi > -75) {
            holder.image_rssi.setImageResource(R.drawable.icon_rssi5);
        } else if (rssi > -90) {
            holder.image_rssi.setImageResource(R.drawable.icon_rssi4);
        } else if (rssi > -100) {
            holder.image_rssi.setImageResource(R.drawable.icon_rssi3);
        } else if (rssi > -110) {
            holder.image_rssi.setImageResource(R.drawable.icon_rssi2);
        } else {
            holder.image_rssi.setImageResource(R.drawable.icon_rssi1);
        }

        if (device.getBluetoothdevice().getName() == null) {
            holder.tvname.setText("Unknow Name");
        } else {
            holder.tvname.setText(device.getBluetoothdevice().getName());
        }
        holder.tvadd.setText(context.getString(R.string.mac) + device.getBluetoothdevice().getAddress());

        // The major text is parsed as hexadecimal and shown in decimal, so "00A1" displays as 161.
        // Text that is not valid hex throws NumberFormatException during binding.
        holder.tvmajor.setText(Integer.parseInt(device.getMajor() + "", 16) + "");

        holder.tvminor.setText(Integer.parseInt(device.getMinor() + "", 16) + "");

        holder.tvconn.setText(device.isCONN() ? "YES" : "NO");

        return convertView;
    }

    class ViewHolder {
        public TextView tvname;
        public TextView tvadd;
        public TextView tvmajor;
        public TextView tvminor;
        public ImageView image_rssi;
        public TextView tvconn;
        public CheckBox allchecked;
        public TextView uuid;
        public TextView tmp;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * True adds every index from 0 to size-1 that is missing, and false empties the set. The
     * notify then redraws each visible checkbox from the new set.
     */
    public void setChecked(boolean isChecked) {
        if (isChecked) {

            for (int i = 0; i < devices.size(); i++) {
                if (!checkedPositions.contains(i + ""))
                    checkedPositions.add(i + "");
            }


        } else {
            checkedPositions.clear();
        }
        notifyDataSetChanged();
    }
}
