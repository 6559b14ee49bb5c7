/*
 * Shows a full-screen prompt dialog as a PopupWindow over a Window's decor view, configured
 * through setters before show is called. show reads the stored icon, title, message, button labels
 * and listeners, builds the view, and replaces any prompt this object is still showing. Each of
 * the three buttons dismisses the popup and then calls its own click listener if one is set. The
 * cancel and ignore rows are made visible only when their labels are non-empty, and the cancelable
 * flag decides whether the window takes focus.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.util.StringUtils;

public final class PromptPopup implements OnClickListener {
	/**
	 * Its decor view anchors the popup, and its context inflates the layout.
	 */
	private Window window;
    private Context context;

    private PopupWindow popupWindow;
    
    private int iconRes;
    private String title;
    private String msg;
    private String okText;
    private String cancelText;
    private String ignoreText;
    private OnClickListener okListener;
    private OnClickListener cancelListener;
    private OnClickListener ignoreListener;
    /**
     * Defaults to true. When it is false, the popup window is created and kept non-focusable.
     */
    private boolean cancelable = true;
    private OnDismissListener dismissListener;
    
    // 构造器
    public PromptPopup(Window window) {
        // window must not be null, because its context is read immediately.
        attachWindow( window );
    }

    // 绑定window和context
    private void attachWindow(Window w) {
        this.window = w;
        this.context = w.getContext();
    }

    /**
     * Field values are read here, so setter calls made after show only affect the next show.
     */
    public void show(){
        View view = LayoutInflater.from(context).inflate(R.layout.v4_popup_dialog, null);

        ImageView dialogImage = (ImageView)view.findViewById(R.id.dialog_prompt_icon);
        TextView dialogTitle = (TextView)view.findViewById(R.id.dialog_prompt_title);
        TextView dialogMsg = (TextView)view.findViewById(R.id.dialog_content);
        Button dialogOk = (Button)view.findViewById(R.id.dialog_id_ok);
        Button dialogNo = (Button)view.findViewById(R.id.dialog_id_cancel);
        Button dialogIgnore = (Button)view.findViewById(R.id.dialog_id_ignore);
        LinearLayout noLayout = (LinearLayout)view.findViewById(R.id.dialog_id_cancel_);
        LinearLayout imnoreLayout = (LinearLayout)view.findViewById(R.id.dialog_id_ignore_);
        
        // Zero means no icon, because the image view is shown only for a positive resource id.
        if(iconRes>0){
        	dialogImage.setImageResource(iconRes);
        	dialogImage.setVisibility(View.VISIBLE);
        }
        // When StringUtils.isEmptyString reports the title empty, the title view is hidden instead
        // of showing a blank line.
        if(StringUtils.isEmptyString(title)){
        	dialogTitle.setVisibility(View.GONE);
        }else{
        	dialogTitle.setText(title);
        }
        // The message and ok label are set without any check, so the ok button is always present
        // and only its label varies.
        dialogMsg.setText(msg);
        dialogOk.setText(okText);
        // Dismisses first, then calls okListener. With no listener set, a tap just closes the
        // prompt.
        dialogOk.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dismiss();
				if(okListener!=null){
					okListener.onClick(view);
				}
			}
		});
        // The cancel button's click handler is attached either way, but its row is made visible
        // here only for a non-empty label.
        if(!StringUtils.isEmptyString(cancelText)){
        	noLayout.setVisibility(View.VISIBLE);
        	dialogNo.setText(cancelText);
        }
        dialogNo.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dismiss();
				if(cancelListener!=null){
					cancelListener.onClick(view);
				}
			}
		});
        if(!StringUtils.isEmptyString(ignoreText)){
        	imnoreLayout.setVisibility(View.VISIBLE);
        	dialogIgnore.setText(ignoreText);
        }
        dialogIgnore.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dismiss();
					if(ignoreListener!=null){
						ignoreListener.onClick(view);
					}
				}
		});
        
        if(popupWindow!=null && popupWindow.isShowing()){
        	popupWindow.dismiss();
        }
        // isCancelable() is passed as the focusable argument. A non-focusable window does not
        // receive key events, so the back key is not handled by the popup itself, and a
        // non-cancelable prompt closes through its buttons or dismiss().
        popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT,isCancelable());
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popup_menu_anim);
        popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				if(dismissListener!=null){
					dismissListener.onDismiss();
				}
			}
		});
        // Repeats the constructor's focusable choice after setup, keeping both in step with
        // cancelable.
        popupWindow.setFocusable(isCancelable());
        popupWindow.setTouchable(true);
        popupWindow.update();
        // Anchored to the decor view so that the prompt covers the whole window at offset 0,0.
        popupWindow.showAtLocation(window.getDecorView(), 0, 0, 0);
    }
    
    public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconDrawable(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getStrTitle() {
		return title;
	}

	public void setStrTitle(String title) {
		this.title = title;
	}

	public String getStrMsg() {
		return msg;
	}

	public void setStrMsg(String msg) {
		this.msg = msg;
	}

	public String getStrOk() {
		return okText;
	}

	public void setStrOk(String okText) {
		this.okText = okText;
	}

	public String getStrCancel() {
		return cancelText;
	}

	public void setStrCancel(String cancelText) {
		this.cancelText = cancelText;
	}

	public String getStrIgnore() {
		return ignoreText;
	}

	public void setStrIgnore(String ignoreText) {
		this.ignoreText = ignoreText;
	}

	public OnClickListener getOkListener() {
		return okListener;
	}

	public void setOkListener(OnClickListener okListener) {
		this.okListener = okListener;
	}

	public OnClickListener getCancelListener() {
		return cancelListener;
	}

	public void setCancelListener(OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public OnClickListener getIgnoreListener() {
		return ignoreListener;
	}

	public void setIgnoreListener(OnClickListener ignoreListener) {
		this.ignoreListener = ignoreListener;
	}

	public OnDismissListener getOnDismissListener() {
		return dismissListener;
	}

	/**
	 * The listener set here runs when the popup closes, whether through a button, dismiss() or the
	 * window itself.
	 */
	public void setOnDissmissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Does nothing if show was never called or the prompt is already closed.
     */
    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }
    
	public void onClick(View view) {
		
	}
}
