/*
 * Delegates each click unchanged to the listener given at construction; a null listener fails only
 * when a click arrives.
 */
package com.jallelor.modou.view;

import android.view.View;

/**
 * Hands every click to the wrapped listener.
 */
public class ActivityClickListener implements View.OnClickListener {

    private final View.OnClickListener listener;

    public ActivityClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }
}
