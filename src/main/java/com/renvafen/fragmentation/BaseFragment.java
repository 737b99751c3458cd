/*
 * Pages are fragments that are added, not replaced, into one container. startFrom adds the new
 * page, hides the one it covers and records a back-stack entry named after the page's class, and
 * popStack reverses that. Visibility to the user is kept in supportVisible. It is recomputed on
 * resume, pause, hide/show and user-visible-hint changes, then pushed down to child pages, and the
 * first visible dispatch also runs the lazy-load hooks. onViewCreated runs a long fixed list of
 * empty hooks. The static helpers at the end are shared with BaseActivity, which drives the
 * activity-level stack through them.
 */
package com.renvafen.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.renvafen.fragmentation.anim.FragmentAnimator;
import com.renvafen.utils.StatusBarUtil;

import java.io.File;
import java.util.List;

/**
 * A page in the single-activity fragment stack. Pages are started on top of each other in the
 * fragment manager that holds them (start / startForResult / startWithPop), popped again (pop /
 * popTo), and told when they become visible to the user (onSupportVisible, onLazyInitView on the
 * first time). Back presses reach the top page first (onBackPressedSupport).
 */
public abstract class BaseFragment extends Fragment {
    /** Launch modes of {@link #start(BaseFragment, int)}. */
    public static final int STANDARD = 0;
    public static final int SINGLETOP = 1;
    public static final int SINGLETASK = 2;

    /** The result code a page started for result hands back when it set none. */
    public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
    public static final int RESULT_OK = Activity.RESULT_OK;

    /**
     * Three names for the same host, all set together in onAttach. They stay null when the host
     * activity is not a BaseActivity, and the activity-level parts of pop, onBackClick and the
     * status bar methods are then skipped.
     */
    protected BaseActivity mActivity;
    protected BaseActivity _mActivity;
    protected BaseActivity activity;
    /**
     * Both hold the context given to onAttach.
     */
    protected Context mContext;
    protected Context context;
    /**
     * Set in onCreateView and onViewCreated, and cleared in onDestroyView.
     */
    protected View rootView;

    /**
     * True from a visible dispatch until the matching invisible one. Every caller checks it first,
     * so onSupportVisible and onSupportInvisible alternate.
     */
    private boolean supportVisible;
    /**
     * Set by the first visible dispatch. onDestroyView clears it, so a rebuilt view runs
     * onLazyInitView again.
     */
    private boolean lazyInitDone;
    /**
     * Pending means an enter animation with a listener is running, so the first-frame dispatch
     * posted in onViewCreated stands aside. Done means onEnterAnimationEnd already ran for this
     * view.
     */
    private boolean enterAnimationPending;
    private boolean enterAnimationDone;
    /**
     * The Bundle given to onCreate, kept for the hooks that run later (lazy load, enter animation
     * end). It is null on a first creation.
     */
    private Bundle savedState;

    // startForResult bookkeeping: who asked, with which code, and what this page answers
    private BaseFragment resultTarget;
    /**
     * -1 means the page was not started for a result. startFrom sets this and resultTarget only
     * for a code of 0 or more, and popStack reads them together with resultCode and resultData.
     */
    private int requestCode = -1;
    private int resultCode = RESULT_CANCELED;
    private Bundle resultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.context = context;
        if (context instanceof BaseActivity) {
            mActivity = _mActivity = activity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        Bundle args = getArguments();
        // onFragmentArguments runs only when arguments were set, and before any view exists.
        if (args != null) onFragmentArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // Layout id 0 gives a null view unless a subclass overrides this method. The framework
        // then skips onViewCreated, so none of the view hooks run.
        rootView = layoutId != 0 ? inflater.inflate(layoutId, container, false) : null;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reassigned because a subclass that overrides onCreateView returns its own view without
        // setting rootView.
        rootView = view;
        // All hooks below are empty here and run in this exact order: views first, then listeners
        // and events, then initData, then observers and subscriptions.
        initView(savedInstanceState);
        initViews(savedInstanceState);
        setupView(savedInstanceState);
        setupViews(savedInstanceState);
        viewCreate(savedInstanceState);
        onViewReady(savedInstanceState);
        onInitView(savedInstanceState);
        initTitleBar(savedInstanceState);
        initListeners(savedInstanceState);
        initListener(savedInstanceState);
        initEvent(savedInstanceState);
        initEvent();
        bindEvents(savedInstanceState);
        bindEvents();
        initData(savedInstanceState);
        initObserver();
        initObservers();
        dataObserver();
        observeData();
        subscribeData();
        subscribeEvents();
        onSubscribeEvent();
        registerEvents();
        registerRxBus();
        // Reset for each view, so a rebuilt view gets its own onEnterAnimationEnd.
        enterAnimationDone = false;
        // Runs after the current message. If an enter animation was loaded by then,
        // enterAnimationPending is set and its listener dispatches instead; otherwise this does.
        view.post(() -> {
            if (!enterAnimationPending) dispatchEnterAnimationEnd();
        });
    }

    private void dispatchEnterAnimationEnd() {
        // Returns when the hook already ran for this view, or when the page was removed before the
        // frame or the animation ended.
        if (enterAnimationDone || !isAdded()) return;
        enterAnimationDone = true;
        onEnterAnimationEnd(savedState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Exit animations, a transaction with no animation resource, and a detached page all keep
        // the default behaviour.
        if (!enter || nextAnim == 0 || getContext() == null) return super.onCreateAnimation(transit, enter, nextAnim);
        Animation animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
        // Only an enter animation that comes before onEnterAnimationEnd gets a listener. A later
        // one, as when a hidden page is shown again, adds none, so the hook runs once per view.
        if (!enterAnimationDone) {
            // a new page: onEnterAnimationEnd waits for its enter animation instead of the next frame
            enterAnimationPending = true;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    enterAnimationPending = false;
                    dispatchEnterAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
        }
        return animation;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the page becomes visible only when isShownToUser also holds: not hidden,
        // hinted visible, and with a visible parent.
        if (!supportVisible && isShownToUser()) dispatchSupportVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (supportVisible) dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Changes made while paused only update the framework state, and onResume checks them
        // again.
        if (isResumed()) {
            if (hidden && supportVisible) dispatchSupportVisible(false);
            else if (!hidden && !supportVisible && isShownToUser()) dispatchSupportVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            // The same rule applies to the hint a pager sets on its side pages: false hides the
            // page, and true shows it only when it is otherwise shown.
            if (!isVisibleToUser && supportVisible) dispatchSupportVisible(false);
            else if (isVisibleToUser && !supportVisible && isShownToUser()) dispatchSupportVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so both flags start over: the next resume dispatches visible and runs
        // onLazyInitView again.
        supportVisible = false;
        lazyInitDone = false;
        rootView = null;
    }

    private boolean isShownToUser() {
        if (isHidden() || !getUserVisibleHint()) return false;
        Fragment parent = getParentFragment();
        // A BaseFragment parent counts by its own supportVisible, so a child is never visible
        // while its parent page is not. Other parents use Fragment.isVisible.
        return parent == null || (parent instanceof BaseFragment ? ((BaseFragment) parent).isSupportVisible() : parent.isVisible());
    }

    private void dispatchSupportVisible(boolean visible) {
        // Set first, so a child's isShownToUser in the loop below already sees this page's new
        // state.
        supportVisible = visible;
        if (visible) {
            // Example: the first show sets lazyInitDone and runs onLazyInitView, then
            // onSupportVisible. A later hide and show runs only onSupportVisible.
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        // children follow their parent: they become visible with it when they are shown themselves
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (!(child instanceof BaseFragment) || !child.isResumed()) continue;
                BaseFragment page = (BaseFragment) child;
                if (!visible && page.supportVisible) page.dispatchSupportVisible(false);
                else if (visible && !page.supportVisible && page.isShownToUser()) page.dispatchSupportVisible(true);
            }
        }
    }

    public boolean isSupportVisible() {
        return supportVisible;
    }

    // ---- hooks ----

    @LayoutRes
    public int getLayoutId() {
        return 0;
    }

    protected void onFragmentArguments(Bundle arguments) {
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void initViews(Bundle savedInstanceState) {
    }

    public void setupView(Bundle savedInstanceState) {
    }

    public void setupViews(Bundle savedInstanceState) {
    }

    public void viewCreate(Bundle savedInstanceState) {
    }

    public void onViewReady(Bundle savedInstanceState) {
    }

    public void onInitView(Bundle savedInstanceState) {
    }

    public void initTitleBar(Bundle savedInstanceState) {
    }

    public void initListeners(Bundle savedInstanceState) {
    }

    public void initListener(Bundle savedInstanceState) {
    }

    public void initEvent(Bundle savedInstanceState) {
    }

    public void initEvent() {
    }

    public void bindEvents(Bundle savedInstanceState) {
    }

    public void bindEvents() {
    }

    public void initData(Bundle savedInstanceState) {
    }

    public void initObserver() {
    }

    public void initObservers() {
    }

    public void dataObserver() {
    }

    public void observeData() {
    }

    public void subscribeData() {
    }

    public void subscribeEvents() {
    }

    public void onSubscribeEvent() {
    }

    public void registerEvents() {
    }

    public void registerRxBus() {
    }

    /** Runs once, the first time the page is shown to the user: the page loads its data. */
    public void onLazyInitView(Bundle savedInstanceState) {
        // The five lazy-load names run in this order with the same state. All are empty except
        // loadData, which forwards to loadData().
        onLazyLoad(savedInstanceState);
        onLazyInit(savedInstanceState);
        initLazyData(savedInstanceState);
        loadInitialData(savedInstanceState);
        loadData(savedInstanceState);
    }

    public void onLazyLoad(Bundle savedInstanceState) {
    }

    public void onLazyInit(Bundle savedInstanceState) {
    }

    public void initLazyData(Bundle savedInstanceState) {
    }

    public void loadInitialData(Bundle savedInstanceState) {
    }

    public void loadData(Bundle savedInstanceState) {
        loadData();
    }

    public void loadData() {
    }

    /** Runs when the page's enter animation has ended (or on the first frame without one). */
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
        onVisible();
    }

    public void onSupportInvisible() {
        onInvisible();
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    /** A page started again in SINGLETOP or SINGLETASK mode gets the new arguments here. */
    public void onNewBundle(Bundle args) {
    }

    /** The answer of a page started with {@link #startForResult}, when that page is popped. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Back press: return true to consume it. */
    public boolean onBackPressedSupport() {
        // By default the chain ends in handleBackPressed returning false, so the press is not
        // consumed and the page is popped.
        return onBackPressed();
    }

    public boolean onBackPressed() {
        return handleBackPressed();
    }

    public boolean handleBackPressed() {
        return false;
    }

    public boolean isCustomAnimator() {
        return false;
    }

    public FragmentAnimator getCustomAnimator() {
        return null;
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    // ---- host access ----

    public BaseActivity getHostActivity() {
        return mActivity;
    }

    public BaseActivity getBaseActivity() {
        return mActivity;
    }

    public BaseActivity getFragmentActivity() {
        return mActivity;
    }

    public Context getHostContext() {
        return mContext;
    }

    public Context getFragmentContext() {
        return mContext;
    }

    /** The context the fragment is attached to: its dialogs are built on it, as a window needs. */
    public Context getAppContext() {
        return mContext;
    }

    /** The fragment's view, as on later Fragment versions: it throws while there is none. */
    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        return view;
    }

    public final Bundle requireArguments() {
        Bundle args = getArguments();
        if (args == null) throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        return args;
    }

    // ---- the stack ----

    public void start(BaseFragment to) {
        start(to, STANDARD);
    }

    public void start(BaseFragment to, int launchMode) {
        // The new page goes into this page's container (getId), and this page's manager holds the
        // entry, so the new page pops with this stack.
        startFrom(requireFragmentManager(), getId(), this, to, launchMode, -1, animator());
    }

    public void showFragment(BaseFragment to) {
        start(to);
    }

    public void startForResult(BaseFragment to, int requestCode) {
        // The code is stored on the new page, with this page as its target. Example: after
        // startForResult(p, 5), p calls setFragmentResult(RESULT_OK, b) and pops, and this page
        // gets onFragmentResult(5, RESULT_OK, b). A negative code registers nothing.
        startFrom(requireFragmentManager(), getId(), this, to, STANDARD, requestCode, animator());
    }

    /** Starts {@code to} and takes this page off the stack. */
    public void startWithPop(BaseFragment to) {
        FragmentManager fm = requireFragmentManager();
        // Read before the pop, which removes this page.
        int containerId = getId();
        // With no back-stack entry nothing is popped, and this page is then only covered by the
        // new one.
        if (fm.getBackStackEntryCount() > 0) fm.popBackStackImmediate();
        // getTopFragment is asked after the synchronous pop, so it gives the page now on top,
        // which startFrom hides.
        startFrom(fm, containerId, getTopFragment(fm), to, STANDARD, -1, animator());
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(this);
    }

    /** Sets what a page started for result answers when it is popped. */
    public void setFragmentResult(int resultCode, Bundle data) {
        // Only stored here; popStack hands it over when this page is popped. Without a call, the
        // answer is RESULT_CANCELED with null data.
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public void setResult(int resultCode, Bundle data) {
        setFragmentResult(resultCode, data);
    }

    public void pop() {
        // pop goes through mActivity. With a null host, or in a child manager, a page on the last
        // entry is neither popped nor finished.
        popStack(requireFragmentManager(), mActivity);
    }

    public void popBack() {
        pop();
    }

    public void goBack() {
        pop();
    }

    public void finishPage() {
        pop();
    }

    public void finish() {
        pop();
    }

    /** Handles a back button on the page as the system back key would. */
    public void onBackClick() {
        // Goes through the activity's onBackPressed, which BaseActivity routes to
        // onBackPressedSupport, so nested pages get the press first.
        if (mActivity != null) mActivity.onBackPressed();
    }

    /** Pops every page above the latest {@code target} page, and that page too when included. */
    public void popTo(Class<?> target, boolean includeTarget) {
        popTo(requireFragmentManager(), target, includeTarget);
    }

    public void loadRootFragment(int containerId, BaseFragment root) {
        // The root is added to the child manager with a back-stack entry, so it counts as the
        // first entry there.
        loadRoot(getChildFragmentManager(), containerId, root);
    }

    /** Adds several roots to one container (tabs); only the one at {@code showPosition} shows. */
    public void loadRootFragments(int containerId, int showPosition, BaseFragment... roots) {
        loadRoots(getChildFragmentManager(), containerId, showPosition, roots);
    }

    public void showHideFragment(BaseFragment show) {
        showHide(getChildFragmentManager(), show, null);
    }

    public void showHideFragment(BaseFragment show, BaseFragment hide) {
        showHide(getChildFragmentManager(), show, hide);
    }

    /** Switches the shown child root (a tab): shows one, hides the other. */
    public void switchFragment(BaseFragment show, BaseFragment hide) {
        showHideFragment(show, hide);
    }

    /** A fragment of the given class among this page's children, else beside this page. */
    public <T extends Fragment> T findFragment(Class<T> type) {
        // Children are searched only while this page is attached. When none matched, the manager
        // holding this page is tried, if it exists.
        T found = isAdded() ? findIn(getChildFragmentManager(), type) : null;
        return found != null || getFragmentManager() == null ? found : findIn(getFragmentManager(), type);
    }

    private static <T extends Fragment> T findIn(FragmentManager fm, Class<T> type) {
        List<Fragment> fragments = fm.getFragments();
        // Searches from the end, so the most recently added match wins.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) return type.cast(fragments.get(i));
        }
        return null;
    }

    public <T extends Fragment> T findChildFragment(Class<T> type) {
        return findIn(getChildFragmentManager(), type);
    }

    /** The top page of the stack this page is in. */
    public BaseFragment getTopFragment() {
        return getTopFragment(requireFragmentManager());
    }

    /** The page under this one in its stack, or null. */
    public BaseFragment getPreFragment() {
        List<Fragment> fragments = requireFragmentManager().getFragments();
        // indexOf gives -1 when this page is not in the list, so i starts at -2 and null is
        // returned. Fragments of other types in between are skipped.
        for (int i = fragments.indexOf(this) - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof BaseFragment) return (BaseFragment) fragments.get(i);
        }
        return null;
    }

    public void hideSoftInput() {
        View view = getView();
        // With no view or context yet, there is nothing to do.
        if (view == null || mContext == null) return;
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Colours the status bar above the page. */
    public void setStatusBarColor(@ColorRes int colorRes) {
        // Window.setStatusBarColor exists from API 21, so older versions keep their bar colour.
        if (mActivity != null && Build.VERSION.SDK_INT >= 21) {
            mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, colorRes));
        }
    }

    /** The title bar runs up under the status bar, so the two share the colour. */
    public void setTitleBarColor(@ColorRes int colorRes) {
        setStatusBarColor(colorRes);
    }

    /** Colours the status bar and gives it dark icons, for a light bar. */
    public void statusBarDarkFont(@ColorRes int colorRes) {
        setStatusBarColor(colorRes);
        if (mActivity != null) StatusBarUtil.setLightMode(mActivity, true);
    }

    // ---- camera and album pickers; their results come back to onActivityResult ----

    /** Request code of a camera capture; the picture or video is in {@link #cameraFile}. */
    public static final int REQUEST_CAPTURE = 2;
    /** Request code of the album pickers for pictures. */
    public static final int REQUEST_ALBUM = 3;
    /** Request code of the album picker for videos. */
    public static final int REQUEST_VIDEO_ALBUM = 4;
    /**
     * getUriForFile resolves cameraFile through the FileProvider registered under this authority.
     */
    private static final String FILE_AUTHORITY = "com.garlavo.liudao.fileProvider";

    /** The file the last camera capture writes to. */
    public File cameraFile;

    public void takePhoto() {
        capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg");
    }

    public void takeVideo() {
        capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4");
    }

    private void capture(String action, String suffix) {
        // Uses the external cache when it is available, or else the internal cache dir.
        File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
        // The millisecond stamp gives each capture its own name, in the form capture_<millis>.jpg.
        cameraFile = new File(dir, "capture_" + System.currentTimeMillis() + suffix);
        // From API 24, a file Uri handed to another app can throw FileUriExposedException, so a
        // content Uri is used there. Older versions get the file Uri.
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(mContext, FILE_AUTHORITY, cameraFile) : Uri.fromFile(cameraFile);
        Intent intent = new Intent(action)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /** Picks one picture from the albums; the Album list comes back as "select_result". */
    public void openAlbum() {
        // One picture in single mode, so select_mode is 0.
        openAlbum(1, true);
    }

    /** Picks up to {@code maxCount} pictures from the albums (mode 0 for one, else 1). */
    public void openAlbum(int maxCount, boolean single) {
        // The activity is started by class name within this app's package, so a wrong name fails
        // only when the activity is started.
        Intent intent = new Intent().setClassName(mContext, "com.renvafen.albums.selector.AlbumSelectorActivity")
                .putExtra("select_type", 0)
                .putExtra("select_count", maxCount)
                .putExtra("select_mode", single ? 0 : 1)
                .putExtra("show_camera", true)
                .putExtra("show_snapchat", false);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Picks up to {@code maxCount} items of the albums (select type 2: pictures and videos); the Album
     * list comes back as "select_result" (request code 3).
     */
    public void pickAlbumMedia(int selectType, int maxCount, boolean single, boolean showCamera, boolean showSnapchat) {
        Intent intent = new Intent().setClassName(mContext, "com.renvafen.albums.selector.AlbumSelectorActivity")
                .putExtra("select_type", selectType)
                .putExtra("select_count", maxCount)
                .putExtra("select_mode", single ? 0 : 1)
                .putExtra("show_camera", showCamera)
                .putExtra("show_snapchat", showSnapchat);
        // Always uses REQUEST_ALBUM, whatever selectType is.
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** Picks up to {@code maxCount} pictures; the Image list comes back as "select_result". */
    public void startAlbum(int maxCount, boolean single) {
        // Type 0, with the camera shown and snapchat hidden.
        startAlbum(0, maxCount, single, true, false);
    }

    /**
     * Picks pictures (type 0, request code 3) or videos (type 1, request code 4); the selection
     * comes back as "select_result".
     */
    public void startAlbum(int selectType, int maxCount, boolean single, boolean showCamera, boolean showSnapchat) {
        // A different selector activity, with its own key names (max_select_count,
        // select_count_mode).
        Intent intent = new Intent().setClassName(mContext, "com.renvafen.images.selector.MultiImageSelectorActivity")
                .putExtra("select_type", selectType)
                .putExtra("max_select_count", maxCount)
                .putExtra("select_count_mode", single ? 0 : 1)
                .putExtra("show_camera", showCamera)
                .putExtra("show_snapchat", showSnapchat);
        // Example: selectType 1 gives 4, while 0 or any other value gives 3.
        startActivityForResult(intent, selectType == 1 ? REQUEST_VIDEO_ALBUM : REQUEST_ALBUM);
    }

    private FragmentAnimator animator() {
        // A page's own animator wins only when isCustomAnimator is true and getCustomAnimator
        // gives one. Otherwise the activity's animator is used, or none without a BaseActivity
        // host, and startFrom then sets no animations.
        if (isCustomAnimator() && getCustomAnimator() != null) return getCustomAnimator();
        return mActivity != null ? mActivity.getFragmentAnimator() : null;
    }

    // ---- stack operations shared with BaseActivity ----

    static void loadRoot(FragmentManager fm, int containerId, BaseFragment root) {
        // The class name is both the tag and the back-stack name, which popTo and SINGLETASK rely
        // on. commitAllowingStateLoss commits even after state was saved.
        String tag = root.getClass().getName();
        fm.beginTransaction().add(containerId, root, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Tab roots get no back-stack entry, so back presses do not switch tabs. Example: three roots
     * with showPosition 1 hide roots 0 and 2, and a position outside the array hides all of them.
     */
    static void loadRoots(FragmentManager fm, int containerId, int showPosition, BaseFragment... roots) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < roots.length; i++) {
            ft.add(containerId, roots[i], roots[i].getClass().getName());
            if (i != showPosition) ft.hide(roots[i]);
        }
        ft.commitAllowingStateLoss();
    }

    static void showHide(FragmentManager fm, BaseFragment show, BaseFragment hide) {
        FragmentTransaction ft = fm.beginTransaction().show(show);
        if (hide != null) {
            // Hiding the page that is being shown is skipped.
            if (hide != show) ft.hide(hide);
        } else {
            // When no page to hide is given, every other fragment in show's container is hidden.
            for (Fragment f : fm.getFragments()) {
                if (f != show && f.getId() == show.getId()) ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    static void startFrom(FragmentManager fm, int containerId, BaseFragment from, BaseFragment to,
                          int launchMode, int requestCode, FragmentAnimator anim) {
        // SINGLETOP reuses the top page, and SINGLETASK reuses the latest page of the exact class
        // anywhere in the stack. The reused page gets to's arguments through onNewBundle, and to
        // is never added. Example: with stack A, B, C, start(B, SINGLETASK) pops C and B gets
        // onNewBundle.
        if (launchMode == SINGLETOP || launchMode == SINGLETASK) {
            BaseFragment existing = launchMode == SINGLETOP ? getTopFragment(fm) : findInStack(fm, to.getClass());
            if (existing != null && existing.getClass() == to.getClass()) {
                if (existing != getTopFragment(fm)) popTo(fm, to.getClass(), false);
                existing.onNewBundle(to.getArguments());
                return;
            }
        }
        // Plain starts pass -1, so only startForResult sets a target.
        if (requestCode >= 0) {
            to.resultTarget = from;
            to.requestCode = requestCode;
        }
        String tag = to.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction();
        // Order: enter for to, exit for the covered page, then popEnter and popExit for when the
        // entry is popped.
        if (anim != null) ft.setCustomAnimations(anim.getEnter(), anim.getExit(), anim.getPopEnter(), anim.getPopExit());
        ft.add(containerId, to, tag);
        BaseFragment top = getTopFragment(fm);
        // The page hidden is the current top when it is in this container, or else from.
        BaseFragment covered = top != null && top.getId() == containerId ? top : from;
        // Hidden, not removed: the covered page keeps its view and state, and popping the entry
        // removes to and shows the covered page again in one step.
        if (covered != null && covered.isAdded()) ft.hide(covered);
        ft.addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Pops the top page. The bottom page of the activity's stack is not popped: the activity
     * finishes instead. A page started for result hands its result to the page that started it.
     */
    static void popStack(FragmentManager fm, Activity host) {
        int count = fm.getBackStackEntryCount();
        // Example: with two entries the top is popped. With one, only the activity's own manager
        // finishes the activity, while a child manager keeps its last page.
        if (count > 1) {
            // Read before the pop, which removes it.
            BaseFragment top = getTopFragment(fm);
            // After state was saved popBackStackImmediate throws, so nothing is popped then. A
            // false return, meaning nothing was popped, also sends no result.
            if (fm.isStateSaved() || !fm.popBackStackImmediate()) return;
            // Delivered after the pop, and only to a target that is still attached.
            if (top != null && top.resultTarget != null && top.resultTarget.isAdded()) {
                top.resultTarget.onFragmentResult(top.requestCode, top.resultCode, top.resultData);
            }
        } else if (host != null && host instanceof BaseActivity && fm == ((BaseActivity) host).getSupportFragmentManager()) {
            host.finish();
        }
    }

    static void popTo(FragmentManager fm, Class<?> target, boolean includeTarget) {
        // Skipped after state was saved, when popBackStackImmediate would throw.
        if (fm.isStateSaved()) return;
        // Entries are named after page classes, so the search stops at the latest entry of that
        // class; if there is none, nothing is popped.
        fm.popBackStackImmediate(target.getName(), includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    /** The last added page of a fragment manager that is shown (not hidden, not a pager's side page). */
    static BaseFragment getTopFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            // Hidden pages and pages with a false visible hint are passed over, so among several
            // tabs the shown one is the top.
            if (f instanceof BaseFragment && f.isAdded() && !f.isHidden() && f.getUserVisibleHint()) return (BaseFragment) f;
        }
        return null;
    }

    private static BaseFragment findInStack(FragmentManager fm, Class<?> type) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // Exact class match only: a subclass of type does not count.
            if (fragments.get(i).getClass() == type) return (BaseFragment) fragments.get(i);
        }
        return null;
    }

    /** Offers a back press to the innermost shown page first, then to its parents. */
    static boolean dispatchBackPressed(FragmentManager fm) {
        BaseFragment top = getTopFragment(fm);
        if (top == null) return false;
        // Recursion reaches the innermost shown page first, and a page sees the press only when no
        // child consumed it. Example: when the activity's page P shows child C, C's
        // onBackPressedSupport runs first, and P's runs only when C's returns false.
        if (top.isAdded() && dispatchBackPressed(top.getChildFragmentManager())) return true;
        return top.onBackPressedSupport();
    }
}
