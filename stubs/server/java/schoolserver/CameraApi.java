// Camera endpoints of the stand-in school back end: the camera login (the cameras a user may watch); the sign-in by a
// school's camera is in RecordApi, beside the attendance that it feeds.
package schoolserver;

import java.util.*;

import static schoolserver.SchoolServer.*;

class CameraApi {
    static void register(SchoolServer s) {
        Store st = s.store;
        // Only the phone is sent. 1: the user's schools have no camera; -1: unknown phone, or no camera the user may watch.
        s.open("/app/camera/login", r -> {
            Store.User u = st.userByPhone(r.need("phone"));
            if (u == null) return fail(-1);
            List<Object> list = new ArrayList<>();
            boolean opened = false;
            for (Store.Camera c : st.cameras) {
                Store.Member m = u.school(c.schoolId);
                if (m == null) continue;
                opened = true;
                if (!m.roles.contains("园长") && !u.classIds.contains(c.classId)) continue;
                Store.Grade g = Store.first(st.classes, x -> x.id.equals(c.classId));
                list.add(map("sn", c.sn, "name", c.name, "decribe", c.decribe, "date", c.date, "statu", c.statu,
                        "school_id", c.schoolId, "classid", c.classId, "className", g == null ? "" : g.name,
                        "position", c.position, "school_name", st.school(c.schoolId).name));
            }
            if (list.isEmpty()) return fail(opened ? -1 : 1);
            // The vendor cloud's session for this user, handed on as a JSON text.
            String vendor = GSON.toJson(map("usid", UUID.randomUUID().toString().replace("-", ""), "pushKey", "push-" + u.id));
            return map("success", true, "code", 0, "data", vendor, "sn", map("data", list));
        });
    }
}
