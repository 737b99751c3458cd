/*
 * Abstract FrameLayout base for a chat input bar. Subclasses supply the EditText and report user
 * actions through the ChatPrimaryMenuListener stored by setChatPrimaryMenuListener. The base keeps
 * the constructor's Context and lazily opens a SpHelper on the "im_extend_height_prefs" store for
 * subclasses to use.
 */
package com.netease.nimui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.renvafen.utils.SpHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public abstract class NimChatPrimaryMenuBase extends FrameLayout {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Null until setChatPrimaryMenuListener is called, so subclasses must check it before raising
     * events.
     */
    protected ChatPrimaryMenuListener menuListener;
    protected Context context;

    private SpHelper spUtil;

    public NimChatPrimaryMenuBase(Context context) {
        this(context, null);
    }

    public NimChatPrimaryMenuBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NimChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    public abstract EditText getEditText();

    /**
     * The first call creates the helper, and later calls return that same instance. It depends on
     * context, which every constructor sets through initContext before any method can be called.
     */
    public SpHelper getSPUtil() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{
        }, this, changeQuickRedirect, false, 10577
                , new Class[]{}, SpHelper.class);
        if (patchProxyResult.isSupported) {
            return (SpHelper) patchProxyResult.result;
        } else {
            if (spUtil == null) {
                spUtil = new SpHelper(context, "im_extend_height_prefs");
            }
            return spUtil;
        }
    }

    public void setChatPrimaryMenuListener(ChatPrimaryMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Input-bar events a subclass raises and the host screen implements; canStartVoice and
     * onVoiceTouch return a boolean to the caller, the rest return nothing.
     */
    public interface ChatPrimaryMenuListener {
        boolean canStartVoice();

        void onCameraClicked();

        void onMoreClicked();

        void onEmojiClicked();

        void onAudioSwitched();

        boolean onVoiceTouch(View v, MotionEvent event);

        void onTextChanged(String s);

        void onTextSent(String s);

        void onGalleryClicked();

        void onInputFocused();

        void onKeyboardShown();

        void onKeyboardHidden();

        void onViewClicked(View v);
    }
}
