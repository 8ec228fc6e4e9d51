/*
 * Fills a ListView with one row per TransimssionPower, drawn in one of two layouts. The layout
 * depends on whether hex is empty. With hex set, each row shows a level label based on its
 * position and the item's power in dBm. With hex null or empty, row 0 also shows the ll_52nrf
 * block with a fixed -40 dBm line, and the other rows take their level label from the item's
 * value. The row whose index equals position shows the select image. setHex and setPosition each
 * redraw the whole list.
 */
package com.dorlarix.BeaconConf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.data.TransimssionPower;

import java.util.List;

public class TransimssionPowerAdapter extends BaseAdapter {
    List<TransimssionPower> powers;
    LayoutInflater inflater;
    Context context;
    /**
     * Index of the selected row. It starts at 0, so the first row shows as selected until
     * setPosition is called.
     */
    private int position = 0;
    /**
     * Only its emptiness is checked: null or "" chooses the second layout.
     */
    String hex;

    public TransimssionPowerAdapter(Context context, List<TransimssionPower> powers) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.powers = powers;
    }

    @Override
    public int getCount() {
        return powers.size();
    }

    @Override
    public Object getItem(int position) {
        return powers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup viewGroup = null;
        // A recycled row view is reused, and every view below is reset so no state from an earlier
        // row is left.
        if (convertView != null) {
            viewGroup = (ViewGroup) convertView;
        } else {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.transimssionpower_item, null);
        }
        TextView mitext = viewGroup.findViewById(R.id.mitextview);
        TextView itemTextView = viewGroup.findViewById(R.id.uuidtextview);
        TextView levelTextView = viewGroup.findViewById(R.id.uuidtextviewtype);
        ImageView selectImage = viewGroup.findViewById(R.id.uuidselectimage);
        View viewDvidLine = viewGroup.findViewById(R.id.dvidline);
        View nrf52 = viewGroup.findViewById(R.id.ll_52nrf);
        TextView tv_power = viewGroup.findViewById(R.id.tv_power);
        TextView tv_radius = viewGroup.findViewById(R.id.tv_radius);
        if (!TextUtils.isEmpty(hex)) {
            // Row 0 gets the zuidi string followed by dang. Any other row gets its index followed
            // by dang, so row 3 reads "3" plus dang.
            levelTextView.setText(position == 0 ? context.getString(R.string.zuidi) + context.getString(R.string.dang) : position + context.getString(R.string.dang));
            nrf52.setVisibility(View.GONE);
            // Both cases print the same power text. Only the trailing padding differs.
            if (TextUtils.isEmpty(powers.get(position).getMeters())) {
                mitext.setText(context.getString(R.string.power) + powers.get(position).getText() + " dBm  ");
            } else {
                mitext.setText(context.getString(R.string.power) + powers.get(position).getText() + " dBm    ");
                context.getString(R.string.fugaistr).replaceAll("#", powers.get(position).getMeters() + "");
            }
            itemTextView.setText("");
        } else {
            // In this layout row 0 alone shows the ll_52nrf block.
            if (position == 0) {
                nrf52.setVisibility(View.VISIBLE);
                levelTextView.setText(context.getString(R.string.zuidi) + context.getString(R.string.dang));
                context.getString(R.string.fugaistr).replaceAll("#", "" + powers.get(position).getMeters());
                itemTextView.setText("");
                mitext.setText(context.getString(R.string.power) + powers.get(position).getText() + " dBm(nRF 51)    ");
                tv_power.setText(context.getString(R.string.power) + "-40 dBm(nRF 52)    ");
                tv_radius.setText("");
            } else {
                nrf52.setVisibility(View.GONE);
                // The item's value must be a decimal integer string, or parseInt throws. For
                // example, "05" is shown as 5.
                levelTextView.setText(Integer.parseInt(powers.get(position).getValue()) + context.getString(R.string.dang));
                mitext.setText(context.getString(R.string.power) + powers.get(position).getText() + " dBm    ");
                context.getString(R.string.fugaistr).replaceAll("#", powers.get(position).getMeters() + "");
                itemTextView.setText("");
            }

        }
        // Exactly one row shows the check image, unless position is outside the list.
        if (this.position == position) {
            selectImage.setVisibility(View.VISIBLE);
        } else {
            selectImage.setVisibility(View.INVISIBLE);
        }
        // The last row keeps its divider's space but hides the divider.
        if (position == powers.size() - 1) {
            viewDvidLine.setVisibility(View.INVISIBLE);
        } else {
            viewDvidLine.setVisibility(View.VISIBLE);
        }
        return viewGroup;
    }

    /**
     * Switching between null or empty and a non-empty value changes the layout of every row.
     */
    public void setHex(String hex) {
        this.hex = hex;
        notifyDataSetChanged();
    }

    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }
}
