// Attendance endpoints of the stand-in school back end: today's overview per class or department, the people of one
// with their state, manual sign in/out, a person's sign records, and a parent's children.
package schoolserver;

import java.util.*;

import static schoolserver.SchoolServer.*;

class RecordApi {
    static void register(SchoolServer s) {
        Store st = s.store;
        long now = System.currentTimeMillis();
        for (Store.Sign g : st.signs) { // seeded by day and hour; today's never in the future
            if (g.time != 0) continue;
            String[] hms = g.at.split(":");
            Calendar c = day(now, g.daysAgo);
            g.time = c.getTimeInMillis() + ((Integer.parseInt(hms[0]) * 60 + Integer.parseInt(hms[1])) * 60 + Integer.parseInt(hms[2])) * 1000L;
            if (g.time >= now) g.time = Math.max(c.getTimeInMillis(), now - 1000);
        }
        s.on("/app/student/record/analyse", r -> overview(st, r.need("school_id"), 0));
        s.on("/app/teacher/record/analyse", r -> overview(st, r.need("school_id"), 1));
        s.on("/app/student/record/analyse/detail", r -> detail(st, r.need("grade_id"), 0));
        s.on("/app/teacher/record/analyse/detail", r -> detail(st, r.need("depart_id"), 1));
        s.on("/app/student/record/get", r -> records(st, r, 0));
        s.on("/app/teacher/record/get", r -> records(st, r, 1));
        // A person signed in or out by hand (RecordSignDao sends no token); 3: the school has no camera to sign with.
        s.open("/app/camera/sign", r -> {
            int type = Integer.parseInt(r.need("type"));
            String pid = r.need("person_id"), school = r.need("schoolId");
            if (Store.first(st.cameras, c -> c.schoolId.equals(school)) == null) return fail(3);
            if (!school.equals(schoolOf(st, type, pid))) return fail(-2);
            Store.Sign g = new Store.Sign();
            g.id = "r" + UUID.randomUUID().toString().replace("-", "");
            g.personId = pid;
            g.type = type;
            g.status = Integer.parseInt(r.need("status"));
            g.way = Integer.parseInt(r.need("timeType"));
            g.time = Long.parseLong(r.need("time"));
            st.signs.add(g);
            return ok();
        });
        s.on("/app/student/get", r -> { // the caller's children in the school
            List<Object> list = new ArrayList<>();
            for (Store.Child c : st.children) {
                Store.Grade g = Store.first(st.classes, x -> x.id.equals(c.classId));
                if (r.user().id.equals(c.parentId) && g.schoolId.equals(r.need("school_id")))
                    list.add(map("id", c.id, "name", c.name, "grade_id", g.id, "grade_name", g.name));
            }
            return ok(list);
        });
    }

    static Calendar day(long t, int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c;
    }

    /** Classes (type 0) or departments (type 1) of a school: {id, name}. */
    static List<String[]> orgs(Store st, String school, int type) {
        List<String[]> l = new ArrayList<>();
        if (type == 0) { for (Store.Grade g : st.classes) if (g.schoolId.equals(school)) l.add(new String[]{g.id, g.name}); }
        else for (Store.Depart d : st.departs) if (d.schoolId.equals(school)) l.add(new String[]{d.id, d.name});
        return l;
    }

    /** The children of a class or the teachers of a department: {id, name}. */
    static List<String[]> people(Store st, int type, String org) {
        List<String[]> l = new ArrayList<>();
        if (type == 0) { for (Store.Child c : st.children) if (c.classId.equals(org)) l.add(new String[]{c.id, c.name}); }
        else {
            Store.Depart d = Store.first(st.departs, x -> x.id.equals(org));
            if (d != null) for (String id : d.members) l.add(new String[]{id, st.user(id).name});
        }
        return l;
    }

    static String schoolOf(Store st, int type, String person) {
        if (type == 0) {
            Store.Child c = Store.first(st.children, x -> x.id.equals(person));
            Store.Grade g = c == null ? null : Store.first(st.classes, x -> x.id.equals(c.classId));
            return g == null ? null : g.schoolId;
        }
        Store.Depart d = Store.first(st.departs, x -> x.members.contains(person));
        return d == null ? null : d.schoolId;
    }

    /** A person's signs, newest first. */
    static List<Store.Sign> signs(Store st, int type, String person) {
        List<Store.Sign> l = new ArrayList<>();
        for (Store.Sign g : st.signs) if (g.type == type && g.personId.equals(person)) l.add(g);
        l.sort((a, b) -> Long.compare(b.time, a.time));
        return l;
    }

    /** Today's signs of a person, newest first. */
    static List<Store.Sign> today(Store st, int type, String person) {
        long start = day(System.currentTimeMillis(), 0).getTimeInMillis();
        List<Store.Sign> l = signs(st, type, person);
        l.removeIf(g -> g.time < start);
        return l;
    }

    /** In school: the last sign today was an arrival (in, or off the bus at school). */
    static boolean in(List<Store.Sign> today) {
        return !today.isEmpty() && (today.get(0).status == 0 || today.get(0).status == 4);
    }

    static Store.Access access(Store st, String school) {
        return Store.first(st.accessTimes, a -> a.schoolId.equals(school));
    }

    static Object overview(Store st, String school, int type) {
        if (access(st, school) == null) return fail(-3);
        List<Object> list = new ArrayList<>();
        int in = 0, total = 0;
        for (String[] org : orgs(st, school, type)) {
            List<String[]> ps = people(st, type, org[0]);
            int n = 0;
            for (String[] p : ps) if (in(today(st, type, p[0]))) n++;
            list.add(map("id", org[0], "name", org[1], "inCount", n, "totalCount", ps.size()));
            in += n;
            total += ps.size();
        }
        return ok(map("inCount", in, "totalCount", total, "list", list.isEmpty() ? null : list));
    }

    static Object detail(Store st, String org, int type) {
        Store.Grade g = type == 0 ? Store.first(st.classes, x -> x.id.equals(org)) : null;
        Store.Depart d = type == 1 ? Store.first(st.departs, x -> x.id.equals(org)) : null;
        if (g == null && d == null) return fail(-2);
        Store.Access a = access(st, g != null ? g.schoolId : d.schoolId);
        if (a == null) return fail(-3);
        List<Object> list = new ArrayList<>();
        int in = 0;
        for (String[] p : people(st, type, org)) {
            List<Store.Sign> t = today(st, type, p[0]);
            Store.Sign last = t.isEmpty() ? null : t.get(0);
            boolean isIn = in(t);
            if (isIn) in++;
            Map<String, Object> row = map("id", p[0], "name", p[1], "in", isIn,
                    "url", last == null || last.pic == null ? "" : url(last.pic) + THUMB,
                    "detail", last == null ? "未签到" : "", "type", last == null ? 0 : last.way);
            if (type == 0) {
                String temp = "";
                for (Store.Sign x : t) if (x.temperature != null) { temp = x.temperature; break; }
                row.put("temperature", temp);
            }
            list.add(row);
        }
        return ok(map("inCount", in, "totalCount", list.size(), "in_start", a.inStart, "in_end", a.inEnd,
                "out_start", a.outStart, "out_end", a.outEnd, "list", list.isEmpty() ? null : list));
    }

    /** ref 1: older than time, ref 0: newer; newest first, at most count (0: all). */
    static Object records(Store st, Req r, int type) {
        long t = Long.parseLong(r.need("time"));
        boolean older = "1".equals(r.need("ref"));
        int count = Integer.parseInt(r.params.getOrDefault("count", "0"));
        List<Object> list = new ArrayList<>();
        for (Store.Sign g : signs(st, type, r.need("person_id"))) {
            if (older ? g.time >= t : g.time <= t) continue;
            if (count > 0 && list.size() == count) break;
            list.add(map("time", g.time, "id", g.id, "status", g.status, "picUrl", g.pic == null ? null : url(g.pic),
                    "picScaleUrl", g.pic == null ? null : url(g.pic) + THUMB, "temperature", g.temperature, "type", g.way));
        }
        return ok(list);
    }
}
