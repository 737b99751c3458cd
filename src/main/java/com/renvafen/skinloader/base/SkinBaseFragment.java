/*
 * Abstract subclass of BaseFragment that adds no members.
 */
package com.renvafen.skinloader.base;

import com.renvafen.fragmentation.BaseFragment;

public abstract class SkinBaseFragment extends BaseFragment {
}
