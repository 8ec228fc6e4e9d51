/*
 * Fills a ListView from strings of the form "text;type". Each row shows the part before the first
 * ';' as the main text and the part after it as the type. position starts at -1, so no row shows
 * the select image until setPosition picks an index, and the last row hides its divider.
 */
package com.dorlarix.BeaconConf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelio.beaconset.R;

import java.util.List;

public class UUIDAdapter extends BaseAdapter {
    List<String> items;
    LayoutInflater inflater;
    Context context;
    /**
     * -1 never equals a row index, so nothing is marked as selected at first.
     */
    private int position = -1;

    public UUIDAdapter(Context context, List<String> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup viewGroup = null;
        if (convertView != null) {
            viewGroup = (ViewGroup) convertView;
        } else {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.uuid_item, null);
        }
        TextView itemTextView = viewGroup.findViewById(R.id.uuidtextview);
        // Each item needs a non-empty part after ';'. "abc;x" shows "abc" and "x", but "abc;" has
        // no second part, because split drops trailing empty strings, so the [1] below throws.
        itemTextView.setText(items.get(position).split(";")[0]);
        TextView typeTextView = viewGroup.findViewById(R.id.uuidtextviewtype);
        typeTextView.setText(items.get(position).split(";")[1]);
        ImageView selectImage = viewGroup.findViewById(R.id.uuidselectimage);
        View viewDvidLine = viewGroup.findViewById(R.id.dvidline);
        // Only the row whose index equals position shows the check image.
        if (this.position == position) {
            selectImage.setVisibility(View.VISIBLE);
        } else {
            selectImage.setVisibility(View.INVISIBLE);
        }
        if (position == items.size() - 1) {
            viewDvidLine.setVisibility(View.INVISIBLE);
        } else {
            viewDvidLine.setVisibility(View.VISIBLE);
        }
        return viewGroup;
    }

    /**
     * Stores the selected index and redraws so the check image moves to that row.
     */
    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }
}
