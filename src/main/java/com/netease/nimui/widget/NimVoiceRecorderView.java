/*
 * Hold-to-talk voice recording overlay driven by onTouchRecord from a button's touch events.
 * Pressing stops any voice message being played and starts recording. Moving above the button's
 * top edge switches the hint to release-to-cancel. Lifting either cancels, or stops and hands the
 * file path and duration to a VoiceRecordListener. While recording, the view is visible and a
 * screen-dim wake lock is held; stopRecording, cancelRecording and a failed start each release it
 * if held. The AudioRecorder reports volume to volumeHandler, which swaps the mic image among
 * eight animation frames.
 */
package com.netease.nimui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvafen.utils.AppUtil;
import com.renvafen.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimui.ResourceIds;
import com.netease.nimui.helper.AudioRecorder;
import com.netease.nimui.widget.chatrow.NimChatRowVoicePlayClickListener;

public class NimVoiceRecorderView extends LinearLayout {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Created once in initView and acquired per recording with no timeout. Each exit path checks
     * isHeld before releasing, so no release runs without a matching acquire.
     */
    protected PowerManager.WakeLock wakeLock;
    protected ImageView micImage;
    protected TextView recordingHint;
    protected AudioRecorder recorder;
    /**
     * Eight frames indexed by the level in volumeHandler messages, so only levels 0 to 7 are
     * valid. Any other value throws ArrayIndexOutOfBoundsException in handleMessage.
     */
    protected Drawable[] animationFrames;

    protected Context context;

    public NimVoiceRecorderView(Context context) {
        super(context);
        initView(context);
    }

    public NimVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NimVoiceRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("HandlerLeak")
    protected Handler volumeHandler = new Handler() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void handleMessage(Message msg) {
            if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 10588
                    , new Class[]{Message.class}, Void.TYPE).isSupported) {
                return;
            }
            // msg.what is the volume level reported by the recorder
            micImage.setImageDrawable(animationFrames[msg.what]);
        }
    };

    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 10578
                , new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        this.context = context;
        // Inflating with this view as root attaches the layout's children directly, which is what
        // lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.nim_widget_voice_recorder
                , this);
        micImage = (ImageView) findViewById(ResourceIds.ViewIds.mic_image);
        recordingHint = (TextView) findViewById(ResourceIds.ViewIds.recording_hint);

        recorder = new AudioRecorder(volumeHandler);
        animationFrames = new Drawable[]{
                getResources().getDrawable(ResourceIds.DrawableIds.nim_record_animate_01),
                getResources().getDrawable(ResourceIds.DrawableIds.nim_record_animate_02),
                getResources().getDrawable(ResourceIds.DrawableIds.nim_record_animate_03),
                getResources().getDrawable(ResourceIds.DrawableIds.nim_record_animate_04),
                getResources().getDrawable(ResourceIds.DrawableIds.nim_record_animate_05),
                getResources().getDrawable(ResourceIds.DrawableIds.nim_record_animate_06),
                getResources().getDrawable(ResourceIds.DrawableIds.nim_record_animate_07),
                getResources().getDrawable(ResourceIds.DrawableIds.nim_record_animate_08)};

        // A screen-dim lock keeps the display on, though dimmed, for as long as it is held, so the
        // screen does not sleep during a long recording.
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "nim");
    }

    /**
     * Both getters read the recorder's current file. onTouchRecord reads the path right after
     * stopRecording, so it names the file just finished.
     */
    public String getVoiceFileName() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{
        }, this, changeQuickRedirect, false, 10586
                , new Class[]{}, String.class);
        if (patchProxyResult.isSupported) {
            return (String) patchProxyResult.result;
        } else {
            return recorder.getFileName();
        }
    }

    public String getVoiceFilePath() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{
        }, this, changeQuickRedirect, false, 10585
                , new Class[]{}, String.class);
        if (patchProxyResult.isSupported) {
            return (String) patchProxyResult.result;
        } else {
            return recorder.getFilePath();
        }
    }

    public void startRecording() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 10580
                , new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        // Without mounted external storage, nothing is acquired or shown; a toast is the only
        // effect, and no exception reaches the caller.
        if (!AppUtil.isExternalStorageMounted()) {
            UiUtils.showToast(context, getResources().getString(ResourceIds.StringIds.Send_voice_need_sdcard_support));
            return;
        }

        try {
            wakeLock.acquire();
            this.setVisibility(View.VISIBLE);
            recordingHint.setText(context.getString(ResourceIds.StringIds.move_up_to_cancel));
            recordingHint.setBackgroundColor(Color.TRANSPARENT);
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (recorder != null) {
                recorder.stop();
            }

            this.setVisibility(View.INVISIBLE);
            UiUtils.showToast(context, getResources().getString(ResourceIds.StringIds.recoding_fail));
        }
    }

    public boolean onTouchRecord(View view, MotionEvent event, VoiceRecordListener listener) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{view, event, listener}
                , this, changeQuickRedirect, false, 10579
                , new Class[]{View.class, MotionEvent.class, VoiceRecordListener.class}, Boolean.TYPE);
        if (patchProxyResult.isSupported) {
            return (boolean) patchProxyResult.result;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        // A playing voice message is stopped through the shared
                        // currentPlayListener before recording begins, so playback and recording
                        // do not overlap.
                        NimChatRowVoicePlayClickListener voicePlayer = NimChatRowVoicePlayClickListener.currentPlayListener;
                        if (voicePlayer != null && voicePlayer.isPlaying) {
                            voicePlayer.stopPlayVoice();
                        }
                        view.setPressed(true);
                        startRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.setPressed(false);
                    }
                    // DOWN returns true even when starting failed, so this view keeps receiving
                    // the MOVE and UP events of the same gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // finger moved above the button: releasing now cancels
                    if (event.getY() < 0) {
                        showReleaseToCancel();
                    } else {
                        showMoveUpToCancel();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setPressed(false);
                    // Y is relative to the touched view, so a negative value means the finger
                    // ended above its top edge. For example, lifting at y = -30 cancels, while y =
                    // 10 sends. CANCEL takes the same path, so the outcome still depends on the
                    // last reported position.
                    if (event.getY() < 0) {
                        cancelRecording();
                    } else {
                        try {
                            long voiceRecordTime = stopRecording();
                            // A duration of zero counts as too short. With a positive duration but
                            // no listener, a toast is shown and the file is not passed on.
                            if (voiceRecordTime > 0) {
                                if (listener != null) {
                                    listener.onRecordFinished(getVoiceFilePath(), voiceRecordTime);
                                } else {
                                    UiUtils.showToast(context, getResources().getString(ResourceIds.StringIds.Recording_without_permission));
                                }
                            } else {
                                UiUtils.showToast(context, getResources().getString(ResourceIds.StringIds.The_recording_time_is_too_short));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast(context, getResources().getString(ResourceIds.StringIds.send_failure_please));
                        }
                    }
                    return true;
                default:
                    // Any other action value, such as one reported for an extra finger, cancels
                    // the recording and returns false so the event is not consumed.
                    cancelRecording();
                    return false;
            }
        }
    }

    public void showReleaseToCancel() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 10581
                , new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        recordingHint.setText(context.getString(ResourceIds.StringIds.release_to_cancel));
        recordingHint.setBackgroundResource(ResourceIds.DrawableIds.nim_recording_text_hint_bg);
    }

    public void showMoveUpToCancel() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 10582
                , new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        recordingHint.setText(context.getString(ResourceIds.StringIds.move_up_to_cancel));
        recordingHint.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * When the recorder is idle, only the lock check runs. The view is hidden only when a
     * recording was actually stopped, and exceptions from stopping are printed and swallowed.
     */
    public void cancelRecording() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 10583
                , new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        try {
            if (recorder.isRecording()) {
                recorder.stop();
                this.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay and releases the lock before asking the recorder for the duration, so both
     * happen even if stopAndGetDuration throws. onTouchRecord catches that case and shows a
     * failure toast.
     */
    public long stopRecording() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{
        }, this, changeQuickRedirect, false, 10584
                , new Class[]{}, long.class);
        if (patchProxyResult.isSupported) {
            return (long) patchProxyResult.result;
        } else {
            this.setVisibility(View.INVISIBLE);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            return recorder.stopAndGetDuration();
        }
    }

    /**
     * Called from onTouchRecord only when stopRecording returned a duration above zero, with the
     * recorder's file path and that duration.
     */
    public interface VoiceRecordListener {
        void onRecordFinished(String file, long recordTime);
    }
}
