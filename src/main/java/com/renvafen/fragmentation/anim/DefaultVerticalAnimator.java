/*
 * Fills all four FragmentAnimator slots with the v_fragment animation resources, giving vertical
 * start and pop transitions.
 */
package com.renvafen.fragmentation.anim;

import com.renvafen.base.R;

/**
 * A started fragment slides up from the bottom; a popped one slides down.
 */
public class DefaultVerticalAnimator extends FragmentAnimator {
    public DefaultVerticalAnimator() {
        super(R.anim.v_fragment_enter, R.anim.v_fragment_exit, R.anim.v_fragment_pop_enter, R.anim.v_fragment_pop_exit);
    }
}
