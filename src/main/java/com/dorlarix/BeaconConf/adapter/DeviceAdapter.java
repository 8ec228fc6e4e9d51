/*
 * Drives a list of scanned beacons. setData supplies MinewBeacon objects, and each row shows name,
 * MAC, UUID, major, minor, distance, the connectable flag and icons for signal and battery.
 * Through Filterable, NameFilter searches allDevices by name, treating entries as
 * BluetoothDeviceAndRssi, and stores the matches in searchResults; getCount and getView read the
 * beacons list. byteArrayToInt is a static helper that reads a signed 16-bit value out of a byte
 * array.
 */
package com.dorlarix.BeaconConf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelix.beaconset.MinewBeacon;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.data.BluetoothDeviceAndRssi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceAdapter extends BaseAdapter implements Filterable {
    Context context;
    List searchResults;
    private List beacons;
    LayoutInflater inflater;
    /**
     * Source list for NameFilter; each element is cast to BluetoothDeviceAndRssi during filtering.
     */
    List allDevices = new ArrayList();
    private NameFilter nameFilter;

    /**
     * Shared by every filter run: performFiltering clears it first, and publishResults hands this
     * same list object to searchResults.
     */
    private List matchedDevices = new ArrayList();

    public DeviceAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    /**
     * Reads four bytes from offset as a big-endian int, then shifts right by 16 with sign
     * extension, leaving the first two bytes as a signed 16-bit value. For bytes 01 02 03 04 the
     * int is 0x01020304 and the result is 0x0102, which is 258; a first byte of FF gives a
     * negative result. offset+3 must fall inside the array.
     */
    public static int byteArrayToInt(byte[] b, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;// 往高位游
        }
        return value>>16;
    }
    @Override
    public int getCount() {
        // Before the first setData call, beacons is null and the list shows no rows.
        return beacons!=null?beacons.size():0;
    }

    @Override
    public Filter getFilter() {
        if (nameFilter == null) {
            nameFilter = new NameFilter();
        }
        return nameFilter;
    }

    @Override
    public Object getItem(int position) {
        return beacons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup viewGroup = null;
        TextView address;
        TextView name;
        TextView major;
        TextView minor;
        TextView distance;
        TextView conn;
        TextView uuid;
        TextView tmp;

        TextView temp;
        TextView humi;



        ImageView image_rssi;
        ImageView battery;



        if (convertView == null) {
            // Recycled rows are reused as they are; each field below is reassigned so no earlier
            // beacon's values remain.
            viewGroup = (ViewGroup)inflater.inflate(R.layout.device_item, null);
        } else {
            viewGroup = (ViewGroup) convertView;
        }



        MinewBeacon devic=(MinewBeacon)beacons.get(position);

        address = viewGroup.findViewById(R.id.address);
        name = viewGroup.findViewById(R.id.name);
        major = viewGroup.findViewById(R.id.major);
        minor = viewGroup.findViewById(R.id.minor);
        distance = viewGroup.findViewById(R.id.distance);
        conn = viewGroup.findViewById(R.id.conn);
        image_rssi=viewGroup.findViewById(R.id.image_rssi);
        battery=viewGroup.findViewById(R.id.battery);
        uuid=viewGroup.findViewById(R.id.uuid);
        tmp=viewGroup.findViewById(R.id.tmp);

        LinearLayout ll_temp = viewGroup.findViewById(R.id.ll_temp);
         temp=viewGroup.findViewById(R.id.temp);
        humi=viewGroup.findViewById(R.id.humi);


        uuid.setText("UUID:"+devic.getUuid());
        tmp.setText( context.getString(R.string.rssi));


        // The cast keeps the low 8 bits as a signed byte, and the first threshold exceeded picks
        // the icon: -85 is not above -75 but is above -90, so it gets icon_rssi4.
        byte rssi = (byte)devic.getRssi();

        image_rssi.setImageResource(rssi>-60?R.drawable.icon_rssi6:
                rssi>-75?R.drawable.icon_rssi5:
                        rssi>-90?R.drawable.icon_rssi4:
                                rssi>-100?R.drawable.icon_rssi3:
                                        rssi>-110?R.drawable.icon_rssi2:R.drawable.icon_rssi1);

        // Battery uses the first level exceeded: 80 is not above 90 but is above 70, giving
        // ic_battery3, while 10 or below gives ic_battery0.
        battery.setImageResource(devic.getBattery()>90?R.drawable.ic_battery4:
                devic.getBattery()>70?R.drawable.ic_battery3:
                        devic.getBattery()>50?R.drawable.ic_battery2:
                                devic.getBattery()>10?R.drawable.ic_battery1:R.drawable.ic_battery0);

        name.setText(devic.getName()==null?"Unknow Name":devic.getName());
        // The temperature and humidity block is hidden on every row.
        ll_temp.setVisibility(View.GONE);
        address.setText(context.getString(R.string.mac)+devic.getMacAddress());
        distance.setText(devic.getDistance()+"m");
        // Major and minor text is read as hexadecimal digits and shown in decimal, so "1A" appears
        // as 26; non-hex text throws NumberFormatException.
        major.setText(Integer.parseInt(""+devic.getMajor(),16)+"");
        minor.setText(Integer.parseInt(""+devic.getMinor(),16)+"");
        conn.setText(devic.isConnectable()?"YES":"NO");


        return viewGroup;
    }

    class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence name) {
            System.out.println(allDevices.size()+"---> name=");
            matchedDevices.clear();
            FilterResults filterResults = new FilterResults();
            Iterator iterator = allDevices.iterator();
            while (iterator.hasNext()) {
                BluetoothDeviceAndRssi box = (BluetoothDeviceAndRssi) iterator.next();
                // A case-sensitive substring test against the constraint; an empty constraint
                // matches every named device.
                if (box.getName().contains(name.toString())) {
                    matchedDevices.add(box);
                }
            }
            filterResults.values = matchedDevices;
            filterResults.count = matchedDevices.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence name, FilterResults filterResults) {
            searchResults = (List) filterResults.values;
            // With at least one match the list is told its data changed; with none it is
            // invalidated instead.
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
    public void setData(List<MinewBeacon> beacons){
        this.beacons=beacons;
        notifyDataSetChanged();
    }

}
