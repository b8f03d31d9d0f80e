// Stands in for the IBM MQTT client SDK (com.ibm.micro.client.mqttv3); hands on to Eclipse Paho.
package com.ibm.micro.client.mqttv3;

public class MqttMessage {

    final org.eclipse.paho.client.mqttv3.MqttMessage message;

    public MqttMessage(byte[] payload) {
        this(new org.eclipse.paho.client.mqttv3.MqttMessage(payload));
    }

    MqttMessage(org.eclipse.paho.client.mqttv3.MqttMessage message) {
        this.message = message;
    }

    public void setQos(int qos) {
        message.setQos(qos);
    }

    /** The payload as text. */
    @Override
    public String toString() {
        return message.toString();
    }
}
