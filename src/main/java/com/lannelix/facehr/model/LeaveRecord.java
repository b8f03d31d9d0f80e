/*
 * A leave request that adds start and end times, the leave type, and day and hour totals to the
 * fields inherited from SupperRecord. It is Parcelable so it can be passed between Android
 * components. A Parcel stores values with no names, so writeToParcel and the Parcel constructor
 * must keep exactly the same order and types.
 */
package com.lannelix.facehr.model;

import android.os.Parcel;
import android.os.Parcelable;

/***************************************************************************
 * 类请假申请
 ***************************************************************************/
public class LeaveRecord extends SupperRecord implements Parcelable {

    public String  mLeaveStartTime;//开始时间
    public String  mLeaveEndTime;//结束时间
    public String  mLeaveType;;//请假类型
    /**
     * Days and hours are doubles so they can hold fractions, for example 0.5 days.
     */
    public double  mLeaveDays;//请假天数
    public double  mLeaveHours;//请假工时

    /**
     * The Parcelable machinery looks up this static field to rebuild instances and to make arrays
     * of them.
     */
    public static final Creator<LeaveRecord> CREATOR = new  Creator<LeaveRecord>() {
        @Override
        public LeaveRecord createFromParcel(Parcel in) {
            return new LeaveRecord(in);
        }

        @Override
        public LeaveRecord[] newArray(int size) {
            return new LeaveRecord[size];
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
        // The three leave strings come between mBranchName and mRequestReason, and the reader
        // takes them at the same point.
        dest.writeString(mLeaveStartTime);
        dest.writeString(mLeaveEndTime);
        dest.writeString( mLeaveType);
        dest.writeString(mRequestReason);
        dest.writeString(mApprovalStatusDisp);
        // Written with writeDouble, so they must be read with readDouble; a mismatched read would
        // shift every later field.
        dest.writeDouble(mLeaveDays);
        dest.writeDouble(mLeaveHours);
        dest.writeInt(mApprovalStatus);
        dest.writeString(mInstanceNodeID);
        dest.writeString(mInstanceID);
        dest.writeString(mNextNodeName);
        dest.writeInt(mRequestStatus);
    }

    /**
     * Leaves every field at its default for code that fills the record directly.
     */
    public LeaveRecord() {

    }

    /**
     * Mirrors writeToParcel line for line. A new field needs the same position and type in both
     * methods, or every later value is read wrongly.
     */
    protected LeaveRecord(Parcel in) {
        this.mRequestID = in.readString();
        this.mRequestType = in.readInt();
        this.mEmployeeID = in.readString();
        this.mEmployeeName= in.readString();
        this.mBranchName = in.readString();
        this.mLeaveStartTime =in.readString();
        this.mLeaveEndTime = in.readString();
        this.mLeaveType = in.readString();
        this.mRequestReason = in.readString();
        this.mApprovalStatusDisp = in.readString();
        this.mLeaveDays = in.readDouble();
        this.mLeaveHours = in.readDouble();
        this.mApprovalStatus = in.readInt();
        this.mInstanceNodeID= in.readString();
        this.mInstanceID= in.readString();
        this.mNextNodeName= in.readString();
        this.mRequestStatus = in.readInt();

    }
}
