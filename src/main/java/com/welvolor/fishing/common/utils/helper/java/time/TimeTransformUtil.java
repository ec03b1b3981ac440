/*
 * Converts timestamp strings into display text and checks times against the current clock. Most
 * methods parse a numeric string and format it with a fixed pattern, so a non-numeric argument
 * throws NumberFormatException. Where the unit is seconds, the value is scaled by 1000 before it
 * becomes a Date. remainTime stores its padded parts in static fields shared by every call.
 * isFastDoubleClick keeps the last accepted click time between calls.
 */
package com.welvolor.fishing.common.utils.helper.java.time;

import com.welvolor.fishing.common.utils.helper.android.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeTransformUtil {
    private static String ss;
    private static String sm;
    private static String sh;
    private static long lastClickTime;
    /**
     * Input is in epoch seconds, so it is multiplied by 1000 to get milliseconds.
     */
    public static String TimeDate(String times){
        String  date;
        Long ltime=Long.parseLong(times)*1000L;
        date = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.CHINA).format(new Date(ltime));
        return date;
    }
    /**
     * Unlike TimeDate, this takes milliseconds directly, and a null input gives an empty string.
     */
    public static String TimeChainDate(String times){
        String  date="";
        if(times!=null){
            Long ltime=Long.parseLong(times);
            date = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).format(new Date(ltime));
        }
        return date;
    }
    /**
     * Input is epoch seconds. A time in the future gets the full date and time. A time less than
     * 86400 s ago that falls on today's month and day gets only kk:mm. Anything else gets month,
     * day and time. Example: a time 10 hours ago that falls on yesterday's date gives the "MM-dd-
     * kk:mm" form.
     */
    public static String Releasetime(String Release_time){
        String time = "";
        long createdate = Integer.valueOf(Release_time);
        long currentdate = Utils.getCurrentTime().getTimeInMillis()/1000;
        long diffdate = currentdate - createdate;
        if (diffdate < 0L) {
            time = Utils.getFormatedTime("yyyy-MM-dd- kk:mm",
                    createdate * 1000);
        } else if (diffdate <  86400L) {
            if (Utils.getFormatedTime("MM-dd",
                    createdate * 1000).equals(
                    Utils.getFormatedTime("MM-dd",
                            currentdate * 1000))){
                time = Utils.getFormatedTime("kk:mm",
                        createdate * 1000);}else {time = Utils.getFormatedTime("MM-dd- kk:mm",
                    createdate * 1000);}
        } else{
            time = Utils.getFormatedTime("MM-dd- kk:mm",
                    createdate * 1000);
        }
        return time;
    }
    public static String TimeChainHMDate(String times){
        String  date="";
        if(times!=null){
            Long ltime=Long.parseLong(times);
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA).format(new Date(ltime));
        }
        return date;
    }
    /**
     * Maps a two-digit month code to a fixed label, and returns an empty string for any code not
     * listed.
     */
    public static String ToYear(String string){
        String ToYear="";
        if(string.equals("01")){
            ToYear="\ufffd?\ufffd\ufffd";
        }else if(string.equals("02")){
            ToYear="\u4e8c\u6708";
        }else if(string.equals("03")){
            ToYear="\u4e09\u6708";
        }else if(string.equals("04")){
            ToYear="\u56db\u6708";
        }else if(string.equals("05")){
            ToYear="\u4e94\u6708";
        }else if(string.equals("06")){
            ToYear="\u516d\u6708";
        }else if(string.equals("07")){
            ToYear="\u4e03\u6708";
        }else if(string.equals("08")){
            ToYear="\u516b\u6708";
        }else if(string.equals("09")){
            ToYear="\u4e5d\u6708";
        }else if(string.equals("10")){
            ToYear="\u5341\u6708";
        }else if(string.equals("11")){
            ToYear="";
        }else if(string.equals("12")){
            ToYear="";
        }
        return ToYear;
    }
    public static String [] Totime(String string){
        String [] split = string.split(" ");
        return split;
    }
    /**
     * endTime is in epoch seconds. Example: 90061 s remaining gives hour=25 and theTemp=61, so
     * min=1 and sec=1. That becomes day 1 plus "01:01:01".
     */
    public static String remainTime(String endTime){
        long endtimeaction=Long.parseLong(endTime);
        long nowtime=System.currentTimeMillis()/1000;
        long Tref=endtimeaction-nowtime;
        String remainTime;
        if(Tref>0){

            // The cast to int overflows for spans over about 68 years.
            int totalSec = (int) Tref;
            int theTemp=totalSec%3600;
            int hour=0;
            int min=0;
            int sec=0;
            if (totalSec >=3600) {
                hour=totalSec/3600;
                if (theTemp !=0) {
                    if (theTemp >=60) {
                        min=theTemp/60;
                        if (theTemp % 60 !=0) {
                            sec=theTemp%60;
                        }
                    }else {
                        sec=theTemp;
                    }
                }
            }else {
                min=totalSec/60;
                if (totalSec%60 !=0) {
                    sec=totalSec%60;
                }
            }
            // Hours past a full day move into the day count, so only the remainder is shown.
            int  temphour=hour%24;
            if (temphour<10) {
                sh="0"+String.valueOf(temphour);
            }else {
                sh=String.valueOf(temphour);
            }
            if (min<10) {
                sm="0"+String.valueOf(min);
            }else {
                sm=String.valueOf(min);
            }
            if (sec<10) {
                ss="0"+String.valueOf(sec);
            }else {
                ss=String.valueOf(sec);
            }
            int day=hour/24;
            remainTime=day+"\ufffd?"+sh+":"+sm+":"+ss;
        }else{
            remainTime="0\ufffd? 00:00:00";
        }
        return remainTime;
    }
    /**
     * Compares epoch seconds and is true only when now is strictly past AppTim. If they are equal,
     * this and SApptime both return false.
     */
    public static boolean EApptime(long AppTim){
        long nowtime=System.currentTimeMillis()/1000;
        boolean temp=false;
        if(nowtime>AppTim){
            temp=true;
        }
        return temp;
    }
    public static boolean SApptime(long AppTim){
        long nowtime=System.currentTimeMillis()/1000;
        boolean temp=false;
        if(nowtime<AppTim){
            temp=true;
        }
        return temp;
    }
    /**
     * If there is no "/", lastIndexOf gives -1, so the whole string is returned.
     */
    public static String getFileName(String pathandname){
        int start=pathandname.lastIndexOf("/");
        return pathandname.substring(start+1);
    }
    /**
     * Returns true for a click within 2000 ms of the last accepted one and leaves lastClickTime
     * unchanged. A burst of clicks is therefore measured from its first click. A click in the same
     * millisecond gives timeD 0, which counts as a new click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0L < timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
