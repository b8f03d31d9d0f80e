/*
 * Shows one RecyclerView of mixed request records (leave, overtime, register, outside attendance
 * and face enroll) and picks a row layout from each record's mRequestType. getItemViewType returns
 * that type, onCreateViewHolder inflates one of three layouts for it, and onBindViewHolder casts
 * both the holder and the record to the classes that match the type before filling the row. Each
 * bound row stores its position as its view tag, and the adapter is the click listener of every
 * row, so onClick reads the tag back and passes it to the registered OnItemClickListener. mType,
 * fixed at construction, decides whether the status text shows the approval status or a type
 * label.
 */
package com.lannelix.facehr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.model.FaceEnrollRecord;
import com.lannelix.facehr.model.LeaveRecord;
import com.lannelix.facehr.model.OutsideAttRecord;
import com.lannelix.facehr.model.OverTimeRecord;
import com.lannelix.facehr.model.RegisterRecord;
import com.lannelix.facehr.model.RequestType;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.util.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RequestRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<SupperRecord> dataList = new ArrayList<SupperRecord>();
    private Context mContext;
    /**
     * Stays null until setOnItemClickListener is called; clicks that arrive before then are
     * dropped by onClick.
     */
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * 0, the default from the one-argument constructor, shows each record's approval status in
     * tv_approval_status; any other value shows the request's type or a fixed label there instead.
     */
    private int mType = 0;

    public RequestRecordAdapter(Context context)
    {
        mContext = context;
    }

    public RequestRecordAdapter(Context context, int type)
    {
        mContext = context;
        mType = type;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // The tag read here is the Integer that onBindViewHolder stored on the row, so the
        // position passed on is the one from the row's latest bind.
        if (this.mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            this.mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }
    /**
     * Receives the clicked row view and its adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Each record's mRequestType picks its layout and must match its class (for example LEAVE with
     * LeaveRecord), because onBindViewHolder casts the record by that type.
     */
    public void addAllData(List<SupperRecord> data)
    {
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData()
    {
        // Unlike the order adapter, this notifies at once, so the list shows empty right after the
        // call.
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Shared by leave, overtime and register rows, which all use leave_request_row; the type and
     * time views hold different fields for each kind.
     */
    public class CommonRequestViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_approval_status;
        public TextView tv_leave_request_employee;
        public TextView tv_leave_request_type;
        public TextView tv_leave_request_time;
        public TextView tv_leave_request_reason;

        public CommonRequestViewHolder(View convertView) {
            super(convertView);
            tv_approval_status = convertView.findViewById(R.id.tv_approval_status);
            tv_leave_request_employee = convertView.findViewById(R.id.tv_leave_request_employee);
            tv_leave_request_type = convertView.findViewById(R.id.tv_leave_request_type);
            tv_leave_request_time = convertView.findViewById(R.id.tv_leave_request_time);
            tv_leave_request_reason = convertView.findViewById(R.id.tv_leave_request_reason);
        }
    }

    /**
     * Holds the views of an outside_att_request_row.
     */
    public class OutSideRequestViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_approval_status;
        public TextView tv_leave_request_employee;
        public TextView tv_outside_att_time;
        public TextView tv_outside_att_address;

        public OutSideRequestViewHolder(View convertView) {
            super(convertView);
            tv_approval_status = convertView.findViewById(R.id.tv_approval_status);
            tv_leave_request_employee = convertView.findViewById(R.id.tv_leave_request_employee);
            tv_outside_att_time = convertView.findViewById(R.id.tv_outside_att_time);
            tv_outside_att_address = convertView.findViewById(R.id.tv_outside_att_address);
        }
    }

    /**
     * layout_face_enroll_image is an empty container at creation; onBindViewHolder fills it with
     * one ImageView per image entry.
     */
    public class FaceEnrollRequestViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_approval_status;
        public TextView tv_leave_request_employee;
        public LinearLayout layout_face_enroll_image;
        public TextView tv_face_enroll_address;

        public FaceEnrollRequestViewHolder(View convertView) {
            super(convertView);
            tv_approval_status = convertView.findViewById(R.id.tv_approval_status);
            tv_leave_request_employee = convertView.findViewById(R.id.tv_leave_request_employee);
            tv_face_enroll_address = convertView.findViewById(R.id.tv_face_enroll_address);
            layout_face_enroll_image = convertView.findViewById(R.id.layout_face_enroll_image);

        }
    }

    // view types: 2 leave, 1 overtime, 5 register, 9 outside attendance, 8 face enroll
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The listener is set once, when a row is inflated, so a recycled row keeps it; only the
        // position tag changes from bind to bind.
        if (viewType == RequestType.LEAVE || viewType == RequestType.OVERTIME
                || viewType == RequestType.REGISTER) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_request_row, parent, false);
            view.setOnClickListener(this);
            return new CommonRequestViewHolder(view);
        }
        else if (viewType == RequestType.OUTSIDE_ATT)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.outside_att_request_row, parent, false);
            view.setOnClickListener(this);
            return new OutSideRequestViewHolder(view);
        }
        else if (viewType == RequestType.FACE_ENROLL)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_enroll_request_row, parent, false);
            view.setOnClickListener(this);
            return new FaceEnrollRequestViewHolder(view);
        }

        return null;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's own view type is used, which is the value getItemViewType gave for this
        // position when the holder was created or rebound.
        int type = viewHolder.getItemViewType();
        if (type == RequestType.LEAVE) {

            CommonRequestViewHolder commonRequestViewHolder = (CommonRequestViewHolder)viewHolder;
            LeaveRecord rowData = (LeaveRecord)dataList.get(position);

            // With mType 0 the status slot shows mApprovalStatusDisp; otherwise it repeats the
            // leave type that tv_leave_request_type also shows.
            if (mType == 0)
                commonRequestViewHolder.tv_approval_status.setText(rowData.mApprovalStatusDisp);
            else
                commonRequestViewHolder.tv_approval_status.setText(rowData.mLeaveType);

            commonRequestViewHolder.tv_leave_request_employee.setText(rowData.mEmployeeName);
            commonRequestViewHolder.tv_leave_request_type.setText(rowData.mLeaveType);

            // With start S, end E and a day count of 2 the text becomes S~E, then the msg_total
            // string, then 2, then the msg_day_unit string; the count is joined by string
            // concatenation.
            String  leaveTime = rowData.mLeaveStartTime + "~" + rowData.mLeaveEndTime + "," +
                    mContext.getResources().getString(R.string.msg_total);
            leaveTime = leaveTime + rowData.mLeaveDays + mContext.getResources().getString(R.string.msg_day_unit);

            commonRequestViewHolder.tv_leave_request_time.setText(leaveTime);
            commonRequestViewHolder.tv_leave_request_reason.setText(rowData.mRequestReason);
            // Reset on every bind because holders are recycled, so a click reports the position of
            // the record now shown.
            commonRequestViewHolder.itemView.setTag(position);
        }
        else if (type == RequestType.OVERTIME) {

            CommonRequestViewHolder commonRequestViewHolder = (CommonRequestViewHolder)viewHolder;
            OverTimeRecord rowData = (OverTimeRecord)dataList.get(position);

            if (mType == 0)
                commonRequestViewHolder.tv_approval_status.setText(rowData.mApprovalStatusDisp);
            else
                commonRequestViewHolder.tv_approval_status.setText(rowData.mOverTimeType);

            commonRequestViewHolder.tv_leave_request_employee.setText(rowData.mEmployeeName);
            commonRequestViewHolder.tv_leave_request_type.setText(rowData.mOverTimeType);

            // Built like the leave text, but with the overtime hours and the msg_hour_unit string.
            String  overTimeTime = rowData.mOverTimeStartTime + "~" + rowData.mOverTimeEndTime + "," +
                    mContext.getResources().getString(R.string.msg_total);
            overTimeTime = overTimeTime + rowData.mOverTimeHours + mContext.getResources().getString(R.string.msg_hour_unit);

            commonRequestViewHolder.tv_leave_request_time.setText(overTimeTime);
            commonRequestViewHolder.tv_leave_request_reason.setText(rowData.mRequestReason);
            commonRequestViewHolder.itemView.setTag(position);

        } else if (type == RequestType.REGISTER) {

            CommonRequestViewHolder commonRequestViewHolder = (CommonRequestViewHolder)viewHolder;
            RegisterRecord rowData = (RegisterRecord)dataList.get(position);

            if (mType == 0)
                commonRequestViewHolder.tv_approval_status.setText(rowData.mApprovalStatusDisp);
            else
                commonRequestViewHolder.tv_approval_status.setText(rowData.mRegisterType);
            commonRequestViewHolder.tv_leave_request_employee.setText(rowData.mEmployeeName);
            commonRequestViewHolder.tv_leave_request_type.setText(rowData.mRegisterType);
            // A register record has one time value, so no range or total is built.
            commonRequestViewHolder.tv_leave_request_time.setText(rowData.mRegisterTime);
            commonRequestViewHolder.tv_leave_request_reason.setText(rowData.mRequestReason);
            commonRequestViewHolder.itemView.setTag(position);

        } else if (type == RequestType.OUTSIDE_ATT) {

            OutSideRequestViewHolder outSideRequestViewHolder = (OutSideRequestViewHolder)viewHolder;

            OutsideAttRecord rowData = (OutsideAttRecord)dataList.get(position);

            if (mType == 0)
                outSideRequestViewHolder.tv_approval_status.setText(rowData.mApprovalStatusDisp);
            else
                outSideRequestViewHolder.tv_approval_status.setText(R.string.msg_outside_approval);
            outSideRequestViewHolder.tv_leave_request_employee.setText(rowData.mEmployeeName);
            outSideRequestViewHolder.tv_outside_att_time.setText(rowData.mAttTime);
            outSideRequestViewHolder.tv_outside_att_address.setText(rowData.mAttAddress);

            outSideRequestViewHolder.itemView.setTag(position);

        } else if (type == RequestType.FACE_ENROLL) {

            FaceEnrollRequestViewHolder faceEnrollRequestViewHolder = (FaceEnrollRequestViewHolder)viewHolder;

            FaceEnrollRecord rowData = (FaceEnrollRecord)dataList.get(position);
            // Here the tag is set before the fields are filled; the value is the same either way.
            faceEnrollRequestViewHolder.itemView.setTag(position);

            if (mType == 0)
                faceEnrollRequestViewHolder.tv_approval_status.setText(rowData.mApprovalStatusDisp);
            else
                faceEnrollRequestViewHolder.tv_approval_status.setText(R.string.msg_face_enroll);

            faceEnrollRequestViewHolder.tv_leave_request_employee.setText(rowData.mEmployeeName);
            faceEnrollRequestViewHolder.tv_face_enroll_address.setText(rowData.mFaceEnrollAddress);

            // A recycled holder still holds the previous record's ImageViews, and without this
            // clear each bind would add more images to that row.
            faceEnrollRequestViewHolder.layout_face_enroll_image.removeAllViews();
            // The URL field is split on commas, so "a,b" gives two ImageViews; "a,,b" gives three,
            // with an empty middle entry that gets a view but no load, and trailing commas add
            // nothing because split drops trailing empty entries.
            String[] faceEnrollImages = rowData.mFaceEnrollImageUrl.split(",");
            for (int i = 0; i < faceEnrollImages.length; i++)
            {
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so each image gets a 3 px gap on every side no matter
                // the screen density.
                layoutParams.setMargins(3, 3, 3, 3);
                imageView.setLayoutParams(layoutParams);
                if (!faceEnrollImages[i].isEmpty()) {
                    // The image is opened and decoded on a thread of its own, not while the row is
                    // bound, and set on the UI thread. Any exception from the URL, the stream or the
                    // decode leaves that ImageView empty but still added.
                    ImageLoader.load(imageView, faceEnrollImages[i]);
                }
                // Every entry is added, empty or not, so the row has one image slot per entry in
                // split order.
                faceEnrollRequestViewHolder.layout_face_enroll_image.addView(imageView);
            }
        }


    }

    @Override
    public int getItemCount() {
        // Drives both the number of rows RecyclerView binds and the range of positions that
        // getItemViewType and onBindViewHolder may read.
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
            // The record's mRequestType is returned unchanged, so RecyclerView reuses a holder
            // only for records of the same request type and onCreateViewHolder sees one of the
            // RequestType values.
            return dataList.get(position).mRequestType;
    }
}
