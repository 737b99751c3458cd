/*
 * Chat bottom bar that combines a primary input row with an extend container, which shows either
 * an emoji panel or a more-actions panel. Callbacks from the primary menu and the emoji panel are
 * routed to one ChatInputMenuListener or handled here by toggling those panels. Around each swap
 * between keyboard and panel, the window's soft input mode is set to ADJUST_NOTHING and then
 * restored to hidden plus ADJUST_RESIZE after a delay. Keyboard, emoji and more heights are cached
 * in fields, saved through the primary menu's preference helper, and used to animate panel
 * heights. The host must report keyboard heights to setExtendHeight and call setMoreMenuListener
 * or setupMenuListeners before any callbacks are handled.
 */
package com.netease.nimui.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.nimui.ResourceIds;
import com.netease.nimui.helper.EmojiData;
import com.netease.nimui.domain.EmojiCategory;
import com.netease.nimui.domain.NimEmoji;
import com.netease.nimui.messageutil.EmojiSpanHelper;
import com.netease.nimui.widget.emoji.NimEmojiMenu;
import com.netease.nimui.widget.emoji.NimEmojiMenuBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天界面底部菜单（包括输入框和更多菜单）
 */
public class NimChatInputMenu2 extends LinearLayout {

    /**
     * 底部菜单的监听器
     */
    public interface ChatInputMenuListener {

        /**
         * 输入框被点击
         */
        void onInputViewClicked(View view);

        /**
         * 输入框文本改变
         */
        void onTextChanged(String text);

        /**
         * 表情菜单选中
         */
        void onBigEmojiSelected(NimEmoji emoji);

        /**
         * Called when the emoji or more panel opens and when the gallery button is clicked.
         */
        void onExtendAreaHidden();

        /**
         * 文本消息发送
         */
        void onSendText(String text);
    }

    protected NimChatPrimaryMenu2 primaryMenu;

    protected FrameLayout extendContainer;

    protected NimEmojiMenu emojiMenu;

    protected NimChatMoreMenu moreMenu;

    /**
     * Every call through this listener is guarded by a null check, so the menu also works when no
     * listener has been set.
     */
    private ChatInputMenuListener chatInputMenuListener;

    /**
     * Used both for the Activity cast in setSoftInputMode and for building emoji spans.
     */
    private Context context;

    /**
     * True when the last height passed to setExtendHeight was at least 100 px.
     */
    private boolean keyboardShown;

    /**
     * The cached heights are in pixels, and 0 means they have not been loaded or measured yet.
     */
    private int keyboardHeight;
    private int emojiHeight;
    private int moreHeight;

    public NimChatInputMenu2(final Context context) {
        this(context, null);
    }

    public NimChatInputMenu2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NimChatInputMenu2(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Casts the context to Activity, so the constructor context must be an Activity or this call
     * throws ClassCastException.
     */
    private void setSoftInputMode(int mode) {
        ((Activity) context).getWindow().setSoftInputMode(mode);
    }

    /**
     * Inflates the layout into this view, then looks up its four children; the casts require the
     * layout to declare those exact view types.
     */
    private void initView(final Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.nim_widget_chat_input_menu2, this);

        primaryMenu = (NimChatPrimaryMenu2) findViewById(ResourceIds.IdIds.primary_chat_menu);
        extendContainer = (FrameLayout) findViewById(ResourceIds.IdIds.fl_extend_container);
        emojiMenu = (NimEmojiMenu) findViewById(ResourceIds.IdIds.emoji_chat_menu);
        moreMenu = (NimChatMoreMenu) findViewById(ResourceIds.IdIds.more_chat_menu);
    }

    /**
     * Changes only the height of the view's existing layout params, so the view must already have
     * params from its parent.
     */
    private void setViewHeight(View view, int heightPx) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = heightPx;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Animates through the given keyframes in pixels and applies every frame with setViewHeight;
     * for example, (0, 600) over 300 ms grows the view from 0 to 600.
     */
    private void animateViewHeight(final View view, int duration, int... heightPx) {
        ValueAnimator animator = ValueAnimator.ofInt(heightPx);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                setViewHeight(view, height);
            }
        });
        animator.start();
    }

    public NimEmojiMenuBase getEmojiMenu() {
        return emojiMenu;
    }

    public NimChatMoreMenu getMoreMenu() {
        return moreMenu;
    }

    public NimChatPrimaryMenuBase getPrimaryMenu() {
        return primaryMenu;
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.chatInputMenuListener = listener;
    }

    /**
     * Heights below 100 are treated as the keyboard being closed, so small insets do not overwrite
     * the stored keyboard height. The cached heights are read lazily from preferences, and a
     * stored 0 leaves the field at 0, so the read is tried again on the next call. For example,
     * reports of 40 set keyboardShown false and keep the old value, while a report of 820 when 780
     * is stored saves 820.
     */
    public void setExtendHeight(int height) {
        keyboardShown = height >= 100;

        if (keyboardHeight == 0) {
            keyboardHeight = primaryMenu.getSPUtil().getInt("keyboard_height");
        }
        if (emojiHeight == 0) {
            emojiHeight = primaryMenu.getSPUtil().getInt("emoji_height");
        }
        if (moreHeight == 0) {
            moreHeight = primaryMenu.getSPUtil().getInt("more_height2");
        }

        if (keyboardShown && keyboardHeight != height) {
            keyboardHeight = height;
            primaryMenu.getSPUtil().put("keyboard_height", keyboardHeight);
        }
    }

    /**
     * Builds one NORMAL category from EmojiData and replaces any categories the emoji panel
     * already had.
     */
    public void initEmojis() {
        List<EmojiCategory> navs = new ArrayList<>();

        NimEmoji[] emojis = EmojiData.getEmojis();

        /**
         * 普通表情
         */

        EmojiCategory emojis1 = new EmojiCategory(
                ResourceIds.DrawableIds.nim_emoji_expression_nav, Arrays.asList(emojis));
        emojis1.setExpressionId("nim_expression_id");
        navs.add(emojis1);

        emojiMenu.setCategories(navs);
    }

    public void setMoreMenuItems(int title, int iconId, int itemId) {
        moreMenu.addItem(title, iconId, itemId);
    }

    /**
     * 更多菜单选中事件监听
     */
    public void setMoreMenuListener(NimChatMoreMenu.MenuItemClickListener listener) {
        moreMenu.setMenuItemClickListener(listener);
        // Setting the more-menu listener also installs the primary and emoji listeners; each call
        // replaces the ones installed before.
        setupMenuListeners();
    }

    /**
     * 设置主菜单和表情菜单监听
     */
    public void setupMenuListeners() {
        primaryMenu.setChatPrimaryMenuListener(new NimChatPrimaryMenuBase.ChatPrimaryMenuListener() {
            @Override
            public void onViewClicked(View view) {
                if (chatInputMenuListener != null) {
                    chatInputMenuListener.onInputViewClicked(view);
                }
            }

            @Override
            public boolean canStartVoice() {
                // Voice input is off: recording is never allowed, and touches on the voice button
                // are not consumed.
                return false;
            }

            @Override
            public boolean onVoiceTouch(View view, MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onCameraClicked() {
                hideMenus();
            }

            @Override
            public void onGalleryClicked() {
                if (chatInputMenuListener != null) {
                    chatInputMenuListener.onExtendAreaHidden();
                }
            }

            @Override
            public void onTextChanged(String text) {
                if (chatInputMenuListener != null) {
                    chatInputMenuListener.onTextChanged(text);
                }
            }

            @Override
            public void onTextSent(String text) {
                if (chatInputMenuListener != null) {
                    chatInputMenuListener.onSendText(text);
                }
            }

            @Override
            public void onMoreClicked() {
                showMoreMenu();
            }

            @Override
            public void onEmojiClicked() {
                showEmojiMenu();
            }

            // Handles a switch to audio input. An open panel is closed after 200 ms, while the
            // open panel's height is animated up to the keyboard height. With no panel open, an
            // empty container is grown to keyboard height and then hidden.
            @Override
            public void onAudioSwitched() {
                // ADJUST_NOTHING stops the window from resizing while the panels collapse; resize
                // is restored 200 ms later, together with the hide.
                if (extendContainer.getVisibility() == VISIBLE) {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    extendContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            extendContainer.setVisibility(GONE);
                            emojiMenu.setVisibility(GONE);
                            moreMenu.setVisibility(GONE);
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                    }, 200);
                }

                // These checks run right away, before the 200 ms hide above, so they still see the
                // panel that was open. For example, with an emoji height of 700 and a keyboard
                // height of 820, the panel grows from 700 to 820 over 200 ms and is reset to 700
                // at 300 ms, after the container is gone, so the next opening uses its own height.
                if (emojiMenu.getVisibility() == VISIBLE) {
                    if (emojiHeight > 0 && keyboardHeight > 0) {
                        animateViewHeight(emojiMenu, 200, emojiHeight, keyboardHeight);

                        extendContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setViewHeight(emojiMenu, emojiHeight);
                            }
                        }, 300);
                    }
                } else if (moreMenu.getVisibility() == VISIBLE) {
                    if (moreHeight > 0 && keyboardHeight > 0) {
                        animateViewHeight(moreMenu, 200, moreHeight, keyboardHeight);

                        extendContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setViewHeight(moreMenu, moreHeight);
                            }
                        }, 300);
                    }
                } else {
                    // No panel was open: the empty container stands in for the keyboard and grows
                    // from 0 to the keyboard height over 300 ms. It is hidden at 300 ms and set
                    // back to WRAP_CONTENT at 400 ms. If the keyboard height is 0, the container
                    // is only shown and then hidden at 300 ms.
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                    extendContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            extendContainer.setVisibility(GONE);
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                    }, 300);
                    extendContainer.setVisibility(VISIBLE);

                    if (keyboardHeight > 0) {
                        animateViewHeight(extendContainer, 300, 0, keyboardHeight);

                        extendContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setViewHeight(extendContainer, FrameLayout.LayoutParams.WRAP_CONTENT);
                            }
                        }, 400);
                    }
                }
            }

            @Override
            public void onInputFocused() {

            }

            @Override
            public void onKeyboardShown() {

            }

            @Override
            public void onKeyboardHidden() {

            }
        });

        emojiMenu.setEmojiMenuListener(new NimEmojiMenuBase.EmojiMenuListener() {
            @Override
            public void onEmojiSelected(NimEmoji emoji) {
                // NORMAL emojis are turned into span text and appended to the input, and a null
                // text is skipped. BIG_EXPRESSION emojis go to the listener instead, usually to be
                // sent as a message.
                switch (emoji.getType()) {
                    case NORMAL:
                        String text = emoji.getText();
                        if (text != null) {
                            Spannable spannable = EmojiSpanHelper.buildEmojiText(context, text);
                            primaryMenu.appendText(spannable);
                        }
                        break;
                    case BIG_EXPRESSION:
                        if (chatInputMenuListener != null) {
                            chatInputMenuListener.onBigEmojiSelected(emoji);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDeleteClicked() {
                // The delete key of the emoji panel removes text from the primary input.
                primaryMenu.deleteText();
            }
        });
    }

    /**
     * Acts as a toggle. If the more panel is hidden, it opens it. If it is already shown, it
     * passes the EditText to onInputViewClicked so the host can switch back to the keyboard.
     */
    public void showMoreMenu() {
        if (moreMenu.getVisibility() == GONE) {
            // Read before the emoji panel is hidden, so switching from emoji to more skips the
            // grow animation.
            boolean showEmoji = emojiMenu.getVisibility() == VISIBLE;

            // While the keyboard closes, ADJUST_NOTHING keeps the layout still. After 200 ms, the
            // keyboard state is set to hidden and ADJUST_RESIZE is restored.
            if (keyboardShown) {
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                extendContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }, 200);
            }

            extendContainer.setVisibility(VISIBLE);
            emojiMenu.setVisibility(GONE);
            moreMenu.setVisibility(VISIBLE);

            // On the first opening, the height is measured after layout and saved under
            // more_height2; the field itself stays 0 until setExtendHeight reads it back.
            if (moreHeight == 0) {
                moreMenu.post(new Runnable() {
                    @Override
                    public void run() {
                        int height = moreMenu.getHeight();
                        primaryMenu.getSPUtil().put("more_height2", height);
                    }
                });
            }

            // The panel is animated only when it appears from nothing, with no keyboard and no
            // emoji panel visible. For example, a more height of 600 grows from 0 to 600 over 300
            // ms.
            if (moreHeight > 0 && !keyboardShown && !showEmoji) {
                animateViewHeight(moreMenu, 300, 0, moreHeight);
            }

            if (chatInputMenuListener != null) {
                chatInputMenuListener.onExtendAreaHidden();
            }
            // Clearing focus keeps the input from bringing the keyboard back over the panel.
            primaryMenu.getEditText().clearFocus();
        } else {
            if (chatInputMenuListener != null) {
                chatInputMenuListener.onInputViewClicked(primaryMenu.getEditText());
            }
        }
    }

    /**
     * Mirrors showMoreMenu for the emoji panel, using emoji_height as its preference key, and also
     * works as a toggle.
     */
    public void showEmojiMenu() {
        if (emojiMenu.getVisibility() == GONE) {
            // Read before the more panel is hidden, so switching from more to emoji skips the grow
            // animation.
            boolean showMore = moreMenu.getVisibility() == VISIBLE;

            if (keyboardShown) {
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                extendContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }, 200);
            }

            extendContainer.setVisibility(VISIBLE);
            moreMenu.setVisibility(GONE);
            emojiMenu.setVisibility(VISIBLE);

            if (emojiHeight == 0) {
                emojiMenu.post(new Runnable() {
                    @Override
                    public void run() {
                        int height = emojiMenu.getHeight();
                        primaryMenu.getSPUtil().put("emoji_height", height);
                    }
                });
            }

            // The panel is animated only when nothing was occupying the bottom area, with no
            // keyboard and no more panel visible.
            if (emojiHeight > 0 && !keyboardShown && !showMore) {
                animateViewHeight(emojiMenu, 300, 0, emojiHeight);
            }

            if (chatInputMenuListener != null) {
                chatInputMenuListener.onExtendAreaHidden();
            }
            primaryMenu.getEditText().clearFocus();
        } else {
            if (chatInputMenuListener != null) {
                chatInputMenuListener.onInputViewClicked(primaryMenu.getEditText());
            }
        }
    }

    /**
     * Collapses the extend container and both panels, and always deselects the emoji button. Focus
     * is cleared only while the keyboard is reported as shown.
     */
    public void hideMenus() {
        if (extendContainer.getVisibility() == VISIBLE) {
            extendContainer.setVisibility(GONE);
            moreMenu.setVisibility(GONE);
            emojiMenu.setVisibility(GONE);
        }
        primaryMenu.deselectEmoji();

        if (keyboardShown) {
            primaryMenu.getEditText().clearFocus();
        }
    }

    /**
     * Returns true when an open extend area was collapsed, so a caller such as a back-press
     * handler can treat the event as consumed. Returns false when nothing was open.
     */
    public boolean collapseExtend() {
        if (extendContainer.getVisibility() == VISIBLE) {
            hideMenus();
            return true;
        }
        return false;
    }
}
