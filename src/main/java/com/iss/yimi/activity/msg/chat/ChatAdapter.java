/*
 * Binds a list of SessionHistory chat records to rows that show either an outgoing or an incoming
 * message, picking text with emoji, a picture, a resource image or a voice clip by the record's
 * msg_type. getView fills a recycled row through ViewHolder, and each voice row gets a
 * VoicePlayClickListener that marks the record read, starts the row's animated background and
 * hands the file to playVoice. playVoice plays on a TaskExecutor thread with the MediaPlayer
 * supplied by the caller, then posts to playHandler, which restores the static icon on the UI
 * thread. playingPosition and voiceAnimation are shared across these steps to track which row is
 * sounding, and picture taps are passed on through ShowListener.
 */
package com.iss.yimi.activity.msg.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.mine.UserCenterActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.model.ImYimiUser;
import com.iss.yimi.db.model.SessionHistory;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.EmojiManager;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImUserStore;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.ServiceAccountPrefs;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.TaskExecutor;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.RoundImageView;

import net.tsz.afinal.FinalDb;

import java.io.IOException;
import java.util.List;

/**
 * 聊天窗口适配器
 */
public class ChatAdapter extends ArrayAdapter<SessionHistory> {
    /**
     * Used to start UserCenterActivity from avatar taps, so it must be able to launch activities.
     */
    public Context context;
    public ShowListener listener;

    /**
     * The what code playVoice posts when a clip ends or fails; arg1 carries the send type, arg2
     * the row position and obj the play view.
     */
    private final int PLAY_MESSAGE_WHAT = 10000;
    /**
     * Shared player owned by the caller; this adapter stops and resets it between clips but never
     * releases it.
     */
    private MediaPlayer mediaPlayer = null;
    private LayoutInflater inflater = null;
    /**
     * Animated background of the row currently playing, taken from its play view in
     * VoicePlayClickListener.onClick.
     */
    private AnimationDrawable voiceAnimation = null;
    /**
     * Row position of the clip now playing, or -1 when nothing is playing or playback was toggled
     * off.
     */
    private int playingPosition = -1;
    private FinalDb db = null;
    private String myAvatar = "";
    /**
     * Stays null when the peer is neither a service account nor found in ImUserStore, and then no
     * incoming avatar is loaded.
     */
    private String otherAvatar = "";
    private String otherAccount = "";
    // 表情的大小
    private int emojiSize = 60;

    /**
     * Clears only the shared bitmap cache; super.clear() is not called, so the list items stay in
     * the adapter.
     */
    @Override
    public void clear() {
        BitmapCache.getInstance().clearAll();
    }

    /**
     * Callback for a tap on a successfully shown picture, given that picture's file path.
     */
    public interface ShowListener {
        public void onShow(String path);
    }

    /**
     * Must run on a thread with a Looper, normally the UI thread, because the playHandler field
     * initializer creates a Handler bound to the constructing thread before this body runs.
     */
    public ChatAdapter(Context context, List<SessionHistory> objects, String otherAccount, MediaPlayer mediaPlayer, ShowListener listener) {
        super(context, 0, objects);
        this.context = context;
        this.mediaPlayer = mediaPlayer;
        this.inflater = LayoutInflater.from(getContext());
        this.db = DbManager.getInstance().getDatabase(getContext().getApplicationContext());
        this.myAvatar = UserManager.getInstance().loadUser(getContext().getApplicationContext()).getAvatar();
        this.otherAccount = otherAccount;
        this.listener = listener;

        // Service accounts take their avatar from ServiceAccountPrefs; other peers are looked up
        // by account with the domain stripped.
        if (ServiceAccountPrefs.getInstance().isKefuAccount(otherAccount)) {
            otherAvatar = ServiceAccountPrefs.getInstance().getKefuAvatar(context);
        } else {
            ImYimiUser user = ImUserStore.getInstance().getUser(getContext().getApplicationContext(), ContactManager.getInstance().stripDomain(otherAccount));
            otherAvatar = (user != null) ? user.getAvatar() : null;
        }

        emojiSize = getContext().getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        // A fresh row is inflated and its views cached in a ViewHolder tag; recycled rows reuse
        // that holder, so every bind below must reset whatever the previous record changed.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.msg_chat_item, null);
            holder.dateView = (TextView) view.findViewById(R.id.im_chat_date);

            holder.inLayout = (LinearLayout) view.findViewById(R.id.im_chat_in);
            holder.inAvatar = (RoundImageView) view.findViewById(R.id.im_chat_avatar_in);
            holder.inBubble = (LinearLayout) view.findViewById(R.id.im_msg_bg_in);
            holder.inTimeView = (TextView) view.findViewById(R.id.im_chat_time_in);
            holder.inMsgView = (TextView) view.findViewById(R.id.im_chat_msg_in);
            holder.inPicView = (ImageView) view.findViewById(R.id.im_chat_pic_in);
            holder.inVideoInfo = (LinearLayout) view.findViewById(R.id.im_chat_video_info_in);
            holder.inVideoView = (ImageView) view.findViewById(R.id.im_chat_video_in);
            holder.inUnreadView = (ImageView) view.findViewById(R.id.im_chat_unread_in);

            holder.outLayout = (LinearLayout) view.findViewById(R.id.im_chat_out);
            holder.outAvatar = (RoundImageView) view.findViewById(R.id.im_chat_avatar_out);
            holder.outBubble = (LinearLayout) view.findViewById(R.id.im_msg_bg_out);
            holder.outTimeView = (TextView) view.findViewById(R.id.im_chat_time_out);
            holder.outMsgView = (TextView) view.findViewById(R.id.im_chat_msg_out);
            holder.outPicView = (ImageView) view.findViewById(R.id.im_chat_pic_out);
            holder.outVideoView = (ImageView) view.findViewById(R.id.im_chat_video_out);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Click listeners are rebuilt on every bind; for the incoming avatar, service-account
        // peers get no action, and an account missing from the store starts UserCenterActivity
        // with a null account extra.
        holder.inAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = null;
                if (!ServiceAccountPrefs.getInstance().isKefuAccount(otherAccount)) {
                    ImYimiUser user = ImUserStore.getInstance().getUser(getContext().getApplicationContext(), ContactManager.getInstance().stripDomain(otherAccount));
                    account = (user != null) ? user.getAccount() : null;
                    Intent intent = new Intent(context, UserCenterActivity.class);
                    intent.putExtra("account", account);
                    context.startActivity(intent);
                }
            }
        });

        holder.outAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = UserManager.getInstance().loadUser(context).getAccount();
                Intent intent = new Intent(context, UserCenterActivity.class);
                intent.putExtra("account", account);
                context.startActivity(intent);
            }
        });

        // Any send_type other than 0 is drawn on the incoming side.
        final SessionHistory history = getItem(position);

        // 发送方
        if (history.getSend_type() == 0) {
            holder.inLayout.setVisibility(View.GONE);
            holder.outLayout.setVisibility(View.VISIBLE);

            // Hide every content view and drop the old picture and tap handler first, so a
            // recycled row never shows the previous record's content.
            holder.outMsgView.setVisibility(View.GONE);
            holder.outPicView.setVisibility(View.GONE);
            holder.outVideoView.setVisibility(View.GONE);
            holder.outPicView.setImageDrawable(null);
            holder.outPicView.setOnClickListener(null);

            holder.outBubble.setBackgroundResource(R.drawable.im_msg_bg_out);
            // A positive emote is a drawable resource id that replaces the avatar; otherwise a
            // cached bitmap is used when present, else the URL goes to ImageLoader.
            if (history.getEmote() > 0) {
                holder.outAvatar.setImageResource(history.getEmote());
            } else if (!StringUtils.isEmptyString(myAvatar)) {
                if (BitmapCache.getInstance().getBitmap(myAvatar) != null) {
                    holder.outAvatar.setImageBitmap(BitmapCache.getInstance().getBitmap(myAvatar));
                } else {
                    ImageLoader.getInstance().displayImage(getContext(), holder.outAvatar, myAvatar);
                }
            }

            holder.outTimeView.setText(FormatDataUtils.formatSmartTime(history.getTimestamp()));
            if (history.getMsg_type() == 0) {
                holder.outMsgView.setVisibility(View.VISIBLE);
                // Text passes through both emoji parsers and is then rendered by EmojiManager with
                // images scaled to emojiSize pixels.
                String emoString = EmojiParser.getInstance(getContext()).parse(history.getMessage());
                holder.outMsgView.setText(EmojiManager.getInstance().getEmojiText(getContext(),EmojiParser2.convert(getContext(),emoString),emojiSize));
            } else if (history.getMsg_type() == 1) {
                holder.outPicView.setVisibility(View.VISIBLE);
                // Sent pictures are decoded on every bind and not stored in BitmapCache; the tap
                // handler is attached only when decoding succeeds.
                Bitmap bitmap = ImageLoader.getInstance().decodeForScreen(getContext(), history.getPath());

                if (bitmap != null) {
                    holder.outPicView.setImageBitmap(bitmap);
                    holder.outPicView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            notifyShow(history.getPath());
                        }
                    });
                }
            } else if (history.getMsg_type() == 4) {
                // Type 4 shows a resource image; when the id is positive the bubble background is
                // removed, and the next bind restores it.
                holder.outPicView.setVisibility(View.VISIBLE);
                if (history.getActivity() > 0) {
                    holder.outPicView.setImageResource(history.getActivity());
                    holder.outBubble.setBackgroundDrawable(null);
                }
            } else if (history.getMsg_type() == 2) {
                holder.outVideoView.setVisibility(View.VISIBLE);
                // Outgoing voice rows have no unread marker, so null is passed for it.
                holder.outVideoView.setOnClickListener(new VoicePlayClickListener(holder.outVideoView, null, history, position));
            }
        }
        // 接收方
        else {
            holder.outLayout.setVisibility(View.GONE);
            holder.inLayout.setVisibility(View.VISIBLE);

            holder.inMsgView.setVisibility(View.GONE);
            holder.inPicView.setVisibility(View.GONE);
            // Same reset as the outgoing side, plus the voice block and unread dot.
            holder.inVideoInfo.setVisibility(View.GONE);
            holder.inUnreadView.setVisibility(View.GONE);
            holder.inPicView.setImageDrawable(null);
            holder.inPicView.setOnClickListener(null);
            holder.inBubble.setBackgroundResource(R.drawable.im_msg_bg_in);

            if (history.getEmote() > 0) {
                holder.inAvatar.setImageResource(history.getEmote());
            } else if (!StringUtils.isEmptyString(otherAvatar)) {
                if (BitmapCache.getInstance().getBitmap(otherAvatar) != null) {
                    holder.inAvatar.setImageBitmap(BitmapCache.getInstance().getBitmap(otherAvatar));
                } else {
                    ImageLoader.getInstance().displayImage(getContext(), holder.inAvatar, otherAvatar);
                }
            }

            holder.inTimeView.setText(FormatDataUtils.formatSmartTime(history.getTimestamp()));
            if (history.getMsg_type() == 0) {
                holder.inMsgView.setVisibility(View.VISIBLE);
                String emoString = EmojiParser.getInstance(getContext()).parse(history.getMessage());
                holder.inMsgView.setText(EmojiManager.getInstance().getEmojiText(getContext(), EmojiParser2.convert(getContext(),emoString), emojiSize));
            } else if (history.getMsg_type() == 1) {
                holder.inPicView.setVisibility(View.VISIBLE);
                // Received pictures are looked up in BitmapCache by path first; a fresh decode is
                // cached under that path so later binds skip decoding.
                if (BitmapCache.getInstance().getBitmap(history.getPath()) != null) {
                    final Bitmap bitmap = BitmapCache.getInstance().getBitmap(history.getPath());

                    if (bitmap != null) {
                        holder.inPicView.setImageBitmap(bitmap);
                        holder.inPicView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                notifyShow(history.getPath());
                            }
                        });
                    }
                } else {
                    final Bitmap bitmap = ImageLoader.getInstance().decodeForScreen(getContext(), history.getPath());

                    if (bitmap != null) {
                        BitmapCache.getInstance().putBitmap(history.getPath(), bitmap);
                        holder.inPicView.setImageBitmap(bitmap);
                        holder.inPicView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                notifyShow(history.getPath());
                            }
                        });
                    }
                }
            } else if (history.getMsg_type() == 4) {
                holder.inPicView.setVisibility(View.VISIBLE);
                if (history.getActivity() > 0) {
                    holder.inPicView.setImageResource(history.getActivity());
                    holder.inBubble.setBackgroundDrawable(null);
                }
            } else if (history.getMsg_type() == 2) {
                holder.inVideoInfo.setVisibility(View.VISIBLE);
                holder.inVideoView.setVisibility(View.VISIBLE);
                // message_state 0 means the voice clip has not been played yet, so the unread dot
                // is shown until it is tapped.
                if (history.getMessage_state() == 0) {
                    holder.inUnreadView.setVisibility(View.VISIBLE);
                }
                holder.inVideoView.setOnClickListener(new VoicePlayClickListener(holder.inVideoView, holder.inUnreadView, history, position));
            }
        }

        return view;
    }

    /**
     * 播放语音
     */
    private void playVoice(final View playView, final int sendType, final int position, final String path) {
        // Runs off the UI thread because prepare() and the wait loop block until the clip ends.
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // Polls every 200 ms instead of using a completion callback, so the worker
                    // thread stays busy for the whole clip.
                    while (mediaPlayer.isPlaying()) {
                        Thread.sleep(200);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Posted in finally so the play icon is restored even when setDataSource,
                    // prepare or start throws.
                    playHandler.sendMessage(playHandler.obtainMessage(PLAY_MESSAGE_WHAT, sendType, position, playView));
                }
            }
        });
    }

    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PLAY_MESSAGE_WHAT:
                    // The animation is stopped only if this clip is still the current one; e.g. a
                    // clip at row 3 ending after row 5 was tapped leaves row 5 animating, and a
                    // clip toggled off (playingPosition -1) skips this because onClick already
                    // stopped it.
                    if (msg.arg2 == playingPosition) {
                        stopAnimation();
                    }
                    // Swaps the animated background for the static in or out icon; only arg1 == 1
                    // picks the incoming one.
                    if (msg.arg1 == 1) {
                        ((View) msg.obj).setBackgroundResource(R.drawable.im_voice_paly_in_bg);
                    } else {
                        ((View) msg.obj).setBackgroundResource(R.drawable.im_voice_paly_out_bg);
                    }
                    break;
            }
        }
    };

    private void startAnimation() {
        // Stopping first makes start() replay from the first frame even if the animation was
        // running.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            voiceAnimation.start();
        }
    }

    private void stopAnimation() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
    }

    private void notifyShow(String path) {
        if (listener != null) {
            listener.onShow(path);
        }
    }

    /**
     * One per voice row bind, holding that row's record, position, play view and, for incoming
     * rows, its unread dot.
     */
    class VoicePlayClickListener implements OnClickListener {
        private int position = -1;
        private SessionHistory message = null;
        private ImageView playView = null;
        private ImageView unreadView = null;

        public VoicePlayClickListener(ImageView playView, ImageView unreadView, SessionHistory message, int position) {
            this.position = position;
            this.playView = playView;
            this.unreadView = unreadView;
            this.message = message;
        }

        @Override
        public void onClick(View view) {
            if (mediaPlayer != null) {
                // Tapping the row that is playing toggles it off: stop, clear playingPosition,
                // stop the animation and return without replaying.
                if (playingPosition == position && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    playingPosition = -1;
                    stopAnimation();
                    return;
                } else {
                    // Any other tap stops and resets the player so setDataSource can be called
                    // again in playVoice.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            }
            stopAnimation();
            // playingPosition is set even when the file below is missing, in which case nothing
            // plays.
            playingPosition = position;
            final String path = message.getPath();

            if (FileUtils.getInstance().fileExists(path)) {
                if (message.getSend_type() == 0) {
                    playView.setBackgroundResource(R.drawable.im_voice_player_out);
                } else {
                    playView.setBackgroundResource(R.drawable.im_voice_player_in);
                }

                if (unreadView != null) {
                    unreadView.setVisibility(View.INVISIBLE);
                }

                // Marks the clip played once and writes the record back through FinalDb so the
                // unread dot stays hidden later.
                if (message.getMessage_state() == 0) {
                    message.setMessage_state(1);
                    db.update(message);
                }

                // The cast needs the player drawable set just above to be an AnimationDrawable.
                voiceAnimation = (AnimationDrawable) playView.getBackground();
                startAnimation();
                playVoice(playView, message.getSend_type(), position, path);
            }
        }
    }

    /**
     * View references for one chat row, holding both the incoming and outgoing halves since each
     * bind shows only one of them.
     */
    private class ViewHolder {
        TextView dateView;
        LinearLayout inLayout;
        RoundImageView inAvatar;
        TextView inTimeView;
        TextView inMsgView;
        LinearLayout inBubble;
        ImageView inPicView;
        LinearLayout inVideoInfo;
        ImageView inVideoView;
        ImageView inUnreadView;
        LinearLayout outLayout;
        RoundImageView outAvatar;
        TextView outTimeView;
        TextView outMsgView;
        LinearLayout outBubble;
        ImageView outPicView;
        ImageView outVideoView;
    }
}
