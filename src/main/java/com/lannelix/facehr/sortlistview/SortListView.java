/*
 * A ListView that builds its own string adapter, adds itself to the given container, and shows
 * employee names sorted with the default locale's Collator. mList keeps the same sorted order as
 * the adapter, so a tapped position maps directly to its employee. That employee's id and name are
 * passed in an Intent that reopens the host activity's own class with IsMyHR false.
 */
package com.lannelix.facehr.sortlistview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannelix.facehr.model.SubEmployeeInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The staff list page of the record and report screens: adds itself to the given container, lists
 * the staff by name, and a tap opens the same screen as the context for that employee.
 */
public class SortListView extends ListView implements AdapterView.OnItemClickListener {

	private Context mContext;
	private List<SubEmployeeInfo> mList = new ArrayList<SubEmployeeInfo>();
	private ArrayAdapter<String> mAdapter;

	public SortListView(Context context, ViewGroup group, List<SubEmployeeInfo> list) {
		super(context);
		mContext = context;
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		setAdapter(mAdapter);
		setOnItemClickListener(this);
		UpdateView(list);
		group.addView(this);
	}

	public void UpdateView(List<SubEmployeeInfo> list) {
		// Copies the list, so sorting never reorders the caller's list.
		mList = new ArrayList<SubEmployeeInfo>(list);
		final Collator collator = Collator.getInstance();
		Collections.sort(mList, new Comparator<SubEmployeeInfo>() {
			@Override
			public int compare(SubEmployeeInfo a, SubEmployeeInfo b) {
				return collator.compare(a.mEmployeeName, b.mEmployeeName);
			}
		});

		// Change notification is off while the adapter is cleared and refilled, then sent once, so
		// the list redraws once rather than once per item.
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		for (SubEmployeeInfo item : mList) {
			mAdapter.add(item.mEmployeeName);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SubEmployeeInfo item = mList.get(position);
		Intent intent = new Intent(mContext, mContext.getClass());
		intent.putExtra("IsMyHR", false);
		intent.putExtra("EmployeeID", item.mEmployeeID);
		intent.putExtra("EmployeeName", item.mEmployeeName);
		mContext.startActivity(intent);
	}
}
