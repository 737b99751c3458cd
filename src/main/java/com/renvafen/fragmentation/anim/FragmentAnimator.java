/*
 * Holds four animation resource ids as a plain value: subclasses set them through the
 * four-argument constructor, and callers read them through the getters.
 */
package com.renvafen.fragmentation.anim;

import android.support.annotation.AnimRes;

/**
 * The four transition animations of a fragment start: enter and exit when a fragment is started,
 * popEnter and popExit when it is popped. An id of 0 means no animation.
 */
public class FragmentAnimator {
    @AnimRes
    protected int enter;
    @AnimRes
    protected int exit;
    @AnimRes
    protected int popEnter;
    @AnimRes
    protected int popExit;

    /**
     * Leaves all four ids at 0, meaning no animation, unless a subclass sets the protected fields
     * itself.
     */
    public FragmentAnimator() {
    }

    public FragmentAnimator(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
