// A stand-in for the camera vendor's cloud (its HTTPS API, reached through the "babyinpalm.server" setting): a camera's
// info and its firmware upgrade, answered from the cameras in the store. The signature is not checked.
package schoolserver;

import java.util.*;

import static schoolserver.SchoolServer.*;

class CameraCloudApi {
    static void register(SchoolServer s) {
        Store st = s.store;
        // The info of the camera asked; an unknown sn is left out of snData.
        s.open("/camera/info", r -> {
            String sn = r.need("sn");
            Store.Camera c = Store.first(st.cameras, x -> x.sn.equals(sn));
            Map<String, Object> data = new LinkedHashMap<>();
            if (c != null) data.put(sn, map("sn", sn, "thumbnail", url(c.thumbnail)));
            return map("errorCode", 0, "snData", data);
        });
        // Upgrades the camera to the newest firmware, unless it already has it.
        s.open("/camera/upgradeNewestFW", r -> {
            String sn = r.need("sn");
            Store.Camera c = Store.first(st.cameras, x -> x.sn.equals(sn));
            if (c == null) return map("errorCode", 1, "errorMsg", "摄像机不存在");
            if (c.newestFW) return map("errorCode", 0, "errorMsg", "已是最新固件");
            c.newestFW = true;
            return map("errorCode", 0, "errorMsg", "已开始升级到最新固件");
        });
    }
}
