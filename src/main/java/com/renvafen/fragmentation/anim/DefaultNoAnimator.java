/*
 * Passes 0 for all four animations, which FragmentAnimator treats as none.
 */
package com.renvafen.fragmentation.anim;

/**
 * Fragments start and pop without animation.
 */
public class DefaultNoAnimator extends FragmentAnimator {
    public DefaultNoAnimator() {
        super(0, 0, 0, 0);
    }
}
