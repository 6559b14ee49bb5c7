/*
 * Shows a full-screen popup list built from MenuItem2 values. show inflates the layout, adds one
 * tappable row per item with a one-pixel separator between rows, and replaces any popup this
 * object is still showing with a new PopupWindow. Tapping the background, the cancel row or an
 * item dismisses the popup, and an item tap then reports that item to the click listener. When a
 * dismiss listener is set, it is called each time the current window closes. Both listeners are
 * read when events fire, so they may be set before or after show.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.iss.mikejz.R;

import java.util.List;

public class PopupMenu {
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Optional, and read at tap time, so a listener set after show still receives clicks.
     */
    private MenuItemClickListener itemClickListener;
    private MenuDismissListener dismissListener;
    
    // 构造器
    public PopupMenu(Context context) {
        this.context = context;
        this.popupWindow = null;
        this.itemClickListener = null;
        this.dismissListener = null;
    }

    /**
     * view is only the anchor whose window hosts the popup. dataList must not be null, and an
     * empty list yields a popup with just the background and cancel row.
     */
    public void show(View view, List<? extends MenuItem2> dataList){
        LinearLayout.LayoutParams txtLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The separator height is a fixed one pixel and is not scaled for screen density.
        LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                1);

        View view1 = LayoutInflater.from(context).inflate(R.layout.v3_popup_menu, null);
        LinearLayout rootLayout = (LinearLayout)view1.findViewById(R.id.popup_menu_bg);
        rootLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
        
        LinearLayout main = (LinearLayout)view1.findViewById(R.id.popup_menu_item);
        
        LinearLayout btnMainLayout = (LinearLayout)view1.findViewById(R.id.popup_menu_cancel);
        btnMainLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
        
        int count = dataList.size();
        for(int i=0; i<count;i++){
        	final MenuItem2 item = dataList.get(i);
            // Separators go only between rows, so three items give three rows and two lines.
            if(i>0){
                View view_ = LayoutInflater.from(context).inflate(R.layout.v3_include_line_h, null);
                main.addView(view_, lineLP);
            }
            View txtBtnLayout = LayoutInflater.from(context).inflate(R.layout.popup_menu_item,null);
            TextView txtBtn_1 = (TextView)txtBtnLayout.findViewById(R.id.txt);
            txtBtn_1.setText(item.getText());
            txtBtn_1.setTextColor(item.getColor());
            // For zero or a negative value the icon view is left as the layout inflates it. Only a
            // positive resource id is loaded and made visible.
            if(item.getIcon()>0){
            	ImageView iconIV = (ImageView)txtBtnLayout.findViewById(R.id.icon);
            	iconIV.setImageResource(item.getIcon());
            	txtBtnLayout.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            }
            // Dismisses first, then reports this row's own item, which is captured as a final
            // local on each loop pass.
            txtBtnLayout.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View view) {
    				dismiss();
    				if(itemClickListener!=null){
    					itemClickListener.onItemClick(view, item);
    				}
    			}
    		});
            main.addView(txtBtnLayout, txtLP);
        }

        // A second call to show while the popup is visible closes the old window first, and that
        // old window still fires the dismiss listener.
        if(popupWindow!=null && popupWindow.isShowing()){
        	popupWindow.dismiss();
        }
        
        popupWindow = new PopupWindow(view1,
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.FILL_PARENT, true);
        popupWindow.setContentView(view1);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT);
        // A background drawable must be set for the window to handle back presses.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popup_menu_anim);
        popupWindow.setOnDismissListener(new OnDismissListener() {
			
			public void onDismiss() {
				if(dismissListener!=null){
					dismissListener.onDismiss2();
				}
			}
		});
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.update();
        // Gravity 0 at offset 0,0 places the full-screen window at the top-left of the anchor's
        // window.
        popupWindow.showAtLocation(view, 0, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow != null
                && popupWindow.isShowing();
    }

    /**
     * Does nothing when show was never called or the popup is already closed.
     */
    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }
    
    public void setIOnClickListener(MenuItemClickListener l) {
        this.itemClickListener = l;
    }

    public void setIOnDismissListener(MenuDismissListener l){
    	this.dismissListener = l;
    }
    
    public static class MenuItem2{
    	private String text;
    	private int icon;
    	private int id;
    	
    	/**
    	 * Items use a green text colour unless setColor is called.
    	 */
    	private int color = Color.rgb(0x28, 0xa0, 0);
    	
    	public String getText() {
			return text;
		}
		/**
		 * Sets the row label that getText returns.
		 */
		public void setValue(String text) {
			this.text = text;
		}
		public int getIcon() {
			return icon;
		}
		public void setIcon(int icon) {
			this.icon = icon;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getColor() {
			return color;
		}
		public void setColor(int color) {
			this.color = color;
		}
    }
    
    public static interface MenuItemClickListener{
    	public void onItemClick(View v, MenuItem2 item);
    }
    
    
    public interface MenuDismissListener{
    	public void onDismiss2();
    }
}
