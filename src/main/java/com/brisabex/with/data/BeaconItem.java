/*
 * Beacon identity and position; its Double and Boolean fields are boxed, so they stay null until
 * set.
 */
package com.brisabex.with.data;

public class BeaconItem {
    public String identifier;
    public String proximityUUID;
    public int major;
    public int minor;
    public String macAddress;
    public String location;
    public Double locationX, locationY;
    public Double distance;
    public Boolean detect;
}
