/*
 * Routes taps on URLSpan links in a TextView to a listener instead of opening them. onTouchEvent
 * turns the touch point into a text offset. On ACTION_UP over a URLSpan, it sets
 * MiCunListAdapter.suppressDetailClick and passes the cleaned URL to the listener given to
 * setITalkOperate. Arrow keys, Enter and D-pad center are consumed without moving or clicking.
 * getInstance hands out one shared object, so the last listener set applies to every widget using
 * it, and a listener must be set before any link is tapped.
 */
package com.common.widget.text;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iss.yimi.activity.service.adapter.MiCunListAdapter;
import com.iss.yimi.util.LogUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UrlLinkMovementMethod extends ScrollingMovementMethod {
	private static final int MODE_CLICK = 1;
	private static final int MODE_SELECT = 2;
	private static final int MODE_FOCUS = 3;
	private static UrlLinkMovementMethod instance;
	private MiCunListAdapter.TalkOperateListener operateListener=null;
	
	public void setITalkOperate(MiCunListAdapter.TalkOperateListener operateListener){
		this.operateListener=operateListener;
	}
	
	/**
	 * This is a zero-length span placed at offset 0 when focus arrives backward.
	 * shouldActivateLink reads its presence, when there is no selection, as a caret at the end of
	 * the text.
	 */
	private static Object spanMarker = new NoCopySpan.Concrete();
	
	public boolean canSelectArbitrarily() {
        return true;
    }
	
	/**
	 * Returns true for every key, so none reach the default handling. Enter and D-pad center only
	 * run the link check, and its result leads to no action.
	 */
	protected boolean handleMovementKey(TextView widget, Spannable buffer, int keyCode, int movementMetaState, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && shouldActivateLink(MODE_CLICK, widget, buffer)) {
                        // the key is consumed without clicking the link
                    }
                }
                break;
        }
        return true;
	}
	
	/**
	 * Each direction returns true without moving, so arrow keys neither scroll the text nor change
	 * the selection.
	 */
	protected boolean up(TextView widget, Spannable buffer) {
        return true;
    }
    protected boolean down(TextView widget, Spannable buffer) {
        return true;
    }
    protected boolean left(TextView widget, Spannable buffer) {
        return true;
    }
    protected boolean right(TextView widget, Spannable buffer) {
        return true;
    }
    
	/**
	 * Finds the visible character range from the scroll offset, height and padding. For example,
	 * scrollY 0, height 100 and padding 20 give a vertical band of 0..80. The selection is then
	 * pushed outside that range when it lies outside it.
	 */
	private boolean shouldActivateLink(int mode, TextView widget, Spannable buffer) {
        Layout layout = widget.getLayout();
        int padding = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
        int areaTop = widget.getScrollY();
        int areaBot = areaTop + widget.getHeight() - padding;
        int lineTop = layout.getLineForVertical(areaTop);
        int lineBot = layout.getLineForVertical(areaBot);
        int first = layout.getLineStart(lineTop);
        int last = layout.getLineEnd(lineBot);
        ClickableSpan[] candidates = buffer.getSpans(first, last, ClickableSpan.class);
        int a = Selection.getSelectionStart(buffer);
        int b = Selection.getSelectionEnd(buffer);
        int selStart = Math.min(a, b);
        int selEnd = Math.max(a, b);
        if (selStart < 0) {
            if (buffer.getSpanStart(spanMarker) >= 0) {
                selEnd = selStart = buffer.length();
            }
        }
        // A selection past the last visible character becomes MAX_VALUE, and one before the first
        // becomes -1, so it matches no visible span.
        if (selStart > last) {
        	selEnd = selStart = Integer.MAX_VALUE;
        }
        if (selEnd < first) {
        	selEnd = selStart = -1;
        }
        // MODE_SELECT and MODE_FOCUS return true. MODE_CLICK and any unknown mode end in false.
        switch (mode) {
            case MODE_CLICK:
                if (selStart == selEnd) {
                    return false;
                }
                URLSpan[] spans = buffer.getSpans(selStart, selEnd, URLSpan.class);
                if (spans.length != 1) {
                    return false;
                }
            // a click never activates a link here
            default:
            	return false;
            case MODE_SELECT:
            case MODE_FOCUS:
            	return true;

        }
    }
    
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,MotionEvent event) {
    	int action = event.getAction();
			// KeyEvent.ACTION_DOWN/ACTION_UP have the same values as MotionEvent's (0 and 1), so
			// down and up touches get through.
			if (action == KeyEvent.ACTION_UP
					|| action == KeyEvent.ACTION_DOWN) {
				// Converts the touch point into layout coordinates. For example, x 50 with left
				// padding 10 and scrollX 0 gives 40.
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();
				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				
				
				// An empty range at off returns the spans that cover that offset. When several
				// overlap, only the first is used.
				URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
				// ACTION_DOWN is consumed but only ACTION_UP acts, so each tap calls the listener
				// once.
				if (link.length != 0 && action == KeyEvent.ACTION_UP) {
					MiCunListAdapter.suppressDetailClick=true;
					LogUtils.e("MyLinkMovementMethod", "getURL:"+link[0].getURL());
					String input=link[0].getURL().replace("<br />", "");
					//去掉替换的空格
					input=input.replace("\u00a0", "");
					LogUtils.e("MyLinkMovementMethod", "input:"+input);
					operateListener.goInfoFromPatch(input);
				}
			}
			// Returning true for every event stops the TextView's own touch handling, including
			// scrolling by drag.
			return true;
    }
    
    /**
     * Clears the selection and the marker, so new text starts with no caret and no end-of-text
     * state.
     */
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
        text.removeSpan(spanMarker);
    }

    public void onTakeFocus(TextView view, Spannable text, int dir) {
        Selection.removeSelection(text);

        // Only backward focus plants the marker. Any other direction removes it.
        if ((dir & View.FOCUS_BACKWARD) != 0) {
            text.setSpan(spanMarker, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(spanMarker);
        }
    }
    
    /**
     * Creates the shared instance on the first call and returns the same one on later calls.
     */
    public static UrlLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new UrlLinkMovementMethod();
        }
        return instance;
    }
}
