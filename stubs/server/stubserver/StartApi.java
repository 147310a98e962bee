// Stand-in for the app's backend: start-up endpoints (splash, device token, notice board, web pages, banners).
package stubserver;

import java.util.*;

final class StartApi {
    private StartApi() {}

    static void register(ChatServer srv) {
        srv.on("splash", r -> {
            Store st = r.store;
            Store.User u = r.me();
            if (u == null) u = st.newDevice();
            if (u.stopped)
                return Json.obj("success", 0, "message", "This account has been stopped.", "auth_age", u.authAge,
                        "recent_version_code", st.recentVersion, "openApp", st.openApp, "storeUrl", st.storeUrl,
                        "updateMess", st.updateMess, "updateMode", st.updateMode, "user", userObj(u), "event", List.of());
            if (!r.s("gcm_id").isEmpty()) u.gcmId = r.s("gcm_id");
            u.androidId = r.s("android_id"); u.model = r.s("user_model"); u.ver = r.s("user_ver"); u.market = r.s("user_market");
            u.udate = System.currentTimeMillis();
            List<Object> events = new ArrayList<>();
            for (String e : st.events) events.add(Json.obj("sno", e));
            return Json.obj("success", 1, "message", "", "auth_age", u.authAge, "recent_version_code", st.recentVersion,
                    "openApp", st.openApp, "storeUrl", st.storeUrl, "updateMess", st.updateMess, "updateMode", st.updateMode,
                    "user", userObj(u), "event", events);
        });
        // Device token refresh (RegisterTokenTask): the common user fields plus gcm_id.
        srv.on("token_update", r -> {
            Store.User u = r.me();
            if (u == null || r.s("gcm_id").isEmpty()) return Json.obj("success", 0, "message", "Unknown device");
            u.gcmId = r.s("gcm_id");
            return Json.obj("success", 1, "message", "");
        });
        srv.on("g5_list", r -> {
            List<Store.Post> all = new ArrayList<>();
            for (Store.Post p : r.store.posts) if (p.board.equals(r.s("bo_table").isEmpty() ? "notice" : r.s("bo_table"))) all.add(p);
            all.sort((a, b) -> b.id - a.id);
            List<Object> rows = new ArrayList<>();
            int page = Math.max(1, r.i("page")), size = 10;
            for (Store.Post p : page(all, page, size))
                rows.add(Json.obj("wr_id", "" + p.id, "image", r.store.url(p.image), "wr_subject", p.subject,
                        "wr_datetime", Store.date(p.time, "yyyy-MM-dd"), "wr_name", p.name, "wr_content", p.content));
            return Json.obj("success", 1, "pageEnd", page * size >= all.size() ? 1 : 0, "data_list", rows);
        });
    }

    /** The splash/profile "user" object. */
    static Map<String, Object> userObj(Store.User u) {
        return Json.obj("user_sno", u.sno == 0 ? "" : "" + u.sno, "user_uuid", u.uuid, "user_name", u.name, "user_age", u.age,
                "user_sex", u.sex, "user_subject", u.subject, "user_push", u.push, "user_bell", u.bell, "user_vib", u.vib,
                "user_video", u.video, "user_asset_view", u.assetView, "user_point", u.point, "user_auth", u.auth);
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (Math.max(1, page) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** Notice banner answer of a screen (talk_notice, user_notice, bang_notice, vtalk_notice, bill_notice). */
    static Map<String, Object> banner(Store st, String name) {
        String[] b = st.banners.getOrDefault(name, new String[]{"", "#FFFFFF", "", "", "N"});
        return Json.obj("success", b[0].isEmpty() ? 0 : 1, "message", b[0], "backColor", b[1], "linkUrl", b[2],
                "viewOk", b[4].equals("Y") && !b[0].isEmpty(), "title", b[3]);
    }

    /** HTML of web_g5.php / web_g5_one.php (?bo_table=&wr_id=). */
    static String page(Store st, Req r) {
        String board = r.s("bo_table").isEmpty() ? "notice" : r.s("bo_table");
        for (Store.Post p : st.posts)
            if (p.board.equals(board) && String.valueOf(p.id).equals(r.s("wr_id")))
                return "<html><body><h3>" + esc(p.subject) + "</h3><p>" + esc(p.content) + "</p></body></html>";
        return "<html><body><p>No such page.</p></body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
