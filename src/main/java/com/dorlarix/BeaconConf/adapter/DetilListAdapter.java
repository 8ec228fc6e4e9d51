/*
 * Shows DataModel entries in a RecyclerView as name/value rows with an optional arrow. setList
 * replaces the backing list and redraws. Binding reads the entry at each position for its text and
 * data, and its type decides whether the arrow shows. Clicks and long clicks go to an
 * OnItemClickLitener registered through setOnItemClickLitener, which receives the row's current
 * layout position.
 */
package com.dorlarix.BeaconConf.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldelio.beaconset.R;

import java.util.ArrayList;
import java.util.List;

import app.model.DataModel;

public class DetilListAdapter extends RecyclerView.Adapter<DetilListAdapter.MyViewHolder> {
    private List items = new ArrayList();
    private OnItemClickLitener itemClickListener;


    public DetilListAdapter() {

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.setDataAndUi(position);
        // The arrow is hidden for types 0, 13, -1 and 8 and shown for every other type.
        holder.setArrows(((DataModel)items.get(position)).getType() !=0 &&
                ((DataModel)items.get(position)).getType() !=13 &&
                ((DataModel)items.get(position)).getType() !=-1 &&
                ((DataModel)items.get(position)).getType() !=8);

        // Handlers are attached only if a listener is registered at bind time; rows bound before
        // setOnItemClickLitener get none until they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder when the click happens, not captured
                    // from the bind argument, so it follows the row if items have moved since
                    // binding.
                    int pos = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView,pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    itemClickListener.onItemLongClick(holder.itemView,pos);
                    // Returning false leaves the long press unconsumed by this handler.
                    return false;
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.detil_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Covers the case where setList was given null, which then shows an empty list.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void setList(List<DataModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView valueView;
        private final ImageView arrowImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
            valueView = itemView.findViewById(R.id.item_value);
            arrowImage= itemView.findViewById(R.id.imageView);
        }

        public void setArrows(boolean isTrue){
            arrowImage.setVisibility(isTrue?View.VISIBLE:View.GONE);
        }

        /**
         * Reads text and data from the adapter's current items list, so the position must lie
         * inside that list.
         */
        public void setDataAndUi(int position){
            nameView.setText(((DataModel)items.get(position)).getText());
            valueView.setText(((DataModel)items.get(position)).getData());
        }


    }

    /**
     * RecyclerView中Item的监听事件
     */

    public interface OnItemClickLitener{


        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener listener){
        this.itemClickListener = listener;
    }

}
