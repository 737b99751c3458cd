/*
 * Passes a click on an item of a question list to the owning ChatRowQuestion, along with the
 * adapter, the clicked view and its position, unless a Robust patch handles the call first.
 */
package com.garlavo.liudao.widget.chatrow;

import android.view.View;

import com.garlavo.liudao.adapter.QuestionListAdapter;
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class QuestionItemClickListener implements BaseRecyclerAdapter.OnItemClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final QuestionListAdapter questionAdapter;
    private final ChatRowQuestion question;

    /**
     * Package-private, so only code in this package can pair a row with its adapter.
     */
    QuestionItemClickListener(ChatRowQuestion question, QuestionListAdapter questionAdapter) {
        this.question = question;
        this.questionAdapter = questionAdapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (PatchProxy.proxy(new Object[]{view, new Integer(position)}, this, changeQuickRedirect, false, 8504,
                new Class[]{View.class, int.class}, void.class).isSupported) {
            return;
        }
        question.onQuestionItemClick(questionAdapter, view, position);
    }
}
