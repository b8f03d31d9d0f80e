// Stands in for the IBM MQTT client SDK (com.ibm.micro.client.mqttv3); hands on to Eclipse Paho.
package com.ibm.micro.client.mqttv3;

public class MqttPersistenceException extends MqttException {

    public MqttPersistenceException(Throwable cause) {
        super(cause);
    }
}
