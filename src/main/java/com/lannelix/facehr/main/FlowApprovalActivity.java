/*
 * Shows an approver one month of approval requests on two swipeable pages, pending and handled,
 * and keeps them current as decisions come back. onCreate builds the views and starts
 * GetFlowApprovalhread, which fetches the month over HTTP, parses it into mListRecord and signals
 * MyHandler, which then fills both tables on the UI thread through updateApprovalControl. Tapping
 * a row opens a detail screen; onActivityResult moves the decided row to the handled page and
 * starts GetUpdatedApprovalByIDThread, whose refetched record updateOperationApprovalControl
 * merges back. The popup menu opens batch approval, which leads to a full reload, or a month
 * picker that changes mYearMonthSelect and reloads. Pages change through the two tab buttons or
 * through flings routed to the GestureDetector.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.ApprovalOpinion;
import com.lannelix.facehr.model.ApprovalStatus;
import com.lannelix.facehr.model.FaceEnrollRecord;
import com.lannelix.facehr.model.ID_Approval;
import com.lannelix.facehr.model.ID_View;
import com.lannelix.facehr.model.LeaveRecord;
import com.lannelix.facehr.model.OutsideAttRecord;
import com.lannelix.facehr.model.OverTimeRecord;
import com.lannelix.facehr.model.RegisterRecord;
import com.lannelix.facehr.model.RequestType;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.ImageLoader;
import com.lannelix.facehr.util.URIencode;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//自定义继承于手势识别中的onGestrueListener的类来完成手势识别功能
public class FlowApprovalActivity extends BaseActivity  implements GestureDetector.OnGestureListener{

	/**
	 * Message codes the worker threads post to myHandler, so that all table changes happen on the
	 * UI thread.
	 */
	private static final int GET_APPROVAL_REOCRD_SUCCESS = 1;
	private static final int GET_APPROVAL_REOCRD_FAIL = 2;
	private static final int GET_UPDATED_RECORD_SUCCESS = 3;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult reads a single ID_Approval for
	 * SINGLE_REQUEST_CODE and a list of them for BATCH_REQUEST_CODE.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;
	public static final int BATCH_REQUEST_CODE = 2;

	private Context mContext;
	private Button mBtnReturn;
	private ImageButton mBtnMore;
	private Button mBtnDateSelect;
	private Button mBtnUnApproved;
	private Button mBtnApproved;
	
	private ViewFlipper vfFlowApproval;
	private Animation leftInAnimation,rightInAnimation,leftOutAnimation,rightOutAnimation;
	private GestureDetector detector;
	
	/**
	 * pages is the flipper page count that onFling stops at; pageIndex is the page shown (0
	 * pending, 1 handled); beforeIndex keeps the page before a tab click and is used only to pick
	 * the slide direction.
	 */
	private int pages = 2;	
	private int pageIndex = 0 ;
	private int beforeIndex = 0;
	
	private TableLayout tlUnApprovedRecord;
	private TableLayout tlApprovedRecord;
	
	private String mEmployeeName;
	private String mEmployeeID;
	/**
	 * Selected month; code that parses it reads the year from characters 0 to 3 and the month from
	 * index 5 onward, and the month picker writes it as year, a dash and a two-digit month.
	 */
	private String mYearMonthSelect;
	/**
	 * Bounds of the queried month, rebuilt by each fetch thread before it builds its query.
	 */
	private String mStartTime;
	private String mEndTime;
	/**
	 * Both base URLs carry only the encoded token; the full fetch appends StartTime and EndTime,
	 * and the single-record refresh also appends SignatureID.
	 */
	private String mFlowApprovalGetUrl;
	private String mGetUpdatedApprovalUrl;
	/**
	 * mListRecord holds the whole parsed month, mListUpdateRecord the result of a single-record
	 * refresh, and mListUnApproveRecord the records placed on the pending page, which is also the
	 * list handed to batch approval.
	 */
	private ArrayList<SupperRecord> mListRecord;
	private ArrayList<SupperRecord> mListUpdateRecord;
	private ArrayList<SupperRecord> mListUnApproveRecord;
	
	private Thread mGetFlowThread;
	
	/**
	 * Maps each request ID to its row view and record, so that a result from a detail screen can
	 * find and move the right row; rebuilt by each call to updateApprovalControl.
	 */
	private ArrayList<ID_View> mListIDView;
	
	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler myHandler = new MyHandler();
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try
		{
		    setContentView(R.layout.flow_approval_view);	
		    
		    mContext= this;
		    pageIndex = 0;
		    mListIDView = new ArrayList<ID_View>() ;
		    
		    // The activity itself is the listener; touch events reach this detector through
		    // dispatchTouchEvent and onTouchEvent.
		    detector = new GestureDetector(this);
		    
		    mListUnApproveRecord = new ArrayList<SupperRecord>();
		    
		    // mSP comes from BaseActivity; a missing key reads as an empty string.
		    mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
		    mEmployeeName =mSP.getString("EMPLOYEE_NAME", "");
	        // The screen opens on the current month; only the month picker changes it afterwards.
	        mYearMonthSelect = CommonData.MonthFormat.format(new Date());
	        String mToken = mSP.getString("HR_TOKEN", "");
	        
	        mFlowApprovalGetUrl= "https://www.attendance.example/Signature/GetSignatures?"+ // 审批指令
	        		"Token="+URIencode.encodeURIComponent(mToken);

	        mGetUpdatedApprovalUrl = "https://www.attendance.example/Signature/GetSignatures?"+ // 审批指令
	        		"Token="+URIencode.encodeURIComponent(mToken); 
	        
	        // initView has to run before the fetch thread starts, because the handler writes into
	        // the tables that initView looks up.
	        initView();
	        
	        // The network call runs off the UI thread; its result comes back only through
	        // myHandler.
	        mGetFlowThread = new Thread(new GetFlowApprovalhread());
			mGetFlowThread.start();
			
		}
		catch(Exception ex)
        {
        	showError(ex.getMessage());
        }
	}
	
	private void initView()
	{
		mBtnUnApproved = (Button)findViewById(R.id.btn_unapproved);
		mBtnApproved = (Button)findViewById(R.id.btn_approved);
		
		// Tab to the pending page. Its target index is 0, which is never greater than beforeIndex,
		// so this click always uses the right-side animations.
		mBtnUnApproved.setOnClickListener(new OnClickListener()
	    {
	        public void onClick(View v)
	        {		
	        	mBtnUnApproved.setEnabled(false);
	        	mBtnApproved.setEnabled(true);
	        	
	        	beforeIndex = pageIndex;
	        	pageIndex = 0;
	        	if(pageIndex > beforeIndex)
	        	{
	        		vfFlowApproval.setInAnimation(leftInAnimation);
	        	    vfFlowApproval.setOutAnimation(leftOutAnimation);
	        	}
	        	else
	        	{
	        		vfFlowApproval.setInAnimation(rightInAnimation);
	        	    vfFlowApproval.setOutAnimation(rightOutAnimation);
	        	}
	        	
	        	vfFlowApproval.setDisplayedChild(pageIndex);
	        }
	    });
		
		// Tab to the handled page. Coming from page 0, the comparison picks the left-side
		// animations.
		mBtnApproved.setOnClickListener(new OnClickListener()
	    {
	        public void onClick(View v)
	        {		
	        	mBtnApproved.setEnabled(false);
	        	mBtnUnApproved.setEnabled(true);
	        	
	        	beforeIndex = pageIndex;
	        	pageIndex = 1;
	        	if(pageIndex > beforeIndex)
	        	{
	        		vfFlowApproval.setInAnimation(leftInAnimation);
	        	    vfFlowApproval.setOutAnimation(leftOutAnimation);
	        	}
	        	else
	        	{
	        		vfFlowApproval.setInAnimation(rightInAnimation);
	        	    vfFlowApproval.setOutAnimation(rightOutAnimation);
	        	}
	        	vfFlowApproval.setDisplayedChild(pageIndex);      	
	        }
	    });
		
		// The pending page shows first, so its tab starts disabled; the disabled tab marks the
		// current page throughout.
		mBtnUnApproved.setEnabled(false);
		
		mBtnReturn = (Button)findViewById(R.id.btn_return);
		mBtnReturn.setOnClickListener(new OnClickListener()
	    {
	        public void onClick(View v)
	        {
	            finish();
	        }
	    });
		
		mBtnMore = (ImageButton)findViewById(R.id.btn_more);
		mBtnMore.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
			    showPopwindow();
	        }
	    });
        
		// Left animations are used when moving forward to page 1 and right animations when moving
		// back to page 0.
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);  
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out); 
        rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);  
        rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
        
        vfFlowApproval = (ViewFlipper)findViewById(R.id.vf_flow_approval);
        // Both pages inflate the same table layout, so each holds a view with id tl_hr_record;
        // each lookup below is scoped to its own child to get the right table.
        createVFContent(vfFlowApproval);
        
        tlUnApprovedRecord =(TableLayout)vfFlowApproval.getChildAt(0).findViewById(R.id.tl_hr_record);
        tlApprovedRecord =(TableLayout)vfFlowApproval.getChildAt(1).findViewById(R.id.tl_hr_record);
	}
	
	@Override
	protected void onDestroy() 
	{
	    super.onDestroy();
	    // Drops the month that the picker saved, so the choice does not outlive this screen.
	    SharedPreferences.Editor editor = mSP.edit();              
        editor.remove("TIME_SELECT");
        editor.commit();
    }
	
	/**
	 * Replaces the flipper's children with exactly two tables; onFling depends on there being at
	 * least two.
	 */
	private void createVFContent(ViewGroup vgParent)
    {
        vgParent.removeAllViews();
       
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
        
        View vContent1 = inflater.inflate(R.layout.hr_table, null);
        View vContent2= inflater.inflate(R.layout.hr_table, null);        
        vgParent.addView(vContent1);
        vgParent.addView(vContent2);
    }
	
	/**
     * 设置控件的值
     * @param list 审批记录
     * @param vgUnApproved 未审批记录的父节点
     * @param vgApproved 已审批记录的父节点
     */
    private void updateApprovalControl(List<SupperRecord> list, ViewGroup vgUnApproved,ViewGroup vgApproved)
    {    	
    	// Both tables and the ID map are cleared so a reload does not duplicate rows;
    	// mListUnApproveRecord is emptied by the fetch thread before parsing, not here.
    	vgUnApproved.removeAllViews();
    	vgApproved.removeAllViews();
    	mListIDView.clear();
    	
    	// With no records both tables stay empty and a toast is shown instead.
    	if(null == list || list.size() == 0)
    	{
    		showToast(R.string.msg_no_record);
    		return;
    	}
    	
    	try
    	{
    	    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); //获取LayoutInflater对象
		    // Walks the list from its end, so rows appear in the reverse of the parsed order.
		    for(int i = list.size() - 1; i >= 0 ; i--)
		    {    			
		    	// Row layout shared by leave, register and overtime records; face-enroll and
		    	// outside-attendance records inflate their own layouts instead.
		    	View view = inflater.inflate(R.layout.flow_approval_row, null);  
		    	
		    	final SupperRecord record = list.get(i);
		    	
		    	// Each branch casts the record to its subtype, fills the row, sorts it by status
		    	// and registers it in mListIDView; a record of any other type gets no row.
		    	if(record.mRequestType == RequestType.LEAVE)
		    	{
		    		// The time line reads start~end, then the total with the day unit, e.g. a
		    		// two-day leave shows its start, a tilde, its end, a comma and the total label
		    		// followed by 2 and the day unit.
		    		final LeaveRecord thisrecord = (LeaveRecord)list.get(i);
		    		 
		    	    ((TextView)view.findViewById(R.id.tv_approval_type)).setText(thisrecord.mLeaveType);
			    	((TextView)view.findViewById(R.id.tv_leave_request_employee)).setText(thisrecord.mEmployeeName);
			    	((TextView)view.findViewById(R.id.tv_leave_request_time)).setText(
			    			thisrecord.mLeaveStartTime+"~"+thisrecord.mLeaveEndTime+","+getResources().getString(R.string.msg_total)+thisrecord.mLeaveDays+getResources().getString(R.string.msg_day_unit));
			    	((TextView)view.findViewById(R.id.tv_leave_request_reason)).setText(thisrecord.mRequestReason);
			    	
			    	// Status NOAPPROVE or NG puts the row on the pending page and the record in
			    	// the batch list; every other status goes to the handled page.
			    	if(thisrecord.mApprovalStatus == ApprovalStatus.NOAPPROVE
			    			|| thisrecord.mApprovalStatus == ApprovalStatus.NG)
			    	{
			    		vgUnApproved.addView(view);	
			    		mListUnApproveRecord.add(thisrecord);
			    	}
			    	else
			    	{
			    	    vgApproved.addView(view);
			    	}
			    	
			    	// Registered so that onActivityResult and updateOperationApprovalControl can
			    	// find this row by request ID.
			    	ID_View idView = new ID_View();
			    	idView.ID = thisrecord.mRequestID;
			    	idView.view = view;
			    	idView.mRecord = thisrecord;

			    	mListIDView.add(idView);
			    	
			    	// The listener captures this record, so the detail screen receives the values
			    	// as parsed; IsMy is passed as false for every row on this screen.
			    	view.setOnClickListener(new OnClickListener()
	        	    {
	        	        public void onClick(View v)
	        	        {
	        	       	    Intent detailIntent = new Intent(FlowApprovalActivity.this, 
        	        			LeaveRequestDetailActivity.class);
	        	       	    detailIntent.putExtra("IsMy", false);
	        	       	    detailIntent.putExtra("RECORD", thisrecord);
	        	        	startActivityForResult(detailIntent,SINGLE_REQUEST_CODE);
	        	        }
	        	    });
		    	}
		    	else if(record.mRequestType == RequestType.REGISTER)
		    	{
		    		// Register rows show the single register time instead of a range.
		    		final RegisterRecord thisrecord = (RegisterRecord)list.get(i);
		    		 
		    	    ((TextView)view.findViewById(R.id.tv_approval_type)).setText(thisrecord.mRegisterType);
			    	((TextView)view.findViewById(R.id.tv_leave_request_employee)).setText(thisrecord.mEmployeeName);
			    	((TextView)view.findViewById(R.id.tv_leave_request_time)).setText(thisrecord.mRegisterTime);
			    	((TextView)view.findViewById(R.id.tv_leave_request_reason)).setText(thisrecord.mRequestReason);
			    	
			    	if(thisrecord.mApprovalStatus == ApprovalStatus.NOAPPROVE
			    			|| thisrecord.mApprovalStatus == ApprovalStatus.NG)
			    	{
			    		vgUnApproved.addView(view);	
			    		mListUnApproveRecord.add(thisrecord);
			    	}
			    	else
			    	{
			    	    vgApproved.addView(view);
			    	}
			    	
			    	ID_View idView = new ID_View();
			    	idView.ID = thisrecord.mRequestID;
			    	idView.view = view;
			    	idView.mRecord = thisrecord;

			    	mListIDView.add(idView);
			    	
			    	view.setOnClickListener(new OnClickListener()
	        	    {
	        	        public void onClick(View v)
	        	        {
	        	       	    Intent detailIntent = new Intent(FlowApprovalActivity.this, 
        	        			RegisterRequestDetailActivity.class);
	        	       	    detailIntent.putExtra("IsMy", false);
	        	       	    detailIntent.putExtra("RECORD", thisrecord);
	        	        	startActivityForResult(detailIntent,SINGLE_REQUEST_CODE);
	        	        }
	        	    });
		    	}
		    	else if(record.mRequestType == RequestType.OVERTIME)
		    	{
		    		// Same row layout as leave, with the total given in the hour unit.
		    		final OverTimeRecord thisrecord = (OverTimeRecord)list.get(i);
		    		 
		    	    ((TextView)view.findViewById(R.id.tv_approval_type)).setText(thisrecord.mOverTimeType);
			    	((TextView)view.findViewById(R.id.tv_leave_request_employee)).setText(thisrecord.mEmployeeName);
			    	((TextView)view.findViewById(R.id.tv_leave_request_time)).setText(
			    			thisrecord.mOverTimeStartTime+"~"+thisrecord.mOverTimeEndTime+","+getResources().getString(R.string.msg_total)+thisrecord.mOverTimeHours+getResources().getString(R.string.msg_hour_unit));
			    	((TextView)view.findViewById(R.id.tv_leave_request_reason)).setText(thisrecord.mRequestReason);
			    	
			    	if(thisrecord.mApprovalStatus == ApprovalStatus.NOAPPROVE
			    			|| thisrecord.mApprovalStatus == ApprovalStatus.NG)
			    	{
			    		vgUnApproved.addView(view);	
			    		mListUnApproveRecord.add(thisrecord);
			    	}
			    	else
			    	{
			    	    vgApproved.addView(view);
			    	}
			    	
			    	ID_View idView = new ID_View();
			    	idView.ID = thisrecord.mRequestID;
			    	idView.view = view;
			    	idView.mRecord = thisrecord;

			    	mListIDView.add(idView);
			    	
			    	view.setOnClickListener(new OnClickListener()
	        	    {
	        	        public void onClick(View v)
	        	        {
	        	       	    Intent detailIntent = new Intent(FlowApprovalActivity.this, 
        	        			OverTimeRequestDetailActivity.class);            	       	    
	        	       	    detailIntent.putExtra("IsMy", false);
	        	       	    detailIntent.putExtra("RECORD", thisrecord);
	        	        	startActivityForResult(detailIntent,SINGLE_REQUEST_CODE);
	        	        }
	        	    });
		    	}
		    	else if(record.mRequestType == RequestType.FACE_ENROLL) // 人脸录入
		    	{
		    		// Face-enroll rows use their own layout with a photo strip; the label comes
		    		// from a fixed string rather than from a record field.
		    		View view2 = inflater.inflate(R.layout.face_enroll_request_row, null);
				    	
		    		final FaceEnrollRecord thisrecord = (FaceEnrollRecord)list.get(i);
		    		 
		    	    ((TextView)view2.findViewById(R.id.tv_approval_status)).setText(R.string.msg_face_enroll);
			    	((TextView)view2.findViewById(R.id.tv_leave_request_employee)).setText(thisrecord.mEmployeeName);		    			
			    	((TextView)view2.findViewById(R.id.tv_face_enroll_address)).setText(thisrecord.mFaceEnrollAddress);
                    
			    	// The image field is a comma-separated list and each entry gets its own image
			    	// view, e.g. two URLs joined by a comma add two photos.
			    	String[] strUrlList = thisrecord.mFaceEnrollImageUrl.split(",");
			    	
			    	for(int j = 0; j<strUrlList.length ; j++)
			    	{
			    		ImageView photo = new ImageView(mContext);
			    		photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    	        photo.setAdjustViewBounds(true);
		    	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		    	                LinearLayout.LayoutParams.WRAP_CONTENT,
		    	                LinearLayout.LayoutParams.WRAP_CONTENT);
		    	        // A 3-pixel margin on every side keeps neighbouring photos apart.
		    	        lp.setMargins(3, 3, 3, 3);
		    	        photo.setLayoutParams(lp);

		    	        // ImageLoader fills each image view from its URL.
		    	        ImageLoader.load(photo, strUrlList[j]);
		    	        LinearLayout layoutPhoto = (LinearLayout)view2.findViewById(R.id.layout_face_enroll_image);
		    	        layoutPhoto.addView(photo);
			    	}
			    	
			    	if(thisrecord.mApprovalStatus == ApprovalStatus.NOAPPROVE
			    			|| thisrecord.mApprovalStatus == ApprovalStatus.NG)
			    	{
			    		vgUnApproved.addView(view2);	
			    		mListUnApproveRecord.add(thisrecord);
			    	}
			    	else
			    	{
			    		vgApproved.addView(view2);
			    	}
			    	
			    	ID_View idView = new ID_View();
			    	idView.ID = thisrecord.mRequestID;
			    	idView.view = view2;
			    	idView.mRecord = thisrecord;

			    	mListIDView.add(idView);
			    	
			    	view2.setOnClickListener(new OnClickListener()
	        	    {
	        	        public void onClick(View v)
	        	        {
	        	       	    Intent detailIntent = new Intent(FlowApprovalActivity.this, 
        	        			FaceEnrollRequestDetailActivity.class);

	        	       	    detailIntent.putExtra("IsMy", false);
	        	       	    detailIntent.putExtra("RECORD", thisrecord);
	        	        	startActivityForResult(detailIntent,SINGLE_REQUEST_CODE);
	        	        }
	        	    });
		    	}
		    	else if(record.mRequestType == RequestType.OUTSIDE_ATT) // 外勤考勤
		    	{
		    		// Outside-attendance rows use their own layout showing the attendance time and
		    		// address.
		    		View view2 = inflater.inflate(R.layout.outside_att_request_row, null);
				    	
		    		final OutsideAttRecord thisrecord = (OutsideAttRecord)list.get(i);
		    		 
		    	    ((TextView)view2.findViewById(R.id.tv_approval_status)).setText(R.string.msg_outside_approval);
			    	((TextView)view2.findViewById(R.id.tv_leave_request_employee)).setText(thisrecord.mEmployeeName);	
			    	((TextView)view2.findViewById(R.id.tv_outside_att_time)).setText(thisrecord.mAttTime);	
			    	((TextView)view2.findViewById(R.id.tv_outside_att_address)).setText(thisrecord.mAttAddress);
                    
			    	if(thisrecord.mApprovalStatus == ApprovalStatus.NOAPPROVE
			    			|| thisrecord.mApprovalStatus == ApprovalStatus.NG)
			    	{
			    		vgUnApproved.addView(view2);	
			    		mListUnApproveRecord.add(thisrecord);
			    	}
			    	else
			    	{
			    		vgApproved.addView(view2);
			    	}
			    	
			    	ID_View idView = new ID_View();
			    	idView.ID = thisrecord.mRequestID;
			    	idView.view = view2;
			    	idView.mRecord = thisrecord;

			    	mListIDView.add(idView);
			    	
			    	view2.setOnClickListener(new OnClickListener()
	        	    {
	        	        public void onClick(View v)
	        	        {
	        	       	    Intent detailIntent = new Intent(FlowApprovalActivity.this, 
        	        			OutSideAttRequestDetailActivity.class);

	        	       	    detailIntent.putExtra("IsMy", false);
	        	       	    detailIntent.putExtra("RECORD", thisrecord);
	        	        	startActivityForResult(detailIntent,SINGLE_REQUEST_CODE);
	        	        }
	        	    });
		    	}
		    }
    	}
    	catch(Exception ex)
        {
    		// A failure stops row building partway; rows already added stay on screen.
    		ex.printStackTrace();
        }
    }
    
    /**
     * Merges a refetched record into the pending list: for each fetched record, the first pending
     * entry with the same request ID gets its status fields overwritten, and the row with that ID
     * gets a new click listener carrying the fetched record. The row is not moved here;
     * onActivityResult has already moved it.
     */
    private void updateOperationApprovalControl(List<SupperRecord> list, List<SupperRecord> listUnApprove,ViewGroup vgApproved)
    {    
    	// Nothing changes when the refresh returned no records.
    	if(null == list || list.size() == 0)
    	{
    		return;
    	}
        
    	for(int i=0;i<list.size();i++)
    	{
    		for(int j = 0; j<listUnApprove.size() ; j++)
    		{
    			if(list.get(i).mRequestID.equals(listUnApprove.get(j).mRequestID))
    			{
    				listUnApprove.get(j).mApprovalStatus = list.get(i).mApprovalStatus;
    				listUnApprove.get(j).mApprovalStatusDisp= list.get(i).mApprovalStatusDisp;
    				listUnApprove.get(j).mNextNodeName = list.get(i).mNextNodeName;
    				listUnApprove.get(j).mRequestStatus = list.get(i).mRequestStatus;

    				// The new listener replaces the one set in updateApprovalControl, so later
    				// taps open the detail screen with the refreshed record.
    				final SupperRecord updateRecord = list.get(i);
    				for(ID_View item:mListIDView)
    				    if(item.ID.equals(updateRecord.mRequestID))
    			    item.view.setOnClickListener(new OnClickListener()
    	    	    {
    	    	        public void onClick(View v)
    	    	        {
    	    	        	// The detail screen is chosen by record type, matching the choice made
    	    	        	// when the row was built.
    	    	        	Intent detailIntent=null;
    	    	        	
    	    	        	if(updateRecord.mRequestType == RequestType.LEAVE)
    	    	        	{
	    	        	       	  detailIntent = new Intent(FlowApprovalActivity.this, 
	    	        				LeaveRequestDetailActivity.class);
    	    	        	}						    	
    	    	        	else if(updateRecord.mRequestType == RequestType.REGISTER)
    	    	        	{
	    	        	       	  detailIntent = new Intent(FlowApprovalActivity.this, 
	    	        				RegisterRequestDetailActivity.class);
    	    	        	}
    	    	        	else if(updateRecord.mRequestType == RequestType.OVERTIME)
    	    	        	{
	    	        	       	  detailIntent = new Intent(FlowApprovalActivity.this, 
	    	        				OverTimeRequestDetailActivity.class);
    	    	        	}
    	    	        	else if(updateRecord.mRequestType == RequestType.FACE_ENROLL)
    	    	        	{
	    	        	       	  detailIntent = new Intent(FlowApprovalActivity.this, 
	    	        				FaceEnrollRequestDetailActivity.class);
    	    	        	}
    	    	        	else if(updateRecord.mRequestType == RequestType.OUTSIDE_ATT)
    	    	        	{
	    	        	       	  detailIntent = new Intent(FlowApprovalActivity.this, 
	    	        			    OutSideAttRequestDetailActivity.class);
    	    	        	}
    	    	        	
    	    	        	detailIntent.putExtra("IsMy", false);      	        	
    	    	        	detailIntent.putExtra("RECORD", updateRecord);
    	    	        	startActivityForResult(detailIntent,SINGLE_REQUEST_CODE);
    	    	        }
    	    	    });
	    	    	
    				// Stops at the first pending entry that matches this fetched record.
    				break;
    			}
    		}
    	}
    }
    
    /*
     *  获取指定月的审批数据
     */
    private class GetFlowApprovalhread implements Runnable
	{
    	/**
    	 * Runs on a worker thread: derives the month range, fetches and parses, then only signals
    	 * the handler.
    	 */
    	public void run()
    	{
    		try
    		{
    			showProgress(R.string.msg_data_reading);  
    			CommonData.MonthFormat.format(new Date());
        		
    	        // 所选的年月
    	        int iYear = Integer.parseInt(mYearMonthSelect.substring(0, 4));
    	        int iMonth = Integer.parseInt(mYearMonthSelect.substring(5));

    	        // The range covers the whole month: day 01 at 00:00:00 up to the day count from
    	        // CommonData.getDaysByYearMonth at 23:59:59, with the space between date and time
    	        // URI-encoded, e.g. a 30-day month ends at day 30.
    	        mEndTime = mYearMonthSelect+"-"+String.valueOf(CommonData.getDaysByYearMonth(iYear,iMonth))+URIencode.encodeURIComponent(" ")+"23:59:59";
    	        mStartTime = mYearMonthSelect+"-"+"01"+URIencode.encodeURIComponent(" ")+"00:00:00";

    	        String strJson = HttpSend.get(mFlowApprovalGetUrl+"&StartTime="+mStartTime+"&EndTime="+mEndTime);

    			// The pending list is emptied before parsing so updateApprovalControl can refill
    			// it; mListRecord is a fresh list on every fetch.
    			mListUnApproveRecord.clear();
    			mListRecord = new ArrayList<SupperRecord>();
                JsonParse.getRequestRecord(strJson,mListRecord);
                // Only a signal is posted; the handler reads mListRecord itself on the UI thread.
                myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_SUCCESS);	
    		}
    		catch(Exception ex)
            {
    			// Any failure, whether in parsing the month, the HTTP call or the JSON, leads to
    			// empty tables and a server-access toast.
    			myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_FAIL);	
    			ex.printStackTrace();
            }
    	}
	}
    
    private class MyHandler extends Handler
	{
        /**
         * Runs on the UI thread; the two fetch outcomes also hide the progress indicator that the
         * fetch thread showed.
         */
        public void handleMessage(Message msg) 
        {
        	try
        	{
	        	switch(msg.what)
	        	{
	        	    case GET_APPROVAL_REOCRD_SUCCESS: // 获取审批数据成功
	        	    	updateApprovalControl(mListRecord,tlUnApprovedRecord,tlApprovedRecord);
	        	    	hideProgress();
	        	    	break;
	        	    case GET_APPROVAL_REOCRD_FAIL: // 获取审批数据失败
	        	    	tlUnApprovedRecord.removeAllViews();
	        	    	tlApprovedRecord.removeAllViews();
	        	    	showToast(R.string.msg_can_not_access_server);
	        	    	hideProgress();
		        		break;	       
	        	    case GET_UPDATED_RECORD_SUCCESS:
	        	    	// The single-record refresh shows no progress indicator, so none is hidden
	        	    	// here.
	        	    	updateOperationApprovalControl(mListUpdateRecord,mListUnApproveRecord,tlApprovedRecord);
	        	    	break;
	        	    default:
		            	break;
	        	}  
        	}
        	catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
		}  
    }
    
    /**
     * Handles results from a detail screen and from batch approval; any exception here is only
     * printed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	try
    	{
    	    if(requestCode == SINGLE_REQUEST_CODE)
    	    {
    	    	ID_Approval IDOperation = null;
    	        
    	    	// The detail screen returns its decision as an ID_Approval; with none, or with an
    	    	// empty request ID, nothing changes.
    	    	IDOperation =(ID_Approval) data.getParcelableExtra("ID_OPERATION");
    	    	
    	    	if(null == IDOperation)
    	    	{
    	    		return;
    	    	}

    	    	if(null == IDOperation.mRequestID || IDOperation.mRequestID.isEmpty())
    	    	{
    	    		return;
    	    	}
    	    	
    	    	// Case-insensitive match on the request ID; only the first matching row is
    	    	// handled.
    	    	for(ID_View item:mListIDView)
    	    	{
    	    		if(item.ID.equalsIgnoreCase(IDOperation.mRequestID))
    	    		{
    	    			// The row moves to the handled page right away, before the server is asked
    	    			// again.
    	    			tlUnApprovedRecord.removeView(item.view);
                        tlApprovedRecord.addView(item.view);
                        
                        
                        // The status is set locally from the opinion so the record matches the
                        // decision until the refresh arrives; any other opinion leaves the status
                        // unchanged.
                        if(IDOperation.mOpinion == ApprovalOpinion.AGREE)
                        {
                        	item.mRecord.mApprovalStatus = ApprovalStatus.AGREE;
                        }
                        else if(IDOperation.mOpinion == ApprovalOpinion.DISAGREE)
                        {
                        	item.mRecord.mApprovalStatus = ApprovalStatus.DISAGREE;
                        }                           
                        
                        // Handed to the refresh thread through a shared field, which that thread
                        // clears when it finishes.
                        mRequestID = IDOperation.mRequestID;                     
                        Thread getUpdateWithIDThread = new Thread(new GetUpdatedApprovalByIDThread());
            			getUpdateWithIDThread.start();

    	    			break;
    	    		}
    	    	}

    	    }
    	    else if(requestCode == BATCH_REQUEST_CODE)
    	    {
    	    	// A batch result is not applied row by row: any non-empty list triggers a full
    	    	// reload of the month.
    	    	ArrayList<ID_Approval>  listIDOperation = null ;
    	    	
    	    	listIDOperation = data.getParcelableArrayListExtra("ID_OPERATION_LIST");
    	    	if(listIDOperation.size() == 0)
    	    	{
    	    		return;
    	    	}
    	    	
    	    	// 再次读数
    	    	mGetFlowThread = new Thread(new GetFlowApprovalhread());
	    		mGetFlowThread.start();
	        }
    	    
    	}
    	catch(Exception ex)
        {
        	ex.printStackTrace();
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen, focus and camera keys are consumed here, and menu opens the
		// options menu; every key other than focus and camera then goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();				
		}
		else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA)   
	    {
			return true;
		} 
		else if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			super.openOptionsMenu();
        }
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Request ID awaiting a single-record refresh; set by onActivityResult and emptied by
     * GetUpdatedApprovalByIDThread after it posts its result.
     */
    private String mRequestID;
    private class GetUpdatedApprovalByIDThread implements Runnable
	{
    	/**
    	 * Refetches one request within the selected month and hands it to
    	 * updateOperationApprovalControl through the handler.
    	 */
    	public void run()
    	{
    		try
    		{    
    			// 再次读数
    			if(!mRequestID.isEmpty())
    			{
        	        // 所选的年月
        	        int iYear = Integer.parseInt(mYearMonthSelect.substring(0, 4));
        	        int iMonth = Integer.parseInt(mYearMonthSelect.substring(5));

        	        mEndTime = mYearMonthSelect+"-"+String.valueOf(CommonData.getDaysByYearMonth(iYear,iMonth))+URIencode.encodeURIComponent(" ")+"23:59:59";
        	        mStartTime = mYearMonthSelect+"-"+"01"+URIencode.encodeURIComponent(" ")+"00:00:00";

        	        // Same month range as the full fetch, narrowed by SignatureID to the one
        	        // request.
        	        String strJson = HttpSend.get(mGetUpdatedApprovalUrl+"&StartTime="+mStartTime+"&EndTime="+mEndTime+"&SignatureID="+mRequestID);
        			mListUpdateRecord = new ArrayList<SupperRecord>();
                    JsonParse.getRequestRecord(strJson,mListUpdateRecord);
                    
                    // Posted before mRequestID is cleared; the handler reads mListUpdateRecord,
                    // not mRequestID.
                    myHandler.sendEmptyMessage(GET_UPDATED_RECORD_SUCCESS);	
                    
                    mRequestID = "";
    			}             
    		}
    		catch(Exception ex)
            {
    			// A failed refresh posts nothing, so the status set locally in onActivityResult
    			// stays.
    			ex.printStackTrace();
            }
    	}
	}

    /**
     * Shows a bottom popup menu with batch approval, month selection and cancel; every choice
     * dismisses it first.
     */
    private void showPopwindow()  
    {  
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        
        View popupWindow_view = layoutInflater.inflate(R.layout.dialog_flow_approval_menu, null, false);  
      
        // 创建PopupWindow实例  
        final PopupWindow window = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  
        // Focusable with a background drawable set, so touches outside the popup and the back key
        // dismiss it.
        window.setFocusable(true);  
        
        // Semi-transparent black backdrop behind the menu buttons.
        window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        
        // 设置popWindow出现和消失动画  
        window.setAnimationStyle(R.style.mypopwindow_style);  
        
        // 在底部显示  
        window.showAtLocation((View) findViewById(R.id.btn_return),  
              Gravity.BOTTOM, 0, 0);  
        
        // Batch approval receives the current pending list and reports back under
        // BATCH_REQUEST_CODE.
        final Button btnBatch = (Button)popupWindow_view.findViewById(R.id.btn_batch_approve);
        btnBatch.setOnClickListener(new OnClickListener()
	    {
	        public void onClick(View v)
	        {	
	        	window.dismiss();
	        	
	        	Intent popIntent = new Intent(FlowApprovalActivity.this,BatchApprovalActivity.class);
	        	popIntent.putParcelableArrayListExtra("LIST", mListUnApproveRecord);
				startActivityForResult(popIntent, BATCH_REQUEST_CODE);
	        }
	    });
        
        // Opens the month picker once the popup is gone.
        final Button btnDateSelect = (Button)popupWindow_view.findViewById(R.id.btn_time_select);
        btnDateSelect.setOnClickListener(new OnClickListener()
	    {
	        public void onClick(View v)
	        {	        	
	        	window.dismiss();
	        	
	        	onDateSelect();
	        }
	    });
        
        Button btnCancel= (Button)popupWindow_view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new OnClickListener()  
        {  
            public void onClick(View v)  
            {  
               window.dismiss();  
            }  
        });    
      
        // Dismissal needs no extra work; the listener is empty.
        window.setOnDismissListener(new OnDismissListener()  
        {  
            public void onDismiss()  
            {  
            }  
        });  
        
        // 点击弹出菜单空白处则关闭
        popupWindow_view.setOnTouchListener(new OnTouchListener()
        {  
            // A touch on the popup's root view rather than on a button closes it on release;
            // returning true consumes the whole gesture.
            public boolean onTouch(View v, MotionEvent event)
            {  
            	if (event.getAction() == MotionEvent.ACTION_UP)
            	{
            		window.dismiss();  
            	}
                return true;  
            }  
        });         
    }  
    
    
    
    
    /**
     * Builds a year and month wheel dialog set to the selected month; confirming a different month
     * saves it under TIME_SELECT and starts a full reload.
     */
    private void onDateSelect()
    {
    	// The year wheel holds 30 entries, from startYear to startYear + 29.
    	int startYear = 2015;
        int i;
        final String[] years = new String[30];
        for (i = 0; i < 30; i++)
        {
            years[i] = String.valueOf(startYear + i);
        }

        final String[] months = new String[12];
        for (i = 0; i < 12; i++)
        {
            // Months are stored unpadded, 1 to 12; the OK handler adds the leading zero.
            months[i] = String.valueOf(i + 1);
        }

        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.picker_month, null);
        
        int iYear=Integer.parseInt(mYearMonthSelect.substring(0, 4));
    	int iMonth=Integer.parseInt(mYearMonthSelect.substring(5));
        final WheelView yearwheel = (WheelView) view.findViewById(R.id.yearwheel);
        final WheelView monthwheel = (WheelView) view.findViewById(R.id.monthwheel);
        AlertDialog.Builder set= new AlertDialog.Builder(this);
        set.setView(view);
        
        yearwheel.setAdapter(new StrericWheelAdapter(years));
        // Wheel positions are offsets: year minus startYear, and month minus one, e.g. month 3
        // selects index 2.
        yearwheel.setCurrentItem(iYear-startYear);
        yearwheel.setCyclic(true);//是否可循环滑动
        yearwheel.setInterpolator(new AnticipateOvershootInterpolator());//设置动画
        
        monthwheel.setAdapter(new StrericWheelAdapter(months));
        monthwheel.setCurrentItem(iMonth-1);
        monthwheel.setCyclic(true);//是否可循环滑动
        monthwheel.setInterpolator(new AnticipateOvershootInterpolator());//设置动画

        set.setTitle(R.string.msg_time_select);
        set.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which)
            {
            	 
            	String strMonth = monthwheel.getCurrentItemValue();
            	// Pads to two digits so the result matches the stored month form, e.g. "3" becomes
            	// "03".
            	if(strMonth.length() == 1)
            	{
            		strMonth = "0"+strMonth;
            	}
            	
            	StringBuffer selectTime = new StringBuffer();
            	selectTime.append(yearwheel.getCurrentItemValue());
            	selectTime.append("-");
            	selectTime.append(strMonth);
            	
            	// Picking the month already shown saves nothing and does not reload.
            	if(!mYearMonthSelect.equalsIgnoreCase(selectTime.toString()))
            	{
	       			mYearMonthSelect = selectTime.toString();
	       			SharedPreferences.Editor editor = mSP.edit();              
	                editor.putString("TIME_SELECT", mYearMonthSelect);
	                editor.commit();
	       			
	       			CommonData.MonthFormat.format(new Date());
		            
    		        // 所选的年月
    		        int iYear = Integer.parseInt(mYearMonthSelect.substring(0, 4));
    		        int iMonth = Integer.parseInt(mYearMonthSelect.substring(5));

    		        int iDays = CommonData.getDaysByYearMonth(iYear,iMonth);

    		        // A new fetch thread reloads both pages for the new month.
    		        mGetFlowThread = new Thread(new GetFlowApprovalhread());
    				mGetFlowThread.start();
    				
					
            	}   
            	dialog.cancel();
            }
        });

        set.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        set.show();
    }

	/**
	 * Touches no view consumed go to the gesture detector as well.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		return detector.onTouchEvent(event);
	}
	
	/**
	 * Each event goes through normal view dispatch first, so buttons and rows still get taps, and
	 * then to the gesture detector, whose result is returned instead of the views'.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}
	
	/**
	 * A horizontal travel of more than 120 pixels flips pages: right to left goes forward, left to
	 * right goes back. pageIndex moves first and is undone past either end, e.g. a forward fling
	 * on page 1 makes it 2, which fails pageIndex < pages, so it returns to 1.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		// Swiping needs both pages; with fewer the fling is consumed and ignored.
		if(vfFlowApproval.getChildCount() < 2)
		{
			return true;
		}
		
		if(e1.getX()-e2.getX()>120)
		{
			pageIndex++;
		    if(pageIndex < pages)
		    {
		    	vfFlowApproval.setInAnimation(leftInAnimation);
			    vfFlowApproval.setOutAnimation(leftOutAnimation);
		    	vfFlowApproval.showNext();
		    	
		    	// Now on the handled page, so its tab is disabled to mark it, matching the tab
		    	// click handlers.
		    	mBtnApproved.setEnabled(false);
	        	mBtnUnApproved.setEnabled(true);
		    }
		    else
		    {
		    	pageIndex--;
		    }
			
			return true;
		}
		else if(e1.getX()-e2.getX()<-120)
		{	
			--pageIndex;
		    if(pageIndex >= 0)
		    {
		        vfFlowApproval.setInAnimation(rightInAnimation);
		        vfFlowApproval.setOutAnimation(rightOutAnimation);
		    	vfFlowApproval.showPrevious();
		    	
		    	// Back on the pending page, so the pending tab is disabled instead.
		    	mBtnApproved.setEnabled(true);
	        	mBtnUnApproved.setEnabled(false);
		    }
			else
			{
				pageIndex = 0;
			}

			return true;
		}
		return false;
	}
	
	/**
	 * Returning true from onDown lets the detector go on to recognise a fling.
	 */
	public boolean onDown(MotionEvent e) 
	{
		return true;
	}

	/**
	 * Long press, scroll, show press and single tap are not used for paging.
	 */
	public void onLongPress(MotionEvent e) {
	}


	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
