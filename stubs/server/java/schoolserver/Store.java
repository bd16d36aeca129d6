// The in-memory store of the stand-in school back end, read from seed.json by Gson; each area adds its lists here.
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
    public static class User {
        public String id, phone, password, name, picPath, picScalePath;
        public List<Member> schools = new ArrayList<>();
        public List<String> classIds = new ArrayList<>();
        public Member school(String id) { return first(schools, m -> m.id.equals(id)); }
    }

    public static class Song { public String id, name, file; public int seconds; }
    public static class MusicGroup { public String id, type, name, detail, pic; public List<Song> songs = new ArrayList<>(); }
    public static class Video { public String id, title, detail, pic, file, createTime; }
    public static class VideoType { public String id, title, detail, pic, createTime; public List<Video> videos = new ArrayList<>(); }

    public List<School> schools = new ArrayList<>();
    public List<Grade> classes = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Child> children = new ArrayList<>();
    public List<Map<String, String>> devices = new ArrayList<>();
    public List<MusicGroup> music = new ArrayList<>();
    public List<VideoType> videos = new ArrayList<>();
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
