/*
 * Runs as an unbound Android service that keeps one MQTT client connected to a broker and
 * subscribed to the logged-in account's topic. onCreate reads the broker address from preferences
 * and builds the client and its options in MqttInit. onStart then spawns a thread that loops until
 * the network is up and MQTTConnect succeeds. The client, options, preferences, connectivity
 * manager and topic are static, so CallBack and other code can reconnect, subscribe, unsubscribe
 * or publish through static methods. Those calls need onCreate to have run first, and publishMsg
 * also needs an earlier successful subscribe to have set the topic.
 */
package com.lannelix.facehr.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttPersistenceException;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.ibm.micro.client.mqttv3.internal.MemoryPersistence;
import com.lannelix.facehr.util.CommonData;

public class MqttV3Service extends Service {

    private NotificationManager mNotifMan;
    private static SharedPreferences mPrefs;
    private static ConnectivityManager mConnMan;
    /**
     * Set by subscribe and used by publishMsg as the topic to publish on.
     */
    private static MqttTopic topic;
    private static String sTopic;
    /**
     * Prefix of every subscribed topic: the full topic is this value plus "/" and the account ID,
     * all lowercased.
     */
    public static String MQTT_CLIENT_ID = "facehr";
    private Context context;
    /**
     * The broker address comes from preferences, but the port always comes from this field.
     */
    private static int MQTT_BROKER_PORT_NUM = 1883;
    private static MqttConnectOptions conOptions;
    /**
     * Created by MqttInit during onCreate. MQTTConnect, subscribe, unsubscribe and closeMqtt all
     * act on this one shared instance.
     */
    private static MqttClient client;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Same preferences file that CallBack uses, so the account ID and notice settings are
        // shared between the two.
        mPrefs = getSharedPreferences("face_attendance",
                Context.MODE_PRIVATE);
        mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mNotifMan = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        context = this;
        String strPort= String.valueOf(MQTT_BROKER_PORT_NUM);// MQTT服务器端口
        // The device UUID serves as the client ID. With clean session turned off, the broker keeps
        // this ID's subscriptions and undelivered QoS 1 and 2 messages across reconnects.
        String strClientID= CommonData.getDeviceUUID(this);// MQTT客户端名称  终端唯一id标识
        String strAddress=mPrefs.getString("MQTT_BROKER_ADDRESS", "203.0.113.10");// MQTT服务器IP地址
        MqttInit(context,strAddress,strPort,strClientID); // 初始化MQTT 服务器地址 端口 客户端id
        
    }




    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        start();
    }

    @Override
    public void onDestroy() {

    }

    /***************
     * 检测网络连接
     ****************/
    public static boolean isNetworkAvailable() {
        // mConnMan is set only in onCreate, so calling this before the service is created throws a
        // NullPointerException.
        NetworkInfo info = mConnMan.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isConnected();
    }

    /*****************
     * 服务启动****************/
    private synchronized void start() {
        // The connect loop may sleep for a long time, so it runs off the main thread. The lock on
        // start guards only the creation of that thread.
        Thread startThread = new Thread(){
            @Override
            public void run() {
                connect();
            }
        };
        startThread.start();
    }

    /*********************************
     * 停止服务******************/
    private synchronized void stop() {
    }

    /***********************************
     * MQTT服务器连接 *****************/
    private synchronized void connect() {
        // Blocks the calling thread until connected. With no network or a failed connect, it
        // sleeps 20 seconds and tries again, with no limit on attempts.
        boolean bConnected=false;
        while(!bConnected){
            bConnected=isNetworkAvailable();
            if(bConnected){
                bConnected=MQTTConnect();
            }
            if(!bConnected){
                try {
                    Thread.sleep(20000L);//连接失败20s后再次尝试
                }catch (Exception e){

                }

            }
        }
    }

    /**************
     * 服务器初始化
     ****************/
    public static boolean MqttInit(Context context,String address, String port, String clientHandle) {
        boolean bSucc = true;
        String serverUri="tcp://"+address+":"+port;
        try {
            // MemoryPersistence keeps in-flight message state only in memory, so that state is
            // lost if the process dies.
            client = new MqttClient(serverUri, clientHandle, new MemoryPersistence());
            CallBack cb = new CallBack(context,address,port,clientHandle);//显示通知栏
            client.setCallback(cb);//断线就重连
            // The options are stored statically so MQTTConnect can reuse them on every reconnect.
            // The connection timeout is given in seconds.
            MqttV3Service.conOptions = new MqttConnectOptions();
            conOptions.setCleanSession(false);
            conOptions.setConnectionTimeout(10);
            conOptions.setKeepAliveInterval(40);//40s需要发送一个包
        } catch (MqttException e) {
            e.printStackTrace();
            bSucc = false;
        } catch (Exception e){
            e.printStackTrace();
            bSucc = false;
        }
        // Returns false on any exception. onCreate ignores this result.
        return bSucc;
    }

    /**************
     * 连接服务器
     ****************/
    public static boolean MQTTConnect() {
        boolean bConnectSucc = false;
        try {
            // Returns false when the client is null or fails to connect. Callers treat false as
            // retry. An already connected client only subscribes the current account.
            if(client!=null){
                if(!client.isConnected()) client.connect(MqttV3Service.conOptions);
                // The result of subscribe is not checked, so an empty ACCOUNT_ID still counts as
                // connected even though no topic is subscribed.
                subscribe();
                bConnectSucc = true;
            }
        } catch (MqttException e) {
            e.printStackTrace();
            bConnectSucc = false;
        }catch (Exception e){
            e.printStackTrace();
            bConnectSucc = false;
        }
        return bConnectSucc;
    }

    /**
     * Disconnects without unsubscribing, so with clean session off the broker keeps the
     * subscription for this client ID.
     */
    public static synchronized boolean closeMqtt() {
        boolean connectSucc = true;
        try {
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
            connectSucc = false;
        }
        return connectSucc;
    }

    /*************************
     * 订阅主题
     *****************************/
    public static synchronized boolean subscribe() {
        // Subscribes at QoS 2, exactly-once delivery, to the lowercased topic
        // MQTT_CLIENT_ID/accountID. For example, account "AB12" gives "facehr/ab12". It returns
        // false without subscribing when ACCOUNT_ID is empty.
        boolean bSubSucc = false;
        try {
            String userId = mPrefs.getString("ACCOUNT_ID", "");
            if (!userId.equals("")) {
                String userTopic = MQTT_CLIENT_ID + "/" + userId;
                // Because the whole topic is lowercased, account IDs that differ only in case map
                // to the same topic.
                userTopic = userTopic.toLowerCase();
                client.subscribe(userTopic, 2);
                // Keeping this topic is what lets publishMsg send to the same account topic later.
                topic = client.getTopic(userTopic);
                bSubSucc = true;
            }
            return bSubSucc;
        } catch (MqttException e) {
            e.printStackTrace();
            bSubSucc = false;
        }
        return bSubSucc;
    }

    /*************************
     * 取消订阅主题
     *****************************/
    public static synchronized boolean unsubscribe() {
        // Builds the same topic string as subscribe, so it removes exactly that subscription. The
        // topic field is left unchanged, so publishMsg still targets it.
        boolean bSubSucc = false;
        try {
            String userId = mPrefs.getString("ACCOUNT_ID", "");
            if (!userId.equals("")) {
                String userTopic = MQTT_CLIENT_ID + "/" + userId;
                userTopic = userTopic.toLowerCase();
                client.unsubscribe(userTopic);
                bSubSucc = true;
            }
            return bSubSucc;
        } catch (MqttException e) {
            e.printStackTrace();
            bSubSucc = false;
        }
        return bSubSucc;

    }

    /*************************
     * 发布主题
     *
     * @param payload
     * @param qos
     * @return
     *****************************/
    public static boolean publishMsg(String payload, int qos) {
        // Blocks until delivery completes for the requested QoS, waiting in one-second steps. The
        // payload is encoded with the platform default charset, which is UTF-8 on Android.
        boolean bSendSuc = true;
        MqttMessage message = new MqttMessage(payload.getBytes());
        message.setQos(qos);
        try {
            MqttDeliveryToken token = topic.publish(message);
            while (!token.isComplete()) {
                // 通过阻塞线程‘MqttDeliveryToken.waitForCompletion()’，来同步消息发送。
                token.waitForCompletion(1000);
            }
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
            bSendSuc = false;
        } catch (MqttException e) {
            e.printStackTrace();
            bSendSuc = false;
        }
        return bSendSuc;
    }
}
