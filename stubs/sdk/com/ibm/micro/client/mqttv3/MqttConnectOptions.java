// Stands in for the IBM MQTT client SDK (com.ibm.micro.client.mqttv3); hands on to Eclipse Paho.
package com.ibm.micro.client.mqttv3;

public class MqttConnectOptions {

    final org.eclipse.paho.client.mqttv3.MqttConnectOptions options =
            new org.eclipse.paho.client.mqttv3.MqttConnectOptions();

    public void setCleanSession(boolean cleanSession) {
        options.setCleanSession(cleanSession);
    }

    /** In seconds. */
    public void setConnectionTimeout(int connectionTimeout) {
        options.setConnectionTimeout(connectionTimeout);
    }

    /** In seconds. */
    public void setKeepAliveInterval(int keepAliveInterval) {
        options.setKeepAliveInterval(keepAliveInterval);
    }
}
