/*
 * Builds a one-off fragment start with its own animations. setCustomAnimations stores a
 * FragmentAnimator, then start or startForResult hands it to BaseFragment.startFrom with the
 * source fragment's manager and container id.
 */
package com.renvafen.fragmentation;

import android.support.annotation.AnimRes;

import com.renvafen.fragmentation.anim.FragmentAnimator;

/**
 * A start with its own animations, from {@link BaseFragment#extraTransaction()}.
 */
public class ExtraTransaction {
    private final BaseFragment from;
    /**
     * Stays null until setCustomAnimations is called, and each call replaces the previous
     * animator.
     */
    private FragmentAnimator animator;

    ExtraTransaction(BaseFragment from) {
        this.from = from;
    }

    public ExtraTransaction setCustomAnimations(@AnimRes int enter, @AnimRes int exit) {
        // The two-argument form leaves popEnter and popExit at 0, so popping the started fragment
        // runs no animation.
        animator = new FragmentAnimator(enter, exit, 0, 0);
        return this;
    }

    public ExtraTransaction setCustomAnimations(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        animator = new FragmentAnimator(enter, exit, popEnter, popExit);
        return this;
    }

    public void start(BaseFragment to) {
        // from.getId() puts the new fragment in the source's container; -1 goes where
        // startForResult passes its request code.
        BaseFragment.startFrom(from.requireFragmentManager(), from.getId(), from, to, BaseFragment.STANDARD, -1, animator);
    }

    public void startForResult(BaseFragment to, int requestCode) {
        BaseFragment.startFrom(from.requireFragmentManager(), from.getId(), from, to, BaseFragment.STANDARD, requestCode, animator);
    }
}
