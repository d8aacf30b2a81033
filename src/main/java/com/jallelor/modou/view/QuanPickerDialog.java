/*
 * Builds a title-less dialog with a list of circle names over a cancel row, then places and sizes
 * its window by hand under an anchor view. setData fills the adapter from each bean's tpname, so
 * the position passed to onPicked indexes that list. show measures the content to size the window,
 * so it should come after setData. A pick dismisses and calls onPicked, while the cancel row and
 * back go through cancel, whose listener calls onCancel.
 */
package com.jallelor.modou.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.modou.http.AllQuanResult;

import java.util.List;

/**
 * Lists the circles it is given by name, just below an anchor view, and reports the position
 * picked; the cancel row (or back, when cancelable) reports onCancel.
 */
public class QuanPickerDialog {

    private final Dialog dialog;
    private final ArrayAdapter<String> adapter;
    private final LinearLayout content;
    /**
     * May be null; every call through it is checked first.
     */
    private QuanPickListener listener;

    public QuanPickerDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss rather than cancel, so a pick does not also run the cancel listener and
                // report onCancel.
                dialog.dismiss();
                if (listener != null) listener.onPicked(position);
            }
        });
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(Color.GRAY);
        cancel.setTextSize(16);
        // 12 dp turned into pixels for the current screen density.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 gives the list only the room left after the cancel row, so a
        // long list scrolls while the cancel row stays in view.
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(content);
        // A plain white window background in place of the dialog's default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) listener.onCancel();
            }
        });
    }

    public QuanPickerDialog setData(List<AllQuanResult.DataBean> data) {
        // Clears first, so a second call replaces the names; an empty list leaves only the cancel
        // row.
        adapter.clear();
        for (AllQuanResult.DataBean bean : data) {
            adapter.add(bean.getTpname());
        }
        return this;
    }

    public QuanPickerDialog setPickListener(QuanPickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Whether back and a touch outside close the list. */
    public QuanPickerDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Shows the list from x and y pixels off the anchor's lower left corner to the right edge, no
     * lower than the screen.
     */
    public void show(View anchor, int x, int y) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect visible = new Rect();
        anchor.getWindowVisibleDisplayFrame(visible);
        // The list's top edge in screen coordinates: the anchor's bottom plus the y offset.
        int top = location[1] + anchor.getHeight() + y;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = location[0] + x;
        // Window y counts from the top of the visible frame. An anchor at 300 on screen, 100 high,
        // with y 10 and the frame starting at 60, gives top 410 and lp.y 350.
        lp.y = top - visible.top;
        // The window runs from the anchor's left edge plus x to the right edge of the visible
        // frame.
        lp.width = visible.right - lp.x;
        // Exact width, but at most the height from top to the frame's bottom, so the window never
        // runs past the visible area.
        content.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(visible.bottom - top, View.MeasureSpec.AT_MOST));
        // The window takes the measured height, so a short list gets a short window instead of
        // filling the space below.
        lp.height = content.getMeasuredHeight();
        window.setAttributes(lp);
        dialog.show();
    }

    public interface QuanPickListener {
        void onPicked(int position);

        void onCancel();
    }
}
