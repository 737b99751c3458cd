/*
 * Chat input bar that stacks a primary text and voice menu above an extend container holding
 * either an emoji panel or a "more" panel, and keeps the soft keyboard and those panels from
 * showing at once. Callers wire it up by calling initListeners, which routes primary-menu and
 * emoji events to the ChatInputMenuListener given to setChatInputMenuListener. The listener may be
 * set at any time, because every callback checks it for null. Keyboard and panel heights are
 * cached in fields and persisted through the primary menu's SPUtil under keyboard_height,
 * emoji_height and more_height. Panel switches briefly set the window to SOFT_INPUT_ADJUST_NOTHING
 * and restore ADJUST_RESIZE after a delay, so the layout does not jump while the keyboard and a
 * panel trade places.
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

import com.renvafen.utils.StringUtils;
import com.renvafen.widget.AlertDialog;
import com.netease.nimui.R;
import com.netease.nimui.helper.EmojiData;
import com.netease.nimui.domain.EmojiCategory;
import com.netease.nimui.messageutil.EmojiSpanHelper;
import com.netease.nimui.domain.NimEmoji;
import com.netease.nimui.widget.emoji.NimEmojiMenu;
import com.netease.nimui.widget.emoji.NimEmojiMenuBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NimChatInputMenu extends LinearLayout {

    protected NimChatPrimaryMenu primaryMenu;
    protected FrameLayout extendContainer;
    protected NimEmojiMenu emojiMenu;
    protected NimChatMoreMenu moreMenu;
    private ChatInputMenuListener listener;
    /**
     * Set only by setExtendHeight; it decides whether opening a panel toggles the soft input mode
     * and whether the panel animates.
     */
    private boolean keyboardShown;
    /**
     * Pixel heights cached from SPUtil, where 0 means not yet known; the height animations run
     * only when the heights they need are non-zero.
     */
    private int keyboardHeight;
    private int emojiHeight;
    private int moreHeight;
    /**
     * Kept from initView; setSoftInputMode casts it to Activity.
     */
    private Context context;

    /**
     * Chains to the three-argument constructor with null attributes and default style 0.
     */
    public NimChatInputMenu(Context context) {
        this(context, null);
    }

    public NimChatInputMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NimChatInputMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Requires the view's context to be an Activity; any other Context makes the cast throw
     * ClassCastException.
     */
    private void setSoftInputMode(int mode) {
        ((Activity) context).getWindow().setSoftInputMode(mode);
    }

    /**
     * Inflates the layout into this view and looks up the four children; later methods use them
     * without null checks, so the layout must contain all four ids.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.nim_widget_chat_input_menu, this);
        primaryMenu = (NimChatPrimaryMenu) findViewById(R.id.primary_chat_menu);
        extendContainer = (FrameLayout) findViewById(R.id.fl_extend_container);
        emojiMenu = (NimEmojiMenu) findViewById(R.id.emoji_chat_menu);
        moreMenu = (NimChatMoreMenu) findViewById(R.id.more_chat_menu);
    }

    /**
     * Requires v to already have layout params, that is, to have been added to a parent; setting
     * them again triggers a relayout with the new height.
     */
    private void setViewHeight(View v, int h) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = h;
        v.setLayoutParams(layoutParams);
    }

    /**
     * The heights go straight to ValueAnimator.ofInt, so (0, 600) over 300 ms grows the view from
     * 0 to 600 px, and each frame writes the value as the layout height. The view keeps the last
     * value until something resets it.
     */
    private void animateViewHeight(final View v, int duration, int... heights) {
        ValueAnimator animator = ValueAnimator.ofInt(heights);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setViewHeight(v, value);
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


    /**
     * Each callback reads this field when it fires, so it can be set before or after
     * initListeners; null silences all callbacks.
     */
    public void setChatInputMenuListener(ChatInputMenuListener chatInputMenuListener) {
        this.listener = chatInputMenuListener;
    }

    public void setChatTeamUnlock(boolean isChatTeamUnlockIn) {
        primaryMenu.setChatTeamUnlock(isChatTeamUnlockIn);
    }

    public void setChatUnlockImage(String iconUrl) {
        primaryMenu.setChatUnlockImage(iconUrl);
    }

    public void setChatUnlockStatus(int status) {
        primaryMenu.setChatUnlockStatus(status);
    }

    public void setChatUnlockTip(CharSequence chatUnlockTip) {
        primaryMenu.setChatUnlockTip(chatUnlockTip);
    }

    /**
     * Heights of 100 or more count as a visible keyboard, so 0 marks it hidden and 620 marks it
     * shown. Each cached height that is still zero is reloaded from SPUtil, which picks up panel
     * heights measured by an earlier panel open. Only a visible keyboard whose height differs from
     * the cache is saved, so a hidden keyboard never overwrites the stored value.
     */
    public void setExtendHeight(int height) {
        keyboardShown = height >= 100;
        // 读取已保存的键盘、表情、更多面板高度
        if (keyboardHeight == 0) {
            keyboardHeight = primaryMenu.getSPUtil().getInt("keyboard_height");
        }
        if (emojiHeight == 0) {
            emojiHeight = primaryMenu.getSPUtil().getInt("emoji_height");
        }
        if (moreHeight == 0) {
            moreHeight = primaryMenu.getSPUtil().getInt("more_height");
        }
        if (keyboardShown && keyboardHeight != height) {
            keyboardHeight = height;
            primaryMenu.getSPUtil().put("keyboard_height", keyboardHeight);
        }
    }

    /**
     * Builds a single category holding every emoji from EmojiData in array order, tags it with
     * nim_expression_id, and replaces the emoji menu's categories with it.
     */
    public void loadEmojiCategories() {
        List<EmojiCategory> categories = new ArrayList<>();

        NimEmoji[] emojis = EmojiData.getEmojis();
        EmojiCategory emojiExpCategory = new EmojiCategory(R.drawable.nim_emoji_expression_nav,
                Arrays.asList(emojis));
        emojiExpCategory.setExpressionId("nim_expression_id");
        categories.add(emojiExpCategory);

        emojiMenu.setCategories(categories);
    }

    /**
     * Reorders the arguments for moreMenu.addItem, taking title and icon as resource ints;
     * setMoreMenuItem below takes a String title instead.
     */
    public void setMoreMenuState(int index, int title, int icon) {
        moreMenu.addItem(title, icon, index);
    }

    public void setMoreMenuListener(NimChatMoreMenu.MenuItemClickListener listener) {
        moreMenu.setMenuItemClickListener(listener);
    }

    public void setPrimaryText(String text) {
        primaryMenu.insertText(text);
    }

    public void setMoreMenuItem(String title, int drawable, int index) {
        moreMenu.addItem(title, drawable, index);
    }

    /**
     * Until this runs, primary-menu and emoji events reach no listener; it replaces any listener
     * already set on primaryMenu and emojiMenu.
     */
    public void initListeners() {
        primaryMenu.setChatPrimaryMenuListener(new NimChatPrimaryMenuBase.ChatPrimaryMenuListener() {

            @Override
            public void onViewClicked(View v) {
                if (listener != null) {
                    listener.onPrimaryMenuClick(v);
                }
            }

            // Blank content shows a modal alert with a single confirm button and is dropped, so
            // onSendText only ever receives non-blank text.
            @Override
            public void onTextSent(String content) {
                // 不允许发送只含空格的消息
                if (StringUtils.isBlank(content)) {
                    new AlertDialog(context).create().setTitle("提示")
                            .setMessage("不能发送空格消息")
                            .setPositiveButton("确定", null)
                            .setCanceledOnTouchOutside(false)
                            .show();
                } else {
                    // 调用发送消息接口
                    if (listener != null) {
                        listener.onSendText(content);
                    }
                }
            }

            // Returns false when no listener is set; otherwise the listener's answer decides
            // whether the touch is intercepted.
            @Override
            public boolean onVoiceTouch(View v, MotionEvent event) {
                // 返回是否拦截语音消息
                boolean intercepted = false;
                if (listener != null) {
                    intercepted = listener.onInterceptTouch(v, event);
                }
                return intercepted;
            }

            // The result comes from listener.canInterceptAction, or is false when there is no
            // listener.
            @Override
            public boolean canStartVoice() {
                boolean isUnlockOnly = false;
                if (listener != null) {
                    isUnlockOnly = listener.canInterceptAction();
                }
                return isUnlockOnly;
            }

            // The camera button only closes the panels; the listener is not told.
            @Override
            public void onCameraClicked() {
                hideExtendMenu();
            }

            @Override
            public void onTextChanged(String text) {
                if (listener != null) {
                    listener.onTextChanged(text);
                }

            }

            @Override
            public void onMoreClicked() {
                // 打开/关闭扩展功能面板。
                showMoreMenu();
            }

            @Override
            public void onEmojiClicked() {
                // 打开/关闭表情面板。
                showEmojiMenu();
            }

            // All three branches read visibility before the delayed runnables run, so the panels
            // still count as visible here. An open container is kept from resizing the window via
            // ADJUST_NOTHING while the keyboard appears. After 200 ms the container and both
            // panels are hidden and ADJUST_RESIZE with STATE_HIDDEN is restored.
            @Override
            public void onAudioSwitched() {
                // 隐藏扩展面板
                if (extendContainer.getVisibility() == View.VISIBLE) {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    extendContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            extendContainer.setVisibility(GONE);
                            emojiMenu.setVisibility(GONE);
                            moreMenu.setVisibility(GONE);
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        }
                    }, 200);
                }

                // 面板高度从当前高度过渡到键盘高度，之后恢复
                if (emojiMenu.getVisibility() == View.VISIBLE) {
                    // The emoji panel's height animates from emojiHeight to keyboardHeight over
                    // 200 ms, for example 500 to 620, so the gap matches the keyboard before the
                    // panel is hidden at 200 ms. At 300 ms its height goes back to emojiHeight, so
                    // the next open starts at the panel's own size.
                    if (emojiHeight > 0 && keyboardHeight > 0) {
                        animateViewHeight(emojiMenu, 200, emojiHeight, keyboardHeight);
                        extendContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setViewHeight(emojiMenu, emojiHeight);
                            }
                        }, 300);
                    }
                } else if (moreMenu.getVisibility() == View.VISIBLE) {
                    // Same as the emoji branch, but for the more panel, using moreHeight.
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
                    // With no panel open, the empty container serves as a placeholder: it is shown
                    // and grown from 0 to keyboardHeight over 300 ms, then hidden at 300 ms.
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    extendContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            extendContainer.setVisibility(GONE);
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        }
                    }, 300);
                    extendContainer.setVisibility(VISIBLE);
                    if (keyboardHeight > 0) {
                        animateViewHeight(extendContainer, 300, 0, keyboardHeight);
                        // At 400 ms the height returns to WRAP_CONTENT so later panel opens are
                        // sized by content. When keyboardHeight is 0 there is no growth, and the
                        // container is just shown until the 300 ms hide.
                        extendContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setViewHeight(extendContainer, LayoutParams.WRAP_CONTENT);
                            }
                        }, 400);
                    }
                }
            }

            // Forwards to onExtendMenuShown. The next three callbacks also forward under other
            // names: input focus goes to onMoreMenuClicked, keyboard shown to onEmojiMenuClicked,
            // and keyboard hidden to onExtendMenuHidden.
            @Override
            public void onGalleryClicked() {
                if (listener != null) {
                    listener.onExtendMenuShown();
                }
            }

            @Override
            public void onInputFocused() {
                if (listener != null) {
                    listener.onMoreMenuClicked();
                }
            }

            @Override
            public void onKeyboardShown() {
                if (listener != null) {
                    listener.onEmojiMenuClicked();
                }

            }

            @Override
            public void onKeyboardHidden() {
                if (listener != null) {
                    listener.onExtendMenuHidden();
                }
            }
        });
        emojiMenu.setEmojiMenuListener(new NimEmojiMenuBase.EmojiMenuListener() {

            // Deletes text through primaryMenu; the listener is not involved.
            @Override
            public void onDeleteClicked() {
                // 删除文字输入框中的文字内容。
                primaryMenu.deleteText();
            }

            @Override
            public void onEmojiSelected(NimEmoji emoji) {
                // 处理表情内容。
                switch (emoji.getType()) {
                    // Normal emoji text becomes a Spannable through EmojiSpanHelper and is
                    // appended to the input, and null text is ignored. Big expressions are never
                    // inserted; they are handed to the listener to send.
                    case NORMAL:
                        String text = emoji.getText();
                        if (text != null) {
                            Spannable spannable = EmojiSpanHelper.buildEmojiText(context, text);
                            primaryMenu.appendText(spannable);
                        }
                        break;
                    case BIG_EXPRESSION:
                        // 发送大表情。
                        if (listener != null) {
                            listener.onBigEmojiSelected(emoji);
                        }
                        break;
                }
            }
        });
    }

    /**
     * flag records whether the emoji panel was showing before the switch. If the keyboard is up,
     * ADJUST_NOTHING for 200 ms lets it close without resizing the window under the panel. When
     * the panel is already open, a second press passes the edit text to onPrimaryMenuClick
     * instead.
     */
    public void showMoreMenu() {
        if (moreMenu.getVisibility() == GONE) { // 打开更多面板
            boolean flag = emojiMenu.getVisibility() == VISIBLE;
            if (keyboardShown) {
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                extendContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                }, 200);
            }
            extendContainer.setVisibility(VISIBLE);
            emojiMenu.setVisibility(GONE);
            moreMenu.setVisibility(VISIBLE);
            // An unknown moreHeight is measured after layout and saved under more_height. The
            // field stays 0 until setExtendHeight reloads it, so the first open is never animated.
            if (moreHeight == 0) {
                moreMenu.post(new Runnable() {
                    @Override
                    public void run() {
                        final int realHeight = moreMenu.getHeight();
                        primaryMenu.getSPUtil().put("more_height", realHeight);
                    }
                });
            }
            // The panel grows from 0 only when opened from a fully closed state; switching from
            // the keyboard or the emoji panel shows it at full height at once.
            if (moreHeight > 0 && !keyboardShown && !flag) {
                animateViewHeight(moreMenu, 300, 0, moreHeight);
            }
            if (listener != null) {
                listener.onExtendMenuShown();
            }
            // Input focus is dropped while a panel is shown.
            primaryMenu.getEditText().clearFocus();
        } else {
            if (listener != null) {
                listener.onPrimaryMenuClick(primaryMenu.getEditText());
            }
        }
    }

    /**
     * Mirror of showMoreMenu for the emoji panel: flag tracks the more panel, and heights are
     * stored under emoji_height.
     */
    public void showEmojiMenu() {
        if (emojiMenu.getVisibility() == GONE) { // 打开表情面板
            boolean flag = moreMenu.getVisibility() == VISIBLE;
            if (keyboardShown) {
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                extendContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                }, 200);
            }
            extendContainer.setVisibility(VISIBLE);
            emojiMenu.setVisibility(VISIBLE);
            moreMenu.setVisibility(GONE);
            if (emojiHeight == 0) {
                emojiMenu.post(new Runnable() {
                    @Override
                    public void run() {
                        final int realHeight = emojiMenu.getHeight();
                        primaryMenu.getSPUtil().put("emoji_height", realHeight);
                    }
                });
            }
            if (emojiHeight > 0 && !keyboardShown && !flag) {
                animateViewHeight(emojiMenu, 300, 0, emojiHeight);
            }

            if (listener != null) {
                listener.onExtendMenuShown();
            }
            primaryMenu.getEditText().clearFocus();
        } else {
            if (listener != null) {
                listener.onPrimaryMenuClick(primaryMenu.getEditText());
            }
        }
    }

    /**
     * Turns on the primary menu's private mode and closes the panels, then reports the edit text
     * through onPrimaryMenuClick.
     */
    public void showKeyboard() {
        primaryMenu.setPrivateMode(true);
        hideExtendMenu();

        if (listener != null) {
            listener.onPrimaryMenuClick(primaryMenu.getEditText());
        }
    }

    /**
     * Panel visibility changes only while the container is showing, but the emoji selection is
     * always cleared; focus is cleared only while the keyboard is recorded as shown.
     */
    public void hideExtendMenu() {
        if (extendContainer.getVisibility() == View.VISIBLE) {
            extendContainer.setVisibility(GONE);
            emojiMenu.setVisibility(GONE);
            moreMenu.setVisibility(GONE);
        }
        primaryMenu.deselectEmoji();

        if (keyboardShown) {
            primaryMenu.getEditText().clearFocus();
        }
    }

    /**
     * Returns true only when the container was visible and has now been hidden; false means
     * nothing changed.
     */
    public boolean collapseExtendMenu() {
        // 收缩功能面板，返回面板是否原本显示。
        boolean menuShown = false;
        if (extendContainer.getVisibility() == View.VISIBLE) {
            hideExtendMenu();
            menuShown = true;
        }
        return menuShown;
    }

    /**
     * Callbacks from the input bar; every call site skips them when no listener is set.
     */
    public interface ChatInputMenuListener {
        /**
         * 点击的是EditText（底层menu）
         */
        void onPrimaryMenuClick(View v);

        /**
         * 发送大表情
         */
        void onBigEmojiSelected(NimEmoji emoji);

        /**
         * 发送文本消息
         * @param text
         */
        void onSendText(String text);

        /**
         * 是否拦截
         */
        boolean canInterceptAction();

        /**
         * 是否拦截语音Touch
         */
        boolean onInterceptTouch(View view, MotionEvent motionEvent);

        /**
         * 扩展Menu显示出来了
         */
        void onExtendMenuShown();

        /**
         * Receives each text change reported by the primary menu, passed through unchanged.
         */
        void onTextChanged(String text);

        /**
         * 点击了更多
         */
        void onMoreMenuClicked();

        /**
         * 点击了表情
         */
        void onEmojiMenuClicked();

        /**
         * 扩展Menu隐藏了
         */
        void onExtendMenuHidden();
    }
}
