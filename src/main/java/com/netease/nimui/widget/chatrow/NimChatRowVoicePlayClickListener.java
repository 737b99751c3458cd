/*
 * Handles taps on a voice message row by playing its audio attachment with MediaPlayer and
 * animating the row's voice icon. A static field records the last listener that started playback,
 * so a tap on any row can first stop what is playing. onClick uses the message's direction and
 * status to choose between playing the local file, showing a wait toast, or requesting a download
 * and then refreshing the adapter. playVoice sends audio to the speaker or earpiece according to
 * the speaker setting, and it marks an unread incoming message as read. When playback completes,
 * stopPlayVoice resets the icon, releases the player and restores normal audio mode.
 */
package com.netease.nimui.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.renvafen.utils.StringUtils;
import com.renvafen.utils.UiUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.R;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.controller.NimUI;
import com.netease.nimui.utils.NimCommonUtils;

import java.io.File;

import org.json.JSONObject;

public class NimChatRowVoicePlayClickListener implements View.OnClickListener {

    private IMMessage message;
    private AudioAttachment voiceAttachment;
    private ImageView ivReadStatus;
    private Context context;
    /**
     * Assigned only in showAnimation, which runs after the player starts; stopPlayVoice stops it.
     */
    private AnimationDrawable voiceAnimation = null;
    private MediaPlayer mediaPlayer = null;
    public boolean isPlaying = false;
    /**
     * Static, so it is shared by every row; it is set in playVoice just before start and is not
     * cleared by stopPlayVoice, so isPlaying tells whether it is still active.
     */
    public static NimChatRowVoicePlayClickListener currentPlayListener = null;
    private ChatAdapter adapter;
    private ImageView ivChatVoice;
    private boolean isPrivate;
    /**
     * Uuid of the message this instance is playing; set in playVoice after the file check and
     * cleared in stopPlayVoice.
     */
    public String playMsgId;

    public NimChatRowVoicePlayClickListener(Context context, IMMessage message, ImageView voice, ImageView iv_read_status,
                                            ChatAdapter adapter, boolean isPrivate) {
        this.context = context;
        this.message = message;
        // The cast requires the message to carry an AudioAttachment.
        this.voiceAttachment = (AudioAttachment) message.getAttachment();
        this.ivReadStatus = iv_read_status;
        this.adapter = adapter;
        this.isPrivate = isPrivate;
        this.ivChatVoice = voice;
    }

    public static NimChatRowVoicePlayClickListener getInstance() {
        return currentPlayListener;
    }

    @Override
    public void onClick(View v) {
        // Any active playback is stopped first; if this instance started it for this same message,
        // the tap only stops it, so a second tap toggles playback off.
        if(currentPlayListener!=null&&currentPlayListener.isPlaying){
            if(StringUtils.isEqual(playMsgId,message.getUuid())){
                currentPlayListener.stopPlayVoice();
                return;
            }else{
                currentPlayListener.stopPlayVoice();
            }
        }
        // Outgoing messages play from the local path whatever their status.
        if (message.getDirect() == MsgDirectionEnum.Out) {
            playVoice(voiceAttachment.getPath());
        } else {
            if (message.getStatus() == MsgStatusEnum.success) {
                // 播放本地语音文件
                playVoice(voiceAttachment.getPath());
            } else if (message.getStatus() == MsgStatusEnum.sending) {
                UiUtils.showToast(context, context.getString(R.string.Is_download_voice_click_later));
            } else if (message.getStatus() == MsgStatusEnum.fail) {
                UiUtils.showToast(context, context.getString(R.string.Is_download_voice_click_later));
                // After a successful download the adapter refresh redraws the rows so that a later
                // tap can play; other result codes only print the exception, if there is one.
                NIMClient.getService(MsgService.class).downloadAttachment(message, true).setCallback(new RequestCallbackWrapper<Void>() {

                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        if (code == ResponseCode.RES_SUCCESS) {
                            adapter.refresh();
                        } else if (exception != null) {
                            exception.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reverses what playVoice and showAnimation set up, then clears the playing state so the next
     * onClick starts fresh.
     */
    public void stopPlayVoice() {
        // 停止语音播放
        voiceAnimation.stop();

        // 根据是否为接收到的消息改变背景和动画的状态
        if (message.getDirect() == MsgDirectionEnum.In) {
            ivChatVoice.setImageResource(isPrivate ? R.drawable.nim_chatfrom_voice_play1 : R.drawable
                    .nim_chatfrom_voice_play);
        } else {
            ivChatVoice.setImageResource(R.drawable.nim_chatto_voice_play);
        }
        // The null check makes a second call harmless; MODE_NORMAL undoes the MODE_IN_CALL that
        // playVoice may have set.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_NORMAL);
        }
        isPlaying = false;
        playMsgId=null;
        adapter.refresh();
    }

    // show the voice playing animation
    private void showAnimation() {
        // 播放动画
        if (message.getDirect() == MsgDirectionEnum.In) {
            ivChatVoice.setImageResource(isPrivate ? R.drawable.nim_voice_from_playing1 : R.drawable
                    .nim_voice_from_playing);
        } else {
            ivChatVoice.setImageResource(R.drawable.nim_voice_to_playing);
        }

        // The cast works only if the drawable set above is an AnimationDrawable.
        voiceAnimation = (AnimationDrawable) ivChatVoice
                .getDrawable();
        voiceAnimation.start();
    }

    // play voice file
    private void playVoice(String filePath) {
        File file = new File(filePath);
        // When the file is missing only a toast is shown; playMsgId, audio mode and
        // currentPlayListener are not touched.
        if (!(file.exists() && file.isFile())) {
            UiUtils.showToast(context, context.getString(R.string.voice_not_exits));
            return;
        }

        playMsgId=message.getUuid();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Speaker on uses the ring stream; otherwise audio goes to the earpiece through in-call
        // mode and the voice-call stream.
        if (NimUI.getInstance().getSettingsProvider().isSpeakerOpened()) {
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            am.setSpeakerphoneOn(false);
            am.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {

            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous; if it throws, the catch below skips start, so isPlaying
            // stays false, although playMsgId and the audio mode are already set.
            mediaPlayer.prepare();
            //播放完成监听
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A private incoming message is removed after one complete listen: it is
                    // deleted locally and the peer is notified.
                    if (isPrivate && message.getDirect() == MsgDirectionEnum.In) {
                        // delete the messages
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                        try {
                            JSONObject object = new JSONObject();
                            // Payload sent to the session is
                            // {"type":2,"data":{"message_id":uuid}}.
                            object.put("type", 2);
                            JSONObject dataBody = new JSONObject();
                            dataBody.put("message_id", message.getUuid());
                            object.put("data", dataBody);
                            NimCommonUtils.sendCustomNotification(message.getSessionId(), object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 此处应该更新界面
                        adapter.getMessages().remove(message);
                    }
                    stopPlayVoice();
                }
            });
            isPlaying = true;
            // Both are set before start so that another row's tap sees this playback as active.
            currentPlayListener = this;
            mediaPlayer.start();
            // 播放动画
            showAnimation();
            if (message.getDirect() == MsgDirectionEnum.In) {
                if (message.getStatus() != MsgStatusEnum.read) {
                    // Read status changes only while the unread indicator is visible; the new
                    // status is stored through the SDK.
                    if (ivReadStatus != null && ivReadStatus.getVisibility() == View.VISIBLE) {
                        ivReadStatus.setVisibility(View.GONE);
                        message.setStatus(MsgStatusEnum.read);
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
