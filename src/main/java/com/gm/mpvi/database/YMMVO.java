/*
 * Holds a growing list of YMMRecordVO entries, which addYMMRec appends to in call order.
 */
package com.gm.mpvi.database;

import java.util.ArrayList;

public class YMMVO {

    protected ArrayList<YMMRecordVO> ymmRecs = new ArrayList<YMMRecordVO>();

    public void addYMMRec(YMMRecordVO ymmRec)
    {
    	ymmRecs.add(ymmRec);
    }
}
