/*
 * Opens a routed fragment from a host BaseFragment and records an analytics event for some
 * destinations. onRoute ignores anything that is not a BaseFragment and calls trackEnter before
 * starting, so arguments it adds are in place when the fragment runs. It then chooses how to start
 * from the builder settings: tabIndex first, then targetLevel, otherwise a plain or popping start.
 * The setters return this so they can be chained, and the optional callback fires once the start
 * call returns.
 */
package com.garlavo.liudao.router;

import android.support.v4.app.Fragment;

import com.garlavo.liudao.LocalDataCache;
import com.garlavo.liudao.analytics.StatsTracker;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.router.RouteCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 通过宿主Fragment打开路由到的Fragment
 */
public class FragmentRouter implements RouteCallback {

    /**
     * Redirect consulted by PatchProxy before onRoute and trackEnter run their own bodies.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    protected Callback callback;
    protected BaseFragment currentFragment;
    /**
     * -1 means unset for both this and targetLevel; onRoute checks tabIndex first, so a set
     * tabIndex overrides targetLevel.
     */
    protected int tabIndex = -1;
    protected int targetLevel = -1;
    /**
     * Only consulted when neither tabIndex nor targetLevel is set.
     */
    protected boolean replace;

    private BaseFragment hostFragment;

    /**
     * Leaves hostFragment null, so this class's own onRoute cannot be used; subclasses that
     * override onRoute without touching hostFragment start from here.
     */
    public FragmentRouter() {
    }

    public FragmentRouter(BaseFragment fragment) {
        this.hostFragment = fragment;
    }

    public FragmentRouter setTabIndex(int index) {
        this.tabIndex = index;
        return this;
    }

    public FragmentRouter setReplace(boolean replace) {
        this.replace = replace;
        return this;
    }

    @Override
    public void onRoute(Fragment fragment) {
        if (PatchProxy.proxy(new Object[]{fragment}, this, changeQuickRedirect, false, 2509, new Class[]{Fragment.class}, Void.TYPE).isSupported || !(fragment instanceof BaseFragment)) {
            return;
        }
        trackEnter(fragment);//添加统计

        currentFragment = (BaseFragment) fragment;
        if (tabIndex == -1 && targetLevel == -1) {
            if (replace) {
                hostFragment.startWithPop(currentFragment);
            } else {
                hostFragment.start(currentFragment);
            }
        } else if (tabIndex != -1) {
            switch (tabIndex) {
                // Only 1 and 2 pass through; any other tab index, e.g. 5, starts on 0.
                case 1:
                    hostFragment.start(currentFragment, 1);
                    break;
                case 2:
                    hostFragment.start(currentFragment, 2);
                    break;
                default:
                    hostFragment.start(currentFragment, 0);
            }
        } else if (targetLevel != -1) {
            // Reached only when tabIndex is -1, so replace is ignored here as in the tab branch.
            hostFragment.startForResult(currentFragment, targetLevel);
        }
        // Runs after the start call returns, on every branch.
        if (callback != null) callback.onComplete();
    }

    public FragmentRouter setTargetLevel(int level) {
        this.targetLevel = level;
        return this;
    }

    /**
     * The request code startForResult is called with; the same as setTargetLevel.
     */
    public FragmentRouter setRequestCode(int requestCode) {
        return setTargetLevel(requestCode);
    }

    public interface Callback {

        void onComplete();
    }

    void trackEnter(Fragment fragment) {
        if (PatchProxy.proxy(new Object[]{fragment}, this, changeQuickRedirect, false, 2510, new Class[]{Fragment.class}, Void.TYPE).isSupported) {
            return;
        }
        // Matching is by simple class name, so renaming a destination class stops its event with
        // no error, and unlisted classes send nothing.
        String tagName = fragment.getClass().getSimpleName();
        switch (tagName) {
            case "UserHomeFragment":
                // Writes the current page into the destination's arguments; this relies on the
                // fragment having arguments and on trackEnter running before the fragment is
                // started.
                fragment.getArguments().putString("sourcepage", StatsTracker.getInstance().getCurrentPage());
                break;
            case "AuthedVideoFragment":
                String authUserId = fragment.getArguments().getString("user_id");
                StatsTracker.getInstance().newEvent("watch_certifiedvideo")
                        .put("user_id", LocalDataCache.INSTANCE.getUserId())
                        .put("homeuser_id", authUserId)
                        .build().send();
                break;
            case "AlbumAroundFragment":
                StatsTracker.getInstance().newEvent("enter_my360")
                        .put("user_id", LocalDataCache.INSTANCE.getUserId())
                        .send();
                break;
            case "ChatHomeFragment":
                String targetUser = fragment.getArguments().getString("session_id");
                StatsTracker.getInstance().newEvent("enter_chat")
                        .put("user_id", LocalDataCache.INSTANCE.getUserId())
                        .put("chat_user_id", targetUser)
                        .build().send();
                break;
            case "TeamP2PPubFragment":
                String inviteUid = fragment.getArguments().getString("user_id");
                StatsTracker.getInstance().newEvent("enter_P2Pteam_invite")
                        .put("user_id", LocalDataCache.INSTANCE.getUserId())
                        .put("invite_user_id", inviteUid)
                        .build().send();
                break;
            case "MyWalletFragment":
                StatsTracker.getInstance().newEvent("enter_wallet")
                        .put("user_id", LocalDataCache.INSTANCE.getUserId()).send();
                break;
            case "MyMemberFragment":
                StatsTracker.getInstance().newEvent("enter_vip_center")
                        .put("user_id", LocalDataCache.INSTANCE.getUserId()).build().send();
                break;
        }
    }
}
