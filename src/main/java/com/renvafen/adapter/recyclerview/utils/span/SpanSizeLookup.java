package com.renvafen.adapter.recyclerview.utils.span;

import com.renvafen.adapter.recycler.utils.GridSpanHelper;

/**
 * The span of a list position in a grid, for {@code WrapperAdapter.setSpanSizeLookup}.
 */
public interface SpanSizeLookup extends GridSpanHelper.SpanSizeLookup {
}
