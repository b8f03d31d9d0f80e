// Stands in for the IBM MQTT client SDK (com.ibm.micro.client.mqttv3); hands on to Eclipse Paho.
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {

    void messageArrived(MqttTopic topic, MqttMessage message);

    void connectionLost(Throwable cause);

    void deliveryComplete(MqttDeliveryToken token);
}
