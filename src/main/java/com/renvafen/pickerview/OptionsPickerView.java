/*
 * The first wheel's selection listener provides the link: with linkage on, it swaps the second
 * wheel's adapter for the sub-list at the chosen index. setPicker() gives both wheels their
 * adapters, and the second wheel stays hidden until setPicker() gets a non-empty options2.
 */
package com.renvafen.pickerview;

import android.content.Context;
import android.view.View;

import com.renvafen.pickerview.adapter.ArrayWheelAdapter;
import com.renvafen.pickerview.lib.WheelView;
import com.renvafen.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of one option from a list and, with a second list of lists, one option under it. Linked,
 * the second wheel shows the list for the first wheel's choice; confirm reports the indexes.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView wheel1;
    private final WheelView wheel2;
    private List<? extends List<T>> options2;
    /**
     * Protected so OptionsPicker can set it after setPicker().
     */
    protected boolean linkage = false;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel2.setVisibility(View.GONE);
        wheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // With three sub-lists, a selection at index 3 or more leaves the second wheel
                // unchanged.
                if (linkage && options2 != null && index < options2.size()) {
                    wheel2.setAdapter(new ArrayWheelAdapter<>(options2.get(index)));
                    // Back to the first entry, since the old index may not exist in the new
                    // sub-list.
                    wheel2.setCurrentItem(0);
                }
            }
        });
    }

    public void setPicker(List<T> options1, List<? extends List<T>> options2, boolean linkage) {
        this.options2 = options2;
        this.linkage = linkage;
        wheel1.setAdapter(new ArrayWheelAdapter<>(options1));
        // setCurrentItem() does not fire the selection listener, so the second wheel is loaded
        // from options2.get(0) directly below.
        wheel1.setCurrentItem(0);
        if (options2 != null && !options2.isEmpty()) {
            wheel2.setVisibility(View.VISIBLE);
            wheel2.setAdapter(new ArrayWheelAdapter<>(options2.get(0)));
            wheel2.setCurrentItem(0);
        } else {
            // Visibility is left as it was, so a second wheel never made visible stays hidden.
            wheel2.setAdapter(new ArrayWheelAdapter<>(new ArrayList<T>()));
        }
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheel1.setCyclic(cyclic1);
        wheel2.setCyclic(cyclic2);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            listener.onOptionsSelect(wheel1.getCurrentItem(),
                    wheel2.getVisibility() == View.VISIBLE ? wheel2.getCurrentItem() : 0, 0);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }
}
