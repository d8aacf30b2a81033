/*
 * Wraps a PopupWindow around a four-column grid of category names and splits its single dismiss
 * callback into a pick or a cancel. The picked flag tells the two apart. An item click sets it
 * before dismissing, the dismiss listener reports onCancel only while it is still false, and
 * showAt clears it each time the popup opens.
 */
package com.jallelor.modou.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallelor.modou.http.ArtIndexResult;

import java.util.List;

/**
 * The "more categories" popup: every category name in a grid below an anchor. A pick reports the
 * category's position; closing it any other way (a touch outside) reports onCancel.
 */
public class TabPopupWindow {

    private final PopupWindow popup;
    private final ArrayAdapter<String> adapter;
    private PopupItemListener listener;
    /**
     * True from an item click until the next showAt; read by the dismiss listener.
     */
    private boolean picked;

    public TabPopupWindow(Context context) {
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock text row, centred in its grid cell.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        };
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before dismissing, so the dismiss listener, which reads it, does not also
                // report a cancel.
                picked = true;
                popup.dismiss();
                if (listener != null) listener.onItemSelected(position);
            }
        });
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // A touch outside closes the popup, and with no pick made, that is reported as onCancel.
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!picked && listener != null) listener.onCancel();
            }
        });
    }

    public TabPopupWindow setData(List<ArtIndexResult.DataBean> data) {
        // Clears first, so each call replaces the names; positions reported by onItemSelected
        // index this list.
        adapter.clear();
        for (ArtIndexResult.DataBean bean : data) {
            adapter.add(bean.getName());
        }
        return this;
    }

    public TabPopupWindow setItemListener(PopupItemListener listener) {
        this.listener = listener;
        return this;
    }

    public TabPopupWindow setFocusable(boolean focusable) {
        popup.setFocusable(focusable);
        return this;
    }

    /** Shows the grid x and y pixels off the anchor's lower left corner. */
    public void showAt(View anchor, int x, int y) {
        // A second call while showing does nothing, which also keeps picked from being reset
        // mid-show.
        if (popup.isShowing()) return;
        picked = false;
        // Placed below the anchor, shifted by x and y pixels.
        popup.showAsDropDown(anchor, x, y);
    }

    public interface PopupItemListener {
        void onItemSelected(int index);

        void onCancel();
    }
}
