/*
 * Appends an InputFilter after the filters TextView's constructor already set from the layout, in
 * each of the three constructors, so maxLength and the like keep working. The filter walks the
 * incoming text by code point and rebuilds it without the characters isEmoji rejects.
 */
package com.jallelor.modou.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

/**
 * An EditText that drops emoji from whatever is typed or pasted; the filters set in the layout
 * (maxLength) stay in place.
 */
public class EditTextEmotionFilter extends AppCompatEditText {

    public EditTextEmotionFilter(Context context) {
        super(context);
        addEmojiFilter();
    }

    public EditTextEmotionFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEmojiFilter();
    }

    public EditTextEmotionFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addEmojiFilter();
    }

    private void addEmojiFilter() {
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder(end - start);
                boolean dropped = false;
                // Advancing by charCount keeps a surrogate pair together, so a two-unit emoji is
                // tested and dropped as one code point; "a", an emoji, "b" comes back as "ab".
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    i += Character.charCount(cp);
                    if (isEmoji(cp)) {
                        dropped = true;
                    } else {
                        kept.appendCodePoint(cp);
                    }
                }
                // null tells the EditText to accept the source as it is, keeping its spans; once
                // anything is dropped, a plain StringBuilder replaces it and styling spans are
                // lost.
                return dropped ? kept : null;
            }
        };
        setFilters(filters);
    }

    /** Characters outside the basic plane (emoji among them), the symbol and dingbat blocks, and emoji joiners. */
    private static boolean isEmoji(int cp) {
        // Every code point above U+FFFF is rejected, not only emoji, and isSurrogate catches a
        // lone surrogate unit, which codePointAt returns unchanged.
        return Character.isSupplementaryCodePoint(cp) || Character.isSurrogate((char) cp)
                || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                || cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F;
    }
}
