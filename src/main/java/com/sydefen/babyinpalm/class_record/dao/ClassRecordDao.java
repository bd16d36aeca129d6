/*
 * Fetches the logged-in user's class schedule from the server and caches it in the static courses
 * list. getClassRecord sends a signed POST built from the user's school id, class ids and the app
 * token, then passes the reply to ParseJson. ParseJson rebuilds courses, giving each course seven
 * ClassRecord entries from Sunday to Saturday. Each entry is dated within the current week and
 * takes the first two ';'-separated parts of that day's value. Callers read the result through
 * courses after the call returns.
 */
package com.sydefen.babyinpalm.class_record.dao;

import com.sydefen.babyinpalm.class_record.entity.ClassRecord;
import com.sydefen.babyinpalm.class_record.entity.CourseRange;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassRecordDao {
    private static String TAG=ClassRecordDao.class.getSimpleName();

    /**
     * Goes to the network only while the cache is null or empty, and otherwise returns 0 at once.
     * LoginDao.user must be set before this is called. The result is ParseJson's code: 0 for
     * success, 1 for a success reply with no data, or the server's own nonzero code.
     */
    public static int getClassRecord()throws IOException, JSONException{
        if(courses==null||courses.size()==0) {
            String url = "http://203.0.113.10/yunschool/app/courseRange/appCourseRange";
            Map<String, String> parames = new HashMap<String, String>();
            LogUtil.d(TAG, LoginDao.user.getClassids());
            parames.put("school_id", LoginDao.user.getSchool().getId());
            parames.put("class_ids", LoginDao.user.getClassids());
            parames.put("token", BabyInPalmApplication.getToken());
            // sign is the MD5 of the request path plus the token query
            parames.put("sign",getMD5.MD5Format(url.replaceAll("http://203.0.113.10/yunschool","")+"?token="+BabyInPalmApplication.getToken()));

            String content = OkHttp3Manager.getManager().postString(url, parames);

            return ParseJson(content);
        }
        else{
            return 0;
        }
    }
    /**
     * Shared cache of parsed courses, written only by ParseJson and read directly by callers.
     */
    public static List<CourseRange> courses;
    private static int ParseJson(String content)throws JSONException{
        // The list is emptied before the reply is checked, so an error code or a parse exception
        // leaves courses empty or partly filled, and the next getClassRecord fetches again.
        if(courses==null){
            courses=new ArrayList<CourseRange>();
        }
        else{
            courses.clear();
        }
        JSONObject object = new JSONObject(content);
        int code=object.getInt("code");
        if(code==0){
            // A success reply without a data key returns 1 and leaves the list empty.
            if(!object.has("data")){
                return 1;
            }
            JSONArray data=object.getJSONArray("data");
            for(int i=0;i<data.length();i++){
                // Array slots holding JSON null read back as the text "null" and are skipped
                // rather than parsed as objects.
                if(!data.getString(i).equals("null")) {
                    JSONObject courseJson = data.getJSONObject(i);
                    CourseRange c = new CourseRange();
                    c.setClassname(courseJson.getString("name"));
                    c.setTypes(courseJson.getInt("types"));
                    c.setYear(courseJson.getString("year"));

                    // One Calendar is reused for all seven days. Setting DAY_OF_WEEK moves it to
                    // that weekday of the week that contains the current moment.
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    List<ClassRecord> records = new ArrayList<ClassRecord>();
                    for (int j = 0; j < 7; j++) {
                        ClassRecord r = new ClassRecord();
                        String week = "";
                        switch (j) {
                            case 0:
                                week = "sunday";
                                cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                r.setWeek("星期日");
                                break;
                            case 1:
                                week = "monday";
                                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                r.setWeek("星期一");
                                break;
                            case 2:
                                week = "tuesday";
                                cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                                r.setWeek("星期二");
                                break;
                            case 3:
                                week = "wednesday";
                                cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                                r.setWeek("星期三");
                                break;
                            case 4:
                                week = "thursday";
                                cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                                r.setWeek("星期四");
                                break;
                            case 5:
                                week = "friday";
                                cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                                r.setWeek("星期五");
                                break;
                            case 6:
                                week = "saturday";
                                cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                                r.setWeek("星期六");
                                break;
                        }
                        r.setDate(sdf.format(cal.getTime()));
                        // getString throws JSONException if a weekday key is missing. For example,
                        // "A;B" sets dayup to A and daydown to B. "A" sets only dayup. Any third
                        // part is ignored.
                        String[] courserange = courseJson.getString(week).split(";");
                        if (courserange.length > 0) {
                            r.setDayup(courserange[0]);
                        }
                        if (courserange.length > 1) {
                            r.setDaydown(courserange[1]);
                        }
                        records.add(r);
                    }
                    c.setClassRecords(records);
                    courses.add(c);
                }
            }
            return 0;
        }
        return code;
    }
}
