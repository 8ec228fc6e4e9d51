/*
 * Shows name/value pairs as list rows from two parallel lists matched by index; the row count
 * comes from names alone, so values may be shorter.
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

public class DetilAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List names;
    List values;

    public DetilAdapter(Context context, List<String> names,List<String> values) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.names = names;
        this.values = values;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns only the name at this position, not its value.
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup viewGroup = null;

        if (convertView == null) {
            viewGroup = (ViewGroup)inflater.inflate(R.layout.detil_item, null);
        } else {
            viewGroup = (ViewGroup) convertView;
        }

        TextView item_name = viewGroup.findViewById(R.id.item_name);
        item_name.setText((CharSequence)names.get(position));

        TextView item_value = viewGroup.findViewById(R.id.item_value);
        // A position past the end of values gets an empty string instead of an exception; with
        // three names and two values, row 2 shows its name beside a blank.
        item_value.setText(position<values.size()?(CharSequence) values.get(position):"");
        return viewGroup;
    }
}
