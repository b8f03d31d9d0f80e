// Stands in for the IBM MQTT client SDK (com.ibm.micro.client.mqttv3); hands on to Eclipse Paho.
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttDeliveryToken {

    private final IMqttDeliveryToken token;

    MqttDeliveryToken(IMqttDeliveryToken token) {
        this.token = token;
    }

    public boolean isComplete() {
        return token.isComplete();
    }

    /**
     * Waits at most timeout ms and returns, complete or not; throws if the delivery failed.
     * Paho's own timed wait throws on timeout and keeps failing after, so this polls instead.
     */
    public void waitForCompletion(long timeout) throws MqttException {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (!token.isComplete() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new MqttException(e);
        }
        if (token.getException() != null) {
            throw new MqttException(token.getException());
        }
    }
}
