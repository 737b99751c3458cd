/*
 * Hosts the page stack in its own support fragment manager and passes every stack change to
 * BaseFragment's static helpers, so activity-level starts, pops and back presses follow the same
 * rules as page-level ones. onCreate runs the layout and setup hooks in a fixed order. A
 * main-thread handler and a single loading dialog are released in onDestroy. Many methods are
 * extra names that forward to one implementation.
 */
package com.renvafen.fragmentation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.renvafen.fragmentation.anim.DefaultVerticalAnimator;
import com.renvafen.fragmentation.anim.FragmentAnimator;
import com.renvafen.skinloader.SkinManager;

/**
 * The activity that hosts a stack of {@link BaseFragment} pages. It sets the layout from
 * {@link #getLayoutId()}, runs the initView / initData / registerEvents hooks, and hands back
 * presses to the top page before popping it (the last page finishes the activity).
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Height of the status bar once a subclass made it translucent. */
    public int statusBarHeight;
    public int mStatusBar;
    /** Set by the chat screens while they show. */
    public boolean isChatVisible;

    /**
     * Main-looper handler behind post. onDestroy removes everything still queued on it, so those
     * runnables do not run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FragmentAnimator fragmentAnimator;
    /**
     * Container of the root page, remembered by loadRootFragment. start and startFragmentWithPop
     * load a first page there when the stack is empty.
     */
    private int rootContainerId;
    /**
     * The single loading dialog. showLoading replaces it with a new Dialog whenever none is
     * showing.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // The default of 0 sets no content view, and a subclass may then set its own in initView.
        if (layoutId != 0) setContentView(layoutId);
        // Fixed order: views first, then data, then event registration, each given the saved state
        // where it takes one.
        initView(savedInstanceState);
        initData(savedInstanceState);
        registerEvents();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        hideLoading();
        super.onDestroy();
    }

    @LayoutRes
    public int getLayoutId() {
        return 0;
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void initData(Bundle savedInstanceState) {
    }

    public void registerEvents() {
    }

    /** The animations of page starts in this activity; pages may bring their own. */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    public FragmentAnimator createFragmentAnimator() {
        return onCreateFragmentAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        // Created on first use and then cached, so onCreateFragmentAnimator is asked once per
        // activity instance.
        if (fragmentAnimator == null) fragmentAnimator = createFragmentAnimator();
        return fragmentAnimator;
    }

    public Context getContext() {
        return this;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Night mode is the app's one loaded skin (night.skin). */
    public boolean isNightMode() {
        return SkinManager.getInstance().isSkinLoaded();
    }

    /**
     * Where overlays (share cards, animations) are added: the frame over the activity's layout, the same
     * one getContentLayout gives, as callers add an overlay through one and remove it through the other.
     */
    public ViewGroup getRootLayout() {
        return getContentLayout();
    }

    /** The frame that holds the activity's layout. */
    public ViewGroup getContentLayout() {
        return findViewById(android.R.id.content);
    }

    // ---- the stack ----

    public void loadRootFragment(int containerId, BaseFragment root) {
        rootContainerId = containerId;
        BaseFragment.loadRoot(getSupportFragmentManager(), containerId, root);
    }

    public BaseFragment getTopFragment() {
        return BaseFragment.getTopFragment(getSupportFragmentManager());
    }

    public void start(BaseFragment to) {
        start(to, BaseFragment.STANDARD);
    }

    /** Starts a page on top of the current one; with no page yet it becomes the root. */
    public void start(BaseFragment to, int launchMode) {
        BaseFragment top = getTopFragment();
        if (top == null) {
            // Empty stack: to becomes the root in rootContainerId, and launchMode is ignored.
            loadRootFragment(rootContainerId, to);
        } else {
            // The new page goes into the top page's container (its getId). It gets no result
            // request (-1) and uses the activity's animator, whatever custom animator the top page
            // has.
            BaseFragment.startFrom(getSupportFragmentManager(), top.getId(), top, to, launchMode, -1, getFragmentAnimator());
        }
    }

    public void startFragment(BaseFragment to, int launchMode) {
        start(to, launchMode);
    }

    public void showFragment(BaseFragment to) {
        start(to);
    }

    public void startFragmentWithPop(BaseFragment to) {
        startFragmentWithPop(to, BaseFragment.STANDARD);
    }

    /** Starts a page in place of the current top page. */
    public void startFragmentWithPop(BaseFragment to, int launchMode) {
        BaseFragment top = getTopFragment();
        if (top == null) {
            loadRootFragment(rootContainerId, to);
            return;
        }
        // Read before the pop, since the popped page's container is where the new page goes.
        int containerId = top.getId();
        getSupportFragmentManager().popBackStackImmediate();
        // popBackStackImmediate has already run synchronously, so getTopFragment gives the page
        // under the old top, which startFrom then hides. The old top's entry is gone, so a later
        // back press skips it.
        BaseFragment.startFrom(getSupportFragmentManager(), containerId, getTopFragment(), to, launchMode, -1, getFragmentAnimator());
    }

    /** Before a routed page replaces what is shown, the keyboard goes away. */
    public void prepareFragmentSwitch() {
        hideSoftInput();
    }

    public void pop() {
        BaseFragment.popStack(getSupportFragmentManager(), this);
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /** The top page gets the back press first; otherwise it is popped, and the last one finishes. */
    public void onBackPressedSupport() {
        // A true from the top page's chain ends the press. Otherwise pop removes the top page, or
        // finishes the activity on its last entry.
        if (BaseFragment.dispatchBackPressed(getSupportFragmentManager())) return;
        pop();
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        // When nothing is focused, the decor view's window token still closes the keyboard of this
        // window.
        if (focus == null) focus = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    // ---- loading indicator ----

    public void showLoading() {
        // Ignored while finishing and while a dialog already shows, so repeated calls keep a
        // single dialog.
        if (isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) return;
        // a fresh window each time: a dismissed dialog's window may still be leaving the window manager
        loadingDialog = new Dialog(this);
        loadingDialog.setContentView(new ProgressBar(this));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing when no dialog was created or it was already dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void showProgressDialog() {
        showLoading();
    }

    public void dismissProgressDialog() {
        hideLoading();
    }

    public void hideProgressDialog() {
        hideLoading();
    }
}
