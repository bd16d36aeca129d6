// Account endpoints of the stand-in school back end: login, user info, role, device info, logout, name, picture, password, IM token and IM user.
package schoolserver;

import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static schoolserver.SchoolServer.*;

class AccountApi {
    static void register(SchoolServer s) {
        Store st = s.store;
        s.open("/app/login/new", r -> {
            Store.User u = check(st, r);
            return u == null ? fail(-1) : ok(map("token", s.login(u).token, "classIds", u.classIds));
        });
        s.open("/app/login", r -> { // the old login (LoginUtil): token at the top level
            Store.User u = check(st, r);
            return u == null ? fail(-1) : map("success", true, "code", 0, "token", s.login(u).token);
        });
        s.on("/app/user/get", r -> {
            Store.User u = r.user();
            List<Object> schools = new ArrayList<>();
            for (Store.Member m : u.schools) schools.add(map("name", st.school(m.id).name, "id", m.id, "roles", m.roles));
            return ok(map("name", u.name, "picPath", url(u.picPath), "picScalePath", url(u.picScalePath), "id", u.id, "schools", schools));
        });
        s.on("/app/changerole", r -> {
            Store.Member m = r.user().school(r.need("school_id"));
            if (m == null || !m.roles.contains(r.need("role"))) return fail(-2);
            r.session.schoolId = m.id;
            r.session.role = r.get("role");
            return ok();
        });
        s.on("/app/md/upload", r -> device(st, r, "upload"));
        s.on("/app/md/logout", r -> device(st, r, "logout"));
        s.open("/app/logout", r -> { s.sessions.remove(r.params.getOrDefault("token", "")); return ok(); });
        s.on("/app/user/update/name", r -> {
            String name = r.need("name").trim();
            if (name.isEmpty()) return fail(-2);
            r.user().name = name;
            return ok();
        });
        s.on("/app/user/update/new/pic", r -> setPic(r.user(), r.need("picUrl"), r.need("picScaleUrl")));
        s.on("/app/user/update/pic", r -> { // ChangeUserImageUtil: the picture itself in the multipart "file"
            SchoolServer.Part f = r.file("file");
            if (f == null) return fail(-2);
            String key = "pic/" + UUID.randomUUID().toString().replace("-", "");
            s.files.put(key, f.data);
            return setPic(r.user(), CDN + key, CDN + key + THUMB);
        });
        // PasswordDao maps both -1 and -2 to "phone does not exist".
        s.open("/reset/app/vericationPhone", r -> st.userByPhone(r.need("phone")) == null ? fail(-1) : ok());
        s.open("/reset/app/resetPassword", r -> {
            Store.User u = st.userByPhone(r.need("phone"));
            return u == null ? fail(-1) : setPassword(u, r.need("password"));
        });
        s.on("/app/modifyPassword", r -> setPassword(r.user(), r.need("password")));
        s.on("/app/modifyPasswordNew", r ->
                (r.user().password + r.user().phone).equals(decode(r.need("pwold"))) ? setPassword(r.user(), r.need("password")) : fail(-2));
        // RongCloud IM (RongUtils): a user's IM token (one per user, kept), and a user's name and picture for the chat.
        s.open("/app/rong/getToken", r -> {
            Store.User u = st.user(r.need("user_id"));
            if (u == null) return fail(-2);
            return map("success", true, "code", 0, "token", st.rongTokens.computeIfAbsent(u.id, k -> UUID.randomUUID().toString().replace("-", "")));
        });
        s.open("/getuser", r -> {
            Store.User u = st.user(r.need("user_id"));
            return u == null ? fail(-2) : map("success", true, "code", 0, "name", u.name, "picPath", url(u.picPath));
        });
    }

    /** The app sends Base64(password + phone); trimmed, maybe wrapped, '+' maybe turned to ' ' by a careless client. */
    static String decode(String enc) {
        try { return new String(Base64.getMimeDecoder().decode(enc.trim().replace(' ', '+')), UTF_8); }
        catch (IllegalArgumentException e) { return null; }
    }

    private static Store.User check(Store st, Req r) {
        Store.User u = st.userByPhone(r.need("phone"));
        return u != null && (u.password + u.phone).equals(decode(r.need("password"))) ? u : null;
    }

    private static Object setPassword(Store.User u, String enc) {
        String plain = decode(enc);
        if (plain == null || !plain.endsWith(u.phone) || plain.length() == u.phone.length()) return fail(-2);
        u.password = plain.substring(0, plain.length() - u.phone.length());
        return ok();
    }

    private static Object setPic(Store.User u, String pic, String scale) {
        u.picPath = pic;
        u.picScalePath = scale;
        return ok(map("picUrl", pic, "picScaleUrl", scale));
    }

    private static Object device(Store st, Req r, String event) {
        Map<String, String> d = new TreeMap<>(r.params);
        d.remove("token");
        d.remove("sign");
        d.put("userId", r.user().id);
        d.put("event", event);
        d.put("time", String.valueOf(System.currentTimeMillis()));
        st.devices.add(d);
        return ok();
    }
}
