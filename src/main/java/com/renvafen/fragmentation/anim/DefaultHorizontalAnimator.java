/*
 * Fills all four FragmentAnimator slots with the h_fragment animation resources, giving horizontal
 * start and pop transitions.
 */
package com.renvafen.fragmentation.anim;

import com.renvafen.base.R;

/**
 * A started fragment slides in from the right; a popped one slides out to the right.
 */
public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(R.anim.h_fragment_enter, R.anim.h_fragment_exit, R.anim.h_fragment_pop_enter, R.anim.h_fragment_pop_exit);
    }
}
