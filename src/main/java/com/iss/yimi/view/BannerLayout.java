/*
 * Turns a Gallery into a one-step-per-gesture banner that can also advance by itself on a timer.
 * Each fling becomes a single directional key step. When automatic scrolling is on, a one-thread
 * scheduled executor posts a message every interval, and the handler moves one item right, jumping
 * back to the first item after the last. Pressing the banner stops the timer, and lifting or
 * cancelling the touch restarts it if autoFling is still set. release() stops the timer and shuts
 * the executor down.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.iss.yimi.activity.work.adapter.WorkAdAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BannerLayout extends Gallery {

	/**
	 * 默认展示图片的位置
	 */
	private final int defaultPosition = 1;
	
	/**
	 * Message code the timer posts. It is a final field with a constant initializer, so it can
	 * serve as the case label in the handler.
	 */
	private final int scrollMessage = 10000;

	/**
	 * Remembered so that the end of a touch can restore the timer with setAutoFling(autoFling).
	 */
	private boolean autoFling = false;
	
	private ScheduledExecutorService executor = null;
	
	private ScheduledFuture<?> scheduledTask = null;
	
	//自动滚动间隔时间，默认5s
	private int interval = 5000;

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGallery();
	}

	public BannerLayout(Context context) {
		super(context);
		initGallery();
	}

	/**
	 * 初始化相关变量
	 */
	private void initGallery() {
		setAnimationDuration(1000);//动画持续时间
		setSpacing(-1);//item间的空格
		setStaticTransformationsEnabled(true);
		setSoundEffectsEnabled(false);//是否产生音效
	}

	/**
	 * 每次手势只按方向键切换一张图片，自动滚动时首尾循环。
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// One step per swipe, whatever the speed. In auto mode a swipe right on item 0 first jumps
		// to the last item, and a swipe left on the last item first jumps to item 0, so the banner
		// wraps around.
		if (e2.getX() > e1.getX()) { // 向右手势
			if (getSelectedItemPosition() == 0 && autoFling) {
				setSelection(getCount() - 1);
			}
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else { // 向左手势
			if (getSelectedItemPosition() == getCount() - 1 && autoFling) {
				setSelection(0);
			}
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		// 将速度设置为0
		return super.onFling(e1, e2, 0, 0);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (autoFling){

		}
		super.onScroll(e1, e2, distanceX, distanceY);
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With one data item or none, the default Gallery touch handling is kept. The cast means
		// any adapter set here must be a WorkAdAdapter.
		if (getAdapter()!=null && ((WorkAdAdapter)getAdapter()).getDataSize() <= 1){
			return super.onTouchEvent(event);
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) { 
			stopAutoFling();
			super.onTouchEvent(event); 
		} 
		else if (MotionEvent.ACTION_MOVE == event.getAction()) {
			super.onTouchEvent(event);
		}
		else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
			// Restarts the timer with a fresh full delay, or just clears it if auto mode is off.
			setAutoFling(autoFling);
			super.onTouchEvent(event);
		}

		// Every touch is reported as handled, so parent views do not receive it.
		return true; 
	}
	
	/**
	 * 设置滚动间隔时间
	 * @param interval 间隔毫秒数
	 */
	public void setInterval(int interval){
		this.interval = interval;
	}
	
	/**
	 * 设置是否自动滚动
	 * @param auto true自动滚动，false不自动滚动
	 */
	public void setAutoFling(boolean auto){
		
		this.autoFling = auto;

		// Created on first use. After release() a later call creates a new executor.
		if (executor == null){
			executor = Executors.newScheduledThreadPool(1);
		}

		// Cancels any earlier task so at most one timer posts messages.
		if (scheduledTask != null && !scheduledTask.isCancelled()){
			scheduledTask.cancel(true);
		}
		
		if (auto){
			
			// The first tick comes one interval after this call. A change made by setInterval
			// applies only from the next setAutoFling.
			scheduledTask = executor.scheduleWithFixedDelay(new Runnable() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(scrollMessage);
				}
			}, interval, interval, TimeUnit.MILLISECONDS);
		}else{
			stopAutoFling();
		}
	}
	
	/**
	 * The timer thread only sends a message. This handler runs the Gallery moves on the looper
	 * thread that built the view.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case scrollMessage:
				//当滚动到最后一张图的时候，重新从第一张开始
				if (getSelectedItemPosition() == getCount() - 1){
					setSelection(0);
				}
					
				// Nudges the gallery by the larger horizontal padding plus one pixel before the
				// key step; for example, paddings of 10 and 0 scroll 11 pixels.
				onScroll(null, null, Math.max(getPaddingLeft(), getPaddingRight()) + 1, 0);
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				break;
			}
		}
	};
	
	public void stopAutoFling(){

		if (scheduledTask != null && !scheduledTask.isCancelled()){
			scheduledTask.cancel(true);
		}
		
		scheduledTask = null;
	}
	
	public void release(){
		
		stopAutoFling();
		
		if (executor != null){
			executor.shutdown();
		}
		
		executor = null;
	}
}
