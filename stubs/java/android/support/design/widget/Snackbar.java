// Stand-in for the design library's Snackbar: a dark bar with a text line, added at the bottom of
// the window content for the given time in ms.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    /**
     * Here the constants are display times in ms that show() passes to postDelayed, while in the
     * design library they are the flags -1 and 0 and the timing is kept elsewhere.
     */
    public static final int LENGTH_SHORT = 1500;
    public static final int LENGTH_LONG = 2750;

    private final FrameLayout parent;
    private final FrameLayout bar;
    private final int duration;

    private Snackbar(FrameLayout parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new FrameLayout(parent.getContext());
        bar.setBackgroundColor(0xFF323232);
        int pad = (int) (14 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        TextView textView = new TextView(parent.getContext());
        textView.setId(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        bar.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        FrameLayout parent = null;
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v instanceof FrameLayout) {
                parent = (FrameLayout) v;
                if (parent.getId() == android.R.id.content) break;
            }
        }
        return new Snackbar(parent, text, duration);
    }

    public View getView() {
        return bar;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(bar);
            }
        }, duration);
    }
}
