// Feed endpoints of the stand-in school back end: the five boards (list, delete, likes, comments, posting),
// sharing, the class list for posting, and the makers' system notices.
package schoolserver;

import java.util.*;
import java.util.stream.Collectors;

import static schoolserver.SchoolServer.*;

class FeedApi {
    static void register(SchoolServer s) {
        Store st = s.store;
        Map<String, List<Store.Post>> boards = new LinkedHashMap<>();
        boards.put("notice", st.notices);
        boards.put("eat", st.meals);
        boards.put("classlist", st.classNotices);
        boards.put("dynamic", st.dynamics);
        boards.put("message_board", st.messages);
        long now = System.currentTimeMillis();
        for (List<Store.Post> board : boards.values()) {
            for (Store.Post p : board) {
                if (p.time == 0) p.time = now - p.ago * 60000;
                for (Store.Note n : p.notes) if (n.time == 0) n.time = now - n.ago * 60000;
            }
        }
        for (Map.Entry<String, List<Store.Post>> e : boards.entrySet()) {
            String b = "/app/" + e.getKey();
            List<Store.Post> board = e.getValue();
            boolean open = e.getKey().equals("message_board"); // the message board is read by visitors too; posts with a topic are the community's
            Handler list = r -> {
                long time = Long.parseLong(r.need("time"));
                int count = Integer.parseInt(r.params.getOrDefault("count", "10"));
                List<Object> data = new ArrayList<>();
                for (Store.Post p : newestFirst(board)) {
                    if (p.time < time && data.size() < count && (open ? p.topicId == null : visible(st, r, e.getKey(), p))) data.add(post(st, p));
                }
                return ok(data);
            };
            if (open) s.open(b + "/get", list); else s.on(b + "/get", list);
            s.on(b + "/delete", r -> {
                Store.Post p = find(board, r.need("id"));
                if (p == null || !(p.userId.equals(r.user().id) || "园长".equals(r.session.role))) return fail(-2);
                board.remove(p);
                return ok();
            });
            s.on(b + "/addGood", r -> {
                Store.Post p = find(board, r.need("id"));
                if (p == null) return fail(-2);
                if (!p.likes.contains(r.user().id)) p.likes.add(r.user().id);
                return ok();
            });
            s.on(b + "/deleteGood", r -> {
                Store.Post p = find(board, r.need("id"));
                if (p == null) return fail(-2);
                p.likes.remove(r.user().id);
                return ok();
            });
            s.on(b + "/addNote", r -> {
                Store.Post p = find(board, r.need("id"));
                String content = r.need("content").trim();
                if (p == null || content.isEmpty()) return fail(-2);
                Store.Note n = new Store.Note();
                n.id = "n" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                n.userId = r.user().id;
                n.content = content;
                n.time = Math.max(System.currentTimeMillis(), p.notes.isEmpty() ? 0 : p.notes.get(p.notes.size() - 1).time + 1);
                p.notes.add(n);
                return ok();
            });
            s.on(b + "/deleteNote", r -> {
                for (Store.Post p : board) {
                    for (Store.Note n : p.notes) {
                        if (n.id.equals(r.need("id"))) {
                            if (!n.userId.equals(r.user().id)) return fail(-2);
                            p.notes.remove(n);
                            return ok();
                        }
                    }
                }
                return fail(-2);
            });
            s.on(b + "/showNote", r -> {
                Store.Post p = find(board, r.need("id"));
                if (p == null) return fail(-2);
                long time = Long.parseLong(r.need("time"));
                boolean newer = "0".equals(r.get("ref")); // 0: newer than time, 1: older (load more)
                int count = Integer.parseInt(r.params.getOrDefault("count", "10"));
                List<Store.Note> notes = new ArrayList<>(p.notes);
                Collections.reverse(notes);
                List<Object> data = new ArrayList<>();
                for (Store.Note n : notes) {
                    if ((newer ? n.time > time : n.time < time) && data.size() < count) {
                        Store.User u = st.user(n.userId);
                        data.add(map("id", n.id, "content", n.content, "conId", p.id, "time", String.valueOf(n.time),
                                "user", map("id", u.id, "phone", u.phone, "password", "", "name", u.name,
                                        "picScalePath", url(u.picScalePath), "picPath", url(u.picPath), "role", role(u, p))));
                    }
                }
                return ok(data);
            });
            s.on(b + "/add", r -> add(st, r, e.getKey(), board));
        }
        s.on("/app/community/add", r -> add(st, r, "community", st.messages)); // a post of an interest circle
        s.open("/app/share/one", r -> {
            for (List<Store.Post> board : boards.values()) {
                if (find(board, r.need("id")) != null) {
                    return map("success", true, "code", 0, "token", "http://www.kinder-portal.example/share/" + r.need("type") + "?id=" + r.need("id"));
                }
            }
            return fail(-2);
        });
        s.on("/app/grade/get", r -> {
            List<Object> data = new ArrayList<>();
            for (Store.Grade g : st.classes) {
                if (g.schoolId.equals(r.need("school_id")) && ("园长".equals(r.session.role) || r.user().classIds.contains(g.id))) {
                    data.add(map("id", g.id, "name", g.name));
                }
            }
            return ok(data);
        });
        s.open("/informaction/app/get", r -> ok(st.informs));
    }

    private static Object add(Store st, Req r, String board, List<Store.Post> list) {
        String role = r.session.role, content = r.params.getOrDefault("content", "").trim(), pics = r.params.getOrDefault("picUrls", "");
        if (board.equals("notice") && !"园长".equals(role) || (board.equals("eat") || board.equals("classlist")) && "家长".equals(role)) {
            return fail(-2);
        }
        if (content.isEmpty() && pics.isEmpty()) return fail(-2);
        Store.Post p = new Store.Post();
        p.id = "p" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        p.schoolId = r.session.schoolId;
        p.userId = r.user().id;
        p.content = content;
        p.topicId = r.get("topic_id");
        p.time = System.currentTimeMillis();
        for (String u : pics.split(";")) if (!u.isEmpty()) p.pics.add(u);
        String classes = r.get("grades") != null ? r.get("grades") : r.params.getOrDefault("classIds", "");
        if (board.equals("classlist") || board.equals("dynamic")) {
            for (String c : classes.split(",")) if (!c.isEmpty()) p.classIds.add(c);
        }
        list.add(p);
        return ok();
    }

    /** School boards show the school's posts; class notices and baby news only those of one's classes (all for the principal). */
    private static boolean visible(Store st, Req r, String board, Store.Post p) {
        if (!p.schoolId.equals(r.session.schoolId)) return false;
        if (!board.equals("classlist") && !board.equals("dynamic") || "园长".equals(r.session.role) || p.userId.equals(r.user().id)) return true;
        for (String c : p.classIds) if (r.user().classIds.contains(c)) return true;
        return false;
    }

    static List<Store.Post> newestFirst(List<Store.Post> board) {
        return board.stream().sorted((a, b) -> Long.compare(b.time, a.time)).collect(Collectors.toList());
    }

    static Store.Post find(List<Store.Post> board, String id) {
        return Store.first(board, p -> p.id.equals(id));
    }

    private static String role(Store.User u, Store.Post p) {
        Store.Member m = p.schoolId == null ? null : u.school(p.schoolId);
        return m == null || m.roles.isEmpty() ? "" : m.roles.get(0);
    }

    static Object post(Store st, Store.Post p) {
        Store.User u = st.user(p.userId);
        Store.Member m = p.schoolId == null ? null : u.school(p.schoolId);
        List<String> pics = p.pics.stream().map(SchoolServer::url).collect(Collectors.toList());
        Object good = null;
        if (!p.likes.isEmpty()) {
            List<Store.User> likers = p.likes.stream().map(st::user).collect(Collectors.toList());
            good = map("size", likers.size(), "userName", likers.stream().map(x -> x.name).collect(Collectors.joining(";")),
                    "urls", likers.stream().map(x -> url(x.picScalePath)).collect(Collectors.joining(";")), "id", p.id);
        }
        List<Object> notes = new ArrayList<>();
        for (int i = p.notes.size() - 1; i >= 0 && notes.size() < 3; i--) {
            Store.Note n = p.notes.get(i);
            Store.User w = st.user(n.userId);
            notes.add(map("id", n.id, "conId", p.id, "content", n.content, "time", String.valueOf(n.time),
                    "user", map("id", w.id, "role", role(w, p), "name", w.name, "phone", w.phone, "picScalePath", url(w.picScalePath))));
        }
        List<Object> grades = new ArrayList<>();
        for (String c : p.classIds) {
            Store.Grade g = Store.first(st.classes, x -> x.id.equals(c));
            if (g != null) grades.add(map("name", g.name));
        }
        Store.School school = p.schoolId == null ? null : st.school(p.schoolId);
        Store.Circle circle = p.topicId == null ? null : Store.first(st.circles, c -> c.id.equals(p.topicId));
        return map("id", p.id, "content", p.content, "time", p.time, "url", String.join(";", pics),
                "url_scale", pics.stream().map(x -> x + THUMB).collect(Collectors.joining(";")),
                "grades", grades, "school_name", school == null ? "" : school.name,
                "user", map("id", u.id, "name", u.name, "phone", u.phone, "picScaleUrl", url(u.picScalePath), "roles", m == null ? new ArrayList<>() : m.roles),
                "good", good, "noteSize", p.notes.size(), "notes", notes,
                "topicid", p.topicId, "topicname", circle == null ? "" : circle.name, "toped", p.toped ? "1" : "0",
                "tipoffedstatus", Store.first(st.reports, x -> x.id.equals(p.id)) == null ? "0" : "1");
    }
}
