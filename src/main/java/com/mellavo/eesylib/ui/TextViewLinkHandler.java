/*
 * Takes over a finished tap on a TextView, maps the touch point to a character offset in the text,
 * and passes the URL of a link span found there to the listener instead of opening it.
 */
package com.mellavo.eesylib.ui;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that hands the links tapped in a TextView to a listener instead of opening them
 */
public class TextViewLinkHandler extends LinkMovementMethod {

    private OnMovementListener listener;

    public TextViewLinkHandler(OnMovementListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Down, move and cancel events go to LinkMovementMethod unchanged.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        // Moves the touch point into text layout coordinates: 30 px from the left edge with 10 px
        // padding and no scroll gives x = 20.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length > 0 && listener != null) {
            listener.onClick(links[0].getURL());
        }
        // Consumes the lift even when no link was hit or no listener is set, so the default link
        // click never runs.
        return true;
    }

    public interface OnMovementListener {
        void onClick(String link);
    }
}
