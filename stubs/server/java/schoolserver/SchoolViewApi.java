// School showcase endpoints of the stand-in school back end: the school's parts and link, and the principal's edits of them.
package schoolserver;

import java.util.*;
import java.util.stream.Collectors;

import static schoolserver.SchoolServer.*;

class SchoolViewApi {
    static final List<String> NAMES = Arrays.asList("标题", "幼儿园简介", "校园环境", "办学理念", "师资力量", "特色教育", "其他", "位置地图联系", "学校链接网址");

    static void register(SchoolServer s) {
        Store st = s.store;
        s.on("/app/school_view/show", r -> {
            String school = r.need("schoolId");
            if (r.user().school(school) == null) return fail(-2);
            List<Object> data = new ArrayList<>();
            for (Store.SchoolViewPart p : st.schoolViews) {
                if (p.schoolId.equals(school)) {
                    data.add(map("name", p.name, "content", p.content,
                            "url", p.pics.isEmpty() ? "null" : p.pics.stream().map(SchoolServer::url).collect(Collectors.joining(";"))));
                }
            }
            return ok(data);
        });
        // Saves one part: content "" removes it; url holds the kept pictures, the files are added after them.
        // The app reads "url" from every answer, refusals too, so this one checks the token itself.
        s.open("/app/school_view/edit", r -> {
            String school = r.need("schoolId"), name = r.params.getOrDefault("title", ""), content = r.params.getOrDefault("content", "");
            if (r.session == null) return refuse(-1);
            if (!school.equals(r.session.schoolId) || !"园长".equals(r.session.role) || !NAMES.contains(name)) return refuse(-2);
            for (Part f : r.files) if (f.filename == null || f.filename.isEmpty()) return refuse(-3);
            Store.SchoolViewPart p = Store.first(st.schoolViews, x -> x.schoolId.equals(school) && x.name.equals(name));
            if (content.isEmpty()) {
                st.schoolViews.remove(p);
                return map("success", true, "code", 0, "url", "");
            }
            if (p == null) {
                p = new Store.SchoolViewPart();
                p.schoolId = school;
                p.name = name;
                st.schoolViews.add(p);
            }
            List<String> kept = new ArrayList<>(), added = new ArrayList<>();
            for (String u : r.params.getOrDefault("url", "").split(";")) {
                String key = u.startsWith(CDN) ? u.substring(CDN.length()) : u;
                if (p.pics.contains(key)) kept.add(key);
            }
            for (Part f : r.files) {
                String key = "schoolview/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                s.files.put(key, f.data);
                added.add(key);
            }
            p.content = content;
            p.pics = kept;
            p.pics.addAll(added);
            return map("success", true, "code", 0, "url", added.stream().map(SchoolServer::url).collect(Collectors.joining(";")));
        });
    }

    private static Map<String, Object> refuse(int code) {
        Map<String, Object> m = fail(code);
        m.put("url", "");
        return m;
    }
}
