/*
 * A chat input bar that inflates nim_widget_chat_primary_menu into itself and switches between a
 * text field, a press-to-speak label and an unlock image. Clicks, focus, text changes and touches
 * on its child views become calls on the inherited menuListener, and public methods let the host
 * change the mode from outside. The text length decides which of the more button, send button and
 * team tag is visible. The teamUnlock and privateMode flags are read both by the text watcher and
 * by setPrivateMode, so the tag's visibility depends on both flags. Child views are looked up once
 * in initContext during construction, and every other method relies on those fields.
 */
package com.netease.nimui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimui.ResourceIds;

public class NimChatPrimaryMenu extends NimChatPrimaryMenuBase implements View.OnClickListener {
    private EditText editText;
    private ImageView emojiButton;
    private ImageView moreButton;
    private TextView pressToSpeakText;
    /**
     * Set only through setPrivateMode. It changes what the more and emoji buttons do in onClick,
     * and the text watcher keeps the team tag hidden while it is on.
     */
    private boolean privateMode;
    private Button sendButton;
    private ImageView teamTagView;
    /**
     * Set by setChatTeamUnlock. The team tag can be visible only while this is true.
     */
    private boolean teamUnlock;
    private ImageView unlockImage;
    private TextView unlockTipText;
    private ImageView voiceButton;

    public NimChatPrimaryMenu(Context context) {
        this(context, null);
    }

    public NimChatPrimaryMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so initContext runs once per instance, before any public method
     * touches the child views.
     */
    public NimChatPrimaryMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Inflates the layout with this view as its parent, caches the child views and attaches all
     * listeners. The views must be found before their listeners are attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initContext(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 10552, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.nim_widget_chat_primary_menu, this);
        this.editText = (EditText) findViewById(ResourceIds.ViewIds.et_send_message);
        this.voiceButton = (ImageView) findViewById(ResourceIds.ViewIds.iv_chat_voice);
        this.sendButton = (Button) findViewById(ResourceIds.ViewIds.btn_send_message);
        this.pressToSpeakText = (TextView) findViewById(ResourceIds.ViewIds.tv_press_speak);
        this.emojiButton = (ImageView) findViewById(ResourceIds.ViewIds.iv_chat_face);
        this.moreButton = (ImageView) findViewById(ResourceIds.ViewIds.iv_chat_more);
        this.teamTagView = (ImageView) findViewById(ResourceIds.ViewIds.iv_team_tag);
        this.unlockImage = (ImageView) findViewById(ResourceIds.ViewIds.iv_chat_unlock);
        this.unlockTipText = (TextView) findViewById(ResourceIds.ViewIds.tv_unlock_tip);
        // Clicks on these five views all go to onClick, which branches on the view id.
        this.sendButton.setOnClickListener(this);
        this.voiceButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.emojiButton.setOnClickListener(this);
        this.unlockImage.setOnClickListener(this);
        // When the field gains focus, the emoji button is deselected and the listener is called
        // through onCameraClicked. Losing focus does nothing.
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onFocusChange(View v, boolean hasFocus) {
                if (!PatchProxy.proxy(new Object[]{v, new Byte(hasFocus ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 10565, new Class[]{View.class, Boolean.TYPE}, Void.TYPE).isSupported && hasFocus) {
                    if (NimChatPrimaryMenu.this.emojiButton.isSelected()) {
                        NimChatPrimaryMenu.this.emojiButton.setSelected(false);
                    }
                    if (NimChatPrimaryMenu.this.menuListener != null) {
                        NimChatPrimaryMenu.this.menuListener.onCameraClicked();
                    }
                }
            }
        });
        this.editText.addTextChangedListener(new TextWatcher() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PatchProxy.proxy(new Object[]{s, new Integer(start), new Integer(before), new Integer(count)}, this, changeQuickRedirect, false, 10566, new Class[]{CharSequence.class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                // Uses the raw length, not trimmed text, so typing only spaces hides the more
                // button and shows send. 0 is View.VISIBLE and 8 is View.GONE. The team tag shows
                // only when teamUnlock is set, the text is empty and private mode is off.
                NimChatPrimaryMenu.this.moreButton.setVisibility(s.length() == 0 ? 0 : 8);
                NimChatPrimaryMenu.this.teamTagView.setVisibility(NimChatPrimaryMenu.this.teamUnlock && s.length() == 0 && !NimChatPrimaryMenu.this.privateMode ? 0 : 8);
                NimChatPrimaryMenu.this.sendButton.setVisibility(s.length() == 0 ? 8 : 0);
                if (NimChatPrimaryMenu.this.menuListener != null) {
                    NimChatPrimaryMenu.this.menuListener.onTextChanged(s.toString());
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Touches on the press-to-speak label go to onVoiceTouch. The touch is consumed only when
        // a listener exists and returns true.
        this.pressToSpeakText.setOnTouchListener(new View.OnTouchListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public boolean onTouch(View v, MotionEvent event) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 10567, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return (Boolean) result.result;
                } else if (NimChatPrimaryMenu.this.menuListener != null && NimChatPrimaryMenu.this.menuListener.onVoiceTouch(v, event)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public EditText getEditText() {
        return this.editText;
    }

    /**
     * Branches on the clicked view's id. Clicks from any other id, or on the unlock image with no
     * listener, do nothing.
     */
    @Override
    public void onClick(View v) {
        boolean z = false;
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 10555, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        int id = v.getId();
        if (id == ResourceIds.ViewIds.btn_send_message) {
            // The field is cleared before onTextSent runs, so the text watcher has already
            // restored the more button. The text is trimmed, so input of only spaces is sent as an
            // empty string.
            String text = this.editText.getText().toString().trim();
            this.editText.getText().clear();
            if (this.menuListener != null) {
                this.menuListener.onTextSent(text);
            }
        } else if (id == ResourceIds.ViewIds.iv_chat_voice) {
            // Switching happens only when a listener exists and canStartVoice returns true. The
            // voice button's selected state records the current mode, so a second click switches
            // back to text.
            if (this.menuListener != null && this.menuListener.canStartVoice()) {
                if (this.voiceButton.isSelected()) {
                    showTextInput();
                } else {
                    showVoiceMode();
                }
                this.menuListener.onAudioSwitched();
            }
        } else if (id == ResourceIds.ViewIds.iv_chat_more) {
            // In private mode this button cancels it: setPrivateMode(false) restores the normal
            // icons before onGalleryClicked is called.
            if (this.privateMode) {
                setPrivateMode(false);
                if (this.menuListener != null) {
                    this.menuListener.onGalleryClicked();
                }
            } else {
                // Outside private mode it forces text mode (voice deselected, field shown, speak
                // label gone, emoji deselected) before the more panel is requested.
                this.voiceButton.setSelected(false);
                this.editText.setVisibility(View.VISIBLE);
                this.pressToSpeakText.setVisibility(View.GONE);
                this.emojiButton.setSelected(false);
                if (this.menuListener != null) {
                    this.menuListener.onMoreClicked();
                }
            }
        } else if (id == ResourceIds.ViewIds.iv_chat_face) {
            if (this.privateMode) {
                if (this.menuListener != null) {
                    this.menuListener.onInputFocused();
                }
            } else {
                // Like the more button, this forces text mode. It then flips the emoji selection,
                // so repeated clicks alternate between selected and deselected.
                this.voiceButton.setSelected(false);
                this.editText.setVisibility(View.VISIBLE);
                this.pressToSpeakText.setVisibility(View.GONE);
                ImageView imageView = this.emojiButton;
                if (!this.emojiButton.isSelected()) {
                    z = true;
                }
                imageView.setSelected(z);
                if (this.menuListener != null) {
                    this.menuListener.onEmojiClicked();
                }
            }
        } else if (id == ResourceIds.ViewIds.iv_chat_unlock && this.menuListener != null) {
            // Reached only for the unlock image when a listener is set; it is reported as
            // onKeyboardShown.
            this.menuListener.onKeyboardShown();
        }
    }

    /**
     * Shows the team tag only if unlock is true and the trimmed input is empty; privateMode is not
     * consulted here.
     */
    public void setChatTeamUnlock(boolean unlock) {
        if (PatchProxy.proxy(new Object[]{new Byte(unlock ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 10562, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.teamUnlock = unlock;
        int i = 8;
        String content = this.editText.getText().toString().trim();
        ImageView imageView = this.teamTagView;
        if (this.teamUnlock && content.length() == 0) {
            i = 0;
        }
        imageView.setVisibility(i);
    }

    /**
     * Disables the voice, emoji and more buttons, hides the text field and shows the unlock image,
     * loaded from url through UiUtils with the inherited context. The buttons are enabled again by
     * setChatUnlockStatus(-1).
     */
    public void setChatUnlockImage(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 10560, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.voiceButton.setEnabled(false);
        this.emojiButton.setEnabled(false);
        this.moreButton.setEnabled(false);
        this.editText.setVisibility(View.GONE);
        this.unlockImage.setVisibility(View.VISIBLE);
        UiUtils.loadImageWithPlaceholder(this.context, this.unlockImage, url, -1);
    }

    /**
     * -1 means unlocked: the three buttons are enabled, the field is shown and the unlock image is
     * hidden. Any other value disables the buttons, hides the field and shows the image. The
     * drawable is nim_bg_chat_unlock for 0 and nim_bg_chat_unlock_vip otherwise, so status 2 shows
     * the vip drawable. The drawable is set even for -1, while the image is hidden.
     */
    public void setChatUnlockStatus(int status) {
        int i;
        int i2 = 8;
        boolean z = true;
        if (PatchProxy.proxy(new Object[]{new Integer(status)}, this, changeQuickRedirect, false, 10559, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.voiceButton.setEnabled(status == -1);
        this.emojiButton.setEnabled(status == -1);
        ImageView imageView = this.moreButton;
        if (status != -1) {
            z = false;
        }
        imageView.setEnabled(z);
        EditText editText2 = this.editText;
        if (status == -1) {
            i = 0;
        } else {
            i = 8;
        }
        editText2.setVisibility(i);
        ImageView imageView2 = this.unlockImage;
        if (status != -1) {
            i2 = 0;
        }
        imageView2.setVisibility(i2);
        this.unlockImage.setImageResource(status == 0 ? ResourceIds.DrawableIds.nim_bg_chat_unlock : ResourceIds.DrawableIds.nim_bg_chat_unlock_vip);
    }

    /**
     * A null or empty tip hides the label; the text is set in either case.
     */
    public void setChatUnlockTip(CharSequence tip) {
        int i;
        if (PatchProxy.proxy(new Object[]{tip}, this, changeQuickRedirect, false, 10561, new Class[]{CharSequence.class}, Void.TYPE).isSupported) {
            return;
        }
        TextView textView = this.unlockTipText;
        if (TextUtils.isEmpty(tip)) {
            i = 8;
        } else {
            i = 0;
        }
        textView.setVisibility(i);
        this.unlockTipText.setText(tip);
    }

    /**
     * Works like a keyboard backspace: it dispatches a key-down event with key code 67 (DEL), so
     * the field deletes at the cursor through its own key handling. Nothing is dispatched when the
     * field is empty.
     */
    public void deleteText() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10554, new Class[0], Void.TYPE).isSupported && !TextUtils.isEmpty(this.editText.getText())) {
            this.editText.dispatchKeyEvent(new KeyEvent(0, 0, 0, 67, 0, 0, 0, 0, 6));
        }
    }

    /**
     * Always adds at the end of the text, unlike insertText, which inserts at the cursor.
     */
    public void appendText(CharSequence text) {
        if (PatchProxy.proxy(new Object[]{text}, this, changeQuickRedirect, false, 10553, new Class[]{CharSequence.class}, Void.TYPE).isSupported) {
            return;
        }
        this.editText.append(text);
    }

    /**
     * Swaps the icons, field background, hint and speak-label styling between the private and
     * normal sets. Entering private mode hides the team tag if teamUnlock is set. Leaving it shows
     * the tag whenever teamUnlock is set, without checking the input text.
     */
    public void setPrivateMode(boolean status) {
        if (PatchProxy.proxy(new Object[]{new Byte(status ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 10558, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.privateMode = status;
        if (this.privateMode) {
            this.voiceButton.setImageResource(ResourceIds.DrawableIds.nim_btn_chat_voice_private);
            this.emojiButton.setImageResource(ResourceIds.DrawableIds.nim_btn_chat_private_more);
            this.moreButton.setImageResource(ResourceIds.DrawableIds.nim_btn_chat_private_cancel);
            this.editText.setBackgroundResource(ResourceIds.DrawableIds.nim_chat_text_edit_private);
            this.editText.setHintTextColor(820194859);
            this.editText.setHint("悄悄话模式");
            this.pressToSpeakText.setTextColor(-33927);
            this.pressToSpeakText.setBackgroundResource(ResourceIds.DrawableIds.nim_chat_press_speak_private);
            if (this.teamUnlock) {
                this.teamTagView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        this.voiceButton.setImageResource(ResourceIds.DrawableIds.nim_btn_chat_voice_selector);
        this.emojiButton.setImageResource(ResourceIds.DrawableIds.nim_btn_chat_emoji_selector);
        this.moreButton.setImageResource(ResourceIds.DrawableIds.nim_btn_chat_more_selector);
        this.editText.setBackgroundResource(ResourceIds.DrawableIds.nim_chat_text_edit);
        this.editText.setHintTextColor(-5592406);
        this.editText.setHint("");
        this.pressToSpeakText.setTextColor(-10066330);
        this.pressToSpeakText.setBackgroundResource(ResourceIds.DrawableIds.nim_chat_press_speak_bg);
        if (this.teamUnlock) {
            this.teamTagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener gets onKeyboardHidden first, then the field loses focus and is hidden. The more
     * button is forced visible and send is hidden, whatever text is left in the field.
     */
    public void showVoiceMode() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10556, new Class[0], Void.TYPE).isSupported) {
            if (this.menuListener != null) {
                this.menuListener.onKeyboardHidden();
            }
            this.editText.clearFocus();
            this.editText.setVisibility(View.GONE);
            this.voiceButton.setSelected(true);
            this.sendButton.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.VISIBLE);
            this.pressToSpeakText.setVisibility(View.VISIBLE);
            this.emojiButton.setSelected(false);
        }
    }

    public void deselectEmoji() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10563, new Class[0], Void.TYPE).isSupported) {
            this.emojiButton.setSelected(false);
        }
    }

    /**
     * Inserts at the selection start, then calls showTextInput so the bar leaves voice mode and
     * the send and more buttons reflect the new text.
     */
    public void insertText(CharSequence text) {
        if (PatchProxy.proxy(new Object[]{text}, this, changeQuickRedirect, false, 10564, new Class[]{CharSequence.class}, Void.TYPE).isSupported) {
            return;
        }
        this.editText.getEditableText().insert(this.editText.getSelectionStart(), text);
        showTextInput();
    }

    /**
     * Restores the text field, then picks buttons from the trimmed content: more when it is empty,
     * send otherwise. For example, "  " counts as empty here. It ends by passing the field to
     * onViewClicked.
     */
    public void showTextInput() {
        int i;
        int i2 = 8;
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10557, new Class[0], Void.TYPE).isSupported) {
            this.editText.setVisibility(View.VISIBLE);
            this.voiceButton.setSelected(false);
            this.pressToSpeakText.setVisibility(View.GONE);
            this.emojiButton.setSelected(false);
            String content = this.editText.getText().toString().trim();
            ImageView imageView = this.moreButton;
            if (content.length() == 0) {
                i = 0;
            } else {
                i = 8;
            }
            imageView.setVisibility(i);
            Button button = this.sendButton;
            if (content.length() != 0) {
                i2 = 0;
            }
            button.setVisibility(i2);
            if (this.menuListener != null) {
                this.menuListener.onViewClicked(this.editText);
            }
        }
    }
}
