/*
 * Exercises the fragment stack library on a host activity whose container is a plain FrameLayout
 * and which runs no transition animations. Each Page appends its callbacks (lazy init, visible,
 * invisible, new bundle, result, back) to its own events list, and the tests compare those lists.
 * The cases cover visibility hand-off on start and pop, back dispatch from the top page and from a
 * nested child stack, and result delivery on pop or back. They also cover launch-mode reuse, popTo
 * and startWithPop. Fragment transactions complete on the main looper, so every step idles it
 * before asserting.
 */
package com.renvafen.fragmentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvafen.fragmentation.anim.DefaultNoAnimator;
import com.renvafen.fragmentation.anim.FragmentAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentStackTest {
    /**
     * Ids are assigned in code, so containers need no layout resources. Every Page's view reuses
     * CHILD_CONTAINER, so a nested stack loads inside its own parent's view.
     */
    static final int CONTAINER = 0x7f7f0001;
    static final int CHILD_CONTAINER = 0x7f7f0002;

    /**
     * Host with a single code-built container; the no-op animator lets transactions finish without
     * animation time, so one idle settles the stack.
     */
    public static class HostActivity extends BaseActivity {
        @Override
        public void initView(Bundle savedInstanceState) {
            // The theme is set before the content view is built so views created afterwards pick
            // it up.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }

        @Override
        public FragmentAnimator onCreateFragmentAnimator() {
            return new DefaultNoAnimator();
        }
    }

    /**
     * consumeBack decides whether this page keeps a back press, and withChildStack must be set
     * before the page starts, because initData reads it to load a ChildPage into the page's own
     * container.
     */
    public static class Page extends BaseFragment {
        final List<String> events = new ArrayList<>();
        boolean consumeBack;
        boolean withChildStack;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout view = new FrameLayout(inflater.getContext());
            view.setId(CHILD_CONTAINER);
            return view;
        }

        @Override
        public void initData(Bundle savedInstanceState) {
            // Loading here, after the view exists, lets the child find CHILD_CONTAINER inside this
            // page's view.
            if (withChildStack) loadRootFragment(CHILD_CONTAINER, new ChildPage());
        }

        @Override
        public void onLazyInitView(Bundle savedInstanceState) {
            events.add("lazy");
        }

        @Override
        public void onSupportVisible() {
            events.add("visible");
        }

        @Override
        public void onSupportInvisible() {
            events.add("invisible");
        }

        @Override
        public void onNewBundle(Bundle args) {
            // Records the k argument, so a test can tell which bundle reached an existing page
            // that was reused.
            events.add("newBundle:" + args.getString("k"));
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            // Missing data is logged as null. For example, request 7 with RESULT_OK (-1) and k=v
            // gives "result:7:-1:v".
            events.add("result:" + requestCode + ":" + resultCode + ":" + (data == null ? null : data.getString("k")));
        }

        @Override
        public boolean onBackPressed() {
            events.add("back");
            // True keeps the stack unchanged; false lets the library go on to pop or to the
            // activity.
            return consumeBack;
        }
    }

    /**
     * Empty subclasses give pages a distinct class, so popTo, findChildFragment and launch modes
     * can select them by type.
     */
    public static class OtherPage extends Page {
    }

    public static class ChildPage extends Page {
    }

    private HostActivity activity;

    @Before
    public void setUp() {
        // setup drives the activity through create to resume, so initView has installed the
        // container before any test loads a fragment.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private void idle() {
        // Runs everything posted to the main looper, including pending fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads a fresh Page as the stack's root and idles so it is shown and has had its lazy and
     * visible callbacks.
     */
    private Page root() {
        Page root = new Page();
        activity.loadRootFragment(CONTAINER, root);
        idle();
        return root;
    }

    @Test
    public void backGoesToTheTopPageFirstThenPopsAndTheLastPageFinishes() {
        Page root = root();
        Page top = new OtherPage();
        root.start(top);
        idle();
        assertSame(top, activity.getTopFragment());
        // Starting top hides root, so root logs invisible right after its own first visible.
        assertEquals(List.of("lazy", "visible", "invisible"), root.events);
        assertEquals(List.of("lazy", "visible"), top.events);

        top.consumeBack = true;
        // The top page consumes the press, so nothing is popped.
        activity.onBackPressed();
        idle();
        assertSame(top, activity.getTopFragment());

        top.consumeBack = false;
        activity.onBackPressed();
        idle();
        // Popping top makes root visible again, which is why its last event is visible.
        assertSame(root, activity.getTopFragment());
        assertEquals("visible", root.events.get(root.events.size() - 1));
        assertFalse(top.isAdded());
        assertFalse(activity.isFinishing());

        // With only the root left, back finishes the activity instead of popping; finish sets
        // isFinishing at once, so no idle is needed.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInnermostShownChildGetsTheBackPressBeforeItsParent() {
        Page root = root();
        Page parent = new OtherPage();
        parent.withChildStack = true;
        root.start(parent);
        idle();
        // The child was loaded by the parent's initData into the parent's own container.
        ChildPage child = parent.findChildFragment(ChildPage.class);
        assertNotNull(child);
        assertTrue(child.isSupportVisible());

        child.consumeBack = true;
        activity.onBackPressed();
        idle();
        // Only back entries are compared, since the lists also hold visibility events.
        assertEquals(List.of("back"), filter(child.events, "back"));
        assertEquals(List.of(), filter(parent.events, "back"));
        assertSame(parent, activity.getTopFragment());

        child.consumeBack = false;
        // The child passes the press up, the parent does not consume it either, so the parent is
        // popped and the child goes with it.
        activity.onBackPressed();
        idle();
        assertEquals(List.of("back"), filter(parent.events, "back"));
        assertSame(root, activity.getTopFragment());
        assertFalse(child.isSupportVisible());
    }

    @Test
    public void aPageStartedForResultAnswersWhenPopped() {
        Page root = root();
        Page asked = new OtherPage();
        root.startForResult(asked, 7);
        idle();
        Bundle data = new Bundle();
        data.putString("k", "v");
        // The result is stored on the asked page and delivered to the page that started it when it
        // is popped: request 7, RESULT_OK and k=v.
        asked.setFragmentResult(Activity.RESULT_OK, data);
        asked.pop();
        idle();
        assertTrue(root.events.contains("result:7:-1:v"));

        Page cancelled = new OtherPage();
        root.startForResult(cancelled, 8);
        idle();
        // Leaving through back without a result gives RESULT_CANCELED (0) and no data, hence
        // "result:8:0:null".
        activity.onBackPressed();
        idle();
        assertTrue(root.events.contains("result:8:0:null"));
    }

    @Test
    public void launchModesReuseAPageAndPopToRemovesThoseAbove() {
        Page root = root();
        Page second = new OtherPage();
        root.start(second);
        idle();
        Page third = new Page();
        second.start(third);
        idle();

        Page again = new OtherPage();
        Bundle args = new Bundle();
        args.putString("k", "top");
        again.setArguments(args);
        // SINGLETASK finds the OtherPage already in the stack (second) and reuses it. Pages above
        // it (third) are removed, its arguments arrive through onNewBundle, and the new instance
        // is never added.
        third.start(again, BaseFragment.SINGLETASK);
        idle();
        assertSame(second, activity.getTopFragment());
        assertFalse(third.isAdded());
        assertTrue(second.events.contains("newBundle:top"));

        Page same = new OtherPage();
        same.setArguments(args);
        // SINGLETOP reuses second because an OtherPage is already on top, so same is dropped.
        second.start(same, BaseFragment.SINGLETOP);
        idle();
        assertSame(second, activity.getTopFragment());
        assertFalse(same.isAdded());

        second.start(new Page());
        idle();
        // Inclusive popTo removes the nearest OtherPage (second, since again and same were never
        // added) and everything above it, which leaves root.
        activity.getTopFragment().popTo(OtherPage.class, true);
        idle();
        assertSame(root, activity.getTopFragment());
        // A single entry remains, so the root's own load counts as one back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        Page replacement = new OtherPage();
        // The root is popped and the replacement takes its place, so the count stays at 1.
        root.startWithPop(replacement);
        idle();
        assertSame(replacement, activity.getTopFragment());
        assertFalse(root.isAdded());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Keeps only the entries equal to name, in their original order.
     */
    private static List<String> filter(List<String> events, String name) {
        List<String> out = new ArrayList<>();
        for (String e : events) if (e.equals(name)) out.add(e);
        return out;
    }
}
