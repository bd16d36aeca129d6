// Class page and baby recipes endpoints of the stand-in school back end: the week timetables of one's classes, and the school's menu of a week.
package schoolserver;

import java.text.SimpleDateFormat;
import java.util.*;

import static schoolserver.SchoolServer.*;

class ClassRecordApi {
    static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    static void register(SchoolServer s) {
        Store st = s.store;
        // One entry per asked class of the school that the caller may see: its timetable, or null when it has none.
        s.on("/app/courseRange/appCourseRange", r -> {
            List<Object> data = new ArrayList<>();
            for (String id : r.need("class_ids").split(",")) {
                Store.Grade g = Store.first(st.classes, c -> c.id.equals(id) && c.schoolId.equals(r.need("school_id")));
                if (g == null || !("园长".equals(r.session.role) || r.user().classIds.contains(id))) continue;
                Store.Timetable t = Store.first(st.timetable, x -> x.classId.equals(id));
                if (t == null) { data.add(null); continue; }
                Map<String, Object> m = map("name", g.name, "types", t.types, "year", t.year);
                for (int i = 0; i < 7; i++) m.put(DAYS[i], t.days.get(i));
                data.add(m);
            }
            return ok(data);
        });
        // weekInyear is the app's "<year><week of year>" of the week's Sunday; a week without a menu has no data.
        s.on("/app/babyRecipes/appBabyRecipes", r -> {
            for (Store.Recipe x : st.recipes) {
                if (x.schoolId.equals(r.need("school_id")) && week(x.week)[0].equals(r.need("weekInyear"))) {
                    return ok(map("mS", String.join("&", x.days), "startTime", week(x.week)[1]));
                }
            }
            return ok();
        });
    }

    /** The key and the Sunday (yyyy-MM-dd) of the week `offset` weeks from now, reckoned as the app reckons them. */
    static String[] week(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + offset * 7L * 24 * 60 * 60 * 1000);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int year = c.get(Calendar.YEAR) + (c.get(Calendar.WEEK_OF_YEAR) == 1 && c.get(Calendar.MONTH) == Calendar.DECEMBER ? 1 : 0);
        return new String[]{"" + year + c.get(Calendar.WEEK_OF_YEAR), new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())};
    }
}
