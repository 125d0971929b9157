/*
 * One attendance record: attendanceSeq, seatNo, location, className, and attendanceDttm and
 * leaveDttm longs.
 */
package com.brisabex.with.data;

public class Attendance {
    public int attendanceSeq;
    public String seatNo;
    public long attendanceDttm;
    public long leaveDttm;
    public String location;
    public String className;
}
