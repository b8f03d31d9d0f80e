/*
 * Fetches a notice from the server on a worker thread, using a URL that carries the URI-encoded
 * token. `MyHandler` reports the outcome on the main thread by toast: success shows the no-record
 * message and an exception shows the server-unreachable message. The response body is not used. At
 * start the activity also reads a stored notice counter; if it is positive, it shows a toast and
 * resets the counter.
 */
package com.lannelix.facehr.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

public class SystemNoticeActivity extends BaseActivity {
	private static final int GET_SYSTEM_NOTICE_SUCCESS = 1;

	private static final int GET_SYSTEM_NOTICE_FAIL = 2;
	
	private Button	btnReturn;
	
	private Context mContext;
	
	private String						mGetSystemNoticeUrl;
	
	private int							mSystemNoticeNum;

	/**
	 * Created on the main thread during construction, so the worker's messages are handled there.
	 */
	private Handler myHandler = new MyHandler();

    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_notice_view);
        
        String token = mSP.getString("HR_TOKEN", "");
        mGetSystemNoticeUrl = "https://www.checkin.example?Token=" + URIencode.encodeURIComponent(token);
        
        mContext = this;
        
        initView();
        new Thread(new GetSystemNoticeThread()).start();
        
        // Resetting the counter to 0 makes the toast appear only once until something stores a new
        // positive count.
        mSystemNoticeNum = mSP.getInt("SYSTEM_NOTICE_NUM", 0);
		if (mSystemNoticeNum > 0) {
			showToast(R.string.msg_flow_approval_finish);
			
			SharedPreferences.Editor editor = mSP.edit();
			editor.putInt("SYSTEM_NOTICE_NUM", 0);
			// `commit()` writes the preference synchronously before `onCreate` continues.
			editor.commit();
		}
    }
    
    private void initView() {
    	btnReturn	= findViewById(R.id.btn_return);
    	btnReturn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){  
            	SystemNoticeActivity.this.finish();
            }
        });
    }
    
	@Override
    public void onResume() {
		super.onResume();
    }
	
	/* 手机按键响应事件  */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes the activity, and `super.onKeyDown` still runs afterwards.
			SystemNoticeActivity.this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS) {     //对焦键被消费
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {     //拍照键被消费
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {  //菜单
			super.openOptionsMenu();
		}
    	return super.onKeyDown(keyCode, event);      //其它事件交给OS
    }
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
					case GET_SYSTEM_NOTICE_SUCCESS:{ 
						showToast(R.string.msg_no_record);
						hideProgress();
						
						break;
					}
					case GET_SYSTEM_NOTICE_FAIL:{  
						showToast(R.string.msg_can_not_access_server);
						hideProgress();
						break;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Any exception, including a failed request, becomes `GET_SYSTEM_NOTICE_FAIL`; otherwise
	 * success is posted regardless of what the server returned.
	 */
	private class GetSystemNoticeThread implements Runnable {
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				String jsonStr = HttpSend.get(mGetSystemNoticeUrl);
				myHandler.sendEmptyMessage(GET_SYSTEM_NOTICE_SUCCESS);
			} catch (Exception e)  {
	 			e.printStackTrace();
	 			myHandler.sendEmptyMessage(GET_SYSTEM_NOTICE_FAIL);
			}
		}
    }
}
