/*
 * Posts a sign event for a person to the camera sign endpoint and returns the response text. The
 * timeType field comes from Push_Time, which sorts the current time of day against the entry and
 * leave periods kept by GetAnalyseRowDataDao.
 */
package com.sydefen.babyinpalm.record.dao;

import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.record.entity.AccessTime;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RecordSignDao {
	public static    String   Sign_Next(String school_id, String person_id, int type, int status) throws IOException{
		StringBuilder basesb = new StringBuilder();
		basesb.append("http://203.0.113.1/yunschool").append("/app/camera/sign");
		Map<String,String> params=new HashMap<String, String>();
		params.put("schoolId", school_id);
		params.put("person_id", person_id);
		params.put("type", type+"");
		params.put("time", System.currentTimeMillis()+"");
		params.put("status", status+"");
		params.put("timeType", Push_Time()+"");
		return OkHttp3Manager.getManager().postString(basesb.toString(), params);
	}



	/**
	 * Returns 10 when now is before the in-end time, 11 when it is between in-end and out-start,
	 * and 12 when it is after out-start until 23:59:00. Example: in-end 09:00:00, out-start
	 * 16:00:00 and now 12:30:00 give 11. The comparisons are strict, so an exact boundary, a time
	 * after 23:59:00 or a parse error leaves 10.
	 */
	public static int Push_Time(){
		int timeType=10;
		AccessTime ac=GetAnalyseRowDataDao.accessTime;
		//enstart到enend为入园时段，edstart到edend为离园时段
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
		String now=sdf.format(new Date());
		String enstart="00:00:00";
		String enend=ac.getIn_end();
		String edstart=ac.getOut_start();
		String edend="23:59:00";
		try {
			Date nowdate=sdf.parse(now);
			Date destart=sdf.parse(enstart);
			Date deend=sdf.parse(enend);
			Date ddstart=sdf.parse(edstart);
			Date ddend=sdf.parse(edend);
			if(destart.before(nowdate)&&deend.after(nowdate)){
				timeType=10;
			}else if(deend.before(nowdate)&&ddstart.after(nowdate)){
				timeType=11;
			}else if(ddstart.before(nowdate)&&ddend.after(nowdate)){
				timeType=12;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeType;

	}


}
