// Stands in for the IBM MQTT client SDK (com.ibm.micro.client.mqttv3); hands on to Eclipse Paho.
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {

    public MqttException(Throwable cause) {
        super(cause);
    }
}
