/*
 * Builds list rows for scanned Bluetooth devices on a connect-test screen, drawing name, MAC,
 * UUID, major, minor, a signal icon and either a temperature or an RSSI label. A checkbox appears,
 * already ticked, only for connectable devices whose service data begins with "F0FF". Separately,
 * the adapter keeps autoList, a list of row indices stored as strings. setChecked fills or empties
 * it, and getAutoList hands out that same list object, so callers see later changes.
 */
package com.dorlarix.BeaconConf.adapter;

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

public class ConnectTestDeviceAdapter extends BaseAdapter {
    Context context;
    List devices;
    LayoutInflater inflater;
    /**
     * Holds positions as decimal strings ("0", "1", ...), not device objects; setChecked adds each
     * one at most once.
     */
    List<String> autoList=new ArrayList<>();

    public ConnectTestDeviceAdapter(Context context, List<BluetoothDeviceAndRssi> devices) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }
    public List<String> getAutoList(){
        return autoList;
    }
    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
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
        TextView conn;
        TextView conn1;
        TextView uuid;
        TextView tmp;
        CheckBox allchecked;


        ImageView image_rssi;



        if (convertView == null) {
            viewGroup = (ViewGroup)inflater.inflate(R.layout.auto_device_item, null);
        } else {
            viewGroup = (ViewGroup) convertView;
        }

        BluetoothDeviceAndRssi devic=(BluetoothDeviceAndRssi)devices.get(position);

        address = viewGroup.findViewById(R.id.address);
        name = viewGroup.findViewById(R.id.name);
        major = viewGroup.findViewById(R.id.major);
        minor = viewGroup.findViewById(R.id.minor);
        conn = viewGroup.findViewById(R.id.conn);
        conn1 = viewGroup.findViewById(R.id.conn1);
        // Both connection labels are hidden on every row, even though conn still receives YES or
        // NO further down.
        conn.setVisibility(View.INVISIBLE);
        conn1.setVisibility(View.INVISIBLE);
        image_rssi=viewGroup.findViewById(R.id.image_rssi);
        uuid=viewGroup.findViewById(R.id.uuid);
        uuid.setText("UUID:"+devic.getUUID());
        tmp=viewGroup.findViewById(R.id.tmp);
        allchecked=viewGroup.findViewById(R.id.allchecked);
        // Visibility and checked state are both set in each branch because a recycled row may
        // still carry the previous device's state.
        if(devic.isCONN() && devic.getServiceData().startsWith("F0FF")){
            allchecked.setChecked(true);
            allchecked.setVisibility(View.VISIBLE);

        }else{

            allchecked.setVisibility(View.INVISIBLE);
            allchecked.setChecked(false);
        }
        // When the device reports a visible temperature, the label shows it with a Celsius sign,
        // so 23 becomes "23℃"; otherwise the RSSI string resource is shown.
        tmp.setText(devic.isTempVisvityy()?devic.getTemp()+"℃":context.getString(R.string.rssi));


        // The cast keeps only the low 8 bits as a signed byte. The chain then picks the first
        // threshold the value is above: -70 is not above -60 but is above -75, so it gets
        // icon_rssi5, and anything at or below -110 gets icon_rssi1.
        byte rssi = (byte)devic.getRssi();

        image_rssi.setImageResource(rssi>-60?R.drawable.icon_rssi6:
                rssi>-75?R.drawable.icon_rssi5:
                        rssi>-90?R.drawable.icon_rssi4:
                                rssi>-100?R.drawable.icon_rssi3:
                                        rssi>-110?R.drawable.icon_rssi2:R.drawable.icon_rssi1);



        name.setText(devic.getBluetoothdevice().getName()==null?"Unknow Name":devic.getBluetoothdevice().getName());
        address.setText(context.getString(R.string.mac)+devic.getBluetoothdevice().getAddress());
        // The text form of major and minor is read as hexadecimal digits and shown in decimal, so
        // text "1A" appears as 26; text with non-hex characters makes parseInt throw
        // NumberFormatException.
        major.setText(Integer.parseInt(""+devic.getMajor(),16)+"");
        minor.setText(Integer.parseInt(""+devic.getMinor(),16)+"");
        conn.setText(devic.isCONN()?"YES":"NO");


        return viewGroup;
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    /**
     * With true, adds every index from 0 to the device count minus one that is not already
     * present; with false, empties the list. Either way the list is then asked to redraw.
     */
    public void setChecked(boolean isTrue){
        if(isTrue) {
            for (int i = 0; i < devices.size(); i++) {
                if (!autoList.contains(i+"")) {
                    autoList.add(i + "");
                }
            }
        }else{
            autoList.clear();
        }
        notifyDataSetChanged();
    }


}
