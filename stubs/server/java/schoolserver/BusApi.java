// School bus endpoints of the stand-in school back end: the school's buses, and their positions, which advance along the route as they are polled.
package schoolserver;

import java.util.*;

import static schoolserver.SchoolServer.*;

class BusApi {
    static void register(SchoolServer s) {
        Store st = s.store;
        s.on("/app/bus/get", r -> {
            List<Object> data = new ArrayList<>();
            for (Store.Bus b : st.buses) {
                if (!b.schoolId.equals(r.session.schoolId)) continue;
                data.add(map("id", b.id, "name", b.name, "teacher_name", b.teacher_name, "start_time", b.start_time,
                        "end_time", b.end_time, "mstart_time", b.mstart_time, "mend_time", b.mend_time,
                        "route_visible", b.route_visible, "route", b.route, "teacher_phone", b.teacher_phone,
                        "license_plate", b.license_plate));
            }
            return ok(data);
        });
        // ref 0: all of today's positions; ref 1: those sent at `time` or later. Each poll first lets the bus report its next stop.
        s.on("/app/bus/getPosition", r -> {
            Store.Bus b = Store.first(st.buses, x -> x.id.equals(r.need("bus_id")) && x.schoolId.equals(r.session.schoolId));
            if (b == null) return fail(-2);
            report(st, b);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
            long from = "1".equals(r.need("ref")) ? Long.parseLong(r.need("time")) : c.getTimeInMillis();
            List<Object> data = new ArrayList<>();
            for (Store.BusPosition p : st.busPositions) {
                if (p.busId.equals(b.id) && p.uptime >= from) data.add(map("id", p.id, "busId", p.busId, "uptime", p.uptime, "coordinate", p.coordinate));
            }
            return ok(data);
        });
    }

    /** The bus sends the next batch of its route, if any is left, stamped now (after its last one). */
    private static void report(Store st, Store.Bus b) {
        if (b.reported >= b.path.size()) return;
        long last = 0;
        for (Store.BusPosition p : st.busPositions) if (p.busId.equals(b.id)) last = Math.max(last, p.uptime);
        Store.BusPosition p = new Store.BusPosition();
        p.id = "p" + (st.busPositions.size() + 1);
        p.busId = b.id;
        p.coordinate = b.path.get(b.reported++);
        p.uptime = Math.max(System.currentTimeMillis(), last + 1);
        st.busPositions.add(p);
    }
}
