/*
 * Shows one leave request passed in the launching intent, loads its approval steps from the
 * server, and lets the user either revoke their own request or agree or disagree on someone
 * else's. Each network action runs on its own worker thread, which does an HTTP GET, parses the
 * JSON, stores the outcome in fields and posts a message code to MyHandler. MyHandler was created
 * during construction on the main thread, so it updates views and shows toasts there. The request
 * URLs are built in onCreate from the saved token and employee ID, so onCreate must finish before
 * any worker starts. Leaving through the return button or the back key hands id_approval back to
 * the caller, so the caller can reflect a revoke or approval made here.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.ApprovalOpinion;
import com.lannelix.facehr.model.ApprovalStatus;
import com.lannelix.facehr.model.ApprovalStep;
import com.lannelix.facehr.model.ID_Approval;
import com.lannelix.facehr.model.JsonResult;
import com.lannelix.facehr.model.LeaveRecord;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class LeaveRequestDetailActivity extends BaseActivity   {

	/**
	 * Read from the "RECORD" extra; every label and every request URL takes its values from it, so
	 * a missing record makes initView throw.
	 */
	private LeaveRecord mLeaveRecord;
	private Context mContext;
	/**
	 * Set by the commit worker before it posts APPROVAL_COMMIT_FAIL, so the handler can put its
	 * code and description in the failure toast.
	 */
	private JsonResult mResult;
	/**
	 * Same role as mResult, but for the revoke request.
	 */
	private JsonResult mRevokeResult;
	/**
	 * Replaced with a fresh list on each fetch and read by the handler only after
	 * GET_APPROVAL_STEP_SUCCESS.
	 */
	private ArrayList<ApprovalStep> mListStep;
	/**
	 * Set by the agree or disagree button before the comment dialog opens; the commit worker sends
	 * it as ConditionCode and stores it in id_approval on success.
	 */
	private int mApprovalOpinion;
	private TextView tvLeaveName;
	private TextView tvEmployeeBranch;
	private TextView tvLeaveCode;
	private TextView tvLeaveType;
	private TextView tvLeaveStartTime;
	private TextView tvLeaveEndTime;
	private TextView tvRequestReason;
	private TextView tvRequestDays;
	private TextView tvRequestHours;
	private TableLayout tlStepList;
	/**
	 * Stays in its initial state unless a revoke or commit succeeds; it is returned to the caller
	 * either way.
	 */
	private ID_Approval id_approval;

	/**
	 * Passed to setResult as the result code, not used as a request code.
	 */
	public static final int SINGLE_REQUEST_CODE = 1; 
	private Button mBtnAgree;
	private Button mBtnDisagree;
	private Button mBtnHrReturn;
	private Button mBtnRevoke;
	private String mCommitDesc;
	/**
	 * Chooses the screen mode: true means the user's own request (revoke only), false means a
	 * request awaiting this user's decision.
	 */
	private boolean isMy;
	
	String mEmployeeID;
	String mGetFlowStepUrl;
	String mApprovalCommentUrl;
	String mRevokeRequestUrl;
	
	/**
	 * Created while the activity is constructed, so messages posted from worker threads are
	 * handled on the main thread.
	 */
	private Handler myHandler = new MyHandler();
	
	/**
	 * Message codes posted by the workers; each one is handled by one case in MyHandler.
	 */
	private static final int GET_APPROVAL_STEP_SUCCESS =1;		
	private static final int REVOKE_REQUEST_SUCCESS =2;
	private static final int REVOKE_REQUEST_FAIL=3;
	private static final int SERVER_DATA_EXCEPTION=4;
	private static final int APPROVAL_COMMIT_SUCCESS=5;
	private static final int APPROVAL_COMMIT_FAIL=6;

	private static final int MSG_NETWORK_EXCEPTION=8;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		 try{
         super.onCreate(savedInstanceState);         
           
         setContentView(R.layout.leave_request_detail);
         
         mContext=this; 
         id_approval=new ID_Approval();      
         // Defaults to true when the extra is absent, so the screen falls back to revoke mode.
         isMy=this.getIntent().getBooleanExtra("IsMy", true);
         mLeaveRecord=this.getIntent().getParcelableExtra("RECORD");
         
         // The token is URI-encoded before being appended, but the employee ID is appended as
         // stored, with an empty string when nothing is saved.
         mEmployeeID=mSP.getString("EMPLOYEE_ID", "");
         String token=mSP.getString("HR_TOKEN", "");
         
         mGetFlowStepUrl="https://www.attendance-server.example/Check/GetApprovalProcess?Token="+URIencode.encodeURIComponent(token)+"&EmployeeID="+mEmployeeID;
         mRevokeRequestUrl="https://www.attendance-server.example/Duty/CancelSignature?Token="+URIencode.encodeURIComponent(token)+"&EmployeeID="+mEmployeeID;
         // EmployeeID is added later by the commit worker, taken from the record rather than from
         // preferences.
         mApprovalCommentUrl="https://www.attendance-server.example/Check/Aduit?Token="+URIencode.encodeURIComponent(token);
         
         // The views must be bound before the fetch thread starts, because its success message
         // makes the handler fill tlStepList.
         initView();
         new Thread(new GetLeaveStepThread()).start();
		 }catch(Exception ex){
			 // Any failure here, including a missing record, is reported through showError instead
			 // of crashing the activity.
			 showError(ex.getMessage()); 
		 }
	 }
	 private void initView()
	 {
		
		 tvLeaveName =(TextView)findViewById(R.id.tv_leave_request_name);
		 tvLeaveName.setText(mLeaveRecord.mEmployeeName);
		 
		 tvEmployeeBranch =(TextView)findViewById(R.id.tv_request_employee_dept);
		 tvEmployeeBranch.setText(mLeaveRecord.mBranchName);
		 
		 tvLeaveType =(TextView)findViewById(R.id.tv_leave_type);
		 tvLeaveType.setText(mLeaveRecord.mLeaveType);
		 
		 tvLeaveCode =(TextView)findViewById(R.id.tv_request_code);	
		 // The request ID is shown as the hint, not as the text.
		 tvLeaveCode.setHint(mLeaveRecord.mRequestID);
		
		 tvLeaveStartTime =(TextView)findViewById(R.id.tv_start_time);
		 tvLeaveStartTime.setText(mLeaveRecord.mLeaveStartTime);
		  
		 tvLeaveEndTime =(TextView)findViewById(R.id.tv_end_time);
		 tvLeaveEndTime.setText(mLeaveRecord.mLeaveEndTime);

		 tvRequestReason =(TextView)findViewById(R.id.tv_request_reason);
		 tvRequestReason.setText(mLeaveRecord.mRequestReason);
		 
		 tvRequestDays=(TextView)findViewById(R.id.tv_request_day);
		 // String.valueOf makes setText display the value as text instead of resolving an int
		 // overload as a resource id.
		 tvRequestDays.setText(String.valueOf(mLeaveRecord.mLeaveDays));
		
		 tvRequestHours=(TextView)findViewById(R.id.tv_request_hour);
		 tvRequestHours.setText(String.valueOf(mLeaveRecord.mLeaveHours));
		 
		 tlStepList=(TableLayout)findViewById(R.id.tl_approval_step);
		 
		 mBtnHrReturn=(Button)findViewById(R.id.btn_hr_return);
		 // Returns id_approval to the caller in the same way the back key does.
		 mBtnHrReturn.setOnClickListener(new View.OnClickListener()   
		 {
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent();
				intent.putExtra("ID_OPERATION", id_approval);
				setResult(SINGLE_REQUEST_CODE, intent);
				finish();
			}    
		 });
		 
		 // Opinion codes sent as ConditionCode: 128 agree, 256 disagree
		 mBtnAgree=(Button)findViewById(R.id.btn_agree);
		 mBtnAgree.setOnClickListener(new View.OnClickListener()  
		 {
			@Override
			public void onClick(View v) {
				mApprovalOpinion=ApprovalOpinion.AGREE;
				ApprovalComment();
			}   
		 });
		 
		 mBtnDisagree=(Button)findViewById(R.id.btn_disagree);
		 mBtnDisagree.setOnClickListener(new View.OnClickListener() 
		 {
			@Override
			public void onClick(View v) {
				mApprovalOpinion=ApprovalOpinion.DISAGREE;
				ApprovalComment();
			}   
		 });
		 
		 mBtnRevoke=(Button)findViewById(R.id.btn_revoke);
		 // Revoking asks for confirmation first; only the OK button starts RevokeRequestThread,
		 // and cancel only closes the dialog.
		 mBtnRevoke.setOnClickListener(new View.OnClickListener() 
		 {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext);   
				builder.setTitle(R.string.msg_prompt);
				builder.setMessage(R.string.msg_revoke_confirm);
				builder.setPositiveButton(R.string.msg_ok, new  DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						new Thread(new RevokeRequestThread()).start();
						dialog.cancel();
						
					}
				});
				builder.setNegativeButton(R.string.msg_cancel, new  DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.cancel();
						
					}
				});
				builder.show();
			}   
		 });
		 
		 // Own request: agree and disagree are hidden, and revoke is enabled only when
		 // mRequestStatus equals 1. Another person's request: revoke is hidden, and agree and
		 // disagree stay only while the approval status is NOAPPROVE.
		 if(isMy==true) 
		 {
			 mBtnAgree.setVisibility(View.GONE);
			 mBtnDisagree.setVisibility(View.GONE);
			 if(mLeaveRecord.mRequestStatus==1)
			 {
				 mBtnRevoke.setEnabled(true);
			 }else{
				 mBtnRevoke.setEnabled(false);
			 }
		 }else{
			 mBtnRevoke.setVisibility(View.GONE); 
			 if(mLeaveRecord.mApprovalStatus!=ApprovalStatus.NOAPPROVE)
			 {
				 mBtnAgree.setVisibility(View.GONE);
				 mBtnDisagree.setVisibility(View.GONE);
			 }
		 } 
	 }
		  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After setting the result and finishing, the event still reaches super.onKeyDown below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent =new Intent();
			intent.putExtra("ID_OPERATION", id_approval);
			setResult(SINGLE_REQUEST_CODE, intent);
			finish();
			
		}else if(keyCode==KeyEvent.KEYCODE_FOCUS||keyCode==KeyEvent.KEYCODE_CAMERA) {
			// Swallow the camera hardware keys
			return true;
        }else
		if(keyCode==KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override 
	public void onResume(){ 
		super.onResume();

	}

	/**
	 * Appends the record's InstanceID to the step URL; JsonParse fills mListStep and returns
	 * whether the reply could be parsed.
	 */
	private class GetLeaveStepThread implements Runnable{
		 public void run(){
		  try {
			  // The progress shown here is hidden by the handler in every outcome case that this
			  // worker posts.
			  showProgress(R.string.msg_data_reading);
			   
			  String strUrl=mGetFlowStepUrl+"&InstanceID="+mLeaveRecord.mInstanceID;
		   
			  String strResult=HttpSend.get(strUrl);  
			  
			  // A fresh list is used so rows from an earlier fetch cannot mix with this reply.
			  mListStep=new ArrayList<ApprovalStep>();
			  if(JsonParse.getApprovalStep(strResult,mListStep))
			  {
				  myHandler.sendEmptyMessage(GET_APPROVAL_STEP_SUCCESS);
			  }else
			  {
				  myHandler.sendEmptyMessage(SERVER_DATA_EXCEPTION);
			  } 
		  } catch (Exception e)
		  {  
			  // Any exception, whether from the request or the parsing, is reported to the user as
			  // the server being unreachable.
			  myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
			  e.printStackTrace(); 
		  } 
		 }
	 } 
	
	private class RevokeRequestThread implements Runnable{
		 public void run(){
		  try {
			  showProgress(R.string.msg_commiting); 

			  // The request ID is sent as SignatureID.
			  String strUrl=mRevokeRequestUrl+"&SignatureID="+mLeaveRecord.mRequestID; 
			  String result=HttpSend.get(strUrl);   
			  
			  mRevokeResult= JsonParse.getRevokeApproval(result);
			  // Only code 0 counts as success; in that case id_approval records the request ID
			  // with the REVOKE opinion before the handler is told.
			  if(mRevokeResult.mCode==0)
			  {
				  id_approval.mRequestID=mLeaveRecord.mRequestID; 
				  id_approval.mOpinion=ApprovalOpinion.REVOKE;
				  
				  myHandler.sendEmptyMessage(REVOKE_REQUEST_SUCCESS);
			  }else{ 
				  myHandler.sendEmptyMessage(REVOKE_REQUEST_FAIL); 
			  } 
		  } catch (Exception e)
		  {  
			  myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
			  e.printStackTrace(); 
		  } 
		 }
	}
	
	/**
	 * Rebuilds the step table: it clears the layout, then inflates one row per step, numbered from
	 * 1, with the status text chosen from the step's opinion. Opinions outside the four checked
	 * values leave the row's layout text unchanged.
	 */
	private void updateApprovalStepControl(
			List<ApprovalStep> listStep,SupperRecord record, ViewGroup layout) {
		try 
		{
		 layout.removeAllViews();
		 LayoutInflater layoutInflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		 int nStepIndex=1;
		 int nSize=listStep.size();
		
		 for (int i = 0; i < nSize; i++) 
		 {
			 ApprovalStep step=listStep.get(i); 
			 View view = layoutInflater.inflate(R.layout.approval_step_row, null);
			 
			 TextView indexView =(TextView) view.findViewById(R.id.tv_approval_index);
			 indexView.setText(String.valueOf(nStepIndex++)+".");
			
			 TextView statusView =(TextView) view.findViewById(R.id.tv_approval_status);
			 if(step.mApprovalOpinion==ApprovalOpinion.APPROVALING)
			 {
				statusView.setText(R.string.msg_status_approving);
			 }else if(step.mApprovalOpinion==ApprovalOpinion.AGREE)
			 {
					statusView.setText(R.string.msg_agree);
			 }else if(step.mApprovalOpinion==ApprovalOpinion.DISAGREE)
			 {
					statusView.setText(R.string.msg_disagree);
			 }else if(step.mApprovalOpinion==ApprovalOpinion.ROLLBACK)
			 {
					statusView.setText(R.string.msg_rollback);
			 }
			 
			 TextView tvFinish =(TextView) view.findViewById(R.id.tv_is_finish);
			 // The finished marker appears only on the last row and only when mRequestStatus
			 // equals 2. For example, with 3 steps and status 2, rows 1 and 2 hide it and row 3
			 // shows it.
			 if(i==nSize-1)
			 {
				 if(record.mRequestStatus==2)
				 {
					 tvFinish.setVisibility(View.VISIBLE);
				 }else{
					 tvFinish.setVisibility(View.GONE);
				 }
			 }else{
				 tvFinish.setVisibility(View.GONE); 
			 }  
			 
			 TextView nameView =(TextView) view.findViewById(R.id.tv_approval_name);
			 nameView.setText(step.mApprovalPersonName); 
			 
			 TextView postView =(TextView) view.findViewById(R.id.tv_approval_post);
			 // An empty or null post leaves the view untouched; otherwise it reads "[" + post +
			 // approval text + "]".
			 if(step.mApprovalPersonPost==null||step.mApprovalPersonPost.isEmpty())
			 {
			 }else{
				postView.setText("["+step.mApprovalPersonPost+getResources().getString(R.string.msg_approval)+"]");
			 }
			 TextView timeView =(TextView) view.findViewById(R.id.tv_approval_time);
			 timeView.setText(step.mApprovalTime); 
			 
			 TextView detailView =(TextView) view.findViewById(R.id.tv_approval_detail);
			 detailView.setText(step.mApprovalOpinionDetail);
			   
			 layout.addView(view);

		 }
		 
		 // For status 1 or 3 an extra pending row follows the real steps, numbered nSize+1; with 3
		 // steps it shows "4.", the unapproved text, and the next node name plus the approval text
		 // when a name is present.
		 if(record.mRequestStatus==1||record.mRequestStatus==3)
		 {
			 View view = layoutInflater.inflate(R.layout.approval_step_row_addition, null); 
			 
			 TextView indexView =(TextView) view.findViewById(R.id.tv_approval_index);
			 indexView.setText(String.valueOf(nSize+1)+".");
			
			 TextView statusView =(TextView) view.findViewById(R.id.tv_approval_status);
			 statusView.setText(getResources().getString(R.string.msg_unapproved)); 
			   
			 TextView postView =(TextView) view.findViewById(R.id.tv_approval_post);
			 if(!record.mNextNodeName.isEmpty())
			 {
			  postView.setText(record.mNextNodeName+getResources().getString(R.string.msg_approval));
			 }
			 
			 layout.addView(view);
		 } 
		 
		}catch(Exception e)
		{
			// Any exception while building rows is only printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the main thread. Every case hides the progress indicator, and the failure cases read
	 * the result field that the worker set before posting.
	 */
	private class MyHandler extends Handler{
	 	@Override
	 	public void handleMessage(Message msg) {
	 		try 
	 		{
		 		  switch(msg.what) 
		 		  {  
         			  case GET_APPROVAL_STEP_SUCCESS:
         				  updateApprovalStepControl(mListStep,mLeaveRecord,tlStepList);  
         				  hideProgress();
         				  break; 
         			  case APPROVAL_COMMIT_SUCCESS:
         				  hideProgress(); 

         				  showToast(R.string.msg_commit_success);  
         				  
         				  break;
         			  case APPROVAL_COMMIT_FAIL:
         				  hideProgress();
         				  
         				  // With mCode 5 and mDesc "x", the toast reads the commit-fail text
         				  // followed by ":(5)x".
         				  showToast(getResources().getString(R.string.msg_commit_fail)+":("+String.valueOf(mResult.mCode)+")"+mResult.mDesc);
 						
         				  break;
         			  case REVOKE_REQUEST_SUCCESS:
		        		  hideProgress();
		        		  showToast(R.string.msg_revoke_success);
		        		  // Once revoked, the button is disabled so the same request cannot be
		        		  // sent again.
		        		  mBtnRevoke.setEnabled(false);
		        		  break; 
         			  case REVOKE_REQUEST_FAIL:
     					  hideProgress(); 
     					  showToast(getResources().getString(R.string.msg_revoke_fail)+":("+String.valueOf(mRevokeResult.mCode)+")"+mRevokeResult.mDesc);
		       				
         				  // The button is also disabled after a failed revoke, so a retry needs
         				  // the screen to be reopened.
         				  mBtnRevoke.setEnabled(false); 
         				  break;
         			  case SERVER_DATA_EXCEPTION:
         				  showToast(R.string.msg_server_data_exception);
         				  hideProgress();

         				  break;
         			  case MSG_NETWORK_EXCEPTION:
         				  showToast(R.string.msg_can_not_access_server);
         				  hideProgress(); 

         				  break;
		 		  }
	 		}catch(Exception e)
	 		{
	 			e.printStackTrace();
	 		}
	 	}
	 };
	 
	 /**
	  * Opens a comment dialog. Commit copies the typed text into mCommitDesc, starts
	  * ApprovalCommitThread and closes the dialog; cancel closes it without sending anything.
	  */
	 private void ApprovalComment()
	 {
		 final Dialog dialog=new Dialog(this,R.style.dialog);

		 View view=getLayoutInflater().inflate(R.layout.approval_comment, null);
		 Button btnCancel=(Button)view.findViewById(R.id.btn_cancel);
		 Button btnCommit=(Button)view.findViewById(R.id.btn_request_commit);
		 final EditText edComment =(EditText)view.findViewById(R.id.et_approval_comment);
		 
		 btnCancel.setOnClickListener(new View.OnClickListener() 
		 {
			 public void onClick(View v) { 
			  dialog.dismiss();
			 }
		 }); 
		 btnCommit.setOnClickListener(new View.OnClickListener() 
		 {
			 public void onClick(View v) { 
				 mCommitDesc=edComment.getText().toString();
				 new Thread(new ApprovalCommitThread()).start();
				
				 dialog.dismiss();
			 }
		 });
		 dialog.setContentView(view);
		 dialog.show(); 
		 
		 // The window is widened to the display width after the dialog has been shown.
		 Display d = getWindowManager().getDefaultDisplay();
		 WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		 
		 lp.width = d.getWidth();   
		 dialog.getWindow().setAttributes(lp);
	 
	 }  
	 
	 /**
	  * Sends the decision for the record's current node. EmployeeID here is the requester from the
	  * record, not the logged-in user, and ConditionCode is mApprovalOpinion.
	  */
	 private class ApprovalCommitThread implements Runnable{
		 public void run(){
		  try {
			  showProgress(R.string.msg_commiting);
			  
			  String strUrl=mApprovalCommentUrl+"&EmployeeID="+mLeaveRecord.mEmployeeID+"&signatureID="+mLeaveRecord.mRequestID
					  +"&InstanceID="+mLeaveRecord.mInstanceID+"&InstanceNodeID="+mLeaveRecord.mInstanceNodeID;
			  // The comment is URI-encoded, so spaces and symbols in the typed text do not break
			  // the query string.
			  strUrl+="&ConditionCode="+mApprovalOpinion+"&Content="+URIencode.encodeURIComponent(mCommitDesc);
			  
			  String strResult=HttpSend.get(strUrl);   
			  
			  mResult=JsonParse.getCommitApproval(strResult);
			  // On code 0, id_approval keeps the request ID and the chosen opinion so the caller
			  // learns of the decision when this screen closes.
			  if(mResult.mCode==0)
			  {
				  id_approval.mRequestID=mLeaveRecord.mRequestID; 
				  id_approval.mOpinion=mApprovalOpinion;
			
				  myHandler.sendEmptyMessage(APPROVAL_COMMIT_SUCCESS);
			  }else
			  { 
				  myHandler.sendEmptyMessage(APPROVAL_COMMIT_FAIL);
				  
			  } 
		  } catch (Exception e)
		  {
			  myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);

			  e.printStackTrace(); 
		  } 
		 }
	 }   
}
