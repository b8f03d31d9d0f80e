/*
 * Base record for request types, holding request identity, employee, reason, approval and workflow
 * fields, and it can be parcelled on its own. Its writeToParcel and Parcel constructor write and
 * read twelve values in one fixed order, and the two must stay matched. OverTimeRecord and
 * RegisterRecord declare their own CREATOR and write all the inherited fields themselves in their
 * own order. A change to these fields therefore needs matching edits in their write and read
 * methods too.
 */
package com.lannelix.facehr.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 请假、加班、补卡记录的父类
 */
public class SupperRecord implements Parcelable{
    public String mRequestID;
    public int mRequestType;
    public String mEmployeeID;
    public String mEmployeeName;
    public String mBranchName;
    public String mRequestReason;
    public String mApprovalStatusDisp;
    public int mApprovalStatus;
    public String mInstanceNodeID;
    public String mInstanceID;
    public String mNextNodeName;
    public int mRequestStatus;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRequestID);
        dest.writeInt(mRequestType);
        dest.writeString(mEmployeeID);
        dest.writeString(mEmployeeName);
        dest.writeString(mBranchName);
        dest.writeString(mRequestReason);
        dest.writeString(mApprovalStatusDisp);
        dest.writeInt(mApprovalStatus);
        dest.writeString(mInstanceNodeID);
        dest.writeString(mInstanceID);
        dest.writeString(mNextNodeName);
        dest.writeInt(mRequestStatus);
    }

    /**
     * A parcel written by a subclass must not be read through this CREATOR, because subclasses
     * place values in a different order and the fields would come out shifted.
     */
    public static final Creator<SupperRecord> CREATOR = new Creator<SupperRecord>() {
        @Override
        public SupperRecord createFromParcel(Parcel source) {
            return new SupperRecord(source);
        }

        @Override
        public SupperRecord[] newArray(int size) {
            return new SupperRecord[size];
        }
    };

    /**
     * Reads back the twelve values in the order writeToParcel writes them: strings and ints must
     * line up with the exact same read call type.
     */
    protected SupperRecord(Parcel in) {
        mRequestID = in.readString();
        mRequestType = in.readInt();
        mEmployeeID = in.readString();
        mEmployeeName = in.readString();
        mBranchName = in.readString();
        mRequestReason = in.readString();
        mApprovalStatusDisp = in.readString();
        mApprovalStatus = in.readInt();
        mInstanceNodeID = in.readString();
        mInstanceID = in.readString();
        mNextNodeName = in.readString();
        mRequestStatus = in.readInt();
    }

    public SupperRecord(){
    }
}
