/*
 * Draws a vertical index of characters ('↑', A to Z, '#' by default, or a letter set from a bound
 * adapter) and turns touches on it into list jumps. Each character gets an equal slot of
 * sectionHeight pixels; a touch maps its y to a slot, sends that character to the handler, and
 * scrolls the bound ListView to the position its SectionIndexer gives. The slot height is first
 * estimated from the screen and then set from the measured height. bindListView has to be called
 * before touches can scroll anything.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.iss.mikejz.R;
import com.iss.yimi.activity.mine.adapter.ContactAdapter;
import com.iss.yimi.activity.work.adapter.CitySelectAdapter;

public class SideBar extends View {
	/**
	 * Per instance, so each SideBar keeps the slot height from its own measure.
	 */
	private int sectionHeight = 27;
	private Context context;
	private char[] sections;// 字母
	private Handler handler;
	private ListView listView;
	private SectionIndexer indexer = null;
	/**
	 * Value put in Message.what for each character sent to the handler; setWhat changes it.
	 */
	private int messageWhat = 100;
	private int viewHeight = 1280;

	public void setWhat(int messageWhat) {
		this.messageWhat = messageWhat;
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initSections();

	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initSections();
	}

	public SideBar(Context context) {
		super(context);
		this.context = context;
		initSections();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Each character gets an equal slot: 1120px over 28 characters gives 40px.
		sectionHeight = viewHeight / sections.length;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 初始化右边字母
	 */
	private void initSections() {
		sections = new char[28];
		sections[0] = '↑';
		sections[1] = 'A';
		sections[2] = 'B';
		sections[3] = 'C';
		sections[4] = 'D';
		sections[5] = 'E';
		sections[6] = 'F';
		sections[7] = 'G';
		sections[8] = 'H';
		sections[9] = 'I';
		sections[10] = 'J';
		sections[11] = 'K';
		sections[12] = 'L';
		sections[13] = 'M';
		sections[14] = 'N';
		sections[15] = 'O';
		sections[16] = 'P';
		sections[17] = 'Q';
		sections[18] = 'R';
		sections[19] = 'S';
		sections[20] = 'T';
		sections[21] = 'U';
		sections[22] = 'V';
		sections[23] = 'W';
		sections[24] = 'X';
		sections[25] = 'Y';
		sections[26] = 'Z';
		sections[27] = '#';
		// Until the first measure, the slot height is estimated from the screen height minus the
		// title bar.
		viewHeight = context.getResources().getDisplayMetrics().heightPixels
				- getResources().getDimensionPixelSize(R.dimen.include_title_height);
		sectionHeight = viewHeight / sections.length;
	}

	/**
	 * 绑定ListView
	 * 
	 * @param listView
	 */
	public void bindListView(ListView listView, int space) {

		this.listView = listView;
		ListAdapter adapter = listView.getAdapter();
		// With header views the list's adapter is a wrapper, so the indexer is taken from the
		// adapter inside it.
		if (adapter instanceof HeaderViewListAdapter) {
			indexer = (SectionIndexer) ((HeaderViewListAdapter) adapter)
					.getWrappedAdapter();
		} else {
			indexer = (SectionIndexer) listView.getAdapter();
		}
		// These two adapter types supply their own letter set in place of the default 28; the slot
		// height follows on the next measure.
		if (adapter instanceof CitySelectAdapter) {
			sections = ((CitySelectAdapter) adapter).getSectionLetters();
		} else if (adapter instanceof ContactAdapter) {
            sections = ((ContactAdapter) adapter).getSectionLetters();
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Maps the touch to a slot: with 40px slots, y = 85 gives slot 2, 'B'. Touches past either
		// end clamp to the first or last slot.
		int c = (int) event.getY() / sectionHeight;

		int section = c >= sections.length ? sections.length - 1 : c;
		if (section < 0) {
			section = 0;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			if (null == listView || null == listView.getAdapter()) {
				// Returning false on ACTION_DOWN means the rest of that gesture is not delivered
				// to this view.
				return false;
			}
			if (indexer == null) {
				indexer = (SectionIndexer) listView.getAdapter();
			}

			String text = "" + sections[section];

			if (null != handler) {
				Message message = handler.obtainMessage();
				message.what = messageWhat;
				message.obj = text;
				handler.sendMessage(message);
			}
			int index;
			// 最后一项 '#' 按 '|' 查找位置
			if (section == sections.length - 1) {
				// The last slot, '#' by default, is looked up as section '|' rather than by its
				// own character.
				index = indexer.getPositionForSection((int) '|') + 1;
			} else {
				index = indexer.getPositionForSection((int) sections[section]) + 1;
			}

			// The lookup result is shifted by 1: a result of -2 becomes -1 and stops here, and a
			// result of -1 becomes 0, which only scrolls for '↑'.
			if (index == -1) {
				return true;
			} else {
				if (index == 0 && sections[section] != '↑') {
					return true;
				}
			}
			listView.setSelection(index);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xFFA6A9AA);

		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.v3_txt_thirteen));
		paint.setTextAlign(Paint.Align.CENTER);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Each character is centred in its slot: with 40px slots and 18px text height, slot i has
		// its baseline at 29 + 40i - 1.
		int h = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		float baseX = getMeasuredWidth() / 2;
		int extraPadding = 1;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), baseX,
					(sectionHeight + h) / 2 + sectionHeight * i - extraPadding,
					paint);
		}
		super.onDraw(canvas);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
