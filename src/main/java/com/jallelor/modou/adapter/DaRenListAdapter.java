/*
 * RecyclerView adapter for a ranked list of DaRenListResult.DataBean entries, showing nickname,
 * note, score and rank number. The rank is computed from the position, so the caller must supply
 * the list already in ranking order. Each row's position is stored as a string tag, which the
 * shared onClick passes to the OnItemClickListener.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.modou.R;
import com.jallelor.modou.http.DaRenListResult;
import com.jallelor.modou.view.CircleImageView;

import java.util.ArrayList;

public class DaRenListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Stays null until setClickListener is called; taps are ignored meanwhile.
     */
    private OnItemClickListener clickListener = null;
    private OnItemLongClickListener longClickListener = null;
    private ArrayList<DaRenListResult.DataBean> data;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DaRenViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String tag);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, String tag);
    }

    public DaRenListAdapter(ArrayList<DaRenListResult.DataBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public DaRenViewHolder createHolder(ViewGroup parent, int viewType) {
        // The adapter is the click listener for every row, and the tag set in bindItem identifies
        // which row was tapped.
        View view = LayoutInflater.from(context).inflate(R.layout.item_jf_list, parent, false);
        view.setOnClickListener(this);
        return new DaRenViewHolder(view);
    }

    public void bindItem(DaRenViewHolder holder, int position) {
        // The position as text, for example "0" for the top entry, refreshed on each bind.
        holder.itemView.setTag("" + position);

        holder.nameView.setText(data.get(position).getNick());
        // Appending "" turns a null note into the text "null" rather than an empty view.
        holder.titleView.setText(data.get(position).getNote() + "");
        holder.scoreView.setText(data.get(position).getScore() + "");
        // Position 0 shows "1". The "" concatenation matters because setText(int) would treat the
        // number as a string resource id.
        holder.rankView.setText((position + 1) + ""); //排名由position得出
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view, (String) view.getTag());
        }
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Looks up the row's views once per inflated row.
     */
    public class DaRenViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarView;
        TextView nameView;
        TextView titleView;
        TextView scoreView;
        TextView rankView;

        public DaRenViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.agent_circle_img);
            nameView = (TextView) view.findViewById(R.id.agent_name_tv);
            titleView = (TextView) view.findViewById(R.id.agent_name_title_tv);
            scoreView = (TextView) view.findViewById(R.id.jf_number);
            rankView = (TextView) view.findViewById(R.id.sort_tv);
        }
    }

}
