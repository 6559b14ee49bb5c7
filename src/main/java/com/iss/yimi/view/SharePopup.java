/*
 * Shows a full-screen share sheet and forwards the chosen destination to ShareManager.
 * setShareItem and setSnsPostListener supply the content and the result callback. show builds the
 * sheet and routes every tappable view to this object's onClick, which switches on the view id. A
 * share button writes a numeric target onto the shared item, passes it to ShareManager with the
 * post listener, and closes the sheet. The background and the cancel button only close the sheet.
 */
package com.iss.yimi.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.iss.mikejz.R;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.social.ShareManager;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class SharePopup implements OnClickListener{
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * Changed on each share tap, because the target is written into this same object.
     */
    private ShareItem shareItem;
    private SocializeListeners.SnsPostListener snsPostListener;
    private ShareDismissListener dismissListener;
    
    // 构造器
    public SharePopup(Activity activity) {
        this.activity = activity;
        this.popupWindow = null;
        this.shareItem = null;
        this.snsPostListener = null;
        this.dismissListener = null;
    }

    /**
     * Must be set before a share button is tapped. Without it those buttons do nothing and the
     * sheet stays open.
     */
    public void setShareItem(ShareItem shareItem){
    	this.shareItem = shareItem;
    }
    
    public void setSnsPostListener(SocializeListeners.SnsPostListener l){
    	this.snsPostListener = l;
    }
    
    public void show(View view){
        View view1 = LayoutInflater.from(activity).inflate(R.layout.v4_popup_share, null);
        View root = view1.findViewById(R.id.popup_share_bg);
        // This object is the single click handler for all seven views, and onClick tells them
        // apart by id.
        root.setOnClickListener(this);
        
        View qq = view1.findViewById(R.id.share_qq);
        qq.setOnClickListener(this);
        
        View qqZone = view1.findViewById(R.id.share_qq_zone);
        qqZone.setOnClickListener(this);
        
        View wxFriend = view1.findViewById(R.id.share_weixin_friend);
        wxFriend.setOnClickListener(this);
        
        View wx = view1.findViewById(R.id.share_weixin);
        wx.setOnClickListener(this);
        
        View sinaWb = view1.findViewById(R.id.share_sina);
        sinaWb.setOnClickListener(this);
        
        View cancel = view1.findViewById(R.id.share_cancel);
        cancel.setOnClickListener(this);
        
        if(popupWindow!=null && popupWindow.isShowing()){
        	popupWindow.dismiss();
        }
        
        // -1 is the platform's match-parent value, so the sheet fills the screen.
        popupWindow = new PopupWindow(view1,-1,-1, true);
        popupWindow.setContentView(view1);
        popupWindow.setWindowLayoutMode(-1,-1);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popup_menu_anim);
        // Reports each close of the current window, including the close after a share and a window
        // replaced by a repeat call to show.
        popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				if(dismissListener!=null){
					dismissListener.onDismiss3();
				}
			}
		});
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.update();
        popupWindow.showAtLocation(view, 0, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }
    
    public void setIOnDismissListener(ShareDismissListener l){
    	this.dismissListener = l;
    }
    
	/**
	 * An id that is not listed falls through with no effect.
	 */
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.popup_share_bg:
			dismiss();
			break;
		// Each share case writes its own target code and then shares. With a null item nothing
		// happens, and the sheet is not dismissed.
		case R.id.share_qq:
			if(shareItem!=null){
				shareItem.setShare_target(3);
				// The activity, not the popup, is passed to ShareManager as the share context.
				ShareManager.getInstance().share(this.activity, shareItem, snsPostListener);
				dismiss();
			}
			break;
		case R.id.share_qq_zone:
			if(shareItem!=null){
				shareItem.setShare_target(2);
				ShareManager.getInstance().share(this.activity, shareItem, snsPostListener);
				dismiss();
			}
			break;
		case R.id.share_weixin_friend:
			if(shareItem!=null){
				shareItem.setShare_target(4);
				ShareManager.getInstance().share(this.activity, shareItem, snsPostListener);
				dismiss();
			}
			break;
		case R.id.share_weixin:
			if(shareItem!=null){
				shareItem.setShare_target(1);
				ShareManager.getInstance().share(this.activity, shareItem, snsPostListener);
				dismiss();
			}
			break;
		case R.id.share_sina:
			if(shareItem!=null){
				shareItem.setShare_target(5);
				ShareManager.getInstance().share(this.activity, shareItem, snsPostListener);
				dismiss();
			}
			break;
		case R.id.share_cancel:
			dismiss();
			break;
		}
	}
	
    
    public interface ShareDismissListener{
    	public void onDismiss3();
    }
}
