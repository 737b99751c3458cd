/*
 * Shows the attachment's questions as a vertical RecyclerView inside a bubble, always using the
 * received layout whatever the direction. Each bind builds a fresh adapter over the attachment's
 * list. A tapped item's answer type and text are forwarded to the row's action listener when that
 * listener is a ChatRowActionCallback.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.liudao.R;
import com.garlavo.liudao.adapter.QuestionListAdapter;
import com.garlavo.liudao.model.entity.QuestionListEntity;
import com.garlavo.liudao.nim.QuestionAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

import java.util.ArrayList;

public class ChatRowQuestion extends NimChatRow {


    protected QuestionAttachment attachment;
    private RecyclerView questionListView;

    public ChatRowQuestion(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    public ChatRowQuestion(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowQuestion(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateContent() {
        inflater.inflate(R.layout.chat_row_received_question, this);
    }

    @Override
    public void onBubbleClick() {
    }

    /**
     * If the listener is null or of another type, the tap is ignored.
     */
    final void onQuestionItemClick(QuestionListAdapter adapter, View view, int position) {
        QuestionListEntity questionListEntity = (QuestionListEntity) adapter.getItem(position);
        if (actionListener instanceof ChatRowActionCallback) {
            ((ChatRowActionCallback) actionListener).onActionClick(
                    questionListEntity.getAnswer_type(),
                    questionListEntity.getAnswer_text()
            );
        }
    }

    @Override
    public void findViews() {
        questionListView = (RecyclerView) findViewById(R.id.rv_question_list);
    }

    @Override
    public void bindContent() {
        attachment = (QuestionAttachment) message.getAttachment();

        // getQuestionList must return an ArrayList; any other List implementation makes this cast
        // throw ClassCastException.
        ArrayList<QuestionListEntity> questionList = (ArrayList<QuestionListEntity>) attachment
                .getQuestionList();
        QuestionListAdapter adapter = new QuestionListAdapter(context, questionList, R.layout
                .recycler_item_customer_question);
        // The layout manager and adapter are replaced on every bind, so a recycled row never shows
        // the previous message's questions.
        questionListView.setLayoutManager(new LinearLayoutManager(context));
        questionListView.setAdapter(adapter);

        // The lambda captures this bind's adapter, so getItem(position) reads from the same list
        // that is on screen.
        adapter.setOnItemClickListener((view, position) -> onQuestionItemClick(adapter, view, position));
    }

}
