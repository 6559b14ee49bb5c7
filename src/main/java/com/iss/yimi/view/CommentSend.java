package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.request.CommentListService;
import com.iss.yimi.net.BaseOperate;

/**
 * Comment box that slides up over the bottom of the screen with the keyboard.
 *
 * showAt opens it for a talk, or as a reply when a comment is given. Send posts the text through
 * CommentListService (talk_id, content, and reply_account / reply_commentid for a reply) and turns
 * itself off until enableSend. When the post succeeds, the comments it returns are added to the
 * talk's comment list and its comment count goes up by as many. Either way the call back receives
 * the finished request; the screen decides when to dismiss.
 */
public class CommentSend extends PopupWindow {

	/**
	 * Receives the finished comment request, successful or not.
	 */
	public interface CommentCallBack {
		void doBack(BaseOperate operate);
	}

	/**
	 * Same as CommentCallBack.
	 */
	public interface CallBack extends CommentCallBack {
	}

	private final Context context;
	private final EditText input;
	private final Button sendButton;
	private CommentCallBack callBack;

	private MiCunItemModel model;
	private Comment replyTo;

	public CommentSend(Context context) {
		super(context);
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (8 * density);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		content.setPadding(padding, padding, padding, padding);

		input = new EditText(context);
		input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		input.setMaxLines(4);
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		inputParams.weight = 1;
		content.addView(input, inputParams);

		sendButton = new Button(context);
		sendButton.setText("发送");
		LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sendParams.leftMargin = padding;
		content.addView(sendButton, sendParams);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public void setCallBack(CommentCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Opens the box at the bottom of anchor's window. With a comment it is a reply to that
	 * comment's author. The row position is not needed here.
	 */
	public void showAt(TextView anchor, MiCunItemModel model, Comment comment, int position) {
		this.model = model;
		this.replyTo = comment;
		input.setText("");
		if (comment != null) {
			input.setHint("回复" + comment.getComment_user() + "：");
		} else {
			input.setHint("评论");
		}
		sendButton.setEnabled(true);
		showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
		input.requestFocus();
		input.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	/**
	 * Turns the send button back on after a request has ended.
	 */
	public void enableSend() {
		sendButton.setEnabled(true);
	}

	private void send() {
		String text = input.getText().toString().trim();
		if (text.length() == 0 || model == null) {
			return;
		}
		sendButton.setEnabled(false);
		Bundle params = new Bundle();
		params.putString("talk_id", model.getTalk_id());
		params.putString("content", text);
		if (replyTo != null) {
			params.putString("reply_account", replyTo.getAccount());
			params.putString("reply_commentid", replyTo.getComment_id());
		}
		final MiCunItemModel talk = model;
		final CommentListService service = new CommentListService();
		service.load(context.getApplicationContext(), params, new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				if (service.isSuccess() && service.getComments() != null
						&& talk.getComment_list() != null) {
					talk.getComment_list().addAll(service.getComments());
					int count = 0;
					try {
						count = Integer.parseInt(talk.getComment_count());
					} catch (Exception e) {
						e.printStackTrace();
					}
					talk.setComment_count(String.valueOf(count + service.getComments().size()));
				}
				if (callBack != null) {
					callBack.doBack(service);
				}
			}
		});
	}

	@Override
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
		super.dismiss();
	}
}
