package com.jallelor.modou.view;

/**
 * Base of the app's view pagers; subclasses supply the pages.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
