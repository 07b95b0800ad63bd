/*
 * Wraps one MyScheduleItem row so that each edit stamps the row and saves it, with an optional
 * push of schedule changes afterwards. The NoSync setters only write the local row, while
 * setHidden also calls ScheduleUtil.syncUp. Every method except exists assumes the wrapped item is
 * not null, and the id constructor does not guarantee that.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import java.util.concurrent.TimeUnit;

public class MyScheduleItemWrapper {

    private final Context context;
    private final MyScheduleItem myScheduleItem;

    public boolean getHidden(){
        return myScheduleItem.getHidden();
    }

    public boolean exists(){
       return myScheduleItem != null;
    }

    private long getTimestamp(){
        return new SystemTimestampProvider().getTimestamp();
    }

    private long getReceived(){
        return ScheduleUtil.getNextVersion(context);
    }

    /**
     * Besides the edit time, it stores the next schedule version as the received value. It also
     * copies the product identifier from the downloaded guide when one matches the item's guide
     * id.
     */
    public void setHiddenNoSync(boolean hidden){
        myScheduleItem.setHidden(hidden);
        myScheduleItem.setEdited(getTimestamp());
        myScheduleItem.setReceived(getReceived());
        Guide parentGuide = GuideSet.get().getDownloadedWithId(myScheduleItem.getGuideId());
        if (parentGuide != null) {
            myScheduleItem.setProductIdentifier(parentGuide.getProductIdentifier());
        }
        myScheduleItem.update();
    }

    public void setHidden(boolean hidden){
        setHiddenNoSync(hidden);
        sync();
    }

    public MyScheduleItem getMyScheduleItem() {
        return myScheduleItem;
    }

    /**
     * Stored in milliseconds, so 15 minutes becomes 900000. Unlike setHiddenNoSync, it leaves the
     * received value alone.
     */
    public void setMinutesPriorNoSync(int minutes){
        myScheduleItem.setPrior(TimeUnit.MINUTES.toMillis(minutes));
        myScheduleItem.setEdited(getTimestamp());
        myScheduleItem.update();
    }

    private void sync() {
        ScheduleUtil.syncUp(context);
    }

    public MyScheduleItemWrapper(Context context, MyScheduleItem myScheduleItem) {
        this.context = context;
        this.myScheduleItem = myScheduleItem;
    }

    /**
     * greenDAO's load returns null when no row has this id, so call exists before anything else.
     */
    public MyScheduleItemWrapper(Context context, long id) {
        this.context = context;
        this.myScheduleItem = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao().load(id);
    }

}
