/*
 * An outside-attendance punch request that adds a punch time and place to the fields inherited
 * from SupperRecord. It is Parcelable so it can be passed between Android components. A Parcel
 * stores values with no names, so writeToParcel and the Parcel constructor must keep exactly the
 * same order and types.
 */
package com.lannelix.facehr.model;

import android.os.Parcel;
import android.os.Parcelable;

/***************************************************************************
 * 类外勤记录
 ***************************************************************************/
public class OutsideAttRecord extends SupperRecord implements Parcelable {

    public String  mAttTime;//打卡时间
    public String  mAttAddress;//打卡地点


    /**
     * The Parcelable machinery looks up this static field to rebuild instances and to make arrays
     * of them.
     */
    public static final Creator<OutsideAttRecord> CREATOR = new  Creator<OutsideAttRecord>() {
        @Override
        public OutsideAttRecord createFromParcel(Parcel in) {
            return new OutsideAttRecord(in);
        }

        @Override
        public OutsideAttRecord[] newArray(int size) {
            return new OutsideAttRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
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
        // The address is written before the time, which is the reverse of their declaration order,
        // so the reader must follow this order.
        dest.writeString( mAttAddress);
        dest.writeString(mAttTime);
        dest.writeInt(mApprovalStatus);
        dest.writeString(mInstanceNodeID);
        dest.writeString(mInstanceID);
        dest.writeString(mNextNodeName);
        dest.writeInt(mRequestStatus);
    }

    /**
     * Leaves every field at its default for code that fills the record directly.
     */
    public OutsideAttRecord() {

    }

    /**
     * Reads back in write order, address then time. Swapping either method alone would put the
     * address into mAttTime and the time into mAttAddress.
     */
    protected OutsideAttRecord(Parcel in) {
        this.mRequestID = in.readString();
        this.mRequestType = in.readInt();
        this.mEmployeeID = in.readString();
        this.mEmployeeName = in.readString();
        this.mBranchName = in.readString();
        this.mRequestReason = in.readString();
        this.mApprovalStatusDisp = in.readString();
        this.mAttAddress = in.readString();
        this.mAttTime = in.readString();
        this.mApprovalStatus = in.readInt();
        this.mInstanceNodeID= in.readString();
        this.mInstanceID= in.readString();
        this.mNextNodeName= in.readString();
        this.mRequestStatus = in.readInt();

    }
}
