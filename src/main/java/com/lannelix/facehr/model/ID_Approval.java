/*
 * Pairs a request ID with an approval opinion code and makes the pair Parcelable so it can be
 * passed between Android components. The ID is written as a string and then the opinion as an int,
 * and the Parcel constructor reads them back in that same order.
 */
package com.lannelix.facehr.model;

import android.os.Parcel;
import android.os.Parcelable;

/***************************************************************************
 * 类存储审批ID和审批状态
 ***************************************************************************/
public class ID_Approval implements Parcelable
{
    public String mRequestID;//申请单ID
    public int mOpinion;//审批意见

    /**
     * The Parcelable machinery looks up this static field to rebuild instances and to make arrays
     * of them.
     */
    public static final Creator<ID_Approval> CREATOR = new  Creator<ID_Approval>() {
        @Override
        public ID_Approval createFromParcel(Parcel in) {
            return new ID_Approval(in);
        }

        @Override
        public ID_Approval[] newArray(int size) {
            return new ID_Approval[size];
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
        dest.writeInt(mOpinion);
    }

    public ID_Approval() {

    }

    /**
     * Field order must match writeToParcel: string first, then int.
     */
    protected ID_Approval(Parcel in) {
        this.mRequestID = in.readString();
        this.mOpinion = in.readInt();
    }
}
