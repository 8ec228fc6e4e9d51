/*
 * Shows beacons for batch configuration. setData optionally filters them by an RSSI threshold and
 * a name/MAC text filter. Taps toggle selection, capped at 20, and selectAll picks the first 20.
 * Selection lives in selectedMap, keyed by MAC with the list position at selection time as value.
 * Row binding looks selection up by MAC. getConnectData turns the map into new MinewBeacon objects
 * holding only a MAC and the select flag, ordered by stored position. setRssiValue and
 * setCurTextfilter only store values; filtering happens on the next setData.
 */
package com.dorlarix.BeaconConf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.melrelix.beaconset.MinewBeacon;
import com.veldelio.beaconset.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.click.DataCallback;

public class BatchSetAdapter extends RecyclerView.Adapter<BatchSetAdapter.MyViewHolder> {

    private final Context context;
    private List beacons = new ArrayList<>();
    /**
     * Keyed by MAC, so repeated MACs in one scan collapse to the last one seen.
     */
    private HashMap filteredBeacons = new HashMap<>(); // 过滤过的设备
    /**
     * -100 together with an empty filterText means setData applies no filtering at all.
     */
    private int rssiThreshold = -100;
    private String filterText = "";
    private HashMap selectedMap = new HashMap<String, Integer>();
    private int selectCount;
    private OnItemClickLitener itemClickListener;//item回调
    /**
     * Set true by selectAll and false by clearSelected. Individual taps through setItem leave it
     * unchanged, and it is passed through to the click listener.
     */
    private Boolean allSelected = false;

    public BatchSetAdapter(Context context) {
        this.context = context;
    }

    /**
     * 根据值, 返回key
     */
    public static String getKey(HashMap<String, Integer> map, Integer value) {
        // Scans every key and keeps overwriting, so with several matches the last one in HashMap
        // iteration order wins. It returns null when nothing matches, and a null value in the map
        // would throw on equals.
        String key = null;
        //Map,HashMap并没有实现Iteratable接口.不能用于增强for循环.
        for (String getKey : map.keySet()) {
            if (map.get(getKey).equals(value)) {
                key = getKey;
            }
        }
        return key;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.setDataAndUi((MinewBeacon) beacons.get(position));
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = holder.getLayoutPosition();
                // Selection is toggled before the listener runs, so the listener sees the updated
                // selectedMap. itemClickListener must be set before the first tap, or this call
                // throws NullPointerException.
                setItem(pos);
                // 这里注意使用的是getLayoutPosition()方法获取当前点击的position
                MinewBeacon device = (MinewBeacon) beacons.get(pos);
                itemClickListener.onItemClick(device, pos, allSelected);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(parent.getContext(), R.layout.item_batchset, null);
        MyViewHolder myViewHolder = new MyViewHolder(inflate);
        return myViewHolder;
    }

    public void clear() {
        // When setData took the unfiltered path, beacons is the very list the caller passed in, so
        // this empties the caller's list too. selectedMap is left as is and no redraw is
        // requested.
        if (beacons != null) {
            beacons.clear();
            filteredBeacons.clear();
        }
    }

    public List<MinewBeacon> getConnectData() {
        List<MinewBeacon> devices = new ArrayList();

        Collection values = selectedMap.values();
        List<Integer> list = new ArrayList<Integer>();
        for (Integer o : (Collection<Integer>) values) {
            list.add(o);
        }
        //取出数值后从小到大排序，然后通过遍历取出对应key
        Collections.sort(list);
        // Each key is taken once, so MACs stored under the same position all come back.
        HashMap<String, Integer> remaining = new HashMap<String, Integer>(selectedMap);

        // Example: selectedMap {A=2, B=0, C=2} sorts to [0, 2, 2]. Value 0 yields B. The first 2
        // yields whichever of A or C getKey returns, and removing it from remaining makes the
        // second 2 yield the other.
        for (int i = 0; i < list.size(); i++) {
            Integer value = list.get(i);
            String key = getKey(remaining, value);
            remaining.remove(key);
            MinewBeacon minewBeacon = new MinewBeacon();
            minewBeacon.setMacAddress(key);
            minewBeacon.setSelect(true);
            devices.add(minewBeacon);
        }
        return devices;
    }

    /**
     * Returns the live map, not a copy, so callers that modify it change the adapter's selection.
     */
    public HashMap<String, Integer> getConnectMap() {
        return selectedMap;
    }

    public List<MinewBeacon> getData() {
        return beacons;
    }

    @Override
    public int getItemCount() {
        return beacons != null ? beacons.size() : 0;
    }


    /**
     * 输入过滤的文字
     */
    public void setCurTextfilter(String textfilter) {
        filterText = textfilter;
    }

    public void clearSelected(DataCallback callback) {
        selectedMap.clear();
        allSelected = false;
        callback.onDataReady(selectedMap);
        notifyDataSetChanged();
    }

    public void selectAll(DataCallback callback) {
        selectedMap.clear();
        // Caps at 20, for example 35 beacons selects indices 0 to 19. Existing selection is
        // cleared first, so this replaces rather than extends it.
        selectCount = beacons.size() < 20 ? beacons.size() : 20;
        for (int i = 0; i < selectCount; i++) {
            MinewBeacon device = (MinewBeacon) beacons.get(i);
            selectedMap.put(device.getMacAddress(), i);
        }
        allSelected = true;
        // The callback receives the live selectedMap, as it does in clearSelected.
        callback.onDataReady(selectedMap);
        notifyDataSetChanged();
    }

    public void setData(List<MinewBeacon> devices) {
        //筛选
        if (rssiThreshold == -100 && TextUtils.isEmpty(filterText)) {//seekbar也是空，beacon也是Empty
            // Unfiltered data is used as the same list object, with no copy.
            beacons = devices;
        } else {
            filteredBeacons.clear();
            for (int i = 0; i < devices.size(); i++) {
                MinewBeacon device = devices.get(i);
                // A null entry ends the whole update early. filteredBeacons is left partly
                // refilled, beacons keeps its previous contents and no redraw happens.
                if (null == device) {
                    return;
                }
                String name = device.getName();
                if (TextUtils.isEmpty(filterText)) {//beacon名字/macName/mac规则是空的
                    if (device.getRssi() >= rssiThreshold) {//看信号强度
                        filteredBeacons.put(device.getMacAddress(), device);
                    }
                } else {//且符合名字/macname的规则
                    // RSSI must reach the threshold, so with -80 a device at -75 passes and one at
                    // -85 does not. Text matches the name case-insensitively, or the MAC with
                    // colons removed, so "a1b2" matches "A1:B2:...".
                    if (device.getRssi() >= rssiThreshold
                            && ((!TextUtils.isEmpty(name) && name.toLowerCase().contains(filterText.toLowerCase()))
                            || device.getMacAddress().toLowerCase().replaceAll(":", "").contains(filterText.toLowerCase()))) {
                        filteredBeacons.put(device.getMacAddress(), device);
                    }
                }
            }
            Collection values = filteredBeacons.values();
            // Rebuilt from HashMap values, so row order follows the map's iteration order rather
            // than the scan order.
            beacons = new ArrayList(values);
        }
        notifyDataSetChanged();
    }


    public void setItem(int position) {
        String mac = ((MinewBeacon) beacons.get(position)).getMacAddress();
        if (selectedMap.containsKey(mac)) {
            selectedMap.remove(mac);
        } else {
            // The 20 limit is checked only when adding; deselecting is always allowed. The early
            // return after the toast skips the redraw because nothing changed.
            if (selectedMap.size() == 20) {
                Toast.makeText(context, context.getString(R.string.max_config), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Stores the position at tap time, which getConnectData later uses for ordering.
                selectedMap.put(mac, position);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.itemClickListener = listener;
    }

    public void setRssiValue(int rssiValue) {
        this.rssiThreshold = rssiValue;
    }


    /**
     * 点击回调接口
     */
    public interface OnItemClickLitener {
        void onItemClick(MinewBeacon device, int position, Boolean selectAll);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView configStateText;
        private final TextView deviceNameText;
        private final ImageView selectIcon;
        private final TextView macText;
        private final TextView majorText;
        private final TextView minorText;
        private final TextView uuidText;
        private final View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rl_item);
            selectIcon = itemView.findViewById(R.id.iv_select);
            configStateText = itemView.findViewById(R.id.tv_config_state);
            deviceNameText = itemView.findViewById(R.id.tv_device_name);
            macText = itemView.findViewById(R.id.tv_mac);
            majorText = itemView.findViewById(R.id.tv_major_value);
            minorText = itemView.findViewById(R.id.tv_minor_value);
            uuidText = itemView.findViewById(R.id.tv_uuid);
        }

        @SuppressLint({"ResourceAsColor", "NewApi"})
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void setDataAndUi(MinewBeacon device) {
            if (TextUtils.isEmpty(device.getName())) {
                deviceNameText.setText("Unknow Name");
            } else {
                deviceNameText.setText(device.getName());
            }
            macText.setText(device.getMacAddress());
            majorText.setText(device.getMajor());
            minorText.setText(device.getMinor());
            uuidText.setText(device.getUuid());

            // Selection is matched by MAC rather than position, so the tick follows a device even
            // when filtering reorders rows.
            if (selectedMap.containsKey(device.getMacAddress())) {
                selectIcon.setBackgroundResource(R.mipmap.select);
            } else {
                selectIcon.setBackgroundResource(R.mipmap.uncheck);
            }
            int configState = device.getConfigState();
            // State 0 hides the label, 1 shows the success style and 2 shows the fail style. Any
            // other value leaves the label visible with whatever text and colours the recycled
            // view last had.
            if (configState == 0) {
                configStateText.setVisibility(View.INVISIBLE);
            } else {
                configStateText.setVisibility(View.VISIBLE);
                if (configState == 1) {
                    configStateText.setText(context.getString(R.string.success));
                    configStateText.setBackground(context.getDrawable(R.drawable.success));
                    configStateText.setTextColor(context.getColor(R.color.text_blue));
                } else if (configState == 2) {
                    configStateText.setText(context.getString(R.string.fail));
                    configStateText.setTextColor(context.getColor(R.color.text_red));
                    configStateText.setBackground(context.getDrawable(R.drawable.fail));
                }
            }

        }
    }

}
