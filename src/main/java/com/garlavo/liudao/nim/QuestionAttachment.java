/*
 * Carries a question card: a list of QuestionListEntity items. They are stored under "questions"
 * as an array of objects with id, question, answer_text and answer_type. packData walks the list
 * to build the array, and parseData builds a fresh list from it.
 */
package com.garlavo.liudao.nim;

import com.garlavo.liudao.model.entity.QuestionListEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问卡片消息
 */
public class QuestionAttachment extends CustomAttachment {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Stays null until parseData finds a "questions" array or setQuestionList is called.
     */
    private List<QuestionListEntity> questionList;

    public QuestionAttachment(int attachType) {
        super(attachType);
    }

    public List<QuestionListEntity> getQuestionList() {
        return questionList;
    }

    @Override
    public JSONObject packData() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2480, new Class[0], JSONObject.class);
        if (proxyResult.isSupported) {
            return (JSONObject) proxyResult.result;
        }

        JSONObject data = new JSONObject();
        JSONArray queArray = new JSONArray();
        try {
            // questionList must be non-null here, because a null list throws outside the
            // JSONException catch.
            for (QuestionListEntity entity : questionList) {
                JSONObject queRe = new JSONObject();
                queRe.put("id", entity.getId());
                queRe.put("question", entity.getQuestion());
                queRe.put("answer_text", entity.getAnswer_text());
                queRe.put("answer_type", entity.getAnswer_type());
                queArray.put(queRe);
            }
            // The array is attached only after every entry is built; a JSONException in the loop
            // leaves "questions" out of the returned object.
            data.put("questions", queArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 2479, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        // Without a "questions" array the previous list is kept, not cleared.
        JSONArray queArray = data.optJSONArray("questions");
        if (queArray != null) {
            int questLen = queArray.length();
            // Presized to the array length; each successful parse replaces the list rather than
            // appending to it.
            questionList = new ArrayList<>(questLen);
            for (int i = 0; i < questLen; i++) {
                JSONObject obj = queArray.optJSONObject(i);
                // Constructor argument order is id, question, answer_text, answer_type, matching
                // the keys packData writes.
                QuestionListEntity quest = new QuestionListEntity(obj.optInt("id"), obj.optString("question"), obj.optString("answer_text"), obj.optInt("answer_type"));
                questionList.add(quest);
            }
        }
    }

    public void setQuestionList(List<QuestionListEntity> questionList) {
        this.questionList = questionList;
    }
}
