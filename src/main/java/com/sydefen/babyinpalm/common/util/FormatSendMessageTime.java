/*
 * Turns a past timestamp into a relative Chinese label and tests whether it counts as today. Both
 * methods read the year, month, day, hour and minute of now and of the timestamp from one Calendar
 * in the default time zone. They compare those fields in that order, and the first field that
 * differs decides the result.
 */
package com.sydefen.babyinpalm.common.util;

import java.util.Calendar;

public class FormatSendMessageTime {
	public static String FormatTime(long oldtime){
		String ReadyTime = "";
		Calendar cal = Calendar.getInstance();
		int tyear = cal.get(Calendar.YEAR);
		int tmonth = cal.get(Calendar.MONTH) + 1;
		int tday = cal.get(Calendar.DATE);
		int thour = cal.get(Calendar.HOUR_OF_DAY);
		int tminute = cal.get(Calendar.MINUTE);
		
		// The current fields must be read before this call, because it moves the same Calendar to
		// oldtime.
		cal.setTimeInMillis(oldtime);
		int oyear = cal.get(Calendar.YEAR);
		int omonth = cal.get(Calendar.MONTH) + 1;
		int oday = cal.get(Calendar.DATE);
		int ohour = cal.get(Calendar.HOUR_OF_DAY);
		int ominute=cal.get(Calendar.MINUTE);
		// Only the first differing field counts, so crossing a boundary overstates the gap: now in
		// month 3 day 1 and oldtime in month 2 day 28 gives a month difference of 1 and a month
		// label, not a day count. A negative difference at any level means oldtime is later than
		// now, and it yields 刚刚.
		if(tyear!=oyear){
			if(tyear-oyear<0){ReadyTime="刚刚";}else{ReadyTime=""+(tyear-oyear)+"年前";}
		}else{
			  if(tmonth!=omonth){
				  if(tmonth-omonth<0){ReadyTime="刚刚";}else{ReadyTime=""+(tmonth-omonth)+"个月前";}
			  }else{
				     if(tday!=oday){
				    		 // Day differences of 1 and 2 get their own words; 3 or more become a
				    		 // count followed by 天前.
				    		 if(tday-oday<0){ReadyTime="刚刚";}else if(tday-oday==1){ReadyTime="昨天";
				    		 	}else if(tday-oday==2){ReadyTime="前天";}else{ReadyTime=""+(tday-oday)+"天前";}
				     }else{
				    	 if(thour!=ohour){
				    		 if(thour-ohour<0){ReadyTime="刚刚";}else{ReadyTime=""+(thour-ohour)+"小时前";}					    		 
				    	 }else{
				    		 if(tminute!=ominute){
					    		 if(tminute-ominute<0){ReadyTime="刚刚";}else{ReadyTime=""+(tminute-ominute)+"分钟前";}
		
				    		 }else{
				    			 // Reached only when every field matches down to the minute.
				    			 ReadyTime="刚刚" ;
				    		 }
				    	 }
					    	
				     }
			  }
		}
		
		return ReadyTime;
     }

    /**
     * Returns true when oldtime has the same year, month and day as now, or when the first of
     * those fields that differs is later than now. An earlier year, month or day gives false, and
     * hour and minute never change the result.
     */
    public static boolean ToDay(long oldtime){
		boolean res = false;
        Calendar cal = Calendar.getInstance();
        int tyear = cal.get(Calendar.YEAR);
        int tmonth = cal.get(Calendar.MONTH) + 1;
        int tday = cal.get(Calendar.DATE);
        int thour = cal.get(Calendar.HOUR_OF_DAY);
        int tminute = cal.get(Calendar.MINUTE);

        cal.setTimeInMillis(oldtime);
        int oyear = cal.get(Calendar.YEAR);
        int omonth = cal.get(Calendar.MONTH) + 1;
        int oday = cal.get(Calendar.DATE);
        int ohour = cal.get(Calendar.HOUR_OF_DAY);
        int ominute=cal.get(Calendar.MINUTE);
        if(tyear!=oyear){
            if(tyear-oyear<0){res = true;}else{res = false;}
        }else{
            if(tmonth!=omonth){
                if(tmonth-omonth<0){res = true;}else{res = false;}
            }else{
                if(tday!=oday){
                    if(tday-oday<0){res = true;}else if(tday-oday==1){res = false;
                    }else if(tday-oday==2){res = false;}else{res = false;}
                }else{
                    if(thour!=ohour){
                        if(thour-ohour<0){res = true;}else{res=true;}
                    }else{
                        if(tminute!=ominute){
                            if(tminute-ominute<0){res = true;}else{res = true;}

                        }else{
                            res = true ;
                        }
                    }

                }
            }
        }

        return res;
    }
}
