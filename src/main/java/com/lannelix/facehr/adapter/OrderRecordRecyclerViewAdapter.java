/*
 * Backs a RecyclerView list of order records, showing each record's day, time, maximum person
 * count, expire time and pay total in an order_record_item row. Rows enter only through
 * addAllData, which appends to the adapter's own list and refreshes the view, and getItemCount and
 * onBindViewHolder both read that same list by position.
 */
package com.lannelix.facehr.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.model.OrderRecord;

import java.util.ArrayList;
import java.util.List;

public class OrderRecordRecyclerViewAdapter extends RecyclerView.Adapter<OrderRecordRecyclerViewAdapter.ViewHolder> {

    private List<OrderRecord> dataList = new ArrayList<OrderRecord>();
    private Context mContext;
    public OrderRecordRecyclerViewAdapter(Context context)
    {
        mContext = context;
    }

    public void addAllData(List<OrderRecord> data)
    {
        // Appends rather than replaces, so calling this twice with the same rows shows them twice;
        // notifyDataSetChanged then makes RecyclerView rebind every visible row. A null list
        // throws from ArrayList.addAll.
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData()
    {
        dataList.clear();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_order_day;
        public TextView tv_order_time;
        public TextView tv_max_person_number;
        public TextView tv_expire_time;
        public TextView tv_order_money;

        public ViewHolder(View convertView) {
            super(convertView);
            tv_order_day = convertView.findViewById(R.id.tv_order_day);
            tv_order_time = convertView.findViewById(R.id.tv_order_time);
            tv_max_person_number = convertView.findViewById(R.id.tv_max_person_number);
            tv_expire_time = convertView.findViewById(R.id.tv_expire_time);
            tv_order_money = convertView.findViewById(R.id.tv_order_money);


        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the item layout's own layout params apply, and attachToRoot is
        // false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        OrderRecord rowData = dataList.get(position);

        viewHolder.tv_order_day.setText(rowData.OrderDay);
        viewHolder.tv_order_time.setText(rowData.OrderTime);
        // String.valueOf turns the number into text, since TextView.setText with an int argument
        // looks up a string resource id instead of showing the value.
        viewHolder.tv_max_person_number.setText(String.valueOf(rowData.MaxPersonCount));
        viewHolder.tv_expire_time.setText(rowData.ExpireTime);
        viewHolder.tv_order_money.setText(String.valueOf(rowData.PayTotalFee));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
