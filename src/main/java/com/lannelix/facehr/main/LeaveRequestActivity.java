/*
 * Shows the signed-in employee's leave requests for one chosen month as rows in a table, and keeps
 * those rows current as requests are added or changed. onCreate reads the ID and token from mSP,
 * builds the request URLs, wires the buttons and starts GetLeaveRecordThread. That thread fetches
 * the month's records over HTTP and posts a message to MyHandler, which draws the rows on the UI
 * thread. Results from the detail and new-request screens arrive in onActivityResult, which edits
 * rows in place and starts GetUpdatedApprovalThread to re-fetch one record. The two threads and
 * the UI thread share mYearMonthSelect, mStartTime, mEndTime, mRequestID and the record lists.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.ID_Approval;
import com.lannelix.facehr.model.ID_View;
import com.lannelix.facehr.model.LeaveRecord;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeaveRequestActivity extends BaseActivity
{
    /**
     * Codes for Handler messages, which background threads use to pass results to the UI thread.
     */
    private static final int GET_LEAVE_RECORD_SUCCESS = 1;
    private static final int GET_LEAVE_RECORD_FAIL = 2;
    private static final int GET_UPDATED_RECORD_SUCCESS = 3;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a detail-screen
     * result from a new-request result.
     */
    public  static final int SINGLE_REQUEST_CODE = 1;
    public  static final int NEW_REQUEST = 3;
	
    private String          mLeaveRecordGetUrl;
	private String          mGetUpdatedApprovalUrl;
    private Button          btnLeaveRequestNew;
    private String          mEmployeeID;
    private String          mEmployeeName;
    private String          mToken;    
    private Handler         myHandler = new MyHandler();
    /**
     * Always kept as a year, a dash and a two-digit month, because every reader parses it with
     * substring(0, 4) and substring(5).
     */
    private String          mYearMonthSelect;        //YYYY－MM
    private String          mStartTime;              //YYYY-MM-DD HH:MM:SS
    private String          mEndTime;                //YYYY-MM-DD HH:MM:SS
    private TableLayout     tlLeaveRecord;
    /**
     * Kept in server order, while the table shows it reversed, so list index i matches table child
     * size-1-i.
     */
    private List<SupperRecord> mListRecord = new ArrayList<SupperRecord>();
	private List<SupperRecord> mListUpdateRecord;
    private Button          mBtnDateSelect;
    private Button          mBtnHrReturn; 
    /**
     * Links each shown row to its request ID, so onActivityResult can find a row from the ID a
     * child screen returns.
     */
    private ArrayList<ID_View> mListIDView;
	/**
	 * Set on the UI thread just before GetUpdatedApprovalThread starts; the thread reads it and
	 * then sets it back to empty.
	 */
	private String          mRequestID;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.leave_request_main);
            mListIDView        = new ArrayList<ID_View>();
            this.mEmployeeID   = mSP.getString("EMPLOYEE_ID", "");
            this.mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
            this.mToken        = mSP.getString("HR_TOKEN", "");
    
            // The token is URL-encoded and the employee ID is fixed into this URL; the month range
            // and category are added per request in GetLeaveRecordThread.
            this.mLeaveRecordGetUrl = "https://www.hr-service.example/Duty/GetSignatures"
                    + "?Token=" + URIencode.encodeURIComponent(this.mToken)
                    + "&EmployeeID=" + this.mEmployeeID;
	    	// No employee ID here: GetUpdatedApprovalThread narrows the query to one request with
	    	// SignatureID instead.
	    	this.mGetUpdatedApprovalUrl = "https://www.hr-service.example/Duty/GetSignatures"
	                + "?Token=" + URIencode.encodeURIComponent(this.mToken);
            initView();
            // The first load uses the current month, which initView stores in mYearMonthSelect, so
            // initView must run before this thread starts.
            new Thread(new GetLeaveRecordThread()).start();
        }
        catch(Exception ex)
        {
        	// Any failure during setup, layout inflation included, is only shown to the user, so
        	// the screen may be left half built.
        	showError(ex.getMessage());
        }
    }

    private void initView()
    {
        btnLeaveRequestNew = (Button)findViewById(R.id.btn_leave_request_new);
        btnLeaveRequestNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(LeaveRequestActivity.this, LeaveRequestNewActivity.class);
                startActivityForResult(intent, NEW_REQUEST);
            }
        });
        
        mBtnHrReturn = (Button)findViewById(R.id.btn_hr_return);
        mBtnHrReturn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	LeaveRequestActivity.this.finish();
            }
        });
        
        // Defaults the filter to the current month, so the first fetch covers this month.
        mYearMonthSelect = CommonData.MonthFormat.format(new Date());
        mBtnDateSelect   = (Button)(findViewById(R.id.btn_date_select));
        mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthSelect);
        mBtnDateSelect.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onLeaveDateSelect();
            }
        });
        tlLeaveRecord = (TableLayout)findViewById(R.id.tl_leave_request_record);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages run on
     * the UI thread, where views may be changed.
     */
    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
        	try
        	{
	            switch (msg.what) 
	            {
	                case GET_LEAVE_RECORD_SUCCESS:
	                	// Reads the mListRecord field at the moment the message is handled, which
	                	// is the list the fetch thread has just filled.
	                	updateLeaveRecordList(mListRecord, tlLeaveRecord);
	                    hideProgress();                  
	                    break;	                  
	                case GET_LEAVE_RECORD_FAIL:
	                    showToast(R.string.msg_can_not_access_server);
	                    hideProgress();
	                    break;
	                case GET_UPDATED_RECORD_SUCCESS:
	                    // This case does not call hideProgress, because the update thread never
	                    // shows a progress indicator.
	                    updateApprovalControl(mListUpdateRecord, mListRecord, tlLeaveRecord);
	                    break;
	                default:
	                    break;
	            }
        	}
        	catch(Exception ex)
        	{
        	    // An error while drawing is printed and dropped, so a bad record can leave the
        	    // table partly filled without any message to the user.
        	    ex.printStackTrace();
        	}
        }
    }

    private class GetLeaveRecordThread implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
            	showProgress(R.string.msg_data_reading);
                String currMonth = CommonData.MonthFormat.format(new Date());
                // For a value like "YYYY-MM", the first four characters give the year and
                // everything after the dash gives the month.
                int year   = Integer.parseInt(mYearMonthSelect.substring(0, 4));
                int month  = Integer.parseInt(mYearMonthSelect.substring(5));
                // The range runs from the first to the last day of the month. For a 30-day month
                // the end is the 30th, then an encoded space, then 23:59:59. The space is encoded
                // because the value goes straight into the query string.
                mEndTime   = mYearMonthSelect + "-" 
                             + String.valueOf(CommonData.getDaysByYearMonth(year, month)) 
                             + URIencode.encodeURIComponent(" ") + "23:59:59";
                mStartTime = mYearMonthSelect + "-01"
                		     + URIencode.encodeURIComponent(" ") + "00:00:00";
                String response  = HttpSend.get(mLeaveRecordGetUrl 
			                		+ "&StartTime=" + mStartTime
			                		+ "&EndTime=" + mEndTime
			                		+ "&Category=2");
                // A new list is assigned instead of clearing the old one, so rows already drawn
                // keep their own record objects.
                mListRecord = new ArrayList<SupperRecord>();
                JsonParse.getRequestRecord(response, mListRecord);
                myHandler.sendEmptyMessage(GET_LEAVE_RECORD_SUCCESS);
            }
            catch (Exception ex)
            {
                // Network and parse errors alike end here; the handler shows a cannot-reach-server
                // toast and hides the progress indicator.
                myHandler.sendEmptyMessage(GET_LEAVE_RECORD_FAIL);
                ex.printStackTrace();
            }
        }
    }
    
    private void updateLeaveRecordList(final List<SupperRecord> listRecord, ViewGroup vgOwner)
    {
        // Clearing both the table and the ID map first means IDs from an earlier month can never
        // match a later result.
        vgOwner.removeAllViews();
        mListIDView.clear();
        if(listRecord == null || listRecord.size() == 0)
        {
        	showToast(R.string.msg_no_record);
            return;
        }

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);      
        // Goes through the list from its end, so the record at index 0 becomes the last table row.
        // updateApprovalControl and the NEW_REQUEST branch rely on this order.
        for(int i=listRecord.size()-1; i >= 0; i--)
        {
            // The cast means every entry the parser puts in the list must be a LeaveRecord; any
            // other SupperRecord subtype throws here.
            final LeaveRecord record = (LeaveRecord)listRecord.get(i);
            View view = inflater.inflate(R.layout.leave_request_row, null);
            TextView tvApprovalStatus = (TextView) view.findViewById(R.id.tv_approval_status);
            tvApprovalStatus.setText(record.mApprovalStatusDisp);                

            TextView tvEmployeeName = (TextView) view.findViewById(R.id.tv_leave_request_employee);
            tvEmployeeName.setText(record.mEmployeeName);                

            TextView tvLeaveType = (TextView) view.findViewById(R.id.tv_leave_request_type);
            tvLeaveType.setText(record.mLeaveType);

            TextView tvTimeLeave = (TextView) view.findViewById(R.id.tv_leave_request_time);
            // Shows the leave as start~end, then a localized "total" label, the number of days and
            // a day unit.
            String strTime = record.mLeaveStartTime + "~" 
            			     + record.mLeaveEndTime + "," 
            			     + getResources().getString(R.string.msg_total);
            tvTimeLeave.setText(strTime 
                               + record.mLeaveDays 
                               + getResources().getString(R.string.msg_day_unit));
            
            TextView tvReason = (TextView) view.findViewById(R.id.tv_leave_request_reason);
            tvReason.setText(record.mRequestReason);
            
            vgOwner.addView(view);
            
            ID_View id_view  = new ID_View();
            id_view.ID       = record.mRequestID;
            id_view.view     = view;
            mListIDView.add(id_view);
            
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(LeaveRequestActivity.this, LeaveRequestDetailActivity.class);
                    intent.putExtra("IsMy", true);
                    intent.putExtra("RECORD", record);
                    // The detail screen returns its result under SINGLE_REQUEST_CODE, carrying the
                    // request ID it acted on.
                    startActivityForResult(intent, SINGLE_REQUEST_CODE);
                }
            });
        }		
    }
    
	//更新请求书被审批之后显示的信息
    private void updateApprovalControl(final List<SupperRecord> listUpdateRecord
    		                        ,  final List<SupperRecord> listAllRecord
    		                        , ViewGroup vgOwner)
    {
    	if(listUpdateRecord == null || listUpdateRecord.size() == 0) return;
    	for(final SupperRecord record : listUpdateRecord)
    	{
        	for(int i=0; i< listAllRecord.size(); i++)
        	{
        		// Records are matched by request ID against the full list to find the position of
        		// that record's row.
        		if(record.mRequestID.equals(listAllRecord.get(i).mRequestID))
        		{
        			// Turns list index i into a table position by the reversed order. With 3
        			// records, index 0 is child 2 and index 2 is child 0.
        			View v = vgOwner.getChildAt(listAllRecord.size() - 1 - i);
                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(LeaveRequestActivity.this, LeaveRequestDetailActivity.class);
                            intent.putExtra("IsMy", true);
                            intent.putExtra("RECORD", record);
                            startActivityForResult(intent, SINGLE_REQUEST_CODE);
                        }
                    });
        			// Only the first row with that ID is rebound.
        			break;
        		}
        	}
    	}
    }
    
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) 
   {
	   switch (requestCode)
      {
         case SINGLE_REQUEST_CODE:
        	 // Expects the detail screen to return an ID_Approval under "ID_OPERATION"; an empty
        	 // ID means nothing changed, so the table is left alone.
        	 ID_Approval operation = data.getParcelableExtra("ID_OPERATION");
        	 if(operation.mRequestID == null || operation.mRequestID.isEmpty()) return;
        	 for(ID_View o: mListIDView)
        	 {
        		 // The ID match ignores case. Only the first matching row gets the revoked status
        		 // and a refresh.
        		 if(o.ID.equalsIgnoreCase(operation.mRequestID))
        		 {
        			 // Stored before the thread starts because GetUpdatedApprovalThread reads the
        			 // ID from this field, not from an argument.
        			 mRequestID = operation.mRequestID;
        		     Thread newpost=new Thread(new GetUpdatedApprovalThread());
        		     newpost.start();
        			 TextView tvStatus = (TextView)o.view.findViewById(R.id.tv_approval_status);
        			 // Marks the row as revoked right away, without waiting for the server; the
        			 // re-fetch only rebinds the row's click data.
        			 tvStatus.setText(R.string.msg_have_revoke);
        		     break;
        		 }
        	 }
	         break;
         case NEW_REQUEST:
        	 // A null record means the new-request screen created nothing, so no row is added.
        	 final LeaveRecord record = data.getParcelableExtra("RECORD");
        	 if(record == null) return;
        	 // Putting the record at index 0 while adding the row as the last child keeps the rule
        	 // that index i is child size-1-i. With 2 existing rows, the new record at index 0
        	 // maps to child 2.
        	 mListRecord.add(0, record);
             LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);      
             View view = inflater.inflate(R.layout.leave_request_row, null);
             TextView tvApprovalStatus = (TextView) view.findViewById(R.id.tv_approval_status);
             tvApprovalStatus.setText(record.mApprovalStatusDisp);                

             TextView tvEmployeeName = (TextView) view.findViewById(R.id.tv_leave_request_employee);
             tvEmployeeName.setText(record.mEmployeeName);                

             TextView tvLeaveType = (TextView) view.findViewById(R.id.tv_leave_request_type);
             tvLeaveType.setText(record.mLeaveType);

             TextView tvTimeLeave = (TextView) view.findViewById(R.id.tv_leave_request_time);
             String strTime = record.mLeaveStartTime + "~" 
                              + record.mLeaveEndTime + "," 
            			      + getResources().getString(R.string.msg_total);
             tvTimeLeave.setText(strTime 
                              + record.mLeaveDays 
                              + getResources().getString(R.string.msg_day_unit));
             
             TextView tvReason = (TextView) view.findViewById(R.id.tv_leave_request_reason);
             tvReason.setText(record.mRequestReason);
             
             tlLeaveRecord.addView(view);
             
             view.setOnClickListener(new View.OnClickListener()
             {
                 @Override
                 public void onClick(View v)
                 {
                     Intent intent = new Intent(LeaveRequestActivity.this, LeaveRequestDetailActivity.class);
                     intent.putExtra("IsMy", true);
                     intent.putExtra("RECORD", record);
                     startActivityForResult(intent, SINGLE_REQUEST_CODE);
                 }
             });
             ID_View id_view = new ID_View();
             id_view.ID = record.mRequestID;
             id_view.view = view;
             mListIDView.add(id_view);
			 // Re-fetches the new request from the server, so the row's click opens the record as
			 // the server holds it.
			 mRequestID = record.mRequestID;
			 Thread newpost=new Thread(new GetUpdatedApprovalThread());
			 newpost.start();
     		 
        	 break;
      }
   }
	
	private class GetUpdatedApprovalThread implements Runnable
	{
		@Override
		public void run() 
		{
		    try
		    {
		      String response = "";
		      // If the ID is empty, nothing is fetched and no message is sent, so the handler does
		      // not act.
		      if(!mRequestID.isEmpty())
		      {
		   	      // Builds the same month range as GetLeaveRecordThread from the selected month,
		   	      // so the single-record query covers the month on screen.
		   	      int year   = Integer.parseInt(mYearMonthSelect.substring(0, 4));
		          int month  = Integer.parseInt(mYearMonthSelect.substring(5));
		          mEndTime   = mYearMonthSelect + "-" 
		          + String.valueOf(CommonData.getDaysByYearMonth(year, month)) 
		          + URIencode.encodeURIComponent(" ") + "23:59:59";
		          mStartTime = mYearMonthSelect + "-01"
		          + URIencode.encodeURIComponent(" ") + "00:00:00";
		 		  response = HttpSend.get(mGetUpdatedApprovalUrl 
	                	                + "&StartTime=" + mStartTime
	                	                + "&EndTime=" + mEndTime
	                	                + "&SignatureID=" + mRequestID
	                	                );
			      // mListUpdateRecord is set before the message is sent, so the handler always
			      // reads the list this run has just filled.
			      mListUpdateRecord = new ArrayList<SupperRecord>();
			      JsonParse.getRequestRecord(response, mListUpdateRecord);
			      myHandler.sendEmptyMessage(GET_UPDATED_RECORD_SUCCESS);
			      // Cleared only after a successful send; if an exception occurs first, the ID
			      // stays set until the next write.
			      mRequestID = "";
		      }
		    }
		    catch (Exception ex)
		    {
		   	    ex.printStackTrace();
		    }
		}
	}

    private void onLeaveDateSelect()
    {
        // The year wheel holds 30 years starting from 2015, so a year's wheel position is year
        // minus 2015.
        String strYear[]  = new String[30];
        for(int j=0; j<30; j++)
        {
            strYear[j] = String.valueOf(2015 + j);
        }
        
        String strMonth[] = new String[12];
        for(int i=0; i<12; i++)
        {
            strMonth[i] = String.valueOf(i+1);
            // Months are zero-padded to two digits so the chosen value keeps the YYYY-MM form that
            // substring(5) expects.
            if(strMonth[i].length() < 2)
            {
                strMonth[i] = "0" + strMonth[i];
            }
        }
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View spinnerView = inflater.inflate(R.layout.picker_month, null);

        int year  = Integer.parseInt(mYearMonthSelect.substring(0, 4));
        int month = Integer.parseInt(mYearMonthSelect.substring(5));
        final WheelView wv_year  = (WheelView) spinnerView.findViewById(R.id.yearwheel);
        final WheelView wv_month = (WheelView) spinnerView.findViewById(R.id.monthwheel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(spinnerView);
        wv_year.setAdapter(new StrericWheelAdapter(strYear));
        // Puts the wheels on the current filter; a year outside the 30 listed would give a
        // position outside the wheel's range.
        wv_year.setCurrentItem(year - 2015);
        wv_year.setCyclic(true);
        wv_year.setInterpolator(new AnticipateOvershootInterpolator());

        wv_month.setAdapter(new StrericWheelAdapter(strMonth));
        wv_month.setCurrentItem(month - 1);
        wv_month.setCyclic(true);
        wv_month.setInterpolator(new AnticipateOvershootInterpolator());
        builder.setTitle(R.string.msg_time_select);
        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                StringBuffer strTime = new StringBuffer();
                strTime.append(wv_year.getCurrentItemValue()).append("-").append(wv_month.getCurrentItemValue());
                // The records are fetched again only when the chosen month differs from the
                // current one, so confirming the same month does nothing.
                if(mYearMonthSelect.equalsIgnoreCase(strTime.toString()) == false)
                {
                    mYearMonthSelect = strTime.toString();
                    mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) 
                                         + mYearMonthSelect);
                    Thread newpost=new Thread(new GetLeaveRecordThread());
                    newpost.start();
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {   
        // Back finishes the activity, and the key still goes on to the superclass handler below.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	finish();
        } 
        else if(keyCode == KeyEvent.KEYCODE_FOCUS || 
                keyCode == KeyEvent.KEYCODE_CAMERA)
        {    
            // Focus and camera keys are consumed here and never reach the superclass.
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            super.openOptionsMenu(); 
        }
        return super.onKeyDown(keyCode, event);
    }
}
