/*
 * Passes both bounds unchanged to NumericWheelAdapter and adds nothing else.
 */
package com.renvafen.pickerview.adapter;

/**
 * {@link NumericWheelAdapter} under another name.
 */
public class RangeWheelAdapter extends NumericWheelAdapter {
    public RangeWheelAdapter(int minValue, int maxValue) {
        super(minValue, maxValue);
    }
}
