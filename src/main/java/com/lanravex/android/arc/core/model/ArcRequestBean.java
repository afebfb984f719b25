package com.lanravex.android.arc.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One remote-control request: the waiting agent found by a look-up (or the user list), the
 * requester's name and phone from the consent dialog, and the tag of the screen that asked for a
 * virtual display.
 */
public class ArcRequestBean implements Parcelable {

    private String cpCode;
    private String cpCodeEncrypt;
    private String userId;
    private String userIdEncrypt;
    private String userName;
    private String acceptNum;
    private String controlSystemId;
    private String controlWaitSystemId;
    private String systemId;
    private String requestName;
    private String requestTel;
    private String regDeviceId;
    private String tag;
    private boolean retry;

    public ArcRequestBean() {
    }

    protected ArcRequestBean(Parcel in) {
        cpCode = in.readString();
        cpCodeEncrypt = in.readString();
        userId = in.readString();
        userIdEncrypt = in.readString();
        userName = in.readString();
        acceptNum = in.readString();
        controlSystemId = in.readString();
        controlWaitSystemId = in.readString();
        systemId = in.readString();
        requestName = in.readString();
        requestTel = in.readString();
        regDeviceId = in.readString();
        tag = in.readString();
        retry = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cpCode);
        out.writeString(cpCodeEncrypt);
        out.writeString(userId);
        out.writeString(userIdEncrypt);
        out.writeString(userName);
        out.writeString(acceptNum);
        out.writeString(controlSystemId);
        out.writeString(controlWaitSystemId);
        out.writeString(systemId);
        out.writeString(requestName);
        out.writeString(requestTel);
        out.writeString(regDeviceId);
        out.writeString(tag);
        out.writeInt(retry ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArcRequestBean> CREATOR = new Parcelable.Creator<ArcRequestBean>() {
        @Override
        public ArcRequestBean createFromParcel(Parcel in) {
            return new ArcRequestBean(in);
        }

        @Override
        public ArcRequestBean[] newArray(int size) {
            return new ArcRequestBean[size];
        }
    };

    public String getCpCode() { return cpCode; }
    public void setCpCode(String cpCode) { this.cpCode = cpCode; }
    public void setCpCodeEncrypt(String cpCodeEncrypt) { this.cpCodeEncrypt = cpCodeEncrypt; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setUserIdEncrypt(String userIdEncrypt) { this.userIdEncrypt = userIdEncrypt; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setAcceptNum(String acceptNum) { this.acceptNum = acceptNum; }
    public String getControlSystemId() { return controlSystemId; }
    public void setControlSystemId(String controlSystemId) { this.controlSystemId = controlSystemId; }
    public String getControlWaitSystemId() { return controlWaitSystemId; }
    public void setControlWaitSystemId(String controlWaitSystemId) { this.controlWaitSystemId = controlWaitSystemId; }
    public String getSystemId() { return systemId; }
    public void setSystemId(String systemId) { this.systemId = systemId; }
    public String getRequestName() { return requestName; }
    public void setRequestName(String requestName) { this.requestName = requestName; }
    public String getRequestTel() { return requestTel; }
    public void setRequestTel(String requestTel) { this.requestTel = requestTel; }
    public String getRegDeviceId() { return regDeviceId; }
    public void setRegDeviceId(String regDeviceId) { this.regDeviceId = regDeviceId; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public boolean isRetry() { return retry; }

    @Override
    public String toString() {
        return "ArcRequestBean[acceptNum=" + acceptNum + ", userId=" + userId + ", controlSystemId="
                + controlSystemId + ", tag=" + tag + ", retry=" + retry + "]";
    }
}
