/*
 * Lists transmission power levels, one row each. Each row shows the power text in dBm, a level
 * label, a tick on the selected row and a divider on every row but the last. setPosition moves the
 * tick by storing the index and redrawing all rows.
 */
package com.dorlarix.BeaconConf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.data.TransimssionPower;

import java.util.List;

public class AutoTransimssionPowerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List powers;

    /**
     * Starts at 0, so the first row shows the tick before setPosition is ever called.
     */
    private int selectedPosition = 0;


    public AutoTransimssionPowerAdapter(Context context, List<TransimssionPower> powers) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.powers = powers;
    }

    public int getCount() {
        return powers.size();
    }

    public Object getItem(int position) {
        return powers.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // There is no view holder, so the child views are looked up again on every bind.
        View view = (convertView == null ? inflater.inflate(R.layout.autotransimssionpower_item, null) :
                convertView);

        TextView unitText = view.findViewById(R.id.mitextview);
        TextView powerText = view.findViewById(R.id.uuidtextview);
        TextView levelText = view.findViewById(R.id.uuidtextviewtype);
        ImageView image = view.findViewById(R.id.uuidselectimage);
        View dividerLine = view.findViewById(R.id.dvidline);


        unitText.setText("");
        powerText.setText(context.getString(R.string.power) + ((TransimssionPower) powers.get(position)).getText() + "dBm");
        // Row 0 gets the fixed lowest-level wording. Other rows parse getValue() as an int, so
        // "03" shows as 3, and non-numeric text throws NumberFormatException.
        if (position == 0)
            levelText.setText(context.getString(R.string.zuidi) + context.getString(R.string.dang));
        else {
            levelText.setText(Integer.parseInt(((TransimssionPower) powers.get(position)).getValue()) + context.getString(R.string.dang));
        }

        // 判断是否为选中项

        if (selectedPosition == position) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.INVISIBLE);
        }
        // The last row hides its divider. INVISIBLE keeps the row height the same as the others.
        if (position == powers.size() - 1) {
            dividerLine.setVisibility(View.INVISIBLE);
        } else {
            dividerLine.setVisibility(View.VISIBLE);
        }


        return view;
    }


    /**
     * A full redraw is needed because both the old and the new selected rows must update their
     * ticks.
     */
    public void setPosition(int position) {

        selectedPosition = position;
        notifyDataSetChanged();
    }

}
