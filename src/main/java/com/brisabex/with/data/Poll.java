/*
 * Poll state: started, openParticipant and openResult flags and an endDttm long.
 */
package com.brisabex.with.data;

public class Poll {
    public boolean started;
    public boolean openParticipant;
    public boolean openResult;
    public long endDttm;
}
