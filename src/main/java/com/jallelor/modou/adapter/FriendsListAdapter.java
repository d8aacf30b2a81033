/*
 * Backs a ListView of friends where each row shows a name and a checkbox whose state is read from
 * a map keyed by row position. The constructor fills that map with false for each index, and
 * getView reads it on every bind, so outside code changes a selection by writing to the map
 * through getCheckedMap and then refreshing the list. The map is static, so all instances read the
 * same one and each new adapter replaces it.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallelor.modou.R;
import com.jallelor.modou.http.FriendsListResult;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendsListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FriendsListResult> data;
    private LayoutInflater inflater=null;
    /**
     * Keyed by row position, not by friend, and holds entries only for the indices that existed
     * when the constructor ran.
     */
    private static HashMap<Integer,Boolean> checkedMap;

    public FriendsListAdapter(ArrayList<FriendsListResult> data, Context context){
        this.context=context;
        this.data=data;
        inflater = LayoutInflater.from(context);
        checkedMap=new HashMap<>();
        initChecked();
    }

    private void initChecked() {
        // With three friends this puts 0, 1 and 2, each mapped to false.
        for(int i=0;i<data.size();i++){
            getCheckedMap().put(i,false);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        // A recycled row keeps its holder in the tag, so findViewById runs only when a new row is
        // inflated.
        if (convertView == null) {
            holder=new FriendViewHolder();
            convertView = inflater.inflate(R.layout.item_friends_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_tv);
            holder.checkBox= (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(holder);
        }else{
            holder= (FriendViewHolder) convertView.getTag();
        }
        holder.nameView.setText(data.get(position).name);
        // Set on every bind because a recycled checkbox still shows the previous row's state.
        holder.checkBox.setChecked(getCheckedMap().get(position));
        return convertView;
    }

    public static class FriendViewHolder {
        TextView nameView;//名字
        public CheckBox checkBox;//复选框
    }

    public static HashMap<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public static void setCheckedMap(HashMap<Integer, Boolean> checkedMap) {
        FriendsListAdapter.checkedMap = checkedMap;
    }
}
