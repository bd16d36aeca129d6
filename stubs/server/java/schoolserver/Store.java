// The in-memory store of the stand-in school back end, read from seed.json by Gson.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Store {
    public static class School { public String id, name; }
    public static class Grade { public String id, name, schoolId; }
    public static class Child { public String id, name, sex, classId, parentId, picPath; }
    public static class Member { public String id; public List<String> roles = new ArrayList<>(); }
    /** A camera; its thumbnail and whether its firmware is the newest are kept by the vendor's cloud (CameraCloudApi). */
    public static class Camera { public String sn, name, decribe, date, statu, schoolId, classId, position, thumbnail; public boolean newestFW; }
    public static class User {
        public String id, phone, password, name, picPath, picScalePath;
        /** The community profile: its description, its background picture, the people it follows. */
        public String decribe = "", background = "";
        public List<String> follows = new ArrayList<>();
        public List<Member> schools = new ArrayList<>();
        public List<String> classIds = new ArrayList<>();
        public Member school(String id) { return first(schools, m -> m.id.equals(id)); }
    }
    /** A school bus; `path` holds the batches of "lat,lng;lat,lng" that it reports one by one along its route. */
    public static class Bus {
        public String id, schoolId, name, teacher_name, teacher_phone, license_plate, start_time, end_time, mstart_time, mend_time, route_visible, route;
        public List<String> path = new ArrayList<>();
        public int reported;
    }
    /** One part of a school's showcase (/app/school_view): its name (幼儿园简介 ... 学校链接网址), text and picture keys. */
    public static class SchoolViewPart { public String schoolId, name, content; public List<String> pics = new ArrayList<>(); }
    public static class BusPosition { public String id, busId, coordinate; public long uptime; }

    /** A post of a feed board (notice, eat, classlist, dynamic, message_board); pics are CDN keys or URLs. */
    public static class Post {
        public String id, schoolId, userId, content, topicId;
        public long time, ago; // ago: minutes before the start, for seeded posts
        public List<String> pics = new ArrayList<>(), classIds = new ArrayList<>(), likes = new ArrayList<>();
        public List<Note> notes = new ArrayList<>(); // oldest first
        public boolean toped; // pinned on the community feed
    }
    public static class Note { public String id, userId, content; public long time, ago; }
    /** An interest circle of the community: who joined it and its sign-ins ("userId@yyyy-MM-dd"). */
    public static class Circle {
        public String id, name, detail, pic, creatorId;
        public List<String> members = new ArrayList<>(), signs = new ArrayList<>();
    }
    /** A report of a post (type "0") or a comment ("1"). */
    public static class Report { public String type, id, creatorId, by; }
    /** A class's week timetable: days are "morning;afternoon", Sunday first; types 1 or 2 is the term. */
    public static class Timetable { public String classId, year; public int types; public List<String> days = new ArrayList<>(); }
    /** A school's menu of a week (`week`: weeks from now): days are "breakfast;snack;lunch;snack;dinner", Sunday first. */
    public static class Recipe { public String schoolId; public int week; public List<String> days = new ArrayList<>(); }
    /** A system notice of the app's makers (/informaction/app/get). */
    public static class Inform { public String id, title, tip, context, date, title_img, url; }
    /** A department of teachers, for the attendance of teachers. */
    public static class Depart { public String id, name, schoolId; public List<String> members = new ArrayList<>(); }
    /** A sign in or out: type 0 a child, 1 a teacher; status 0 in, 1 out, 3-6 bus; way 0/1 card, 10-12 manual, 20 bus card; seeded by daysAgo and at. */
    public static class Sign { public String id, personId, pic, temperature, at; public int type, status, way, daysAgo; public long time; }
    /** A leave request of a parent for a child; types 0-2 (LeaveApi.TYPES); pics ";"-joined CDN URLs; time made. */
    public static class Leave {
        public String id, schoolId, createId, studentId, classId, reviewId, startTime, endTime, content, day, picUrls, picScaleUrls;
        public int types;
        public boolean reviewed;
        public long time;
    }
    /** A school's sign times ("HH:mm:ss"). */
    public static class Access { public String schoolId, inStart, inEnd, outStart, outEnd; }

    public static class Song { public String id, name, file; public int seconds; }
    public static class MusicGroup { public String id, type, name, detail, pic; public List<Song> songs = new ArrayList<>(); }
    public static class Video { public String id, title, detail, pic, file, createTime; }
    public static class VideoType { public String id, title, detail, pic, createTime; public List<Video> videos = new ArrayList<>(); }

    public List<School> schools = new ArrayList<>();
    public List<Grade> classes = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Child> children = new ArrayList<>();
    public List<Map<String, String>> devices = new ArrayList<>();
    public List<Bus> buses = new ArrayList<>();
    public List<BusPosition> busPositions = new ArrayList<>();
    public List<Camera> cameras = new ArrayList<>();
    public List<SchoolViewPart> schoolViews = new ArrayList<>();
    /** RongCloud IM tokens by user id, handed out by /app/rong/getToken. */
    public Map<String, String> rongTokens = new HashMap<>();
    public List<Post> notices = new ArrayList<>(), meals = new ArrayList<>(), classNotices = new ArrayList<>(),
            dynamics = new ArrayList<>(), messages = new ArrayList<>();
    public List<Inform> informs = new ArrayList<>();
    public List<Depart> departs = new ArrayList<>();
    public List<Sign> signs = new ArrayList<>();
    public List<Access> accessTimes = new ArrayList<>();
    public List<MusicGroup> music = new ArrayList<>();
    public List<VideoType> videos = new ArrayList<>();
    public List<Timetable> timetable = new ArrayList<>();
    public List<Recipe> recipes = new ArrayList<>();
    public List<Leave> leaves = new ArrayList<>();
    public List<Circle> circles = new ArrayList<>();
    public List<Report> reports = new ArrayList<>();
    /** Picture keys named in the seed (strings ending .png/.jpg/.gif, bare or on the CDN); served as generated PNGs. */
    public transient Set<String> pictures = new HashSet<>();

    private static final Pattern PIC = Pattern.compile("^(?:" + Pattern.quote(SchoolServer.CDN) + ")?([\\w\\-./]+\\.(?:png|jpe?g|gif))(?:\\?.*)?$");

    public static Store load(Path seed) throws IOException {
        String json = new String(Files.readAllBytes(seed), UTF_8);
        Store s = SchoolServer.GSON.fromJson(json, Store.class);
        s.collect(JsonParser.parseString(json));
        return s;
    }

    private void collect(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(this::collect);
        else if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> collect(x.getValue()));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = PIC.matcher(e.getAsString());
            if (m.matches()) pictures.add(m.group(1));
        }
    }

    public static <T> T first(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    public User userByPhone(String phone) { return first(users, u -> u.phone.equals(phone)); }
    public User user(String id) { return first(users, u -> u.id.equals(id)); }
    public School school(String id) { return first(schools, s -> s.id.equals(id)); }
}
