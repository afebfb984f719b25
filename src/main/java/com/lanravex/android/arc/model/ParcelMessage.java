package com.lanravex.android.arc.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

/**
 * The notice of one finished file transfer: the tasks send it as main message 8, the
 * notification shows it and NotificationControlActivity (type 1) reads it back under "bean".
 * outgoing is true for a file the phone received (a download); peerName, when set, is the saved
 * file's path.
 */
public class ParcelMessage implements Parcelable {

	private boolean outgoing;
	private String messageId;
	private String senderName;
	private String body;
	private String peerName;

	public ParcelMessage() {
	}

	protected ParcelMessage(Parcel in) {
		outgoing = in.readInt() != 0;
		messageId = in.readString();
		senderName = in.readString();
		body = in.readString();
		peerName = in.readString();
	}

	public static final Creator<ParcelMessage> CREATOR = new Creator<ParcelMessage>() {
		@Override
		public ParcelMessage createFromParcel(Parcel in) {
			return new ParcelMessage(in);
		}

		@Override
		public ParcelMessage[] newArray(int size) {
			return new ParcelMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(outgoing ? 1 : 0);
		dest.writeString(messageId);
		dest.writeString(senderName);
		dest.writeString(body);
		dest.writeString(peerName);
	}

	public void setOutgoing(boolean outgoing) {
		this.outgoing = outgoing;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getPeerName() {
		return peerName;
	}

	public void setPeerName(String peerName) {
		this.peerName = peerName;
	}

	public boolean isDownload() {
		return outgoing;
	}

	public String getTicker() {
		return messageId;
	}

	public String getTitle() {
		return senderName;
	}

	/** The body as the dialog shows it: its markup rendered. */
	public CharSequence getText() {
		return body == null ? null : Html.fromHtml(body);
	}
}
