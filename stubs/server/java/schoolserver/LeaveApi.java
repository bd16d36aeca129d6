// Leave endpoints of the stand-in school back end (under /school, not /yunschool): a parent asks for leave for a child,
// the records by role, the approval by the reviewer or the principal; and the teachers a user can ask.
package schoolserver;

import java.util.*;

import static schoolserver.SchoolServer.*;

class LeaveApi {
    static final String[] TYPES = {"事假", "病假", "其他"};

    static void register(SchoolServer s) {
        Store st = s.store;
        // The teachers of the school who teach one of the caller's classes (not the caller).
        s.on("/app/teacher/get", r -> {
            String school = r.need("school_id");
            List<Object> list = new ArrayList<>();
            for (Store.User u : st.users) {
                Store.Member m = u.school(school);
                if (m != null && m.roles.contains("老师") && !u.id.equals(r.user().id) && !Collections.disjoint(u.classIds, r.user().classIds))
                    list.add(map("id", u.id, "name", u.name, "picScalePath", url(u.picScalePath)));
            }
            return ok(list);
        });
        s.on("/school/app/forLeave/new/appForLeave", r -> {
            Store.Child c = Store.first(st.children, x -> x.id.equals(r.need("student_id")));
            Store.User reviewer = st.user(r.need("review_id"));
            Store.Member m = reviewer == null ? null : reviewer.school(r.need("school_id"));
            if (!"家长".equals(r.session.role) || c == null || !r.user().id.equals(c.parentId) || !c.classId.equals(r.need("class_id"))
                    || m == null || !m.roles.contains("老师") || Float.parseFloat(r.need("day")) < 0.5f) return fail(-2);
            Store.Leave l = new Store.Leave();
            l.id = "l" + UUID.randomUUID().toString().replace("-", "");
            l.schoolId = r.need("school_id");
            l.createId = r.user().id;
            l.studentId = c.id;
            l.classId = c.classId;
            l.reviewId = reviewer.id;
            l.types = Integer.parseInt(r.need("types"));
            l.startTime = r.need("start_time");
            l.endTime = r.need("end_time");
            l.content = r.need("content");
            l.day = r.need("day");
            l.picUrls = r.need("picUrls");
            l.picScaleUrls = r.need("picScaleUrls");
            l.time = System.currentTimeMillis();
            st.leaves.add(l);
            return ok();
        });
        // type 0 (principal): all of the school; 1 (teacher): those sent to the person; 2 (parent): those the person made.
        s.on("/school/app/forLeave/appForLeave/get", r -> {
            String type = r.need("type"), person = r.need("personId"), school = r.need("schoolId");
            if (!person.equals(r.user().id)) return fail(-2);
            List<Object> list = new ArrayList<>();
            for (Store.Leave l : st.leaves) {
                if (!l.schoolId.equals(school) || type.equals("1") && !l.reviewId.equals(person) || type.equals("2") && !l.createId.equals(person))
                    continue;
                Store.User from = st.user(l.createId);
                Store.Child c = Store.first(st.children, x -> x.id.equals(l.studentId));
                Store.Grade g = Store.first(st.classes, x -> x.id.equals(l.classId));
                list.add(map("id", l.id, "className", g.name, "content", l.content, "picurl", l.picUrls, "picScaleUrl", l.picScaleUrls,
                        "startTime", l.startTime, "endTime", l.endTime, "day", l.day, "createTime", String.valueOf(l.time),
                        "status", l.reviewed ? "已审核" : "审核", "types", TYPES[l.types], "studentName", c.name,
                        "createName", from.name, "createPhone", from.phone, "reviewName", st.user(l.reviewId).name));
            }
            return ok(list);
        });
        // Approved by the teacher it was sent to, or by the school's principal.
        s.on("/school/app/forLeave/appForLeave/update", r -> {
            Store.Leave l = Store.first(st.leaves, x -> x.id.equals(r.need("id")));
            if (l == null || !(l.reviewId.equals(r.user().id) || "园长".equals(r.session.role) && l.schoolId.equals(r.session.schoolId))) return fail(-2);
            l.reviewed = true;
            return ok();
        });
    }
}
