/*
 * Views a Message as a question and answer: the question is its title and the answer is its
 * content.
 */
package com.alratra.mc.android.bean;

public class QAMessage extends Message {

    public String getAnswer() {
        return getContent();
    }

    public String getQuestion() {
        return getTitle();
    }

    public void setAnswer(String answer) {
        setContent(answer);
    }

    public void setQuestion(String question) {
        setTitle(question);
    }
}
