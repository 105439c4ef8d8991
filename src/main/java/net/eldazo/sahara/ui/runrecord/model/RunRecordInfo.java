/*
 * Holds one run record's id, time, distance and creation-time text.
 */
package net.eldazo.sahara.ui.runrecord.model;

public class RunRecordInfo {
    public int id;
    public long time;
    public float distance;
    public String createdTime;
}
