/*
 * Lists strings of the form "uuid;type". The part before the first semicolon is the main text and
 * the second part, with a colon, is a type label. The type label can be hidden for the whole
 * adapter through the constructor flag.
 */
package com.dorlarix.BeaconConf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelio.beaconset.R;

import java.util.List;

public class AutoUUIDAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List uuids;

    private int selectedPosition = -1;
    boolean hideType = false;

    public AutoUUIDAdapter(Context context, List<String> devices, boolean isDeviceType) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.uuids = devices;
        // Fixed for the adapter's lifetime, so every row hides or shows the type label the same
        // way.
        hideType = isDeviceType;
    }

    public int getCount() {
        return uuids.size();
    }

    public Object getItem(int position) {
        return uuids.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        View view = (convertView == null ? inflater.inflate(R.layout.autouuid_item, null) :
                convertView);
        TextView uuidText = view.findViewById(R.id.uuidtextview);
        TextView typeText = view.findViewById(R.id.uuidtextviewtype);
        View dividerLine = view.findViewById(R.id.dvidline);
        // split(";")[1] in the next lines needs at least one semicolon; an entry without one
        // throws ArrayIndexOutOfBoundsException.
        uuidText.setText(((String) uuids.get(position)).split(";")[0]);
        // The view is only ever set to GONE, never back to visible. This stays consistent because
        // hideType never changes after construction.
        if (hideType)
            typeText.setVisibility(View.GONE);

        typeText.setText(((String) uuids.get(position)).split(";")[1] + ":");
        // The last row hides its divider and all others show it. Both branches run so recycled
        // rows are corrected.
        if (position == uuids.size() - 1) {
            dividerLine.setVisibility(View.INVISIBLE);
        } else {
            dividerLine.setVisibility(View.VISIBLE);
        }

        return view;
    }


    public void setPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

}
