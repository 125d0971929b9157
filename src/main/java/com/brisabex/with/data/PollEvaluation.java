/*
 * A PollItem list named evaluation and a bOpenMember flag.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class PollEvaluation {
    public ArrayList<PollItem> evaluation;
    public boolean bOpenMember;
}
