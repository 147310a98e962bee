// Stand-in for the app's backend: talk board, approved phrases, one-off messages, member list, position, banners and ads.
package stubserver;

import java.util.*;
import static stubserver.ProfileApi.put;

final class TalkApi {
    private TalkApi() {}

    static void register(ChatServer srv) {
        srv.on("talk_list", r -> list(r, "talk"));
        srv.on("talk_get", r -> {
            Store.User u = r.me();
            Store.Talk t = u == null ? null : r.store.talkOf(u.sno, "talk");
            return Json.obj("success", t == null ? 0 : 1, "message", "", "talk",
                    Json.obj("talk_memo", t == null ? "" : t.memo, "talk_thum", t == null ? "" : r.store.url(t.thumb)));
        });
        srv.on("talk_write", r -> {
            Store st = r.store;
            Store.User u = r.me();
            String memo = r.s("content").trim();
            if (u == null || !u.member()) return Json.obj("success", 0, "message", "Join first.");
            if (memo.length() < 2 || memo.length() > 150) return Json.obj("success", 0, "message", "Write 2 to 150 characters.");
            Store.Talk old = st.talkOf(u.sno, "talk");
            String img = old == null || r.s("flag_pdel").equals("Y") ? "" : old.image;
            byte[] file = r.files.get("bf_file[]");
            if (file != null) { img = "/files/talk/t" + st.seq++ + "_" + u.sno + ".jpg"; st.putImage(img, file); }
            st.putTalk(u.sno, "talk", memo, img.isEmpty() ? "" : st.thumbPath(img), img);
            return Json.obj("success", 1, "message", "");
        });
        srv.on("talk_delete", r -> delete(r, "talk"));
        srv.on("talk_permit_list", r -> {
            Store.User u = r.me();
            List<Object> basic = new ArrayList<>(), rows = new ArrayList<>();
            for (String s : r.store.stockPhrases) basic.add(Json.obj("ment", s));
            for (Store.Permit p : r.store.permits)
                if (u != null && p.user == u.sno)
                    rows.add(Json.obj("talk_sno", "" + p.sno, "talk_memo", p.memo, "talk_ok", p.ok,
                            "talk_view", p.ok.equals("Y") ? "Approved" : p.ok.equals("R") ? "Refused" : "Under review"));
            return Json.obj("success", u == null ? 0 : 1, "message", "", "basic_list", basic, "data_list", rows);
        });
        srv.on("talk_permit", r -> {
            Store.User u = r.me();
            String memo = r.s("content").trim();
            if (u == null || !u.member()) return Json.obj("success", 0, "message", "Join first.");
            if (memo.length() < 2 || memo.length() > 150) return Json.obj("success", 0, "message", "Write 2 to 150 characters.");
            Store.Permit p = new Store.Permit();
            p.sno = r.store.seq++; p.user = u.sno; p.memo = memo;
            r.store.permits.add(p);
            return Json.obj("success", 1, "message", "Your phrase was sent for review.<br>You can use it once it is approved.");
        });
        srv.on("talk_permit_delete", r -> {
            Store.User u = r.me();
            boolean gone = u != null && r.store.permits.removeIf(p -> p.user == u.sno && String.valueOf(p.sno).equals(r.s("talk_sno")));
            return Json.obj("success", gone ? 1 : 0, "message", gone ? "" : "No such phrase.");
        });
        srv.on("talk_permit_write", r -> {
            Store st = r.store;
            Store.User u = r.me();
            String memo = r.s("content").trim();
            if (u == null || !u.member()) return Json.obj("success", 0, "message", "Join first.");
            boolean known = st.stockPhrases.contains(memo);
            for (Store.Permit p : st.permits) known |= p.user == u.sno && p.ok.equals("Y") && p.memo.equals(memo);
            if (!known) return Json.obj("success", 0, "message", "Choose an approved phrase.");
            Store.Photo ph = st.photoByKey(u.sno, r.s("talk_image"));
            boolean pic = ph != null && ph.ok.equals("Y");
            st.putTalk(u.sno, r.s("bbs").equals("vtalk") ? "vtalk" : "talk", memo, pic ? ph.thumb : "", pic ? ph.image : "");
            return Json.obj("success", 1, "message", "");
        });
        srv.on("talk_2send", r -> send(r, "talk"));
        srv.on("user_list", r -> {
            Store st = r.store;
            Store.User me = r.me();
            String mode = r.s("view_mode"), kw = r.s("keyword").trim();
            List<Store.User> all = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                if (!u.member() || u.admin || u.stopped || me != null && (u.sno == me.sno || st.isBlocked(me.sno, u.sno))) continue;
                if (mode.matches("[FM]") && !u.sex.equals(mode)) continue;
                if (kw.length() >= 2 && !(u.name.contains(kw) || u.subject.contains(kw))) continue;
                if (r.s("photo_only").equals("Y") && u.thumb.isEmpty()) continue;
                all.add(u);
            }
            if (r.s("view_order").equals("거리순")) all.sort(Comparator.comparingDouble(u -> Store.km(me, u)));
            else all.sort((a, b) -> Long.compare(b.udate, a.udate));
            int page = Math.max(1, r.i("page"));
            List<Object> rows = new ArrayList<>();
            for (Store.User u : StartApi.page(all, page, 20)) rows.add(st.userRow(u, me));
            return Json.obj("success", 1, "message", "", "pageEnd", page * 20 >= all.size() ? 1 : 0, "user_list", rows);
        });
        srv.on("gps_update", r -> {
            Store.User u = r.me();
            if (u == null) return Json.obj("success", 0, "message", "Not a member");
            double lat = num(r.s("user_lat")), lng = num(r.s("user_lng"));
            if (lat != 0 || lng != 0) { u.lat = lat; u.lng = lng; }
            u.udate = System.currentTimeMillis();
            return Json.obj("success", 1, "message", "");
        });
        srv.on("talk_notice", r -> StartApi.banner(r.store, "talk_notice"));
        srv.on("user_notice", r -> StartApi.banner(r.store, "user_notice"));
        srv.on("ad_banner", r -> {
            String[] ad = r.store.ads.getOrDefault(r.s("ad_page"), new String[]{"", "", "#FFFFFF"});
            return Json.obj("success", ad[0].isEmpty() ? 0 : 1, "ad_image", r.store.url(ad[0]), "ad_url", ad[1], "ad_backcolor", ad[2]);
        });
    }

    static double num(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
    }

    /** talk_list / vtalk_list: newest first, paged by 20, first_value pins the list seen on page 1. */
    static Map<String, Object> list(Req r, String board) {
        Store st = r.store;
        Store.User me = r.me();
        String mode = r.s("view_mode"), kw = r.s("keyword").trim();
        int page = Math.max(1, r.i("page")), first = page == 1 || r.i("first_value") == 0 ? st.seq : r.i("first_value");
        List<Store.Talk> all = new ArrayList<>();
        for (Store.Talk t : st.talks) {
            Store.User u = st.user(t.user);
            if (!t.board.equals(board) || u == null || u.stopped || t.seq > first) continue;
            if (mode.equals("me") ? me == null || t.user != me.sno : mode.matches("\\d+") && Store.km(me, u) > Integer.parseInt(mode)) continue;
            if (me != null && st.isBlocked(me.sno, u.sno)) continue;
            if (kw.length() >= 2 && !(t.memo.contains(kw) || u.name.contains(kw))) continue;
            if (r.s("photo_only").equals("Y") && t.thumb.isEmpty() && u.thumb.isEmpty()) continue;
            all.add(t);
        }
        all.sort((a, b) -> b.seq - a.seq);
        List<Object> rows = new ArrayList<>();
        for (Store.Talk t : StartApi.page(all, page, 20)) {
            Store.User u = st.user(t.user);
            Map<String, Object> row = Json.obj("talk_sno", "" + t.sno, "talk_memo", t.memo, "talk_udate", Store.date(t.time, "MM-dd HH:mm"),
                    "talk_image", st.url(t.image), "talk_thum", st.url(t.thumb), "talk_distance", Store.distance(me, u));
            row.putAll(st.userRow(u, me));
            row.remove("user_distance");
            // the photo grid shows a picture per cell: a talk without its own photo shows its author's
            if (r.s("photo_only").equals("Y") && t.thumb.isEmpty()) put(row, "talk_thum", st.url(u.thumb), "talk_image", st.url(u.image));
            rows.add(put(row, "user_admin", u.admin ? "Y" : "N", "ad_img", "", "ad_title", "", "ad_memo", "", "ad_url", ""));
        }
        return Json.obj("success", 1, "message", "", "pageEnd", page * 20 >= all.size() ? 1 : 0, "data_list", rows, "first_value", "" + first,
                "search_able", st.searchAble, "recent_version_code", st.recentVersion, "openApp", st.openApp, "storeUrl", st.storeUrl,
                "updateMess", st.updateMess, "updateMode", st.updateMode);
    }

    static Map<String, Object> delete(Req r, String board) {
        Store.User u = r.me();
        boolean gone = u != null && r.store.talks.removeIf(t -> t.user == u.sno && t.board.equals(board));
        return Json.obj("success", gone ? 1 : 0, "message", gone ? "" : "Nothing to delete.");
    }

    /** talk_2send / vtalk_2send: a paid message to a member of the board, delivered into their room. */
    static Map<String, Object> send(Req r, String board) {
        Store st = r.store;
        Store.User me = r.me(), to = st.user(r.i("to_user_sno"));
        String text = r.s("to_message").trim();
        int cost = board.equals("talk") ? st.talkCost : st.videoCost;
        Map<String, Object> a = Json.obj("success", 0, "message", "", "user_point", me == null ? 0 : me.point, "user_sno2", r.s("to_user_sno"), "invite", "");
        if (me == null || !me.member()) return put(a, "message", "Join first.");
        if (to == null || to == me || !to.member()) return put(a, "message", "This member is not available.");
        if (st.isBlocked(to.sno, me.sno)) return put(a, "message", "This member does not accept your messages.");
        if (text.length() < 2) return put(a, "message", "Write a message of 2 or more characters.");
        if (me.point < cost) return put(a, "success", 2, "message", "You need " + cost + " points.<br>Buy points now?");
        st.addPoint(me, -cost, (board.equals("talk") ? "Message to " : "Video invite to ") + to.name, to.sno);
        Store.Room room = st.openRoom(me.sno, to.sno);
        Store.Msg m = st.send(room, me.sno, board.equals("talk") ? "T" : "V", text, board.equals("talk") ? "" : "vchat.png");
        return put(a, "success", 1, "message", "Sent to " + to.name + ".", "user_point", me.point, "invite", board.equals("talk") ? "" : "inv" + m.sno);
    }
}
