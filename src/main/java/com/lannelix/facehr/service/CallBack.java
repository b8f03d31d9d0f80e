/*
 * Receives MQTT events for the push connection that MqttV3Service opens. Each incoming message's
 * text is turned into a system notification and counter updates in the "face_attendance" shared
 * preferences, then rebroadcast inside the app under the action "Notice". When the connection
 * drops, it blocks in a loop that checks the network and calls MqttV3Service.MQTTConnect every 20
 * seconds until that succeeds. That loop relies on MqttV3Service.onCreate having already set its
 * static preferences, connectivity manager and client.
 */
package com.lannelix.facehr.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.lannelix.facehr.R;
import com.lannelix.facehr.main.UserLoginActivity;

public class CallBack implements MqttCallback {
    public static String NOTIF_TITLE = "facehr";
    private static final int NOTIF_CONNECTED = 0;
    private Context mContext;
    private SharedPreferences mPrefs;
    private NotificationManager mNotifMan;

    private String strClientID;
    private String strPort;
    private String strAddress;

    public CallBack(Context context,String strAddress,String strPort,String strClientID) {
        this.strClientID = strClientID;
        this.strAddress = strAddress;
        this.strPort = strPort;
        mContext = context;
        mPrefs = context.getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
        mNotifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    /**
     * Exceptions from building or posting the notification are printed and swallowed, so they
     * never propagate back into the MQTT client.
     */
    public void messageArrived(MqttTopic topicName, MqttMessage message) {//收到消息了  发出通知
        try {
            showNotification(message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not return until a connect succeeds, and a successful reconnect also resubscribes the
     * current account's topic through MQTTConnect.
     */
    public void connectionLost(Throwable cause) {//连接失败时 循环重新连接
        boolean bConnected=false;
        while(!bConnected){
            bConnected=MqttV3Service.isNetworkAvailable();
            if(bConnected){
                bConnected=MqttV3Service.MQTTConnect();
            }
            if(!bConnected){
                try {
                    Thread.sleep(20000L);//连接失败20s后再次尝试
                }catch (Exception e){

                }

            }
        }
    }
    @Override
    public void deliveryComplete(MqttDeliveryToken token) {

    }

    /**
     * Builds one notification and may post it, depending on the message text. Sound and vibration
     * follow the NOTICE_VOICE_SETTING and NOTICE_VIBRATE_SETTING preferences, and both default to
     * true when unset.
     */
    private void showNotification(String content) {
        Notification nf = new Notification();
        boolean systemVoice = mPrefs.getBoolean("NOTICE_VOICE_SETTING", true);
        boolean systemVibrate = mPrefs.getBoolean("NOTICE_VIBRATE_SETTING", true);

        nf.flags |= Notification.FLAG_SHOW_LIGHTS;
        nf.flags |= Notification.FLAG_AUTO_CANCEL;
        nf.defaults |= Notification.DEFAULT_LIGHTS;
        if (systemVoice) {
            nf.defaults |= Notification.DEFAULT_SOUND;
        }
        if (systemVibrate) {
            nf.defaults |= Notification.DEFAULT_VIBRATE;
        }
        nf.icon = R.drawable.notice_arrived;
        nf.when = System.currentTimeMillis();
        Intent i = new Intent(mContext, UserLoginActivity.class);
        // Tapping the notification opens UserLoginActivity.
        PendingIntent pendIntent = PendingIntent.getActivity(mContext, 0, i, 0);
        nf.contentIntent = pendIntent;

        // Messages "1" and "2" each raise their own counter in preferences and post the
        // notification, "10" only sets NEW_VERSION_FIND and posts nothing, and any other text
        // posts nothing. For example, with SYSTEM_NOTICE_NUM at 3, a "1" message stores 4.
        if (content.equals("1")) {
            int noticeNum = mPrefs.getInt("SYSTEM_NOTICE_NUM", 0);
            noticeNum = noticeNum + 1;
            SharedPreferences.Editor prefeEditor = mPrefs.edit();
            prefeEditor.putInt("SYSTEM_NOTICE_NUM", noticeNum);
            prefeEditor.commit();
            // Both posting cases use notification ID 0, so a new notification replaces one that is
            // still shown instead of stacking.
            mNotifMan.notify(NOTIF_CONNECTED, nf);
        } else if (content.equals("2")) {
            int noticeNum = mPrefs.getInt("APPROVAL_NOTICE_NUM", 0);
            noticeNum = noticeNum + 1;
            SharedPreferences.Editor prefeEditor = mPrefs.edit();
            prefeEditor.putInt("APPROVAL_NOTICE_NUM", noticeNum);
            prefeEditor.commit();

            mNotifMan.notify(NOTIF_CONNECTED, nf);
        } else if (content.equals("10")) {
            SharedPreferences.Editor prefeEditor = mPrefs.edit();
            prefeEditor.putBoolean("NEW_VERSION_FIND", true);
            prefeEditor.commit();
        }
        // This broadcast goes out for every message, including unrecognized ones. setPackage
        // limits it to receivers inside this app.
        Intent noticeIntent = new Intent();
        noticeIntent.setAction("Notice");
        noticeIntent.setPackage(mContext.getPackageName());
        noticeIntent.putExtra("Content", content);
        mContext.sendBroadcast(noticeIntent);
    }


}
