/*
 * Plain holder pairing a device type name with its MAC string.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

public class IhealthDeviceStruct {
	public String type,mac;
}
