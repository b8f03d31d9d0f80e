/*
 * Carries one overtime request as a Parcelable so it can be passed between Android components. It
 * holds the request, employee and approval fields inherited from SupperRecord, plus the overtime
 * start and end times, a type, and day and hour amounts. writeToParcel and the Parcel constructor
 * must write and read the same seventeen values in the same order, because a Parcel stores values
 * by position and has no field names. That order mixes the overtime fields in with the inherited
 * ones and differs from SupperRecord's own order, so the parent's write and read methods cannot be
 * reused here.
 */
package com.lannelix.facehr.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OverTimeRecord extends SupperRecord implements Parcelable{
    public String mOverTimeStartTime;
    public String mOverTimeEndTime;
    public String mOverTimeType;
    public double mOverTimeDays;
    public double mOverTimeHours;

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
        dest.writeString(mOverTimeStartTime);
        dest.writeString(mOverTimeEndTime);
        dest.writeString(mOverTimeType);
        dest.writeString(mRequestReason);
        dest.writeString(mApprovalStatusDisp);
        // Days and hours are written as two separate doubles in tenth and eleventh place, and the
        // constructor must read them back in that same place.
        dest.writeDouble(mOverTimeDays);
        dest.writeDouble(mOverTimeHours);
        dest.writeInt(mApprovalStatus);
        dest.writeString(mInstanceNodeID);
        dest.writeString(mInstanceID);
        dest.writeString(mNextNodeName);
        dest.writeInt(mRequestStatus);
    }

    /**
     * Android finds this object by the exact name CREATOR when it unmarshals an OverTimeRecord,
     * and it builds the record through the Parcel constructor.
     */
    public static final Creator<OverTimeRecord> CREATOR = new Creator<OverTimeRecord>() {
        @Override
        public OverTimeRecord createFromParcel(Parcel source) {
            return new OverTimeRecord(source);
        }

        @Override
        public OverTimeRecord[] newArray(int size) {
            return new OverTimeRecord[size];
        }
    };

    protected OverTimeRecord(Parcel in) {
        mRequestID = in.readString();
        mRequestType = in.readInt();
        mEmployeeID = in.readString();
        mEmployeeName = in.readString();
        mBranchName = in.readString();
        mOverTimeStartTime = in.readString();
        mOverTimeEndTime = in.readString();
        mOverTimeType = in.readString();
        mRequestReason = in.readString();
        mApprovalStatusDisp = in.readString();
        mOverTimeDays = in.readDouble();
        mOverTimeHours = in.readDouble();
        mApprovalStatus = in.readInt();
        mInstanceNodeID = in.readString();
        mInstanceID = in.readString();
        mNextNodeName = in.readString();
        mRequestStatus = in.readInt();
    }

    /**
     * Used when a record is filled in field by field, with every field starting as null or zero.
     */
    public OverTimeRecord(){

    }
}
