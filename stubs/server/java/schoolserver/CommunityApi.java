// Community endpoints of the stand-in school back end: the interest-circle feed (posts of the message board
// that carry a topic), circles and who joined them, following people, sign-ins, reports and the profile.
package schoolserver;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

import static schoolserver.SchoolServer.*;

class CommunityApi {
    static void register(SchoolServer s) {
        Store st = s.store;
        s.open("/app/community/get", r -> ok(page(st, r, p -> true)));
        s.open("/app/community/getSome", r -> {
            String id = r.need("id");
            boolean topic = "topic".equals(r.need("type"));
            return ok(page(st, r, p -> topic ? id.equals(p.topicId) : id.equals(p.userId)));
        });
        s.on("/app/Community/getPersonal", r -> ok(person(st, st.user(r.need("personId")))));
        s.open("/app/Community/getSomeInfo", r -> {
            if ("topic".equals(r.need("type"))) {
                Store.Circle c = circle(st, r.need("id"));
                return c == null ? fail(-2) : ok(circle(st, c));
            }
            Store.User u = st.user(r.need("id"));
            return u == null ? fail(-2) : ok(person(st, u));
        });
        s.on("/app/Community/Circle", r -> {
            String uid = r.user().id;
            List<Object> joined = new ArrayList<>(), others = new ArrayList<>();
            for (Store.Circle c : st.circles) (c.members.contains(uid) ? joined : others).add(circle(st, c));
            Map<String, Object> res = ok(joined);
            res.put("sn", others);
            return res;
        });
        s.on("/app/Community/getCircle", r -> {
            List<Object> joined = st.circles.stream().filter(c -> c.members.contains(r.user().id)).map(c -> circle(st, c)).collect(Collectors.toList());
            return ok(joined.isEmpty() ? null : joined);
        });
        s.on("/app/Community/getBookPerson", r -> ok(r.user().follows.stream().map(id -> person(st, st.user(id))).collect(Collectors.toList())));
        s.on("/app/Community/bookCircle", r -> {
            Store.Circle c = circle(st, r.need("id"));
            if (c == null || !change(c.members, r.user().id, r.need("ref"))) return fail(-2);
            return ok();
        });
        s.on("/app/Community/bookPerson", r -> {
            Store.User u = st.user(r.need("id"));
            if (u == null || u == r.user() || !change(r.user().follows, u.id, r.need("ref"))) return fail(-2);
            return ok();
        });
        s.on("/app/Community/sign", r -> {
            Store.Circle c = circle(st, r.need("topic_id"));
            String sign = r.user().id + "@" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (c == null || !c.members.contains(r.user().id) || c.signs.contains(sign)) return fail(-2);
            c.signs.add(sign);
            return ok();
        });
        s.on("/app/Community/report", r -> {
            Store.Report rep = new Store.Report();
            rep.type = r.need("type");
            rep.id = r.need("community_id");
            rep.creatorId = r.need("create_id");
            rep.by = r.user().id;
            st.reports.add(rep);
            return ok();
        });
        s.on("/app/Community/editPersonal/c", r -> {
            r.user().background = r.need("picUrl");
            return ok();
        });
        s.on("/app/Community/editPersonal/b", r -> {
            r.user().decribe = r.need("describe");
            return ok();
        });
    }

    /** Adds ("add") or removes ("reduce") the id; false when that changes nothing. */
    private static boolean change(List<String> list, String id, String ref) {
        if ("add".equals(ref)) return !list.contains(id) && list.add(id);
        return "reduce".equals(ref) && list.remove(id);
    }

    /** The community's posts older than `time`, newest first, at most `count`. */
    private static List<Object> page(Store st, Req r, java.util.function.Predicate<Store.Post> which) {
        long time = Long.parseLong(r.need("time"));
        int count = Integer.parseInt(r.params.getOrDefault("count", "10"));
        return FeedApi.newestFirst(posts(st, which)).stream().filter(p -> p.time < time).limit(count)
                .map(p -> FeedApi.post(st, p)).collect(Collectors.toList());
    }

    private static Store.Circle circle(Store st, String id) {
        return Store.first(st.circles, c -> c.id.equals(id));
    }

    /** The posts of the message board that carry a topic: the community's. */
    private static List<Store.Post> posts(Store st, java.util.function.Predicate<Store.Post> which) {
        return st.messages.stream().filter(p -> p.topicId != null && which.test(p)).collect(Collectors.toList());
    }

    private static Object circle(Store st, Store.Circle c) {
        List<Store.Post> posts = posts(st, p -> c.id.equals(p.topicId));
        Store.User creator = st.user(c.creatorId);
        return map("id", c.id, "idType", "0", "name", c.name, "detail", c.detail, "picScaleUrl", url(c.pic),
                "topicNum", "" + posts.size(), "concernNum", "" + c.members.size(),
                "interactionNum", "" + posts.stream().mapToInt(p -> p.likes.size() + p.notes.size()).sum(),
                "signNum", "" + c.signs.size(), "creatorId", c.creatorId, "creatorName", creator == null ? "" : creator.name, "createType", "0");
    }

    private static Object person(Store st, Store.User u) {
        List<Store.Post> own = posts(st, p -> p.userId.equals(u.id)), others = posts(st, p -> !p.userId.equals(u.id));
        long fans = st.users.stream().filter(x -> x.follows.contains(u.id)).count();
        return map("id", u.id, "name", u.name, "icon", url(u.picScalePath), "decribe", u.decribe,
                "picurl", url(u.background), "picScaleUrl", u.background.isEmpty() ? "" : url(u.background) + THUMB,
                "topicNum", "" + st.circles.stream().filter(c -> c.members.contains(u.id)).count(),
                "personsNum", "" + u.follows.size(), "fans", "" + fans,
                "pointsCom", "" + own.stream().mapToInt(p -> p.likes.size() + p.notes.size()).sum(),
                "pointsOther", "" + others.stream().mapToLong(p -> (p.likes.contains(u.id) ? 1 : 0) + p.notes.stream().filter(n -> n.userId.equals(u.id)).count()).sum(),
                "topicsCom", "" + own.size(),
                "topicsOther", "" + others.stream().filter(p -> p.notes.stream().anyMatch(n -> n.userId.equals(u.id))).count(),
                "tipOffedNum", "" + st.reports.stream().filter(x -> x.creatorId.equals(u.id)).count(), "accountStatus", "0");
    }
}
