/*
 * Click handler that flips the selected state of the fl_choice_online frame inside the given
 * choice view and shows iv_choice_online only while that frame is selected.
 */
package com.garlavo.liudao.widget

import android.view.View
import android.widget.FrameLayout
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.setVisible

class OnlineToggleListener(private val choiceView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        choiceView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_online)
                .setSelected(!choiceView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_online)
                .isSelected())
        // The state is read again after the flip, so visibility follows the new value.
        setVisible(choiceView.findViewById(ViewIds.Id.iv_choice_online),
                choiceView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_online)
                        .isSelected())
    }
}
