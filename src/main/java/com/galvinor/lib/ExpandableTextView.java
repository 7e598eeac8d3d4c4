/*
 * Keeps the full text of every setText call and decides on each tap whether to show it whole or
 * cut, with the trimmed state starting over at each new text.
 */
package com.galvinor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows a long text shortened, and the whole text after a tap; another tap
 * shortens it again.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    /**
     * A 200-character text shows its first 150 characters plus "...", 153 in all; a text of 150
     * characters or fewer shows unchanged.
     */
    private static final int TRIM_LENGTH = 150;
    private CharSequence fullText;
    private boolean trimmed;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        trimmed = true;
        super.setText(shownText(), type);
    }

    @Override
    public void onClick(View v) {
        trimmed = !trimmed;
        super.setText(shownText(), BufferType.NORMAL);
    }

    private CharSequence shownText() {
        if (trimmed && fullText != null && fullText.length() > TRIM_LENGTH)
            return fullText.subSequence(0, TRIM_LENGTH) + "...";
        return fullText;
    }
}
