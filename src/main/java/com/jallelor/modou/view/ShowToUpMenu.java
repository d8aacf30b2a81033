/*
 * Slides up a menu from the bottom, built as a DialogFragment. The builder setters store the title
 * and items in the argument bundle, and onCreateDialog reads them back to build rows in code. The
 * manager and the listener are plain fields, set only through create and the setter, and are not
 * kept in the bundle. The listener hears item clicks and also visibility changes, reported from
 * onStart and onDismiss.
 */
package com.jallelor.modou.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu sliding up from the bottom of the screen: an optional title over a column of items.
 * Clicking an item closes the menu and reports the item's position.
 * Usage: create(context, fragmentManager).setTitle(..).setItems(..).setOnMenuItemClickListener(..).show().
 */
public class ShowToUpMenu extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";

    private FragmentManager manager;
    private OnMenuItemClickListener listener;

    /**
     * The context is not used. The empty Bundle is needed because setTitle and setItems write into
     * getArguments(), which would otherwise be null.
     */
    public static ShowToUpMenu create(Context context, FragmentManager manager) {
        ShowToUpMenu menu = new ShowToUpMenu();
        menu.manager = manager;
        menu.setArguments(new Bundle());
        return menu;
    }

    public ShowToUpMenu setTitle(String title) {
        getArguments().putString(ARG_TITLE, title);
        return this;
    }

    public ShowToUpMenu setItems(String[] items) {
        getArguments().putStringArray(ARG_ITEMS, items);
        return this;
    }

    public ShowToUpMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Adds the fragment to the manager given to create, under a fixed tag.
        show(manager, "ShowToUpMenu");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        String title = getArguments().getString(ARG_TITLE);
        // A null title means no header row, so the first item becomes the first child.
        if (title != null) {
            content.addView(row(context, title, Color.GRAY));
        }
        String[] items = getArguments().getStringArray(ARG_ITEMS);
        // Null items give a menu with no clickable rows.
        for (int i = 0; items != null && i < items.length; i++) {
            // A divider goes before every row except the first child. A title with two items gives
            // title, divider, item 0, divider, item 1.
            if (content.getChildCount() > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.LTGRAY);
                content.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // The loop index copied for the click listener; it counts items only, not the title
            // row.
            final int position = i;
            TextView item = row(context, items[i], Color.BLACK);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the position is reported; onDismiss then reports it
                    // hidden.
                    dismiss();
                    if (listener != null) listener.onMenuItemClick(ShowToUpMenu.this, position);
                }
            });
            content.addView(item);
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // A transparent window, so only the white rows show, with no dialog frame around them.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and wrapped height at the bottom; the input-method animation makes it slide
        // in from below.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
        return dialog;
    }

    private static TextView row(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        // Each row is at least 50 dp high, turned into pixels.
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start of the fragment, so true can be reported more than once
        // while the menu stays open.
        if (listener != null) listener.onMenuVisibilityChanged(this, true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports hidden on every dismiss, whether by an item, back or a touch outside.
        if (listener != null) listener.onMenuVisibilityChanged(this, false);
    }

    public interface OnMenuItemClickListener {
        void onMenuVisibilityChanged(ShowToUpMenu menu, boolean isShowing);

        void onMenuItemClick(ShowToUpMenu menu, int position);
    }
}
