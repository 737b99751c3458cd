/*
 * A smaller chat input bar that inflates nim_widget_chat_primary_menu2 into itself, with only a
 * text field and send, emoji and more buttons. Button clicks, focus and text changes are forwarded
 * to the inherited menuListener. Send trims and clears the field, more deselects emoji, and emoji
 * toggles its own selected state. The text watcher swaps the more and send buttons depending on
 * whether the text is empty. Child views are looked up once in initContext during construction,
 * before any public method uses them.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.netease.nimui.ResourceIds;

public class NimChatPrimaryMenu2 extends NimChatPrimaryMenuBase implements View.OnClickListener {
    private EditText editText;
    private ImageView emojiButton;
    private ImageView moreButton;
    private Button sendButton;

    public NimChatPrimaryMenu2(Context context) {
        this(context, null);
    }

    public NimChatPrimaryMenu2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so initContext runs once per instance.
     */
    public NimChatPrimaryMenu2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Inflates the layout with this view as its parent, finds the four child views and attaches
     * their listeners. The views must be found before listeners are attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initContext(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 10568, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.nim_widget_chat_primary_menu2, this);
        this.editText = (EditText) findViewById(ResourceIds.ViewIds.et_send_message);
        this.sendButton = (Button) findViewById(ResourceIds.ViewIds.btn_send_message);
        this.emojiButton = (ImageView) findViewById(ResourceIds.ViewIds.iv_chat_face);
        this.moreButton = (ImageView) findViewById(ResourceIds.ViewIds.iv_chat_more);
        // Clicks on these three buttons all go to onClick, which branches on the view id.
        this.sendButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.emojiButton.setOnClickListener(this);
        // Gaining focus deselects emoji and calls onCameraClicked; losing focus is ignored.
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onFocusChange(View v, boolean hasFocus) {
                if (!PatchProxy.proxy(new Object[]{v, new Byte(hasFocus ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 10575, new Class[]{View.class, Boolean.TYPE}, Void.TYPE).isSupported && hasFocus) {
                    if (NimChatPrimaryMenu2.this.emojiButton.isSelected()) {
                        NimChatPrimaryMenu2.this.emojiButton.setSelected(false);
                    }
                    if (NimChatPrimaryMenu2.this.menuListener != null) {
                        NimChatPrimaryMenu2.this.menuListener.onCameraClicked();
                    }
                }
            }
        });
        this.editText.addTextChangedListener(new TextWatcher() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PatchProxy.proxy(new Object[]{s, new Integer(start), new Integer(before), new Integer(count)}, this, changeQuickRedirect, false, 10576, new Class[]{CharSequence.class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                // Uses the raw length, so spaces alone show send. 0 is View.VISIBLE and 8 is
                // View.GONE, so after each change exactly one of the two buttons is visible.
                NimChatPrimaryMenu2.this.moreButton.setVisibility(s.length() == 0 ? 0 : 8);
                NimChatPrimaryMenu2.this.sendButton.setVisibility(s.length() == 0 ? 8 : 0);
                if (NimChatPrimaryMenu2.this.menuListener != null) {
                    NimChatPrimaryMenu2.this.menuListener.onTextChanged(s.toString());
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public EditText getEditText() {
        return this.editText;
    }

    /**
     * Branches on the clicked view's id. Any other id falls through with no effect.
     */
    @Override
    public void onClick(View v) {
        boolean z = false;
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 10571, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        int id = v.getId();
        if (id == ResourceIds.ViewIds.btn_send_message) {
            // The field is cleared before onTextSent runs, so the watcher has already restored the
            // more button. Input of only spaces is sent as an empty string.
            String text = this.editText.getText().toString().trim();
            this.editText.getText().clear();
            if (this.menuListener != null) {
                this.menuListener.onTextSent(text);
            }
        } else if (id == ResourceIds.ViewIds.iv_chat_more) {
            // Only the emoji selection is reset here before the more panel is requested.
            this.emojiButton.setSelected(false);
            if (this.menuListener != null) {
                this.menuListener.onMoreClicked();
            }
        } else if (id == ResourceIds.ViewIds.iv_chat_face) {
            // Flips the selection so alternate clicks select and deselect, and the listener is
            // called on every click.
            ImageView imageView = this.emojiButton;
            if (!this.emojiButton.isSelected()) {
                z = true;
            }
            imageView.setSelected(z);
            if (this.menuListener != null) {
                this.menuListener.onEmojiClicked();
            }
        }
    }

    /**
     * Dispatches a key-down event with key code 67 (DEL), so the field removes text at the cursor
     * as a backspace would. Nothing is dispatched when the field is empty.
     */
    public void deleteText() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10570, new Class[0], Void.TYPE).isSupported && !TextUtils.isEmpty(this.editText.getText())) {
            this.editText.dispatchKeyEvent(new KeyEvent(0, 0, 0, 67, 0, 0, 0, 0, 6));
        }
    }

    /**
     * Adds at the end of the text, not at the cursor.
     */
    public void appendText(CharSequence text) {
        if (PatchProxy.proxy(new Object[]{text}, this, changeQuickRedirect, false, 10569, new Class[]{CharSequence.class}, Void.TYPE).isSupported) {
            return;
        }
        this.editText.append(text);
    }

    /**
     * Lets the host clear the emoji highlight without any listener call.
     */
    public void deselectEmoji() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10573, new Class[0], Void.TYPE).isSupported) {
            this.emojiButton.setSelected(false);
        }
    }
}
