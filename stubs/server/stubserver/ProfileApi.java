// Stand-in for the app's backend: profile, settings, account, age check by SMS and profile photos.
package stubserver;

import java.util.*;

final class ProfileApi {
    private ProfileApi() {}

    static void register(ChatServer srv) {
        srv.on("profile_check", r -> {
            String dev = r.s("user_uuid");
            for (Store.User o : r.store.users.values()) {
                if (dev.isEmpty() || !(dev.equals(o.uuid) || dev.equals(o.androidId))) continue;
                if (o.stopped) return Json.obj("success", o.sno == r.i("user_sno") ? 3 : 2, "message", "This device has been blocked from joining.");
            }
            return Json.obj("success", 1, "message", "");
        });
        srv.on("profile_get", r -> {
            Store.User u = r.me();
            boolean ok = u != null && u.member();
            if (u == null) u = new Store.User();
            Map<String, Object> user = Json.obj("user_name", u.name, "user_sex", u.sex, "user_subject", u.subject, "user_age", u.age,
                    "user_mind", u.mind, "user_asset", u.asset, "user_thum", r.store.url(u.thumb), "user_image", r.store.url(u.image),
                    "user_only", u.photoKey);
            return Json.obj("success", ok ? 1 : 0, "message", ok ? "" : "Not a member", "view_gifticon", ok ? "Y" : "N", "user", user);
        });
        srv.on("profile_save_new", r -> {
            Store st = r.store;
            Store.User u = r.me();
            if (u == null) u = st.newDevice();
            Map<String, Object> a = Json.obj("success", 0, "message", "", "join_new", "N", "user", StartApi.userObj(u));
            if (u.stopped) return put(a, "success", 4, "message", "This account has been stopped.");
            String name = r.s("user_name").trim();
            if (name.length() < 2 || name.length() > 15) return put(a, "message", "Enter a nickname of 2 to 15 characters.");
            Store.User same = st.userByName(name);
            if (same != null && same != u) return put(a, "message", "That nickname is already taken.");
            if (!r.s("user_sex").matches("[MF]")) return put(a, "message", "Choose your sex.");
            if (r.s("user_age").isEmpty()) return put(a, "message", "Choose your age.");
            boolean join = !u.member();
            u.name = name; u.age = r.s("user_age"); u.sex = r.s("user_sex"); u.subject = r.s("user_subject");
            u.mind = u.sex.equals("F") ? r.s("user_mind") : "";
            u.udate = System.currentTimeMillis();
            if (r.s("flagPdel").equals("Y")) { u.photoKey = ""; u.thumb = ""; u.image = ""; }
            else if (!r.s("talk_image").isEmpty()) {
                Store.Photo p = st.photoByKey(u.sno, r.s("talk_image"));
                if (p != null && p.ok.equals("Y")) { u.photoKey = p.key; u.thumb = p.thumb; u.image = p.image; }
            }
            if (join) {
                st.addPoint(u, st.joinBonus, "Join bonus", 0);
                Store.Room room = st.openRoom(88, u.sno);
                st.send(room, 88, "T", "Welcome, " + name + "! Ask the help desk anything here.", "");
            }
            return put(a, "success", 1, "join_new", join ? "Y" : "N", "user", StartApi.userObj(u));
        });
        srv.on("config_save", r -> {
            Store.User u = r.me();
            if (u == null) return Json.obj("success", 0, "message", "Not a member", "user", StartApi.userObj(new Store.User()));
            u.push = yn(r, "user_push", u.push); u.bell = yn(r, "user_bell", u.bell); u.vib = yn(r, "user_vib", u.vib);
            u.video = yn(r, "user_video", u.video); u.assetView = yn(r, "user_asset_view", u.assetView);
            return Json.obj("success", 1, "message", "", "user", Json.obj("user_push", u.push, "user_bell", u.bell,
                    "user_vib", u.vib, "user_video", u.video, "user_asset_view", u.assetView));
        });
        srv.on("profile_out", r -> {
            Store st = r.store;
            Store.User u = r.me();
            if (u == null) return Json.obj("success", 0, "message", "Not a member");
            st.users.remove(u.sno);
            st.talks.removeIf(t -> t.user == u.sno);
            st.photos.removeIf(p -> p.user == u.sno);
            st.permits.removeIf(p -> p.user == u.sno);
            st.friends.removeIf(k -> k.startsWith(u.sno + ">") || k.endsWith(">" + u.sno));
            st.blocks.removeIf(k -> k.startsWith(u.sno + ">"));
            for (Store.Room room : st.rooms.values()) {
                if (room.a == u.sno) room.delA = true;
                if (room.b == u.sno) room.delB = true;
            }
            return Json.obj("success", 1, "message", "Your account has been deleted.");
        });
        srv.on("block_reset", r -> {
            Store.User u = r.me();
            if (u == null) return Json.obj("success", 0, "message", "Not a member");
            r.store.blocks.removeIf(k -> k.startsWith(u.sno + ">"));
            return Json.obj("success", 1, "message", "Your block list has been cleared.");
        });
        srv.on("check_sms_call", r -> {
            Store.User u = r.me();
            String phone = r.s("auth_phone").replace("-", "");
            if (u == null) return Json.obj("success", 0, "message", "Not a member");
            if (!Store.phoneOk(phone)) return Json.obj("success", 0, "message", "Check the phone number.");
            r.store.sendCode(u.sno, "age", phone, 120);
            return Json.obj("success", 1, "message", "A code was sent to " + phone + ".");
        });
        srv.on("check_sms_auth", r -> {
            Store.User u = r.me();
            if (u == null) return Json.obj("success", 0, "message", "Not a member", "user_auth", "N");
            String why = r.store.checkCode(u.sno, "age", r.s("auth_phone").replace("-", ""), r.s("sms_auth"));
            if (!why.isEmpty()) return Json.obj("success", 0, "message", why, "user_auth", u.authAge);
            u.authAge = "Y";
            return Json.obj("success", 1, "message", "Your age has been verified.", "user_auth", u.authAge);
        });
        srv.on("photo_list", r -> {
            Store.User u = r.me();
            List<Object> rows = new ArrayList<>();
            if (u != null)
                for (Store.Photo p : r.store.photos)
                    if (p.user == u.sno)
                        rows.add(Json.obj("p_sno", "" + p.sno, "p_ok", p.ok, "p_view", p.ok.equals("Y") ? "Approved" : p.ok.equals("R") ? "Refused" : "Under review",
                                "p_thum", r.store.url(p.thumb), "p_image", r.store.url(p.image), "p_wdate", Store.date(p.time, "yyyy-MM-dd"), "p_only", p.key));
            return Json.obj("success", u == null ? 0 : 1, "message", "", "data_list", rows);
        });
        srv.on("photo_write", r -> {
            Store st = r.store;
            Store.User u = r.me();
            byte[] file = r.files.get("bf_file[]");
            if (u == null) return Json.obj("success", 0, "message", "Not a member");
            if (file == null) return Json.obj("success", 0, "message", "Choose a picture.");
            long mine = st.photos.stream().filter(p -> p.user == u.sno).count();
            if (mine >= 9) return Json.obj("success", 0, "message", "You can keep up to 9 photos.");
            Store.Photo p = new Store.Photo();
            p.sno = st.seq++; p.user = u.sno; p.key = "p" + p.sno + "_" + u.sno + ".jpg";
            p.image = "/files/member/" + p.key; p.thumb = st.thumbPath(p.image);
            st.putImage(p.image, file);
            st.photos.add(p);
            return Json.obj("success", 1, "message", "");
        });
        srv.on("photo_delete", r -> {
            Store.User u = r.me();
            if (u == null) return Json.obj("success", 0, "message", "Not a member");
            Store.Photo p = null;
            for (Store.Photo x : r.store.photos) if (x.user == u.sno && String.valueOf(x.sno).equals(r.s("p_sno"))) p = x;
            if (p == null) return Json.obj("success", 0, "message", "No such photo.");
            r.store.photos.remove(p);
            if (p.key.equals(u.photoKey)) { u.photoKey = ""; u.thumb = ""; u.image = ""; }
            return Json.obj("success", 1, "message", "");
        });
    }

    private static String yn(Req r, String k, String old) { return r.s(k).matches("[YN]") ? r.s(k) : old; }

    /** Sets key/value pairs on an answer and returns it. */
    static Map<String, Object> put(Map<String, Object> a, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) a.put((String) kv[i], kv[i + 1]);
        return a;
    }
}
