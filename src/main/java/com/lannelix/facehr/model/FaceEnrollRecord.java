/*
 * A face-enrollment request that adds the enrollment place and image path to the fields inherited
 * from SupperRecord. It is Parcelable so it can be carried between Android components. A Parcel
 * stores values with no names, so writeToParcel and the Parcel constructor must keep exactly the
 * same order and types.
 */
package com.lannelix.facehr.model;

import android.os.Parcel;
import android.os.Parcelable;

/***************************************************************************
 * 类人脸申请
  ***************************************************************************/
public class FaceEnrollRecord extends SupperRecord implements Parcelable {

    public String  mFaceEnrollAddress;//人脸登记地点
    public String  mFaceEnrollImageUrl;//人脸图片路径


    /**
     * The Parcelable machinery looks up this static field to rebuild instances and to make arrays
     * of them.
     */
    public static final Creator<FaceEnrollRecord> CREATOR = new  Creator<FaceEnrollRecord>() {
        @Override
        public FaceEnrollRecord createFromParcel(Parcel in) {
            return new FaceEnrollRecord(in);
        }

        @Override
        public FaceEnrollRecord[] newArray(int size) {
            return new FaceEnrollRecord[size];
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
        // The two enrollment strings sit between mApprovalStatusDisp and mApprovalStatus, so the
        // reader must take them at the same point.
        dest.writeString( mFaceEnrollAddress);
        dest.writeString( mFaceEnrollImageUrl);
        dest.writeInt(mApprovalStatus);
        dest.writeString(mInstanceNodeID);
        dest.writeString(mInstanceID);
        dest.writeString(mNextNodeName);
        dest.writeInt(mRequestStatus);
    }

    /**
     * Leaves every field at its default for code that fills the record directly.
     */
    public FaceEnrollRecord() {

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A new field must be added at the
     * same position in both methods, or every later value is read into the wrong field.
     */
    protected FaceEnrollRecord(Parcel in) {
        this.mRequestID = in.readString();
        this.mRequestType = in.readInt();
        this.mEmployeeID = in.readString();
        this.mEmployeeName = in.readString();
        this.mBranchName = in.readString();
        this.mRequestReason = in.readString();
        this.mApprovalStatusDisp = in.readString();
        this.mFaceEnrollAddress = in.readString();
        this.mFaceEnrollImageUrl = in.readString();
        this.mApprovalStatus = in.readInt();
        this.mInstanceNodeID= in.readString();
        this.mInstanceID= in.readString();
        this.mNextNodeName= in.readString();
        this.mRequestStatus = in.readInt();

    }
}
