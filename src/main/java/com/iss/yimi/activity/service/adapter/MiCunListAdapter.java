/*
 * Binds each feed post to a reused list row: avatar, display name with an optional badge,
 * expandable emoji text, a single photo or a photo grid, and share, like and comment counters.
 * Click handlers pass navigation and replies to a TalkOperateListener that the host sets. Like,
 * unlike, post delete and comment delete run as background requests. Their callbacks post messages
 * to a Handler, which updates the adapter's list, shows errors and redraws. Taps that need a
 * signed-in user first pass login, profile or mobile checks; when a check fails, the listener
 * receives a PendingAction to run later. Each position's expanded-text state is kept across row
 * reuse.
 */
package com.iss.yimi.activity.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.widget.text.UrlLinkMovementMethod;
import com.iss.mikejz.R;
import com.iss.yimi.BaseApplication;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.service.PicActivity;
import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.model.Photo;
import com.iss.yimi.activity.service.model.Praise;
import com.iss.yimi.activity.service.request.DelCommentsRequest;
import com.iss.yimi.activity.service.request.DelMiCunRequest;
import com.iss.yimi.activity.service.request.PraiseService;
import com.iss.yimi.activity.service.request.TalkActionService;
import com.iss.yimi.activity.service.view.MicunCommentView;
import com.iss.yimi.activity.service.view.TalkImgGridView;
import com.iss.yimi.db.model.MicunPlaza;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.EmojiManager;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.view.RoundImageView;
import com.iss.yimi.widget.ExpandableTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MiCunListAdapter extends ArrayAdapter<MiCunItemModel> {

    private final int columnCount = 6;
    /**
     * Codes for the handler's messages. Request callbacks post these instead of touching views, so
     * list changes and redraws happen on the thread that created this adapter.
     */
    private final int msgPraise = 10000;
    private final int msgCancelPraise = 10001;
    private final int msgReserved = 10002;
    private final int msgDeleteTalkFailed = 10003;
    private final int msgDeleteTalkOk = 10004;
    private final int msgDeleteCommentFailed = 10005;
    private final int msgDeleteCommentOk = 10006;

    /**
     * Screen metrics from the host; bindComments uses widthPixels to place the comment arrow.
     */
    public DisplayMetrics displayMetrics;

    /**
     * Package-visible so helper listeners in this package can call it. It may be null, and most
     * click handlers here check for null before calling.
     */
    TalkOperateListener talkOperate = null;
    /**
     * Expanded or collapsed text per adapter position, defaulting to collapsed. Expand and
     * collapse callbacks write it, and getView reads it back when a row is recycled.
     */
    private final SparseBooleanArray expandedStates = new SparseBooleanArray();

    /**
     * Pixel size passed to EmojiManager when rendering emoji; the constructor replaces the default
     * with a dimension resource.
     */
    private int emojiSize = 60;
    private boolean showReadTime = true;//是否展示已读未读消息

    public void setShowReadTime(boolean showReadTime) {
        this.showReadTime = showReadTime;
    }

    /**
     * Static, so one flag is shared by every instance. When it is true, the next tap on a post's
     * text does not open the detail screen. The tap handler resets it to false either way, so it
     * blocks one tap only.
     */
    public static boolean suppressDetailClick = false;

    public void setITalkOperate(TalkOperateListener operate) {
        this.talkOperate = operate;
    }

    /**
     * A deferred user action. When a login, profile or mobile check fails, it goes to the listener
     * so the action can be replayed after the user finishes that step.
     */
    public interface PendingAction {
        void run();
    }

    public MiCunListAdapter(Context context, List<MiCunItemModel> objects, DisplayMetrics displayMetrics) {
        // A resource id of 0 is passed because getView inflates every row itself.
        super(context, 0, objects);
        // Initialised with the application context before bindContent calls parseEmoji.
        EmojiManager.getInstance().init(getContext().getApplicationContext());
        emojiSize = getContext().getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height);
        this.displayMetrics = displayMetrics;
    }

    /**
     * Each message code expects a different obj type: msgPraise a Bundle, msgCancelPraise a
     * TalkActionService, the two failure codes a BaseOperate, msgDeleteTalkOk the deleted model,
     * and msgDeleteCommentOk nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TalkActionService service;
            BaseOperate delService;
            switch (msg.what) {
                case msgPraise:
                    Bundle data = (Bundle) msg.obj;
                    // The praise request put an "error" entry in the bundle, so only a toast is
                    // shown and the model stays unchanged.
                    if (data.containsKey("error")) {
                        DialogUtils.showToast(getContext(), data.getString("error"));
                    } else {
                        MiCunItemModel model = (MiCunItemModel) data.getSerializable("MiCunItemModel");
                        Praise praise = (Praise) data.getSerializable("Praise");
                        // A null Praise leaves the model as it was, but the list is still redrawn
                        // below.
                        if (praise != null) {
                            model.setPraise(praise);
                            model.getPraise_list().add(0, praise);
                            // The count is stored as a string and defaults to 0 if it fails to
                            // parse. For example, "12" becomes "13" and "abc" becomes "1". The new
                            // praise is placed first in the list.
                            int praiseCount = 0;
                            try {
                                praiseCount = Integer.parseInt(model.getPraise_count());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            praiseCount = praiseCount + 1;
                            model.setPraise_count(String.valueOf(praiseCount));
                        }
                        notifyDataSetChanged();
                    }
                    break;
                case msgCancelPraise:
                    service = (TalkActionService) msg.obj;
                    // The model was already changed inside cancelPraise's callback; the redraw
                    // runs only if verifyLoginAndToast returns true.
                    if (service.verifyLoginAndToast(getContext())) {
                        notifyDataSetChanged();
                    }
                    break;

                case msgDeleteTalkFailed: {
                    // On a failed delete the row stays, and the service reports its own error
                    // through verifyLoginAndToast.
                    delService = (BaseOperate) msg.obj;
                    delService.verifyLoginAndToast(getContext().getApplicationContext());
                }
                break;
                case msgDeleteTalkOk: {
                    // The deleted post is removed from the backing list by reference, then the
                    // list is redrawn.
                    MiCunItemModel model = (MiCunItemModel) msg.obj;
                    remove(model);
                    notifyDataSetChanged();
                }
                break;
                case msgDeleteCommentFailed: {
                    delService = (BaseOperate) msg.obj;
                    delService.verifyLoginAndToast(getContext().getApplicationContext());
                }
                break;
                case msgDeleteCommentOk: {
                    // deleteComment's callback has already removed the comment and lowered the
                    // count, so only a redraw is needed.
                    notifyDataSetChanged();
                }
                break;
            }
        }
    };
    /**
     * Holds the comment menu so that showCommentMenu can dismiss an open one before showing a new
     * one.
     */
    private PopupMenu popupMenu = null;

    /**
     * Uses the view-holder pattern. A new row looks up its child views once and stores the holder
     * as its tag. A recycled row first clears the previous post's text, reuse tag, expanded state,
     * expand button and grid photos. Then the shared header is bound and the bind* helpers fill in
     * the rest.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout's root layout params are not applied here.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_micun_list_item, null);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.micun_item_avatar);
            holder.vipBadge = (ImageView) convertView.findViewById(R.id.micun_item_v);
            holder.nameView = (TextView) convertView.findViewById(R.id.micun_item_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.micun_item_time);

            holder.photoGrid = (TalkImgGridView) convertView.findViewById(R.id.micun_item_grid);
            holder.singlePhoto = (ImageView) convertView.findViewById(R.id.micun_item_img);
            holder.contentView = (ExpandableTextView) convertView.findViewById(R.id.micun_item_content);
            holder.expandAllView = (TextView) convertView.findViewById(R.id.micun_item_content_all);

            holder.deleteView = (TextView) convertView.findViewById(R.id.micun_item_del);
            holder.goodView = (TextView) convertView.findViewById(R.id.micun_item_good);
            holder.transpondView = (TextView) convertView.findViewById(R.id.micun_item_transpond);
            holder.commentView = (TextView) convertView.findViewById(R.id.micun_item_comment);
            holder.moreInfo = (FrameLayout) convertView.findViewById(R.id.micun_more_info);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arror);

            holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.micun_item_all_good_linear);
            holder.goodGrid = (GridView) convertView.findViewById(R.id.micun_item_all_good_grid);
            holder.goodCountLayout = (LinearLayout) convertView.findViewById(R.id.micun_item_all_good_count_layout);
            holder.goodCountView = (TextView) convertView.findViewById(R.id.micun_item_all_good_count);

            holder.divider = (LinearLayout) convertView.findViewById(R.id.line);

            holder.commentList = (MicunCommentView) convertView.findViewById(R.id.micun_item_comments_list);

            // End ellipsis is set only on SDK levels above 9.
            if (Build.VERSION.SDK_INT > 9) {
                holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.contentView.setText("");
            // Each recycle stores a new object under the reuse tag key, so the key's value differs
            // from that of any earlier binding.
            holder.contentView.setTag(R.id.tag_expandable_text_view_reused, new Object());
            // Restores this position's saved state; positions never expanded read as collapsed.
            holder.contentView.setExpanded(expandedStates.get(position, false));
            holder.expandAllView.setVisibility(View.GONE);
            holder.photoGrid.hidePhotos();
        }
        // All post text goes through contentView, so the separate plain-text view is hidden on
        // every bind.
        holder.contentView.setVisibility(View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.micun_item_content_txt)).setVisibility(View.GONE);
        final MiCunItemModel model = getItem(position);
        // A placeholder is set first so a recycled row does not keep the previous post's avatar
        // while the new one loads.
        holder.avatar.setImageResource(R.drawable.avatar_little);
        holder.avatar.setTag(model.getHead_portrait());
        ImageLoader.getInstance().displayImage(getContext(), holder.avatar, model.getHead_portrait());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (talkOperate != null) {
                    talkOperate.onAccountClick(model.getAccount(), model.getUsername());
                }
            }
        });
        // Only talk_type "1" hides the badge; any other value, including null, shows it.
        if ("1".equals(model.getTalk_type())) {
            holder.vipBadge.setVisibility(View.GONE);
        } else {
            holder.vipBadge.setVisibility(View.VISIBLE);
        }
        String name = ContactManager.getInstance().getDisplayName(model.getAccount(), model.getUsername());
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        // For grade_type "1", two spaces are appended and the icon span covers only the last one,
        // leaving a one-space gap. For example, "Ann" becomes "Ann  " with length 5, and the icon
        // spans index 4 to 5.
        if ("1".equals(model.getGrade_type())) {
            builder.append("  ");
            Drawable d = getContext().getResources().getDrawable(R.drawable.ic_yimi_official);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            builder.setSpan(span, builder.length() - 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        holder.nameView.setText(builder);
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (talkOperate != null) {
                    talkOperate.onAccountClick(model.getAccount(), model.getUsername());
                }
            }
        });
        holder.timeView.setText(model.getShow_date());
        // bindPraise and bindComments both hide the divider, so it ends up hidden whatever order
        // these run in.
        bindContent(holder, model, position);
        bindDeleteButton(holder, model);
        bindShare(holder, model);
        bindPhotos(holder, model);
        bindPraise(holder, model, false);
        bindComments(holder, model, position);
        // The extra-info area shows only when the post has at least one comment; a null or empty
        // list hides it.
        if (model.getComment_list() != null && model.getComment_list().size() != 0){
            holder.moreInfo.setVisibility(View.VISIBLE);
        }else{
            holder.moreInfo.setVisibility(View.GONE);
        }
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (talkOperate != null) {
                    // A blocked tap still reaches the line below, which clears the flag for the
                    // next tap.
                    if (!suppressDetailClick) {
                        talkOperate.goToMicunDetailOperate(model);
                    }
                }
                suppressDetailClick = false;
            }
        });
        // The movement method is a shared instance, and every bind gives it this adapter's
        // listener. Link taps therefore go to the listener of the adapter that bound most
        // recently.
        holder.contentView.setMovementMethod(UrlLinkMovementMethod.getInstance());
        UrlLinkMovementMethod.getInstance().setITalkOperate(talkOperate);
        return convertView;
    }

    /**
     * 文字处理
     */
    private void bindContent(ViewHolder holder, MiCunItemModel model, final int position) {
        // The position is stored as the text view's tag. Each listener compares it with the
        // position captured when it was bound, so callbacks arriving after the row is rebound for
        // another post do nothing. The text is trimmed, passed through EmojiParser, converted to
        // HTML-styled text, and its emoji codes are replaced by images emojiSize pixels wide.
        holder.contentView.setTag(position);
        String content = model.getContent().trim();
        content = EmojiParser.getInstance(getContext()).parse(content);
        holder.contentView.setText(EmojiManager.getInstance().parseEmoji(getContext(), EmojiParser2.buildHtmlText(getContext(), content), emojiSize));

        holder.contentView.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                if (((Integer) view.getTag()).intValue() == position) {
                    // Saving the state here lets getView restore it when this position's row is
                    // recycled.
                    expandedStates.put(position, true);
                    holder.expandAllView.setText(getContext().getResources().getString(R.string.micun_talk_content_constriction));
                }
            }
        }).setOnCollapseListener(new ExpandableTextView.OnCollapseListener() {
            @Override
            public void onCollapse(ExpandableTextView view) {
                if (((Integer) view.getTag()).intValue() == position) {
                    expandedStates.put(position, false);
                    holder.expandAllView.setText(getContext().getResources().getString(R.string.micun_talk_content_expand));
                }
            }
        }).setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onStateChanged(boolean isNeedsExpanded, boolean isExpanded, int index) {
                // The state callback reports the index it was raised for; a different index means
                // the row now shows another post.
                if (position == index) {
                    if (isExpanded) {
                        holder.expandAllView.setText(getContext().getResources().getString(R.string.micun_talk_content_constriction));
                    } else {
                        holder.expandAllView.setText(getContext().getResources().getString(R.string.micun_talk_content_expand));
                    }
                    // The expand-all button appears only when the text is long enough to need
                    // expanding.
                    if (isNeedsExpanded) {
                        holder.expandAllView.setVisibility(View.VISIBLE);
                    } else {
                        holder.expandAllView.setVisibility(View.GONE);
                    }
                }
            }
        });
        holder.expandAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires onExpand or onCollapse above, which updates the button label and
                // expandedStates.
                holder.contentView.toggle();
            }
        });
    }


    /**
     * 转发
     */
    private void bindShare(ViewHolder holder, final MiCunItemModel model) {
        // The count is compared as a string. "0" shows the plain share label, any string of 5 or
        // more characters (for example "12345") shows "9999+", and anything else is shown as it
        // is.
        if (model.getShare_count().equals("0")) {
            holder.transpondView.setText(getContext().getString(R.string.service_micun_share, ""));
        } else if (model.getShare_count().length() >= 5) {
            holder.transpondView.setText("9999+");
        } else {
            holder.transpondView.setText(model.getShare_count());
        }
        holder.transpondView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (talkOperate != null) {
                    talkOperate.goToMicunPubOperate(model);
                }
            }
        });
    }

    /**
     * 图片处理
     */
    private void bindPhotos(final ViewHolder holder, final MiCunItemModel model) {
        // Exactly one photo uses the single image view, two or more use the grid, and none hides
        // both.
        final List<Photo> photo_list = model.getPhoto_list();
        int size = photo_list.size();

        if (size == 1) {
            holder.singlePhoto.setVisibility(View.VISIBLE);
            holder.singlePhoto.setImageResource(R.drawable.v4_default_pic);
            holder.photoGrid.setVisibility(View.GONE);
            final Photo photo = photo_list.get(0);
            // The thumbnail URL is stored as the tag. The callback draws only if the tag still
            // equals the loaded key, so a bitmap for a recycled row's old photo is dropped.
            holder.singlePhoto.setTag(photo.getThumbnail_img());
            final String localPath = FileUtils.getInstance().getImageCachePath(getContext(), photo.getThumbnail_img());
            ImageLoader.getInstance().fetchBitmap(getContext(), photo.getThumbnail_img(), localPath, 0, new ImageLoader.BitmapCallback() {
                @Override
                public void showBitmap(Bitmap bitmap, String key) {
                    if (holder.singlePhoto.getTag().equals(key)) {
                        Bitmap b;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // The longer side is fitted to the max width. With a max of 600: a 300x400
                        // portrait gives w = 600*300/400 = 450 and h = 450*400/300 = 600; a
                        // 400x300 landscape gives w = 600 and h = 600*300/400 = 450; a square
                        // gives 600x600.
                        int w = getContext().getResources().getDimensionPixelSize(R.dimen.micun_max_width);
                        if (width <= height) {
                            w = w * width / height;
                        }
                        int h = w * height / width;
                        try {
                            // The cached file is re-decoded at the target size and written back to
                            // the same path. It is then scaled to width w and cached before being
                            // shown.
                            b = PhotoUtils.getInstance().decodeAndSaveSampled(localPath, localPath, w, h);
                            b = PhotoUtils.getInstance().scaleBitmapAndCache(getContext(), b, w, localPath);
                            holder.singlePhoto.setImageBitmap(b);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            holder.singlePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives each photo's full image, or its thumbnail when the full
                    // image is empty, and opens at index 0.
                    ArrayList<String> pics = new ArrayList<String>();
                    for (Photo p : photo_list) {
                        String img = p.getImg();
                        if (TextUtils.isEmpty(img)){
                            pics.add(p.getThumbnail_img());
                        }else{
                            pics.add(img);
                        }
                    }
                    Intent intent = new Intent(getContext(), PicActivity.class);
                    intent.putStringArrayListExtra("pics", pics);
                    intent.putExtra("index", 0);
                    // NEW_TASK is set because the adapter's context may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
        } else if (size > 1) {
            holder.singlePhoto.setVisibility(View.GONE);
            holder.photoGrid.setVisibility(View.VISIBLE);
            holder.photoGrid.bindPhotos(getContext(), model);
            // Changes inside the grid redraw the whole list through this adapter.
            holder.photoGrid.setOnNotifyDataSetChanged(new TalkImgGridView.DataSetChangedListener() {
                @Override
                public void onDataSetChanged() {
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.singlePhoto.setVisibility(View.GONE);
            holder.photoGrid.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏分隔线
     */
    private void hideDivider(ViewHolder holder, MiCunItemModel model) {
        List<Praise> praiseList = model.getPraise_list();
        List<Comment> commentList = model.getComment_list();
        holder.divider.setVisibility(View.GONE);
    }

    /**
     * 显示“赞”数量
     */
    private void bindPraise(ViewHolder holder, final MiCunItemModel model, boolean gravity) {
        hideDivider(holder, model);

        final List<Praise> praise_list = model.getPraise_list();
        // A count that fails to parse falls back to 0. If the count is 0 but the praise list has
        // entries, the list size is used instead. For example, count "0" with 3 praises shows 3,
        // and 10000 or more shows "9999+".
        int praiseCount = 0;
        try {
            praiseCount = Integer.parseInt(model.getPraise_count());
        } catch (Exception e) {
        }
        if (praiseCount == 0 && praise_list.size() > 0) {
            praiseCount = praise_list.size();
        }
        if (praiseCount == 0) {
            holder.goodView.setText(getContext().getString(R.string.service_micun_good, ""));
        } else {
            if (praiseCount >= 10000)
                holder.goodView.setText("9999+");
            else holder.goodView.setText("" + praiseCount);
        }
        holder.goodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The pending action re-clicks the same view, so after login or a profile update
                // the tap replays through this check again.
                if (ensureLoggedIn(new PendingAction() {
                    @Override
                    public void run() {
                        v.performClick();
                    }
                })) {
                    // A non-null praise on the model means the current user has already liked the
                    // post, so the tap cancels it.
                    if (model.getPraise() == null) {
                        likeTalk(model);
                    } else {
                        cancelPraise(model);
                    }
                }
            }
        });
        // The praise grid area is hidden; this adapter does not fill goodGrid or the count views.
        holder.goodLayout.setVisibility(View.GONE);
    }


    /**
     * 显示评论内容
     */
    private void bindComments(final ViewHolder holder, final MiCunItemModel model, final int position) {
        hideDivider(holder, model);
        // Uses the same count rules as bindPraise: fall back to 0 if parsing fails, use the list
        // size if the count is 0, and show "9999+" at 10000 or more.
        int commentCount = 0;
        try {
            commentCount = Integer.parseInt(model.getComment_count());
        } catch (Exception e) {
        }
        if (commentCount == 0 && model.getComment_list().size() > 0) {
            commentCount = model.getComment_list().size();
        }
        if (commentCount == 0) {
            holder.commentView.setText(getContext().getString(R.string.service_micun_commend, ""));
        } else {
            if (commentCount >= 10000) {
                holder.commentView.setText("9999+");
            } else
                holder.commentView.setText("" + commentCount);

            // The arrow is moved only when there are comments. Its right margin is the comment
            // button's width plus two paddings, and its left margin is whatever remains of the
            // screen width. For example, width 1080, arrow 30, button 100 and padding 10 give a
            // right margin of 120 and a left margin of 930.
            int w = displayMetrics.widthPixels;
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.array_width), getContext().getResources().getDimensionPixelSize(R.dimen.array_height));
            int wer = getContext().getResources().getDimensionPixelSize(R.dimen.v4_shuoshuo_commeng_width) + getContext().getResources().getDimensionPixelSize(R.dimen.v3_padding_ten) * 2;
            p.setMargins(w - getContext().getResources().getDimensionPixelSize(R.dimen.array_width) - wer, 0, wer, 0);
            holder.arrow.setLayoutParams(p);
        }
        holder.commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The deferred action runs both checks again with itself as the pending action, so
                // if a later check still fails, the same action is handed on again.
                PendingAction a = new PendingAction() {
                    @Override
                    public void run() {
                        if (ensureLoggedIn(this) && ensureMobileBound(this)) {
                            if (talkOperate != null) {
                                talkOperate.onCommentAction(holder.commentView, model, null, position);
                            }
                        }
                    }
                };
                // Because of short-circuiting, the mobile check runs only after the login check
                // passes.
                if (ensureLoggedIn(a) && ensureMobileBound(a)) {
                    if (talkOperate != null) {
                        talkOperate.onCommentAction(holder.commentView, model, null, position);
                    }
                }
            }
        });
        holder.commentList.setOnAccountClickListener(new MicunCommentView.AccountClickListener() {
            @Override
            public void onAccountClick(final String account, final String username) {
                PendingAction a = new PendingAction() {
                    @Override
                    public void run() {
                        if (talkOperate != null) {
                            talkOperate.onAccountClick(account, username);
                        }
                    }
                };
                // Opening a commenter's profile needs only the login and profile check, not a
                // bound mobile.
                if (ensureLoggedIn(a)){
                    if (talkOperate != null) {
                        talkOperate.onAccountClick(account, username);
                    }
                }
            }
        });

        holder.commentList.bindModel(model, false);
        holder.commentList.setOnItemClickListener(new MicunCommentView.ItemClickListener() {
            @Override
            public void onClick(final Comment comment) {
                PendingAction a = new PendingAction() {
                    @Override
                    public void run() {
                        if (ensureLoggedIn(this) && ensureMobileBound(this)) {
                            // Tapping your own comment opens the delete menu; tapping anyone
                            // else's starts a reply to that comment.
                            if (UserManager.getInstance().isCurrentAccount(comment.getAccount())) {
                                showCommentMenu(holder.vipBadge, model, comment);
                            } else {
                                if (talkOperate != null) {
                                    talkOperate.onCommentAction(holder.commentView, model, comment, position);
                                }
                            }
                        }
                    }
                };
                if (ensureLoggedIn(a) && ensureMobileBound(a)) {
                    if (UserManager.getInstance().isCurrentAccount(comment.getAccount())) {
                        showCommentMenu(holder.vipBadge, model, comment);
                    } else {
                        if (talkOperate != null) {
                            talkOperate.onCommentAction(holder.commentView, model, comment, position);
                        }
                    }
                }
            }
        });
        holder.commentList.setShowMoreClickListener(new MicunCommentView.ShowMoreListener() {
            @Override
            public void showMore(MiCunItemModel model) {
                if (talkOperate != null) {
                    talkOperate.goToMicunDetailOperate(model);
                }
            }
        });
        holder.commentList.setOnItemLongClickListener(new MicunCommentView.LongClickListener() {
            @Override
            public void onLongClick(Comment comment) {
            }
        });
    }

    /**
     * 删除说说
     */
    private void bindDeleteButton(final ViewHolder holder, final MiCunItemModel model) {
        // The delete button shows only on the current user's own posts. Confirming in the
        // two-button dialog, shown over the app's top activity, calls deleteTalk; cancel has no
        // listener.
        if (UserManager.getInstance().isCurrentAccount(model.getAccount())) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showIconPromptTwoButtons(((BaseApplication) getContext().getApplicationContext())
                            .getTopActivity(), 0, getContext().getString(R.string.prompt),
                            getContext().getString(R.string.prompt_delete_micun_shuoshuo),
                            getContext().getString(R.string.delete),
                            getContext().getString(R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteTalk(model);
                                }
                            },
                            null);
                }
            });
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when login info exists and the profile is complete. Otherwise it sends the
     * user to login (checked first) or to the profile update with the pending action, and returns
     * false.
     */
    private boolean ensureLoggedIn(final PendingAction pendingAction) {
        if (!UserManager.getInstance().hasLoginInfo(getContext())) {
            // talkOperate is called here without the null check used in the click handlers.
            talkOperate.goToLogin(pendingAction);
            return false;
        }
        if (UserManager.getInstance().isProfileIncomplete(getContext(), false)) {
            talkOperate.goToUpdateInfo(pendingAction);
            return false;
        }
        return true;
    }

    /**
     * Repeats the login check, then requires a mobile number; a missing one goes to the mobile
     * update screen with the pending action.
     */
    private boolean ensureMobileBound(final PendingAction pendingAction) {
        if (!UserManager.getInstance().hasLoginInfo(getContext())) {
            talkOperate.goToLogin(pendingAction);
            return false;
        }
        if (UserManager.getInstance().isMobileMissing(getContext())) {
            talkOperate.goToUpdateMobile(pendingAction);
            return false;
        }
        return true;
    }

    /**
     * Sends the talk_id to the praise service. Its callback always packs the model and the
     * returned Praise into a bundle, adds "error" (a service message or a fixed fallback) when the
     * request fails, and posts msgPraise so the handler applies the change.
     */
    private void likeTalk(MiCunItemModel model) {
        if (model != null) {
            final PraiseService service = new PraiseService();
            Bundle data = new Bundle();
            data.putString("talk_id", model.getTalk_id());
            final MiCunItemModel finalmodel = model;
            service.load(getContext(), data, new BaseOperate.OperateCallback() {
                @Override
                public void onFinished() {
                    if (service != null) {
                        Bundle data = new Bundle();
                        if (!service.isSuccess()) {
                            data.putString("error", service.getErrorMessage() != null ? service.getErrorMessage() : "赞失败");
                        }

                        data.putSerializable("MiCunItemModel", finalmodel);
                        data.putSerializable("Praise", service.getPraise());
                        handler.sendMessage(handler.obtainMessage(msgPraise, data));
                    }
                }
            });
        }
    }

    private void cancelPraise(MiCunItemModel model) {
        if (model != null) {
            // Nothing happens without an existing praise, because its praise_id identifies what to
            // cancel.
            final Praise praise = model.getPraise();
            if (praise != null) {
                final TalkActionService service = new TalkActionService();
                Bundle data = new Bundle();
                data.putString("praise_id", praise.getPraise_id());
                final MiCunItemModel finalmodel = model;
                service.load(getContext(), data, new BaseOperate.OperateCallback() {
                    @Override
                    public void onFinished() {
                        if (service != null) {
                            if (service.isSuccess()) {
                                // On success the model is changed inside the callback: the praise
                                // is removed, cleared and the count lowered with a floor of 0, so
                                // "1" becomes "0" and "0" stays "0". msgCancelPraise is posted on
                                // success and on failure.
                                finalmodel.getPraise_list().remove(praise);
                                finalmodel.setPraise(null);
                                int praiseCount = 0;
                                try {
                                    praiseCount = Integer.parseInt(finalmodel.getPraise_count());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                --praiseCount;
                                if (praiseCount < 0) {
                                    praiseCount = 0;
                                }
                                finalmodel.setPraise_count(String.valueOf(praiseCount));
                            }
                            handler.sendMessage(handler.obtainMessage(msgCancelPraise, service));
                        }
                    }
                });
            }
        }
    }

    private void deleteTalk(MiCunItemModel model) {
        // The cached copy of this post is deleted from the local MicunPlaza table before the
        // server request. The id is quoted with sqlEscapeString, and the local delete happens
        // whether or not the server request later succeeds.
        if (model.getTalk_id() != null) {
            DbManager.getInstance().getDatabase(getContext()).delete(MicunPlaza.class,
                    "talk_id=" + DatabaseUtils.sqlEscapeString(model.getTalk_id()));
        }
        final DelMiCunRequest service = new DelMiCunRequest();
        Bundle data = new Bundle();
        data.putString("talk_id", model.getTalk_id());
        final MiCunItemModel finalmodel = model;
        service.load(getContext().getApplicationContext(), data, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                // Success posts the model so the handler removes it from the list; failure posts
                // the service so its error can be reported.
                if (service != null && service.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(msgDeleteTalkOk, finalmodel));
                } else {
                    handler.sendMessage(handler.obtainMessage(msgDeleteTalkFailed, service));
                }
            }
        });
    }

    /**
     * Sends the talk_id and the comment id. On success the callback removes the comment from the
     * model, lowers comment_count with a floor of 0, and posts msgDeleteCommentOk; on failure it
     * posts the service for error reporting.
     */
    private void deleteComment(MiCunItemModel model, Comment comment) {
        final DelCommentsRequest service = new DelCommentsRequest();
        Bundle data = new Bundle();
        data.putString("talk_id", model.getTalk_id());
        data.putString("commentid", comment.getComment_id());
        final MiCunItemModel finalModel = model;
        final Comment finalComment = comment;
        service.load(getContext().getApplicationContext(), data, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {

                if (service != null && service.isSuccess()) {
                    finalModel.getComment_list().remove(finalComment);
                    int commentCount = 0;
                    try {
                        commentCount = Integer.parseInt(finalModel.getComment_count());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (--commentCount < 0) commentCount = 0;
                    finalModel.setComment_count(String.valueOf(commentCount));
                    handler.sendMessage(handler.obtainMessage(msgDeleteCommentOk));
                } else {
                    handler.sendMessage(handler.obtainMessage(msgDeleteCommentFailed, service));
                }
            }
        });
    }

    /**
     * Child view references, looked up once per inflated row and kept as the row's tag.
     */
    public class ViewHolder {
        RoundImageView avatar;
        ImageView vipBadge;
        TextView nameView;
        TextView timeView;
        TalkImgGridView photoGrid;
        ImageView singlePhoto;
        ExpandableTextView contentView;
        TextView expandAllView;
        TextView deleteView;
        TextView goodView;
        TextView transpondView;
        TextView commentView;
        FrameLayout moreInfo;
        ImageView arrow;
        LinearLayout goodLayout;
        GridView goodGrid;
        LinearLayout goodCountLayout;
        TextView goodCountView;
        LinearLayout divider;
        MicunCommentView commentList;
    }

    /**
     * Builds a one-item menu (id 1, the delete label in red) anchored at the given view, after
     * dismissing any menu still showing. Choosing id 1 deletes the given comment.
     */
    private void showCommentMenu(View v, MiCunItemModel model, Comment comment) {
        ArrayList<PopupMenu.MenuItem2> items = new ArrayList<>();
        PopupMenu.MenuItem2 item = new PopupMenu.MenuItem2();
        item.setId(1);
        item.setColor(getContext().getResources().getColor(R.color.del_red));
        item.setValue(getContext().getString(R.string.delete));
        items.add(item);
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        popupMenu = new PopupMenu(getContext());
        popupMenu.show(v, items);
        popupMenu.setIOnClickListener(new PopupMenu.MenuItemClickListener() {
            @Override
            public void onItemClick(View root, PopupMenu.MenuItem2 item) {
                if (item.getId() == 1) {
                    deleteComment(model, comment);
                }
            }
        });
    }

    /**
     * Callbacks through which the adapter asks the host to navigate, reply or run a login, profile
     * or mobile step. The three goTo*(PendingAction) methods receive the action that was blocked.
     */
    public interface TalkOperateListener {
        void onCommentAction(TextView replyView, MiCunItemModel model, Comment comment, int position);

        void onAccountClick(String account, String username);

        void goInfoFromPatch(String text);

        void goToLogin(PendingAction pendingAction);

        void goToMicunDetailOperate(MiCunItemModel model);

        void goToMicunPubOperate(MiCunItemModel model);

        void goToUpdateInfo(PendingAction pendingAction);

        void goToUpdateMobile(PendingAction pendingAction);
    }
}
