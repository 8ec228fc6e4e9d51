/*
 * Fills a ListView from two parallel string lists. Row i shows firstLines[i] above secondLines[i],
 * and the last row hides its divider.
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

public class SysInfoAdapter extends BaseAdapter {
    /**
     * The row count comes from this list. secondLines must be at least as long, or getView fails
     * on a missing index.
     */
    List firstLines;
    List secondLines;
    LayoutInflater inflater;
    Context context;
    private int position = 0;

    public SysInfoAdapter(Context context, List<String> firstLines, List<String> secondLines) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.firstLines = firstLines;
        this.secondLines = secondLines;
    }


    @Override
    public int getCount() {
        return firstLines.size();
    }

    @Override
    public Object getItem(int position) {
        return firstLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup viewGroup = null;
        // A recycled row view is reused and only its text and divider are reset, which saves
        // inflating a new one.
        if (convertView != null) {
            viewGroup = (ViewGroup) convertView;
        } else {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.sysinfo_item, null);
        }
        TextView itemTextView = viewGroup.findViewById(R.id.uuidtextview);
        itemTextView.setText((String) firstLines.get(position));
        TextView valueTextView = viewGroup.findViewById(R.id.uuidselectimage);
        valueTextView.setText((String) secondLines.get(position));
        View viewDvidLine = viewGroup.findViewById(R.id.dvidline);
        // INVISIBLE rather than GONE keeps the divider's space, so the last row has the same
        // height as the others.
        if (position == firstLines.size() - 1) {
            viewDvidLine.setVisibility(View.INVISIBLE);
        } else {
            viewDvidLine.setVisibility(View.VISIBLE);
        }
        return viewGroup;
    }

    /**
     * Stores the index and redraws the list.
     */
    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }
}
