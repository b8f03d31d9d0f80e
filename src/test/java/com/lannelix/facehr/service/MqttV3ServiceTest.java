/*
 * Runs an in-process Moquette broker on the local host, points the app at it, and records through
 * an intercept handler which topic filters the app subscribes to. One test logs in, starts
 * MqttV3Service by hand and publishes to the account's topic while watching the main screen's
 * badges. It then forces a reconnect, a new-version message, a logout and a second login. The
 * other feeds payloads straight to CallBack and checks counters, notifications and "Notice"
 * broadcasts.
 */
package com.lannelix.facehr.service;

import static com.lannelix.facehr.TestSupport.alert;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.press;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.main.MainActivity;
import com.lannelix.facehr.util.CommonData;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MqttV3ServiceTest {

	/** Topics the app's client is subscribed to, as the broker sees them. */
	private static final Set<String> subscribed = ConcurrentHashMap.newKeySet();
	/**
	 * setUp starts the broker only while this is null, so later tests reuse it together with the
	 * subscribed set it fills.
	 */
	private static Server broker;

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		startServer();
		if (broker == null) {
			Properties config = new Properties();
			config.setProperty("host", "127.0.0.1");
			config.setProperty("port", "1883");
			config.setProperty("allow_anonymous", "true");
			config.setProperty("persistence_enabled", "false");
			config.setProperty("telemetry_enabled", "false");
			broker = new Server();
			broker.startServer(config);
			// The handler keeps subscribed in step with the broker: a subscribe adds the filter,
			// an unsubscribe removes it.
			broker.addInterceptHandler(new AbstractInterceptHandler() {
				public String getID() {
					return "test";
				}

				public void onSubscribe(InterceptSubscribeMessage msg) {
					subscribed.add(msg.getTopicFilter());
				}

				public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
					subscribed.remove(msg.getTopicFilter());
				}

				public void onSessionLoopError(Throwable error) {
				}
			});
		}
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
		// The app reads its broker address from this preference, so it connects to the test
		// broker.
		prefs.edit().putString("MQTT_BROKER_ADDRESS", "127.0.0.1").commit();
	}

	private static void publish(String topic, String payload) throws Exception {
		// The tester client never subscribes, so subscribed holds only the app's filters; it sends
		// once at QoS 2, not retained.
		MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "tester", new MemoryPersistence());
		client.connect();
		client.publish(topic, payload.getBytes(), 2, false);
		client.disconnect();
		client.close();
	}

	private static String shown(MainActivity main, int id) {
		TextView view = main.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	@Test
	public void noticesArriveOnTheAccountsTopicAcrossReconnectsUntilLogOut() throws Exception {
		MainActivity main = login("demo", "staff1", "123456");
		// Login asks for the service but does not run it, so the test takes the start intent,
		// builds the service and calls onStartCommand.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MqttV3Service.class.getName(), intent.getComponent().getClassName());
		MqttV3Service service = Robolectric.buildService(MqttV3Service.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		waitFor(() -> subscribed.contains("facehr/demostaff1"));

		publish("facehr/demostaff1", "1");
		// Payload 1 raises the system-notice badge and the total new-notice badge.
		waitFor(() -> "1".equals(shown(main, R.id.tv_system_notice_num)));
		assertEquals("1", shown(main, R.id.tv_new_notice_num));

		// publishMsg sends through the service's own client; payload 2 raises the approval badge
		// and takes the total to 2.
		assertTrue(MqttV3Service.publishMsg("2", 2));
		waitFor(() -> "1".equals(shown(main, R.id.tv_approval_notice_num)));
		assertEquals("2", shown(main, R.id.tv_new_notice_num));

		// Clearing first means the next subscription can only come from the client reconnecting
		// after the broker drops it by its device UUID.
		subscribed.clear();
		assertTrue(broker.disconnectClient(CommonData.getDeviceUUID(app)));
		waitFor(() -> subscribed.contains("facehr/demostaff1"));

		// With the stub's latest version raised, payload 10 brings up a dialog; its negative
		// button is pressed and the returned text must contain "20".
		StubServer.setLatestVersion("2.0");
		publish("facehr/demostaff1", "10");
		waitFor(() -> alert() != null);
		assertTrue(press(AlertDialog.BUTTON_NEGATIVE).contains("20"));

		// Confirming log out must leave the account's topic unsubscribed.
		click(main, R.id.btn_login_out);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Collections.disjoint(subscribed, Collections.singleton("facehr/demostaff1")));

		login("demo", "staff2", "123456");
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		// The same service instance gets a second start, ID 2, and must subscribe to the new
		// account's topic.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		waitFor(() -> subscribed.contains("facehr/demostaff2"));
	}

	@Test
	public void payloadsRaiseTheirCountersAndNotify() {
		// With notice sound off, the notification must vibrate but not use the default sound.
		prefs.edit().putBoolean("NOTICE_VOICE_SETTING", false).commit();
		CallBack callBack = new CallBack(app, "127.0.0.1", "1883", "device");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		callBack.messageArrived(null, new com.ibm.micro.client.mqttv3.MqttMessage("1".getBytes()));
		assertEquals(1, prefs.getInt("SYSTEM_NOTICE_NUM", 0));
		Notification nf = shadowOf(notifications).getAllNotifications().get(0);
		assertNotNull(nf.contentIntent);
		assertEquals(0, nf.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_VIBRATE, nf.defaults & Notification.DEFAULT_VIBRATE);

		callBack.messageArrived(null, new com.ibm.micro.client.mqttv3.MqttMessage("2".getBytes()));
		assertEquals(1, prefs.getInt("APPROVAL_NOTICE_NUM", 0));

		// Notifications are cleared so the next two payloads can be shown to post none.
		notifications.cancelAll();
		callBack.messageArrived(null, new com.ibm.micro.client.mqttv3.MqttMessage("10".getBytes()));
		assertTrue(prefs.getBoolean("NEW_VERSION_FIND", false));
		callBack.messageArrived(null, new com.ibm.micro.client.mqttv3.MqttMessage("hello".getBytes()));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		assertEquals(1, prefs.getInt("SYSTEM_NOTICE_NUM", 0));

		// Every payload, known or not, is broadcast in order as a "Notice" intent with it in the
		// Content extra.
		String[] sent = shadowOf(app).getBroadcastIntents().stream().filter(i -> "Notice".equals(i.getAction()))
				.map(i -> i.getStringExtra("Content")).toArray(String[]::new);
		assertEquals("[1, 2, 10, hello]", java.util.Arrays.toString(sent));
	}
}
