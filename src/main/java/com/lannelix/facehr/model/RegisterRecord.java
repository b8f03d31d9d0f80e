/*
 * Carries one register request as a Parcelable. It holds the request, employee and approval fields
 * inherited from SupperRecord, plus a register time and a register type string. The write and read
 * sequences place the two register fields after mApprovalStatusDisp and before mApprovalStatus.
 * Both methods must keep that exact order, because Parcel values are read back by position.
 */
package com.lannelix.facehr.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterRecord extends SupperRecord implements Parcelable {

    public String mRegisterTime;
    public String mRegisterType;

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
        dest.writeString(mRegisterTime);
        dest.writeString(mRegisterType);
        dest.writeInt(mApprovalStatus);
        dest.writeString(mInstanceNodeID);
        dest.writeString(mInstanceID);
        dest.writeString(mNextNodeName);
        dest.writeInt(mRequestStatus);
    }

    /**
     * Required under this exact name for unmarshalling, and it hands the parcel to the Parcel
     * constructor.
     */
    public static final Creator<RegisterRecord> CREATOR = new Creator<RegisterRecord>() {
        @Override
        public RegisterRecord createFromParcel(Parcel source) {
            return new RegisterRecord(source);
        }

        @Override
        public RegisterRecord[] newArray(int size) {
            return new RegisterRecord[size];
        }
    };

    protected RegisterRecord(Parcel in) {
        mRequestID = in.readString();
        mRequestType = in.readInt();
        mEmployeeID = in.readString();
        mEmployeeName = in.readString();
        mBranchName = in.readString();
        mRequestReason = in.readString();
        mApprovalStatusDisp = in.readString();
        mRegisterTime = in.readString();
        mRegisterType = in.readString();
        mApprovalStatus = in.readInt();
        mInstanceNodeID = in.readString();
        mInstanceID = in.readString();
        mNextNodeName = in.readString();
        mRequestStatus = in.readInt();
    }

    public RegisterRecord(){

    }
}
