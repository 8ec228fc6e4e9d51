/*
 * Supplies rows for a list of broadcasting intervals, each showing the interval text, a selection
 * mark and a divider. The owner passes the interval list at construction. It calls setPosition
 * when a row is picked, which stores that index and asks the list to redraw, so getView shows the
 * mark on that row alone.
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
import com.dorlarix.BeaconConf.data.BroadCastingInterval;

import java.util.List;

public class BroadCastingIntervalAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List intervals;
    /**
     * Index of the chosen row; -1 matches no position, so no mark shows until setPosition is
     * called.
     */
    private int selectedPosition = -1;
    public BroadCastingIntervalAdapter(Context context, List<BroadCastingInterval> intervals) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.intervals = intervals;
    }

    @Override
    public int getCount() {
        return intervals.size();
    }

    @Override
    public Object getItem(int position) {
        return intervals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup viewGroup;
        TextView uuidtextview;
        ImageView uuidselectimage;
        View dvidline;


        if (convertView == null) {
            // A recycled row is reused as it is, so every visibility below is set in both branches
            // to clear state left over from the position it showed before.
            viewGroup = (ViewGroup)inflater.inflate(R.layout.broadcastinginterval_item, null);
        } else {
            viewGroup = (ViewGroup) convertView;
        }
        uuidtextview=viewGroup.findViewById(R.id.uuidtextview);
        uuidtextview.setText(((BroadCastingInterval) intervals.get(position)).getText());


        uuidselectimage=viewGroup.findViewById(R.id.uuidselectimage);
        dvidline=viewGroup.findViewById(R.id.dvidline);

        if(selectedPosition == position){
            uuidselectimage.setVisibility(View.VISIBLE);
        }else{
            uuidselectimage.setVisibility(View.INVISIBLE);

        }
        // The divider is hidden only under the last row; with three intervals, row 2 has none
        // while rows 0 and 1 keep theirs.
        if (position == intervals.size()-1){
            dvidline.setVisibility(View.INVISIBLE);
        }else{
            dvidline.setVisibility(View.VISIBLE);
        }

        return viewGroup ;
    }

    public void setPosition(int position){
        this.selectedPosition = position;
        notifyDataSetChanged();
    }




}
