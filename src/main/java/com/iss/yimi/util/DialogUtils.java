/*
 * Builds and shows the app's toasts, progress spinner, list picker and prompt dialogs from layout
 * resources. Most prompt methods are thin wrappers that pass fixed values into showPromptDialog,
 * which forwards to showPromptDialogWithCallback. That method inflates the shared prompt layout,
 * shows or hides the icon, title, cancel and ignore rows from its arguments, wires each button to
 * dismiss the dialog and then call its listener, and shows the dialog. showSpannablePrompt,
 * showUpdatePrompt and showDialogPromptOfCharge build their dialogs directly in the same pattern.
 * No state is kept between calls: each call creates a new view tree and dialog.
 */
package com.iss.yimi.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.mikejz.R;

/**
 * 使用Dialog弹框的助手类
 */
public class DialogUtils {


    /**
     * 显示自定义的Toast
     * @param ctx
     * @param text
     */
    public static void showToast(Context ctx, String text) {
        // Inflates toast_view with no parent, so the whole inflated view becomes the toast's
        // content. The layout must hold a TextView with id message, which is used without a null
        // check.
        Toast toast = new Toast(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_view, null);

        TextView tv = (TextView) view.findViewById(R.id.message);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示环形进度对话框。
     *
     * @param ctx 上下文
     * @param cancelable 非全屏遮蔽
     * @param title 标题文字
     * @param content 内容文字
     * @param onDismissListener 对话框消失监听器
     * @return
     */
    public static ProgressDialog showProgressDialog(Context ctx, boolean cancelable, String title, String content,
                                                    DialogInterface.OnDismissListener onDismissListener) {
        // The returned dialog is already showing; the caller keeps it in order to dismiss it
        // later.
        ProgressDialog progressDialog = new ProgressDialog(ctx, R.style.progress_dialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // cancelable only governs taps outside the spinner; back-key cancelling is left at the
        // dialog's default.
        progressDialog.setCanceledOnTouchOutside(cancelable);
        // An empty title or content leaves that part unset rather than showing blank text.
        if (!StringUtils.isEmptyString(title)) {
            progressDialog.setTitle(title);
        }

        if (!StringUtils.isEmptyString(content)) {
            progressDialog.setMessage(content);
        }

        if (onDismissListener != null) {
            progressDialog.setOnDismissListener(onDismissListener);
        }
        progressDialog.show();
        return progressDialog;
    }

    /**
     * 显示列表对话框。
     *
     * @param ctx         上下文
     * @param title       标题文字
     * @param adapter     列表适配器
     * @param clickLinstener 列表监听器
     */
    public static void showListDialog(Context ctx, String title, ListAdapter adapter, final AdapterView.OnItemClickListener clickLinstener) {
        // Both the back key and outside taps close the list.
        final Dialog cancelDialog = new Dialog(ctx, R.style.Dialog_Fullscreen);
        cancelDialog.setCancelable(true);
        cancelDialog.setCanceledOnTouchOutside(true);
        View dialogToBeShown = LayoutInflater.from(ctx).inflate(R.layout.dialog_listview, null);
        ListView listView = (ListView) dialogToBeShown.findViewById(R.id.list);
        TextView mTitle = (TextView) dialogToBeShown.findViewById(R.id.title);
        // An empty title removes the header with GONE, so it takes no space.
        if (StringUtils.isEmptyString(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
        listView.setAdapter(adapter);
        // The caller's listener runs first and the dialog is dismissed afterwards. clickLinstener
        // must not be null, because it is called without a check.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickLinstener.onItemClick(parent, view, position, id);
                if (cancelDialog != null)
                    cancelDialog.dismiss();
            }
        });

        cancelDialog.setContentView(dialogToBeShown);
        cancelDialog.show();

    }

    /**
     * 显示提示框的通用方法。
     *
     * @param ctx
     * @param iconId              标题上的小图标资源ID(如果没有标题部分，设置其为-1).
     * @param isCancelable        触摸屏幕取消Dialog
     * @param title               标题文字
     * @param content             内容文字
     * @param okStr               确定按钮文字
     * @param cancelStr           取消按钮文字
     * @param ignoreStr           忽略按钮文字
     * @param okListener          确定按钮监听器
     * @param cancelListener      取消按钮监听器
     * @param ignoreListener      忽略按钮监听器
     * @param onDismissListener   没有确定按钮则监听该事件
     */
    public static void showPromptDialog(Context ctx, int iconId, boolean isCancelable, String title, String content,
                                        String okStr, String cancelStr, String ignoreStr, final View.OnClickListener okListener,
                                        final View.OnClickListener cancelListener, final View.OnClickListener ignoreListener,
                                        DialogInterface.OnDismissListener onDismissListener) {

        // Passes null as the view-state listener, so no views are adjusted after setup.
        showPromptDialogWithCallback(ctx, iconId, isCancelable, title, content, okStr, cancelStr, ignoreStr, okListener, cancelListener,
                ignoreListener, onDismissListener, null);

    }

    /**
     * 显示提示框的通用方法，新增一个控件状态监听器
     *
     * @param ctx
     * @param iconId              标题上的小图标资源ID(如果没有标题部分，设置其为-1).
     * @param isCancelable        触摸屏幕取消Dialog
     * @param title               标题文字
     * @param content             内容文字
     * @param okStr               确定按钮文字
     * @param cancelStr           取消按钮文字
     * @param ignoreStr           忽略按钮文字
     * @param okListener          确定按钮监听器
     * @param cancelListener      取消按钮监听器
     * @param ignoreListener      忽略按钮监听器
     * @param onDismissListener   没有确定按钮则监听该事件
     * @param viewStateListener   标识控件状态的监听器
     */
    public static void showPromptDialogWithCallback(Context ctx, int iconId, boolean isCancelable, String title, String content,
                                                    String okStr, String cancelStr, String ignoreStr,
                                                    final View.OnClickListener okListener, final View.OnClickListener cancelListener,
                                                    final View.OnClickListener ignoreListener, DialogInterface.OnDismissListener onDismissListener,
                                                    ViewStateListener viewStateListener) {
        // setCancelable(true) keeps the back key closing the dialog in every case; isCancelable
        // only decides whether taps outside it close it.
        final Dialog promptDialog = new Dialog(ctx, R.style.v3_dialog_prompt);
        promptDialog.setCancelable(true);
        promptDialog.setCanceledOnTouchOutside(isCancelable);

        if (onDismissListener != null) {
            promptDialog.setOnDismissListener(onDismissListener);
        }

        // The prompt layout must provide every id looked up below, since none of the found views
        // is null-checked before use.
        View dialogToBeShown = LayoutInflater.from(ctx).inflate(R.layout.v3_prompt_dialog, null);
        ImageView icon = (ImageView) dialogToBeShown.findViewById(R.id.dialog_prompt_icon);
        TextView titleTxt = (TextView) dialogToBeShown.findViewById(R.id.dialog_prompt_title);
        TextView contentTxt = (TextView) dialogToBeShown.findViewById(R.id.dialog_content);
        Button okBtn = (Button) dialogToBeShown.findViewById(R.id.dialog_id_ok);
        Button cancelBtn = (Button) dialogToBeShown.findViewById(R.id.dialog_id_cancel);
        Button ignoreBtn = (Button) dialogToBeShown.findViewById(R.id.dialog_id_ignore);
        LinearLayout cancelBtnLayout = (LinearLayout) dialogToBeShown.findViewById(R.id.dialog_id_cancel_);
        LinearLayout ignoreBtnLayout = (LinearLayout) dialogToBeShown.findViewById(R.id.dialog_id_ignore_);
        // Only a positive resource id shows the icon, so both 0 and -1 leave it as the layout
        // defines it. Wrappers such as showDefaultPrompt pass 0.
        if (iconId > 0) {
            icon.setImageResource(iconId);
            icon.setVisibility(View.VISIBLE);
        }
        // An empty title is hidden with GONE, so the content moves up into its place.
        if (StringUtils.isEmptyString(title)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setText(title);
        }
        contentTxt.setText(content);
        okBtn.setText(okStr);
        // Each button dismisses the dialog before calling its listener. The dialog therefore
        // closes even when that listener is null.
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        // The cancel row is made visible only for non-empty text, but its click handler is
        // attached either way. Example: showIconPromptOneButton passes null, so this method shows
        // only the OK button.
        if (!StringUtils.isEmptyString(cancelStr)) {
            cancelBtnLayout.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancelStr);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
                if (cancelListener != null) {
                    cancelListener.onClick(v);

                }
            }

        });

        // Same rule as the cancel row: only a non-empty ignoreStr makes the third button visible.
        if (!StringUtils.isEmptyString(ignoreStr)) {
            ignoreBtnLayout.setVisibility(View.VISIBLE);
            ignoreBtn.setText(ignoreStr);
        }
        ignoreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
                if (ignoreListener != null) {
                    ignoreListener.onClick(v);
                }
            }

        });

        // Runs after every text and visibility is set, so the listener sees the final views and
        // can override them before the dialog appears.
        if (viewStateListener != null) {
            viewStateListener.updateViews(titleTxt, contentTxt, okBtn, cancelBtn, ignoreBtn);
        }

        // The content fills the dialog's width and takes only the height it needs.
        promptDialog.addContentView(dialogToBeShown, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        // show() throws BadTokenException when the context's window token is no longer valid, for
        // example after its activity has finished. It is caught so the caller does not crash, and
        // the dialog is then not shown.
        try {
            promptDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 带三个按钮的提示框通用方法。不建议在首页直接调用这种type的统一方法。应满足类似的封装方法。按钮有三个，且都有监听器，
     * 此种提示框触摸内容区域会将其关闭
     *
     * @param ctx
     * @param iconId            标题上的小图标资源ID。
     * @param title             标题文字
     * @param content           内容文字
     * @param okStr             确定按钮文字
     * @param cancelStr         取消按钮文字
     * @param ignoreStr         忽略按钮文字
     * @param okListener        确定按钮监听器
     * @param cancelListener    取消按钮监听器
     * @param ignoreListener    忽略按钮监听器
     */
    public static void showIconPromptWithThreeButtons(Context ctx, int iconId, String title, String content, String okStr, String cancelStr,
                                                      String ignoreStr, final View.OnClickListener okListener, final View.OnClickListener cancelListener,
                                                      final View.OnClickListener ignoreListener) {
        // Outside taps close this prompt, and no dismiss listener is set.
        showPromptDialog(ctx, iconId, true, title, content, okStr, cancelStr, ignoreStr, okListener, cancelListener, ignoreListener, null);
    }

    /**
     * 带三个按钮的提示框通用方法。不建议在首页直接调用这种type的统一方法。应满足类似的封装方法。按钮有三个，且都有监听器，
     * 此种提示框触摸内容区域会将其关闭
     *
     * @param ctx
     * @param iconId              标题上的小图标资源ID。
     * @param title               标题文字
     * @param content             内容文字
     * @param okStr               确定按钮文字
     * @param cancelStr           取消按钮文字
     * @param ignoreStr           忽略按钮文字
     * @param okListener          确定按钮监听器
     * @param cancelListener      取消按钮监听器
     * @param ignoreListener      忽略按钮监听器
     * @param onDismissListener   没有确定按钮则监听该事件
     */
    public static void showIconPromptDialog(Context ctx, int iconId, String title, String content, String okStr, String cancelStr,
                                            String ignoreStr, final View.OnClickListener okListener, final View.OnClickListener cancelListener,
                                            final View.OnClickListener ignoreListener, DialogInterface.OnDismissListener onDismissListener) {
        // Same as showIconPromptWithThreeButtons but with an onDismissListener passed through.
        showPromptDialog(ctx, iconId, true, title, content, okStr, cancelStr, ignoreStr, okListener, cancelListener, ignoreListener,
                onDismissListener);
    }

    /**
     * 显示带有两个按钮的图标提示框。该提示框点击内容区域将关闭提示框。
     *
     * @param ctx
     * @param iconId         标题上的小图标资源ID。
     * @param title          标题文字
     * @param content        内容文字
     * @param okStr          确定按钮文字
     * @param cancelStr      取消按钮上
     * @param okListener     确定按钮监听器
     * @param cancelListener 取消按钮监听器
     */
    public static void showIconPromptTwoButtons(Context ctx, int iconId, String title, String content, String okStr, String cancelStr,
                                                final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        // ignoreStr is null, so the ignore row is not made visible and at most the OK and cancel
        // buttons appear.
        showPromptDialog(ctx, iconId, true, title, content, okStr, cancelStr, null, okListener, cancelListener, null, null);
    }

    /**
     * 显示带有两个按钮的图标提示框。该提示框点击内容区域将关闭提示框，新增了一个影响控件状态的监听器
     *
     * @param ctx                 上下文对象
     * @param iconId              标题上的小图标资源ID。
     * @param title               标题文字
     * @param content             内容文字
     * @param okStr               确定按钮文字
     * @param cancelStr           取消按钮文字
     * @param okListener          确定按钮监听器
     * @param cancelListener      取消按钮监听器
     * @param viewStateListener   影响控件状态的监听器
     */
    public static void showIconPromptTwoButtonsWithCallback(Context ctx, int iconId, String title, String content, String okStr, String cancelStr,
                                                            final View.OnClickListener okListener, final View.OnClickListener cancelListener,
                                                            ViewStateListener viewStateListener) {
        // Like showIconPromptTwoButtons, but it goes through showPromptDialogWithCallback so
        // viewStateListener can adjust the views.
        showPromptDialogWithCallback(ctx, iconId, true, title, content, okStr, cancelStr, null, okListener, cancelListener, null, null,
                viewStateListener);

    }

    /**
     * 显示带有一个按钮的图标提示框。该提示框点击内容区域将关闭提示框。
     *
     * @param ctx
     * @param iconId     标题上的小图标资源ID。
     * @param title      标题文字
     * @param content    内容文字
     * @param okStr      确定按钮文字
     * @param okListener 确定按钮监听器
     */
    public static void showIconPromptOneButton(Context ctx, int iconId, String title, String content, String okStr,
                                               final View.OnClickListener okListener) {
        // Null cancel and ignore texts mean only the OK button is made visible.
        DialogUtils.showPromptDialog(ctx, iconId, true, title, content, okStr, null, null, okListener, null, null, null);
    }

    /**
     * 显示带有标题文字与内容文字的提示框，带有一个确定按钮，提供该按钮点击监听器
     *
     * @param ctx               上下文
     * @param iconId            左侧小图标资源
     * @param isCancelable      设置触摸内容区域是否将提示框关闭
     * @param title             标题文字
     * @param content           内容文字
     * @param okStr             确定按钮文字
     * @param okListener        确定按钮按下监听器
     * @param onDismissListener 提示框消失监听器
     */
    public static void showPromptWithDismiss(Context ctx, int iconId, boolean isCancelable, String title, String content, String okStr,
                                             final View.OnClickListener okListener, DialogInterface.OnDismissListener onDismissListener) {
        // Passes isCancelable through, unlike the icon wrappers above, which always pass true.
        showPromptDialog(ctx, iconId, isCancelable, title, content, okStr, null, null, okListener, null, null, onDismissListener);
    }

    /**
     * 显示带有两个按钮的提示框，这个是可以监听提示框关闭事件
     *
     * @param ctx               上下文
     * @param iconId            左侧小图标资源
     * @param isCancelable      设置触摸内容区域是否将提示框关闭
     * @param title             标题文字
     * @param content           内容文字
     * @param okStr             确定按钮文字
     * @param cancelStr         取消按钮文字
     * @param okListener        确定按钮监听器
     * @param cancelListener    取消按钮监听器
     * @param onDismissListener 提示框关闭监听器
     */
    public static void showPromptWithTwoButtonsDismiss(Context ctx, int iconId, boolean isCancelable, String title, String content,
                                                       String okStr, String cancelStr, final View.OnClickListener okListener,
                                                       final View.OnClickListener cancelListener, DialogInterface.OnDismissListener onDismissListener) {
        showPromptDialog(ctx, iconId, isCancelable, title, content, okStr, cancelStr, null, okListener, cancelListener, null,
                onDismissListener);
    }

    /**
     * 显示带默认标题的提示框
     *
     * @param ctx
     * @param content
     * @param okListener 按钮监听器
     * @param onDismissListener 提示框消失监听器
     */
    public static void showDefaultPrompt(Context ctx, String content, View.OnClickListener okListener, DialogInterface.OnDismissListener onDismissListener) {
        // Icon id 0 keeps the icon from being shown, and false keeps outside taps from closing the
        // prompt. The title and button text come from the prompt and good string resources.
        showPromptWithDismiss(ctx, 0, false, ctx.getResources().getString(R.string.prompt), content,
                ctx.getResources().getString(R.string.good), okListener, onDismissListener);
    }

    /**
     * 显示没有标题的提示框
     *
     * @param ctx
     * @param content
     * @param okListener 按钮监听器
     * @param onDismissListener 提示框消失监听器
     */
    public static void showUntitledPrompt(Context ctx, String content, View.OnClickListener okListener, DialogInterface.OnDismissListener onDismissListener) {
        // A null title hides the title row, leaving only the content and one button.
        showPromptWithDismiss(ctx, 0, false, null, content, ctx.getResources().getString(R.string.good), okListener, onDismissListener);
    }

    /**
     * 显示提示框
     *
     * @param ctx
     * @param content
     * @param okStr 显示的文字
     * @param okListener 按钮监听器
     * @param onDismissListener 提示框消失监听器
     */
    public static void showPromptWithMessage(Context ctx, String content, String okStr, View.OnClickListener okListener,
                                             DialogInterface.OnDismissListener onDismissListener) {
        // Same as showUntitledPrompt, except the caller supplies the button text.
        showPromptWithDismiss(ctx, 0, false, null, content, okStr, okListener, onDismissListener);
    }

    /**
     * 通用提示框。可以显示SpannableStringBuilder格式内容。点击按钮将关闭提示框
     *
     * @param ctx                上下文
     * @param iconId             左侧小图标资源
     * @param isCancelable       设置点击内容区域是否关闭提示框
     * @param title              标题文字
     * @param content            内容文字，以SpannableStringBuilder格式提供
     * @param okStr              确定按钮文字
     * @param cancelStr          取消按钮文字
     * @param okListener         确定按钮监听器
     * @param cancelListener     取消按钮监听器
     * @param onDismissListener  提示框关闭监听器
     * @param keyListener        点击系统按钮的监听器
     */
    public static void showSpannablePrompt(Context ctx, int iconId, boolean isCancelable, String title, SpannableStringBuilder content,
                                           String okStr, String cancelStr, final View.OnClickListener okListener,
                                           final View.OnClickListener cancelListener, DialogInterface.OnDismissListener onDismissListener,
                                           DialogInterface.OnKeyListener keyListener) {
        // Repeats the setup of showPromptDialogWithCallback with three differences: there is no
        // ignore button, the content is a SpannableStringBuilder so its spans are kept, and an
        // optional key listener is accepted.
        final Dialog promptDialog = new Dialog(ctx, R.style.v3_dialog_prompt);
        promptDialog.setCancelable(true);
        promptDialog.setCanceledOnTouchOutside(isCancelable);

        if (onDismissListener != null) {
            promptDialog.setOnDismissListener(onDismissListener);
        }
        if (keyListener != null) {
            // The key listener receives key events such as back before the dialog's own handling;
            // returning true from it consumes the event.
            promptDialog.setOnKeyListener(keyListener);
        }
        // This layout is the same one used by showPromptDialogWithCallback, so the same ids must
        // be present and non-null.
        View dialogToBeShown = LayoutInflater.from(ctx).inflate(R.layout.v3_prompt_dialog, null);
        ImageView icon = (ImageView) dialogToBeShown.findViewById(R.id.dialog_prompt_icon);
        TextView titleTxt = (TextView) dialogToBeShown.findViewById(R.id.dialog_prompt_title);
        TextView contentTxt = (TextView) dialogToBeShown.findViewById(R.id.dialog_content);
        Button okBtn = (Button) dialogToBeShown.findViewById(R.id.dialog_id_ok);
        LinearLayout cancelBtnLayout = (LinearLayout) dialogToBeShown.findViewById(R.id.dialog_id_cancel_);
        Button cancelBtn = (Button) dialogToBeShown.findViewById(R.id.dialog_id_cancel);
        // Only a positive icon id shows the icon, as in showPromptDialogWithCallback.
        if (iconId > 0) {
            icon.setImageResource(iconId);
            icon.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmptyString(title)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setText(title);
        }
        // setText keeps the builder's styled spans, unlike the plain String content of the other
        // prompts.
        contentTxt.setText(content);
        okBtn.setText(okStr);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        // The cancel row appears only when cancelStr is non-empty; its handler is attached
        // regardless.
        if (!StringUtils.isEmptyString(cancelStr)) {
            cancelBtnLayout.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancelStr);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
                if (cancelListener != null) {
                    cancelListener.onClick(v);

                }
            }

        });
        // The content fills the dialog's width and wraps its height.
        promptDialog.addContentView(dialogToBeShown, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        // A BadTokenException from an invalid window token is caught, so the call returns without
        // showing the dialog.
        try {
            promptDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a prompt built from the update layout, with no icon or dismiss listener. Outside taps
     * always close it, and the cancel row appears only when cancelStr is non-empty.
     */
    public static void showUpdatePrompt(Context ctx, String title, String content, String okStr, String cancelStr, final View.OnClickListener okListener,
                                        final View.OnClickListener cancelListener) {
        final Dialog promptDialog = new Dialog(ctx, R.style.v3_dialog_prompt);
        promptDialog.setCancelable(true);
        promptDialog.setCanceledOnTouchOutside(true);

        // The update layout must contain the title, content, button and cancel-row ids used below,
        // since none is null-checked.
        View dialogToBeShown = LayoutInflater.from(ctx).inflate(R.layout.v4_prompt_of_update_dialog, null);
        TextView titleTxt = (TextView) dialogToBeShown.findViewById(R.id.dialog_prompt_title);
        TextView contentTxt = (TextView) dialogToBeShown.findViewById(R.id.dialog_content);
        Button okBtn = (Button) dialogToBeShown.findViewById(R.id.dialog_id_ok);
        Button cancelBtn = (Button) dialogToBeShown.findViewById(R.id.dialog_id_cancel);
        LinearLayout cancelBtnLayout = (LinearLayout) dialogToBeShown.findViewById(R.id.dialog_id_cancel_);

        // An empty title is hidden with GONE.
        if (StringUtils.isEmptyString(title)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setText(title);
        }
        contentTxt.setText(content);
        okBtn.setText(okStr);
        // Both buttons dismiss first and then call their listener when one is given.
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        if (!StringUtils.isEmptyString(cancelStr)) {
            cancelBtnLayout.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancelStr);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
                if (cancelListener != null) {
                    cancelListener.onClick(v);

                }
            }

        });

        promptDialog.addContentView(dialogToBeShown, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        // A BadTokenException from an invalid window token is caught rather than passed to the
        // caller.
        try {
            promptDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the charge prompt with its height capped at 70% of the screen height. Cached text from
     * ConfigCache can replace the layout's content text, and the image button only dismisses the
     * dialog.
     */
    public static void showDialogPromptOfCharge(Context ctx) {
        final Dialog promptDialog = new Dialog(ctx, R.style.v3_dialog_prompt);
        promptDialog.setCancelable(true);
        promptDialog.setCanceledOnTouchOutside(true);
        View dialogToBeShown = LayoutInflater.from(ctx).inflate(R.layout.v4_prompt_of_charge_dialog, null);
        // The height cap is written into the layout params of the inner view with id
        // v4_prompt_of_charge_dialog. When that view has none, a MATCH_PARENT pair is created so
        // the assignment below has an object to write to.
        ViewGroup.LayoutParams layoutParams = dialogToBeShown.findViewById(R.id.v4_prompt_of_charge_dialog).getLayoutParams();
        layoutParams = layoutParams != null ? layoutParams : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // 对话框最大高度为屏幕高度的70%
        final int allow = (int) (display.getHeight() * 0.7);
        // An UNSPECIFIED width lets the content take its natural width. The height spec is AT_MOST
        // (1 << 29) - 1 = 536870911, which is too large to limit anything, so measuring yields the
        // content's natural height.
        int widthMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMS = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        String s_valueOfDialogPortOfRecharge = ConfigCache.getInstruction2("5");
        // Empty or missing cached text leaves the layout's own content unchanged.
        if (!StringUtils.isEmptyString(s_valueOfDialogPortOfRecharge)) {
            View view = dialogToBeShown.findViewById(R.id.dialog_content);
            // The instanceof check guards the cast; a missing or non-text view just skips the
            // replacement.
            if (view != null && view instanceof TextView) {
                TextView textView = (TextView) view;
                // A mask of 0 turns auto-linking off, so URLs, numbers and addresses in the text
                // do not become clickable links.
                textView.setAutoLinkMask(0);
                textView.setText(s_valueOfDialogPortOfRecharge);
            }
        }
        // The layout must hold an ImageButton with id dialog_id_ok. Its only action is to dismiss
        // the dialog.
        ImageButton okBtn = (ImageButton) dialogToBeShown.findViewById(R.id.dialog_id_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
            }
        });
        promptDialog.addContentView(dialogToBeShown, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        // Measured after the view is attached to the dialog, with the specs built above.
        dialogToBeShown.measure(widthMS, heightMS);
        // Example with allow = 1344: a measured height of 900 stays 900, while 1600 is cut down to
        // 1344.
        layoutParams.height = Math.min(allow, dialogToBeShown.getMeasuredHeight());
        // A BadTokenException from an invalid window token is caught, so the caller does not
        // crash.
        try {
            promptDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

}
