/*
 * Shows scanned beacons in a RecyclerView and lets the list be narrowed by name or MAC address.
 * The shown list is replaced either by setData or by the filter. getFilter first reloads
 * scannedBeacons from the beacon manager. NameFilter then builds a new matching list in
 * performFiltering and swaps it into beacons in publishResults. Each bound row hands its beacon to
 * MyViewHolder.setDataAndUi, which picks signal and battery icons from thresholds and decodes
 * temperature and humidity from hex service data. Taps and long presses go to the optional
 * OnItemClickLitener with the row's position at the time of the event.
 */
package com.dorlarix.BeaconConf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrelix.beaconset.MinewBeacon;
import com.melrelix.beaconset.MinewBeaconManager;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.tools.LogUtils;
import com.dorlarix.BeaconConf.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.MyViewHolder> implements Filterable {
    /**
     * Rows are drawn from this list. setData and publishResults replace it with the list they get,
     * without copying it, and getItemCount treats null as empty.
     */
    private List beacons = new ArrayList<>();
    private final Context context;
    /**
     * Source list for NameFilter. It is reassigned on every getFilter call, so each filter pass
     * searches the scanned beacons as they were when the filter was requested.
     */
    List scannedBeacons = new ArrayList<>();
    /**
     * A new list for every filtering pass, so the one shown is never refilled. After a filter is
     * published, beacons points at the latest one.
     */
    private List filteredBeacons = new ArrayList();
    /**
     * Created on the first getFilter call and reused after that.
     */
    private NameFilter filter;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The list is raw, so each element is cast. An element that is not a MinewBeacon fails
        // here.
        holder.setDataAndUi((MinewBeacon) beacons.get(position));
        // Listeners are attached only while a listener is registered, so setting one later reaches
        // only rows bound after that.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so a
                    // row that has moved reports where it is now.
                    int pos = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    itemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so Android may also
                    // deliver a normal click when the finger lifts.
                    return false;
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the XML root's layout attributes are not
        // applied and the layout manager supplies default params.
        View view = View.inflate(parent.getContext(), R.layout.device_item, null);
        return new MyViewHolder(view);
    }

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the list itself, not a copy. After a filter this is that pass's filteredBeacons.
     */
    public List<MinewBeacon> getData() {
        return beacons;
    }

    @Override
    public Filter getFilter() {
        // Refreshed on every call so a new filter pass sees beacons found since the previous one.
        scannedBeacons = MinewBeaconManager.getInstance(context).getScannedBeacons();
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        if (beacons != null) {
            return beacons.size();
        } else {
            return 0;
        }
    }

    /**
     * Stores the caller's list itself and redraws every row. Changes the caller makes to that list
     * show up at the next notify.
     */
    public void setData(List<MinewBeacon> beacons) {
        this.beacons = beacons;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView addressView;
        private final TextView nameView;
        private final TextView majorView;
        private final TextView minorView;
        private final TextView distanceView;
        private final TextView connView;
        private final ImageView rssiImage;
        private final ImageView batteryImage;
        private final TextView uuidView;
        private final TextView tmpView;
        private final LinearLayout tempLayout;
        private final TextView tempView;
        private final TextView humiView;
        private final TextView batteryVoltageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.address);
            nameView = itemView.findViewById(R.id.name);
            majorView = itemView.findViewById(R.id.major);
            minorView = itemView.findViewById(R.id.minor);
            distanceView = itemView.findViewById(R.id.distance);
            connView = itemView.findViewById(R.id.conn);
            rssiImage = itemView.findViewById(R.id.image_rssi);
            batteryImage = itemView.findViewById(R.id.battery);
            uuidView = itemView.findViewById(R.id.uuid);
            tmpView = itemView.findViewById(R.id.tmp);
            tempLayout = itemView.findViewById(R.id.ll_temp);
            tempView = itemView.findViewById(R.id.temp);
            humiView = itemView.findViewById(R.id.humi);
            batteryVoltageView = itemView.findViewById(R.id.battery_voltage);
        }

        /**
         * Order matters: uuidView and tempView get default text first, and the sensor branches
         * below overwrite it. Every branch sets the temp layout's visibility and the major and
         * minor text, so a recycled row keeps nothing from the beacon it showed before.
         */
        public void setDataAndUi(MinewBeacon minewBeacon) {

            uuidView.setText("UUID:" + minewBeacon.getUuid());
            tempView.setText(context.getString(R.string.rssi));
            // The signal value is narrowed to a byte before the threshold checks. For example, -95
            // fails > -90 but passes > -100, which gives icon_rssi3.
            byte rssi = (byte) minewBeacon.getRssi();
            if (rssi > -60) {
                rssiImage.setImageResource(R.drawable.icon_rssi6);
            } else if (rssi > -75) {
                rssiImage.setImageResource(R.drawable.icon_rssi5);
            } else if (rssi > -90) {
                rssiImage.setImageResource(R.drawable.icon_rssi4);
            } else if (rssi > -100) {
                rssiImage.setImageResource(R.drawable.icon_rssi3);
            } else if (rssi > -110) {
                rssiImage.setImageResource(R.drawable.icon_rssi2);
            } else {
                rssiImage.setImageResource(R.drawable.icon_rssi1);
            }

            // For example, 95 gives ic_battery4, 60 gives ic_battery2, and exactly 10 fails > 10,
            // which gives ic_battery0.
            if (minewBeacon.getBattery() > 90) {
                batteryImage.setBackgroundResource(R.drawable.ic_battery4);
            } else if (minewBeacon.getBattery() > 70) {
                batteryImage.setBackgroundResource(R.drawable.ic_battery3);
            } else if (minewBeacon.getBattery() > 50) {
                batteryImage.setBackgroundResource(R.drawable.ic_battery2);
            } else if (minewBeacon.getBattery() > 10) {
                batteryImage.setBackgroundResource(R.drawable.ic_battery1);
            } else {
                batteryImage.setBackgroundResource(R.drawable.ic_battery0);
            }
            // Zero or a negative value hides the voltage and clears it, so a reused row does not
            // show an earlier beacon's voltage.
            if (minewBeacon.getBatteryVoltage()>0){
                batteryVoltageView.setText(minewBeacon.getBatteryVoltage() + "mv");
                batteryVoltageView.setVisibility(View.VISIBLE);
            }else{
                batteryVoltageView.setText("");
                batteryVoltageView.setVisibility(View.GONE);
            }
            nameView.setText(minewBeacon.getName() == null ? "Unknow Name" : minewBeacon.getName());

            // Version-1 sensor frame: the service data starts with E1FF, has A1 at chars 4-6, and
            // chars 6-8 parse as hex 1.
            if (minewBeacon.getServiceData() != null && minewBeacon.getServiceData().startsWith("E1FF") && minewBeacon.getServiceData().substring(4, 6).equals("A1") && Integer.parseInt(minewBeacon.getServiceData().substring(6, 8), 16) == 1) {
                tempLayout.setVisibility(View.VISIBLE);
                String serviceData = minewBeacon.getServiceData();
                byte[] bytes = Tools.hexStringToByte(serviceData);
                // The integer part of the temperature is the signed byte at index 5. The fraction
                // is the byte at chars 12-14 divided by 256. For example, -5 and 0x80 give -5.50.
                byte tempWhole = bytes[5];
                // Chars 12-14 are read as an unsigned byte from 0 to 255, so the fraction ranges
                // from 0 to 255/256.
                int tempFractionByte = Integer.parseInt(minewBeacon.getServiceData().substring(12, 14), 16);
                float tempFraction = (float) tempFractionByte / 256;
                float temperature = 0;

                // For a negative whole part the fraction is subtracted so the magnitude grows. A
                // whole part of 0 always adds, so 0 and 0x40 give 0.25.
                if (tempWhole < 0) {
                    temperature = tempWhole - tempFraction;
                } else {
                    temperature = tempWhole + tempFraction;
                }
                // Humidity uses the same scheme, with the whole part at chars 14-16 and the
                // fraction at chars 16-18. For example, 0x32 and 0x80 give 50.50.
                int humiWhole = Integer.parseInt(minewBeacon.getServiceData().substring(14, 16), 16);
                float humiFractionByte = Integer.parseInt(minewBeacon.getServiceData().substring(16, 18), 16);
                float humiFraction = humiFractionByte / 256;
                float humidity;
                if (humiWhole < 0) {
                    humidity = humiWhole - humiFraction;
                } else {
                    humidity = humiWhole + humiFraction;
                }
                // String.format uses the default locale, so the decimal separator can be a comma.
                String tempText = String.format("%.2f", temperature);
                String humiText = String.format("%.2f", humidity);

                tempView.setText("temp:" + tempText + "℃");
                humiView.setText("humi:" + humiText + "%");
                // Sensor frames carry no major, minor or UUID, so all three show N/A, which
                // replaces the UUID set at the top.
                majorView.setText("N/A");
                minorView.setText("N/A");
                uuidView.setText("UUID:N/A");


            } else if (minewBeacon.getServiceData() != null && minewBeacon.getServiceData().startsWith("E1FF") && minewBeacon.getServiceData().substring(4, 6).equals("A1") && Integer.parseInt(minewBeacon.getServiceData().substring(6, 8), 16) == 0) {
                // Version-0 sensor frame: same prefix as above, with the version chars parsing as
                // 0.
                tempLayout.setVisibility(View.VISIBLE);

                String serviceData = minewBeacon.getServiceData();
                // Version 0 is decoded only at exactly 34 hex chars (17 bytes). Any other length
                // hides the temp layout and shows N/A for major and minor.
                if (serviceData.length() == 34) {
                    // Layout of the 34 chars: 18-22 major, 22-26 minor, 26-30 temperature, 30-34
                    // humidity, each written as two bytes of hex.
                    String majorHex = serviceData.substring(18, 22);
                    String minorHex = serviceData.substring(22, 26);
                    String temp = serviceData.substring(26, 30);
                    byte[] bytes = Tools.hexStringToByte(temp);
                    byte tempHigh = bytes[0];
                    byte tempLow = bytes[1];
                    // The two bytes are padded with two zeros and passed to
                    // DeviceAdapter.byteArrayToInt at offset 0. The result is divided by 10 below,
                    // so 253 shows as 25.30.
                    int tempTenths = DeviceAdapter.byteArrayToInt(new byte[]{tempHigh, tempLow, 0, 0}, 0);

                    String hum = serviceData.substring(30, 34);
                    byte[] humiBytes = Tools.hexStringToByte(hum);
                    byte humiHigh = humiBytes[0];
                    byte humiLow = humiBytes[1];
                    int humiTenths = DeviceAdapter.byteArrayToInt(new byte[]{humiHigh, humiLow, 0, 0}, 0);

                    String tempText = String.format("%.2f", (float) tempTenths / 10);
                    String humiText = String.format("%.2f", (float) humiTenths / 10);

                    tempView.setText("temp:" + tempText + "℃");
                    humiView.setText("humi:" + humiText + "%");
                    // Major and minor are parsed as unsigned hex, so "0001" gives 1 and "FFFF"
                    // gives 65535.
                    majorView.setText(Integer.parseInt(majorHex, 16) + "");
                    minorView.setText(Integer.parseInt(minorHex, 16) + "");
                } else {
                    tempLayout.setVisibility(View.GONE);
                    majorView.setText("N/A");
                    minorView.setText("N/A");
                }
            } else {
                // Any other service data, or none, falls back to the beacon's own major and minor
                // values.
                tempLayout.setVisibility(View.GONE);
                majorView.setText(minewBeacon.getMajor() + "");
                minorView.setText(minewBeacon.getMinor() + "");
            }

            addressView.setText(context.getString(R.string.mac) + minewBeacon.getMacAddress());
            distanceView.setText(minewBeacon.getDistance() + "m");
            // Shows YES only when the service data is non-empty and the beacon reports that it is
            // connectable.
            connView.setText(TextUtils.isEmpty(minewBeacon.getServiceData()) ? "NO" : minewBeacon.isConnectable() ? "YES" : "NO");
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private OnItemClickLitener itemClickListener;

    /**
     * Both callbacks receive the holder's layout position, read when the event happens.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            // The new list is returned in the results and becomes the displayed list.
            filteredBeacons = new ArrayList();
            FilterResults results = new FilterResults();
            // The query is lowercased and its colons removed, so "C3:0A" becomes "c30a" and
            // matches a MAC written with or without colons. An empty query matches every beacon
            // that has a MAC, because contains("") is true.
            String filterString = prefix.toString().toLowerCase().replace(":", "");
            for (int i = 0, size = scannedBeacons.size(); i < size; i++) {
                MinewBeacon minewBeacon = (MinewBeacon) scannedBeacons.get(i);

                // Beacons without a MAC address are never included, even if their name matches.
                if (minewBeacon.getMacAddress() != null) {
                    // A null or empty name becomes "" and can then match only by address.
                    String name = !TextUtils.isEmpty(minewBeacon.getName()) ? minewBeacon.getName().toLowerCase() : "";
                    String address = minewBeacon.getMacAddress().toLowerCase().replace(":", "");
                    if ((!TextUtils.isEmpty(name) && name.contains(filterString))
                            || (!TextUtils.isEmpty(address) && address.contains(filterString))) {
                        filteredBeacons.add(minewBeacon);
                    }
                }
            }
            results.values = filteredBeacons;
            // Logs how many beacons matched.
            LogUtils.e(filteredBeacons.size() + "size");
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, where the list is swapped and every row is redrawn.
            beacons = (List) results.values;
            notifyDataSetChanged();
        }
    }
}
