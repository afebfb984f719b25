package com.lanravex.android.arc;

import java.util.Date;

/**
 * A chat entry whose text is not passed in; setMine takes it from the activity.
 */
public class ChatMessage {

    final ChatActivity activity;

    private String text;
    private boolean mine; //값이 true면 사용자가보낸메세지 값이 false면 수신받은 메세지
    private Date date;
    private boolean read;

    String sender;

    public ChatMessage(ChatActivity activity, Date date, boolean mine, String sender) {
        this.activity = activity;
        this.date = date;

        this.sender = sender;

        setMine(mine);
    }

    private void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Setting mine also replaces the text: sentText for own messages and receivedText otherwise, so
     * calling this later overwrites the text.
     */
    public void setMine(boolean mine) {
        this.mine = mine;

        setText(mine ? activity.sentText : activity.receivedText);
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isMine() {
        return mine;
    }


    public Date getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

}
