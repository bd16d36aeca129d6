// Parenting endpoints of the stand-in school back end: music groups by type, video types and videos; it serves the songs
// (small WAVs made here) and the videos (a few MP4 header bytes) at the URLs it hands out.
package schoolserver;

import java.io.ByteArrayOutputStream;
import java.util.*;

import static schoolserver.SchoolServer.*;

class ParentingApi {
    /** The smallest MP4 start: an "ftyp" box. */
    static final byte[] MP4 = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};

    static void register(SchoolServer s) {
        Store st = s.store;
        for (Store.MusicGroup g : st.music) for (Store.Song m : g.songs) s.files.put(m.file, wav(m.seconds));
        for (Store.VideoType t : st.videos) for (Store.Video v : t.videos) s.files.put(v.file, MP4);
        // The app sends no token with these calls.
        s.open("/app/music", r -> {
            String type = r.need("music_type");
            List<Object> groups = new ArrayList<>();
            for (Store.MusicGroup g : st.music) {
                if (!g.type.equals(type)) continue;
                List<Object> songs = new ArrayList<>();
                for (Store.Song m : g.songs) songs.add(map("id", m.id, "name", m.name, "url", s.url() + "/" + m.file));
                groups.add(map("id", g.id, "name", g.name, "detail", g.detail, "pic_path", url(g.pic),
                        "musics", songs.isEmpty() ? null : songs));
            }
            return ok(map("groups", groups));
        });
        s.open("/school/appVideoType/get", r -> {
            List<Object> types = new ArrayList<>();
            for (Store.VideoType t : st.videos)
                types.add(map("id", t.id, "title", t.title, "detail", t.detail, "picUrl", url(t.pic), "createTime", t.createTime));
            return ok(types);
        });
        s.open("/school/appVideo/get", r -> {
            String typeId = r.need("type_id");
            Store.VideoType t = Store.first(st.videos, x -> x.id.equals(typeId));
            if (t == null) return fail(-2);
            List<Object> videos = new ArrayList<>();
            for (Store.Video v : t.videos)
                videos.add(map("id", v.id, "typeId", t.id, "title", v.title, "detail", v.detail, "picUrl", url(v.pic),
                        "playUrl", s.url() + "/" + v.file, "createTime", v.createTime));
            return ok(videos);
        });
    }

    /** A mono 8 kHz 8-bit WAV of a soft 440 Hz tone. */
    static byte[] wav(int seconds) {
        int rate = 8000, n = rate * seconds;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write('R'); o.write('I'); o.write('F'); o.write('F');
        le(o, 36 + n, 4);
        for (char c : "WAVEfmt ".toCharArray()) o.write(c);
        le(o, 16, 4); le(o, 1, 2); le(o, 1, 2); le(o, rate, 4); le(o, rate, 4); le(o, 1, 2); le(o, 8, 2);
        for (char c : "data".toCharArray()) o.write(c);
        le(o, n, 4);
        for (int i = 0; i < n; i++) o.write(128 + (int) (40 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return o.toByteArray();
    }

    private static void le(ByteArrayOutputStream o, int v, int bytes) {
        for (int i = 0; i < bytes; i++) o.write(v >>> (8 * i));
    }
}
