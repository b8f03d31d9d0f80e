// Stands in for the IBM MQTT client SDK (com.ibm.micro.client.mqttv3); hands on to Eclipse Paho.
package com.ibm.micro.client.mqttv3.internal;

public class MemoryPersistence extends org.eclipse.paho.client.mqttv3.persist.MemoryPersistence {
}
