/*
 * Fills a chat list with one row per message, each row built from one layout that holds a block
 * for other senders and a block for the current user, and the sender ID decides which block shows.
 * Each row shows text, a decoded inline image, a big image (a local file, or a thumbnail with a
 * download on tap) or a voice clip. Taps go to IChatInstance for playback, download and resend, or
 * to the IShowImage context for previews. The adapter registers itself as play listener and
 * download progress listener, so playingIndex, progressMap and the two path maps are shared by row
 * binding, click handlers and those callbacks.
 */
package cn.obsaren.fosun.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.HandlerMessage;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.service.IChatInstance;
import cn.obsaren.fosun.service.IShowImage;
import cn.obsaren.fosun.ui.user.UserDetailActivity;
import cn.obsaren.fosun.utils.DensityUtil;
import cn.obsaren.fosun.utils.ViewDrawAroundUtil;
import cn.obsaren.zanduoduo.R;

import com.mmi.sdk.qplus.api.QPlusProgressListener;
import com.mmi.sdk.qplus.api.codec.PlayListener;
import com.mmi.sdk.qplus.api.session.beans.QPlusBigImageMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessageType;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DateUtils;
import com.melsanor.lib.util.ImageManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:群组聊天适配器
 */
public class ChatListAdapter extends BaseAdapter implements PlayListener,
        QPlusProgressListener {
    /**
     * Used to inflate rows, load avatars and start activities; it is also tested with instanceof,
     * for BaseActivity when reading the group ID and for IShowImage when opening previews.
     */
    private Context mContext;
    /**
     * Held by reference, not copied; it is read on every bind for the count, the items, the send
     * status and the date flags.
     */
    private List<HandlerMessage> messageList;
    private View main;
    private View popup;
    private TextView cancel, single_chat;
    /**
     * Sent as the obj of handler message 100 when chatListener handles a single_chat tap.
     */
    private String wantToChat;
    private boolean isLastPlayStopped = true;

    /**
     * Compared with AiLiaoGroupChatActivity.GROUP at the end of getView.
     */
    private int listType;
    /**
     * Message ID to the last download progress reported; a voice-file download starts the entry at
     * 0 and onProgressUpdate overwrites it.
     */
    private HashMap<String, Float> progressMap;
    /**
     * Position of the voice row treated as playing, or -1 for none; voice taps set or clear it,
     * onPlayStop clears it, and the row at this position gets magenta voice text on its next bind.
     */
    private int playingIndex = -1;
    /**
     * Searched by getCurrentUser to turn a sender ID into a name and an avatar URL.
     */
    private List<UserBean> listData;

    private RelativeLayout selfLayout;
    private RelativeLayout otherUserLayout;
    /**
     * Receives message what=100 from chatListener.
     */
    private Handler handler;

    /**
     * Stores the caller's lists and handler, then registers this adapter as play listener and
     * creates the maps, so the maps exist before any row is bound.
     */
    public ChatListAdapter(final int type, Context mContext, Handler mHandler,
                           List<HandlerMessage> messageList, List<UserBean> listData) {

        this.handler = mHandler;
        this.mContext = mContext;
        this.messageList = messageList;
        listType = type;
        this.listData = listData;
        progressMap = new HashMap<String, Float>();
        // With this registration, stop callbacks from the player reach onPlayStop, which resets
        // playingIndex.
        IChatInstance.setPlayListener(this);
        voiceMap = new HashMap<String, String>();
        imageMap = new HashMap<String, String>();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public QPlusMessage getItem(int position) {
        // Returns the wrapped QPlusMessage, not the HandlerMessage, so code that needs
        // isSendSuccess or isDisplay reads messageList directly.
        return messageList.get(position).msg;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Message ID to the local .amr path; the entry is added as soon as a download is requested, so
     * every later tap on that row goes straight to playback of that path.
     */
    private Map<String, String> voiceMap;
    /**
     * Message ID to the download path of a big image from another sender; once an entry is set, a
     * tap opens that path in the preview.
     */
    private Map<String, String> imageMap;

    /**
     * Reads the "CurrentGroupID" extra from the hosting activity's intent; it returns "" when the
     * context is not a BaseActivity and null when the extra is absent, and the resend handlers
     * skip both through TextUtils.isEmpty.
     */
    private String getTargetId() {
        String curId = "";
        if (this.mContext instanceof BaseActivity) {
            Intent intent = ((BaseActivity) mContext).getIntent();
            curId = intent.getStringExtra("CurrentGroupID");
        }
        return curId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QPlusMessage msg = getItem(position); // 消息的实体
        ViewHold holder = null;
        // A new row inflates the layout and caches the child views of both blocks in a ViewHold
        // tag; a recycled row reuses them, so every branch below resets visibility, text and
        // listeners that a previous message may have left set.
        if (convertView == null) {
            holder = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.ailiao_chatlist_item, null);

            // Child lookups run inside each sender block, so the other-sender fields and the own
            // fields each come from their own block.
            holder.otherUserLayout = (LinearLayout) convertView
                    .findViewById(R.id.ailiao_group_chat_rl_othersLayout);
            holder.selfLayout = (LinearLayout) convertView
                    .findViewById(R.id.ailiao_group_chat_rl_myLayout);

            // 别人的
            holder.head_icon = (ImageView) holder.otherUserLayout
                    .findViewById(R.id.head_icon_others);
            holder.msg_iamge = (ImageView) holder.otherUserLayout
                    .findViewById(R.id.msg_iamge_others);
            holder.msg_voice = (LinearLayout) holder.otherUserLayout
                    .findViewById(R.id.voice_layout);
            holder.nick_name = (TextView) holder.otherUserLayout
                    .findViewById(R.id.nick_name_others);
            holder.msg_text = (TextView) holder.otherUserLayout
                    .findViewById(R.id.msg_text_others);
            holder.msg_time = (TextView) holder.otherUserLayout
                    .findViewById(R.id.msg_voice_others_tv_time);
            holder.voice_image = (TextView) holder.otherUserLayout
                    .findViewById(R.id.msg_voice_others_img);
            // Draws the voice icon onto the TextView at 27 dp square, converted to pixels for this
            // screen; the own block uses a different icon and a final argument of 2 in place of 0.
            ViewDrawAroundUtil.viewDrawAround(mContext, holder.voice_image,
                    R.drawable.chat_icon_othersvoice_3,
                    DensityUtil.dip2px(mContext, 27.0F),
                    DensityUtil.dip2px(mContext, 27.0F), 0);
            holder.head_iconMy = (ImageView) holder.selfLayout
                    .findViewById(R.id.head_icon_my);
            holder.msg_iamgeMy = (ImageView) holder.selfLayout
                    .findViewById(R.id.msg_iamge_my);
            holder.msg_sendError = (ImageView) holder.selfLayout
                    .findViewById(R.id.sendError);
            holder.nick_nameMy = (TextView) holder.selfLayout
                    .findViewById(R.id.nick_name_my);
            holder.msg_textMy = (TextView) holder.selfLayout
                    .findViewById(R.id.msg_text_my);
            holder.msg_timeMy = (TextView) holder.selfLayout
                    .findViewById(R.id.msg_voice_my_tv_time);
            holder.voice_imageMy = (TextView) holder.selfLayout
                    .findViewById(R.id.msg_voice_my_img);
            ViewDrawAroundUtil.viewDrawAround(mContext, holder.voice_imageMy,
                    R.drawable.chat_icon_myvoice_3,
                    DensityUtil.dip2px(mContext, 27.0F),
                    DensityUtil.dip2px(mContext, 27.0F), 2);

            holder.msg_date = (TextView) convertView
                    .findViewById(R.id.ailiao_group_chat_tv_date);
            // The holder is kept on the view so later binds skip the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHold) convertView.getTag();
        }
        // 别人的消息
        if (!msg.getSenderID().equalsIgnoreCase(
                SessionApp.getInstance_2().getUserId_2())) {
            // The sender ID differs from the session user's ID, compared without case, so the row
            // uses the other-sender block and hides the own block.
            holder.otherUserLayout.setVisibility(View.VISIBLE);
            holder.selfLayout.setVisibility(View.GONE);

            // Without a matching user the name falls back to "未知" and no avatar load is started.
            final UserBean user = getCurrentUser(msg.getSenderID());

            if (user != null) {
                ImageManager.from(mContext).displayImage(holder.head_icon,
                        user.AvatarUrl, R.drawable.default_user);
                holder.nick_name.setText(user.Name);
            } else {
                holder.nick_name.setText("未知");
            }
            // A new listener is created for each bind so the tap uses this row's position.
            holder.head_icon.setOnClickListener(new ChatAvatarListener(position));
            // Made visible again because the fixed-content text case below hides it and the view
            // may be recycled.
            holder.head_icon.setVisibility(View.VISIBLE);
            String content;
            switch (msg.getType()) {
                case TEXT:
                    holder.msg_text.setVisibility(View.VISIBLE);
                    holder.msg_iamge.setVisibility(View.GONE);
                    holder.msg_voice.setVisibility(View.GONE);
                    holder.voice_image.setVisibility(View.GONE);
                    holder.msg_time.setVisibility(View.GONE);
                    // Content equal to this fixed string is shown as the leave_group_msg text with
                    // no avatar; any other content is turned into text with new String, which uses
                    // the platform's default charset.
                    if ("EDDD8C6120890D04E044005056BE1CB0".equals(new String(msg.getContent()))) {
                        holder.head_icon.setVisibility(View.GONE);
                        holder.msg_text.setText(R.string.leave_group_msg);
                    } else {
                        content = new String(msg.getContent());
                        holder.msg_text.setText(content);
                    }
                    break;
                case VOICE:
                    holder.msg_text.setVisibility(View.GONE);
                    holder.msg_iamge.setVisibility(View.GONE);
                    holder.msg_voice.setVisibility(View.VISIBLE);
                    holder.voice_image.setVisibility(View.VISIBLE);
                    holder.msg_time.setVisibility(View.VISIBLE);
                    // The duration is in milliseconds and integer division truncates, so 4700 ms
                    // is shown as 4.
                    int duration = (int) (((QPlusVoiceMessage) msg).getDuration() / 1000L);
                    holder.msg_time.setText(String.valueOf(duration));
                    // The playing row is marked in magenta, every other voice row in black, so a
                    // recycled row never keeps an old highlight.
                    if (position == playingIndex) {
                        holder.voice_image.setTextColor(Color.MAGENTA);
                    } else {
                        holder.voice_image.setTextColor(Color.BLACK);
                    }
                    final int newPosition = position;
                    holder.voice_image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any current clip is stopped first. Tapping a row other than the
                            // playing one starts its file and records its position; tapping the
                            // playing row only stops and resets to -1, so a second tap works as
                            // stop.
                            IChatInstance.stopPlayVoice();
                            File voiceFile = ((QPlusVoiceMessage) msg)
                                    .getResFile();
                            if (!(newPosition == playingIndex)) {
                                IChatInstance.startPlayVoice(voiceFile); // 播放语音
                                playingIndex = newPosition;
                            } else {
                                playingIndex = -1;
                            }

                        }
                    });
                    break;
                case SMALL_IMAGE:
                    // For an inline image the message content is the encoded image itself, and it
                    // is decoded again on every bind.
                    Bitmap smallImage = BitmapFactory.decodeByteArray(
                            msg.getContent(), 0, msg.getContent().length);
                    holder.msg_text.setVisibility(View.GONE);
                    holder.msg_iamge.setVisibility(View.VISIBLE);
                    holder.msg_voice.setVisibility(View.GONE);
                    holder.voice_image.setVisibility(View.GONE);
                    holder.msg_time.setVisibility(View.GONE);
                    holder.msg_iamge.setImageBitmap(smallImage);
                    // 暂未释放
                    final Bitmap previewImage = smallImage;
                    // The preview receives the image through static SessionApp fields: type 0 goes
                    // with imageCache and type 1 with imageCachePath, and both are set before
                    // showImage runs.
                    holder.msg_iamge.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mContext instanceof IShowImage) {
                                SessionApp.imageCache = previewImage;
                                SessionApp.imageCacheType = 0;
                                ((IShowImage) mContext).showImage();
                            }
                        }
                    });
                    break;
                case BIG_IMAGE:
                    holder.msg_text.setVisibility(View.GONE);
                    holder.msg_iamge.setVisibility(View.VISIBLE);
                    holder.msg_voice.setVisibility(View.GONE);
                    holder.voice_image.setVisibility(View.GONE);
                    holder.msg_time.setVisibility(View.GONE);
                    final QPlusBigImageMessage picMessage = (QPlusBigImageMessage) msg;
                    // When the downloaded file exists, the full image is decoded from disk and the
                    // tap previews that path; otherwise the thumbnail bytes are shown.
                    if (picMessage.getResFile() != null
                            && picMessage.getResFile().exists()) {// 从本地获取缓存资源文件
                        Bitmap bigImage = BitmapFactory.decodeFile(picMessage.getResFile().getAbsolutePath()); /* 产生Bitmap */
                        holder.msg_iamge.setImageBitmap(bigImage);
                        holder.msg_iamge.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BitmapFactory.decodeFile(picMessage.getResFile()
                                        .getAbsolutePath());
                                if (mContext instanceof IShowImage) {
                                    SessionApp.imageCachePath = picMessage
                                            .getResFile().getAbsolutePath();
                                    SessionApp.imageCacheType = 1;
                                    ((IShowImage) mContext).showImage();
                                }
                            }
                        });
                    } else {
                        Bitmap bigImage1 = BitmapFactory.decodeByteArray(
                                picMessage.getThumbData(), 0,
                                picMessage.getThumbData().length); /* 产生Bitmap */
                        holder.msg_iamge.setImageBitmap(bigImage1);
                        holder.msg_iamge.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first tap starts a download to QPlus/<message id> on
                                // external storage and records the path; once a path is recorded,
                                // the next tap previews that path.
                                if (imageMap.get(msg.getId()) != null) {
                                    SessionApp.imageCachePath = imageMap.get(msg
                                            .getId());
                                    SessionApp.imageCacheType = 1;
                                    ((IShowImage) mContext).showImage();
                                } else {
                                    String url = picMessage.getResURL();
                                    // An empty resource URL leaves nothing to download, and the
                                    // tap does nothing.
                                    if (!TextUtils.isEmpty(url)) {
                                        final String path = Environment
                                                .getExternalStorageDirectory()
                                                .getAbsolutePath() + "/QPlus/" + msg.getId();
                                        IChatInstance.downloadRes(picMessage, path,
                                                ChatListAdapter.this); // 下载图片文件
                                        imageMap.put(msg.getId(), path);
                                    }
                                }
                            }
                        });
                    }
                    break;

                case VOICE_FILE:
                    holder.msg_text.setVisibility(View.GONE);
                    holder.msg_iamge.setVisibility(View.GONE);
                    holder.msg_voice.setVisibility(View.VISIBLE);
                    holder.voice_image.setVisibility(View.VISIBLE);
                    holder.msg_time.setVisibility(View.VISIBLE);
                    holder.voice_image.setVisibility(View.VISIBLE);
                    holder.voice_image.setTextColor(Color.BLACK);
                    // Stays 5 when reading the duration throws, for example when the message is
                    // not a QPlusVoiceMessage and the cast fails.
                    int duration_others = 5;
                    try {
                        duration_others = (int) (((QPlusVoiceMessage) msg).getDuration() / 1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Float percent = progressMap.get(msg.getId());
                    if (percent != null) {
                        // The label is the whole seconds followed by an apostrophe, for example 12
                        // s gives 12'.
                        holder.msg_time.setText(duration_others + "\'");
                    } else {
                        holder.msg_time.setText(duration_others + "\'");
                    }
                    holder.voice_image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike VOICE rows, this handler never sets playingIndex, so
                            // voice-file rows are always drawn in black.
                            IChatInstance.stopPlayVoice();
                            if (voiceMap.get(msg.getId()) != null) {
                                File voiceFile = new File(voiceMap
                                        .get(msg.getId()));
                                IChatInstance.startPlayVoice(voiceFile);
                            } else {
                                // For message ID abc the file goes to <external
                                // storage>/QPlus/abc.amr; progress starts at 0 before the download
                                // is requested.
                                final String path = Environment
                                        .getExternalStorageDirectory()
                                        + "/QPlus/" + msg.getId() + ".amr";
                                progressMap.put(msg.getId(), 0f);
                                IChatInstance.downloadRes(msg, path,
                                        ChatListAdapter.this); // 下载语音文件
                                voiceMap.put(msg.getId(), path);
                            }
                        }
                    });
                    break;
            }
        } else { // 自己的消息
            // The sender is the session user, so the own block is shown and the other block is
            // hidden.
            holder.otherUserLayout.setVisibility(View.GONE);

            holder.selfLayout.setVisibility(View.VISIBLE);
            // The error icon is first hidden and then shown only for a failed send, because a
            // recycled row may still show it from an earlier failed message.
            holder.msg_sendError.setVisibility(View.GONE);
            if (!messageList.get(position).isSendSuccess) {
                holder.msg_sendError.setVisibility(View.VISIBLE);
            }
            final UserBean user = getCurrentUser(msg.getSenderID());

            if (user != null) {
                ImageManager.from(mContext).displayImage(holder.head_iconMy,
                        user.AvatarUrl, R.drawable.default_user);
                holder.nick_nameMy.setText(user.Name);
            } else {
                // Without a matching user, the name comes from the session.
                holder.nick_nameMy
                        .setText(SessionApp.getInstance_2().getUserName());
            }
            // Own avatar taps open the same detail screen, keyed by this message's sender.
            holder.head_iconMy.setOnClickListener(new ChatAvatarListener(position));
            switch (msg.getType()) {
                case TEXT:

                    holder.msg_textMy.setVisibility(View.VISIBLE);
                    holder.msg_iamgeMy.setVisibility(View.GONE);
                    holder.voice_imageMy.setVisibility(View.GONE);
                    holder.msg_timeMy.setVisibility(View.GONE);
                    holder.voice_imageMy.setVisibility(View.GONE);
                    holder.msg_textMy.setText(new String(msg.getContent()));
                    // Resend reads the item at this position when tapped and sends its content as
                    // text to the group from getTargetId; nothing is sent when that ID is empty.
                    holder.msg_sendError
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String targetId = getTargetId();
                                    if (!TextUtils.isEmpty(targetId)) {
                                        IChatInstance.sendTextMessgeToGroup(targetId, new String(getItem(position).getContent()));
                                    }
                                }
                            });
                    break;
                case VOICE:
                    holder.msg_textMy.setVisibility(View.GONE);
                    holder.msg_iamgeMy.setVisibility(View.GONE);
                    holder.voice_imageMy.setVisibility(View.VISIBLE);
                    holder.msg_timeMy.setVisibility(View.VISIBLE);
                    holder.voice_imageMy.setVisibility(View.VISIBLE);
                    final int newPosition = position;
                    // Same truncation as the other-sender case: 2900 ms is shown as 2.
                    int duration_mine = (int) (((QPlusVoiceMessage) msg).getDuration() / 1000L);
                    holder.msg_timeMy.setText(String.valueOf(duration_mine));
                    if (position == playingIndex) {
                        holder.voice_imageMy.setTextColor(Color.MAGENTA);
                    } else {
                        holder.voice_imageMy.setTextColor(Color.BLACK);
                    }
                    // The same toggle as for other senders: a tap on another row plays it and
                    // records its position, a tap on the playing row only stops it.
                    holder.voice_imageMy.setOnClickListener(new OnClickListener() { // 启动语音播放
                        @Override
                        public void onClick(View v) {
                            IChatInstance.stopPlayVoice();

                            File voiceFile = ((QPlusVoiceMessage) msg)
                                    .getResFile();
                            if (!(newPosition == playingIndex)) {
                                IChatInstance.startPlayVoice(voiceFile); // 播放语音
                                playingIndex = newPosition;
                            } else {
                                playingIndex = -1;
                            }
                        }
                    });
                    // An empty listener replaces any resend handler the recycled view kept, so
                    // tapping the error icon on a voice row does nothing.
                    holder.msg_sendError.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    break;
                case SMALL_IMAGE:
                    Bitmap smallImage = BitmapFactory.decodeByteArray(
                            msg.getContent(), 0, msg.getContent().length);
                    holder.msg_textMy.setVisibility(View.GONE);
                    holder.msg_iamgeMy.setVisibility(View.VISIBLE);
                    holder.voice_imageMy.setVisibility(View.GONE);
                    holder.msg_timeMy.setVisibility(View.GONE);
                    holder.voice_imageMy.setVisibility(View.GONE);
                    holder.msg_iamgeMy.setImageBitmap(smallImage);
                    final Bitmap previewImage = smallImage;
                    holder.msg_iamgeMy.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mContext instanceof IShowImage) {
                                SessionApp.imageCache = previewImage;
                                SessionApp.imageCacheType = 0;
                                ((IShowImage) mContext).showImage();
                            }
                        }
                    });
                    // Resend decodes the stored bytes of the item at this position into a Bitmap
                    // again and sends it as a picture to the group.
                    holder.msg_sendError
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String targetId = getTargetId();
                                    if (!TextUtils.isEmpty(targetId)) {
                                        byte[] imgBytes = getItem(position).getContent();
                                        Bitmap image = BitmapFactory.decodeByteArray(
                                                imgBytes, 0, imgBytes.length);
                                        IChatInstance.sendPicMessageToGroup(targetId,
                                                image);
                                    }
                                }
                            });
                    break;
                case BIG_IMAGE:
                    final QPlusBigImageMessage picMessage = (QPlusBigImageMessage) msg;
                    holder.msg_textMy.setVisibility(View.GONE);
                    holder.msg_iamgeMy.setVisibility(View.VISIBLE);
                    holder.voice_imageMy.setVisibility(View.GONE);
                    holder.msg_timeMy.setVisibility(View.GONE);
                    holder.voice_imageMy.setVisibility(View.GONE);

                    // As for other senders, a downloaded local file is preferred to the thumbnail,
                    // and its tap previews the path.
                    if (picMessage.getResFile() != null
                            && picMessage.getResFile().exists()) {
                        Bitmap bigImage = BitmapFactory.decodeFile(picMessage.getResFile().getAbsolutePath());
                        holder.msg_iamgeMy.setImageBitmap(bigImage);
                        holder.msg_iamgeMy.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mContext instanceof IShowImage) {
                                    SessionApp.imageCachePath = picMessage
                                            .getResFile().getAbsolutePath();
                                    SessionApp.imageCacheType = 1;
                                    ((IShowImage) mContext).showImage();
                                }
                            }
                        });
                    } else {
                        Bitmap bigImage1 = BitmapFactory.decodeByteArray(
                                picMessage.getThumbData(), 0,
                                picMessage.getThumbData().length); /* 产生Bitmap */
                        holder.msg_iamgeMy.setImageBitmap(bigImage1);
                        // Unlike the other-sender branch, the download path is not recorded in
                        // imageMap, so each tap requests the download again and never opens the
                        // preview itself.
                        holder.msg_iamgeMy.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String url = picMessage.getResURL();
                                if (!TextUtils.isEmpty(url)) {
                                    final String path = Environment
                                            .getExternalStorageDirectory()
                                            .getAbsolutePath() + "/QPlus/" + msg.getId();
                                    IChatInstance.downloadRes(picMessage, path,
                                            ChatListAdapter.this); // 下载图片文件
                                }
                            }
                        });
                    }
                    // The resend handler takes the item's getContent bytes, decodes them as an
                    // image and sends the result as a picture to the group.
                    holder.msg_sendError
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String targetId = getTargetId();
                                    if (!TextUtils.isEmpty(targetId)) {
                                        byte[] imgBytes = getItem(position).getContent();
                                        Bitmap image = BitmapFactory.decodeByteArray(
                                                imgBytes, 0, imgBytes.length);
                                        IChatInstance.sendPicMessageToGroup(targetId,
                                                image);
                                    }
                                }
                            });
                    break;
                case VOICE_FILE:
                    holder.msg_textMy.setVisibility(View.GONE);
                    holder.msg_iamgeMy.setVisibility(View.GONE);
                    holder.voice_imageMy.setVisibility(View.VISIBLE);
                    holder.msg_timeMy.setVisibility(View.VISIBLE);
                    holder.voice_imageMy.setVisibility(View.VISIBLE);
                    holder.voice_imageMy.setTextColor(Color.BLACK);
                    Float percentMy = progressMap.get(msg.getId());
                    int duration_mylocal = (int) (((QPlusVoiceMessage) msg).getDuration() / 1000L);
                    if (percentMy != null) {
                        holder.msg_timeMy.setText(duration_mylocal + "\'");
                    } else {
                        holder.msg_timeMy.setText(duration_mylocal + "\'");
                    }
                    // Each tap stops playback. A recorded path is played at once; otherwise the
                    // progress is reset to 0, the clip is downloaded to QPlus/<id>.amr and its
                    // path is recorded.
                    holder.voice_imageMy.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IChatInstance.stopPlayVoice();
                            if (voiceMap.get(msg.getId()) != null) {
                                IChatInstance.startPlayVoice(new File(voiceMap.get(msg.getId())));
                            } else {
                                final String path = Environment
                                        .getExternalStorageDirectory() + "/QPlus/" + msg.getId() + ".amr";
                                progressMap.put(msg.getId(), 0f);
                                IChatInstance.downloadRes(msg, path, ChatListAdapter.this); // 下载语音文件
                                voiceMap.put(msg.getId(), path);
                            }
                        }
                    });
                    // The listener is cleared so a recycled view keeps no earlier resend handler.
                    holder.msg_sendError.setOnClickListener(null);
                    break;
            }
        }

        // The date header is hidden by default. The loop finds this row's HandlerMessage by
        // reference, not by equality, and shows a relative date only when that entry is flagged
        // isDisplay, so each bind scans the list up to that entry.
        holder.msg_date.setVisibility(View.GONE);
        for (HandlerMessage hMsg : messageList) {// 只显示时间不同的消息消息
            if (msg == hMsg.msg) {
                if (hMsg.isDisplay) {
                    // getDate is in seconds and the helper takes milliseconds, so a value of 90
                    // becomes 90000.
                    holder.msg_date.setText(DateUtils.getDate2Now(msg.getDate() * 1000L));
                    holder.msg_date.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        if (listType == AiLiaoGroupChatActivity.GROUP) {
            if (msg.getSenderID() != null && msg.getSenderID().length() != 0) {
                if (msg.getSenderID().equals(LoadingActivity.SELF_ID)) {
                }
            }

        }
        return convertView;
    }

    /**
     * Linear search with case-insensitive matching on Id that returns the first match or null;
     * userid must not be null because equalsIgnoreCase is called on it.
     */
    private UserBean getCurrentUser(String userid) {
        for (UserBean u : listData) {
            if (userid.equalsIgnoreCase(u.Id)) {
                return u;
            }
        }
        return null;
    }

    @Override
    public void onPlayStart() {
    }

    /**
     * The player reports a stop, and no row is treated as playing any more; the highlight changes
     * only when rows are next bound.
     */
    @Override
    public void onPlayStop() {
        Log.d("", "stop play callback");
        playingIndex = -1;
    }

    @Override
    public void onError() {

    }

    /**
     * Fields without a suffix belong to the other-sender block and fields ending in My to the own
     * block; msg_sendError sits only in the own block and msg_date is the row's shared header.
     */
    public class ViewHold {
        public TextView msg_text;
        public ImageView msg_iamge;
        public LinearLayout msg_voice;
        public TextView voice_image;
        public TextView msg_time;

        public ImageView msg_sendError;

        public TextView msg_textMy;
        public ImageView msg_iamgeMy;
        public TextView voice_imageMy;
        public TextView msg_timeMy;

        public TextView msg_date;
        public TextView msg_dateMy;
        public ImageView head_icon;
        public ImageView head_iconMy;
        public TextView nick_nameMy;
        public TextView nick_name;

        public LinearLayout otherUserLayout;
        public LinearLayout selfLayout;
    }

    /**
     * For a view with id single_chat it posts message what=100 carrying wantToChat to the handler;
     * any other id builds a message and sends nothing.
     */
    OnClickListener chatListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Message msg = new Message();
            switch (v.getId()) {
                case R.id.single_chat:
                    msg.what = 100;
                    msg.obj = wantToChat;
                    handler.sendMessage(msg);
                    break;
            }
        }

    };

    @Override
    public void onPlaying(float progress) {
    }

    /**
     * Called for downloads started with this adapter as listener; the latest progress is stored
     * under the message ID, replacing the 0 set when the download began.
     */
    @Override
    public void onProgressUpdate(QPlusMessage message, float progress) {
        progressMap.put(message.getId(), progress);
        Log.d("", "下载进度更新" + progress);
    }

    /**
     * Stores only a position and reads the sender when tapped, so it opens the detail screen of
     * whichever message is at that position at that moment.
     */
    public class ChatAvatarListener implements OnClickListener {
        private int position;

        public ChatAvatarListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, UserDetailActivity.class);
            intent.putExtra("userid", getItem(position).getSenderID());
            mContext.startActivity(intent);
        }

    }

}
