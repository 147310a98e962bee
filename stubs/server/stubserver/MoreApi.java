// Stand-in for the app's backend: room list ("bang"), video board, attendance, friends and blocks.
package stubserver;

import java.util.*;

final class MoreApi {
    private MoreApi() {}

    static void register(ChatServer srv) {
        srv.on("bang_list", r -> {
            Store st = r.store;
            Store.User me = r.me();
            Map<String, Object> a = Json.obj("success", 0, "message", "", "pageEnd", 1, "bcount", "0", "recent_version_code", st.recentVersion,
                    "openApp", st.openApp, "storeUrl", st.storeUrl, "updateMess", st.updateMess, "updateMode", st.updateMode, "data_list", List.of());
            if (me == null) return ProfileApi.put(a, "message", "Not a member");
            if (me.stopped) return ProfileApi.put(a, "success", 4, "message", "This account has been stopped.");
            List<Store.Room> mine = new ArrayList<>();
            for (Store.Room room : st.rooms.values()) {
                if (!(room.a == me.sno && !room.delA || room.b == me.sno && !room.delB) || st.messages(room.sno).isEmpty()) continue;
                if (r.s("view_friend").equals("Y") && !st.isFriend(me.sno, room.peer(me.sno))) continue;
                mine.add(room);
            }
            mine.sort((x, y) -> Long.compare(y.udate, x.udate));
            int page = Math.max(1, r.i("page"));
            List<Object> rows = new ArrayList<>();
            for (Store.Room room : StartApi.page(mine, page, 20)) {
                Store.User p = st.user(room.peer(me.sno));
                if (p == null) { p = new Store.User(); p.sno = room.peer(me.sno); p.name = "(left)"; }
                Map<String, Object> row = Json.obj("bang_sno", "" + room.sno, "noread", room.a == me.sno ? room.unreadA : room.unreadB,
                        "bang_udate", Store.date(room.udate, "MM-dd HH:mm"), "bang_memo", room.memo,
                        "is_friend", st.isFriend(me.sno, p.sno) ? "<font color='#FF7D7D'>Friend</font>" : "");
                row.putAll(st.userRow(p, me));
                rows.add(row);
            }
            return ProfileApi.put(a, "success", 1, "pageEnd", page * 20 >= mine.size() ? 1 : 0, "bcount", "" + st.unread(me.sno), "data_list", rows);
        });
        srv.on("bang_delete", r -> {
            Store.User me = r.me();
            Store.Room room = r.store.room(r.i("bang_sno"));
            if (me == null || room == null || room.a != me.sno && room.b != me.sno) return Json.obj("success", 0, "message", "No such room.");
            leave(room, me.sno);
            return Json.obj("success", 1, "message", "");
        });
        srv.on("bang_delete_all", r -> {
            Store.User me = r.me();
            if (me == null) return Json.obj("success", 0, "message", "Not a member");
            for (Store.Room room : r.store.rooms.values()) if (room.a == me.sno || room.b == me.sno) leave(room, me.sno);
            return Json.obj("success", 1, "message", "All rooms were deleted.");
        });
        srv.on("bang_read_all", r -> {
            Store.User me = r.me();
            if (me == null) return Json.obj("success", 0, "message", "Not a member");
            for (Store.Room room : r.store.rooms.values())
                if (room.a == me.sno || room.b == me.sno) ChatApi.markRead(r.store, room, me.sno);
            return Json.obj("success", 1, "message", "");
        });
        srv.on("bang_notice", r -> StartApi.banner(r.store, "bang_notice"));
        srv.on("vtalk_list", r -> TalkApi.list(r, "vtalk"));
        srv.on("vtalk_delete", r -> TalkApi.delete(r, "vtalk"));
        srv.on("vtalk_2send", r -> TalkApi.send(r, "vtalk"));
        srv.on("vtalk_notice", r -> StartApi.banner(r.store, "vtalk_notice"));
        srv.on("attend_check", r -> {
            Store.User me = r.me();
            String today = Store.day(System.currentTimeMillis());
            if (me == null || !me.member()) return Json.obj("success", 0, "message", "Join first.");
            if (today.equals(me.lastAttend)) return Json.obj("success", 2, "message", "You have already attended today.");
            me.lastAttend = today;
            r.store.addPoint(me, r.store.attendPoint, "Attendance", 0);
            return Json.obj("success", 1, "message", "Attendance checked.<br><b>+" + r.store.attendPoint + "</b> points");
        });
        srv.on("friend_list", r -> relations(r, r.store.friends));
        srv.on("block_list", r -> relations(r, r.store.blocks));
        srv.on("friend_ex", r -> {
            Store.User me = r.me();
            boolean gone = me != null && r.store.friends.remove(me.sno + ">" + r.s("bl_user_sno"));
            return Json.obj("success", gone ? 1 : 0, "message", gone ? "Removed from your friends." : "Not in your friends.");
        });
    }

    /** Hides a room for one member; the other then sees it as deleted. */
    static void leave(Store.Room room, int me) {
        if (room.a == me) { room.delA = true; room.unreadA = 0; } else { room.delB = true; room.unreadB = 0; }
    }

    /** friend_list / block_list: the members this user added, newest first. */
    static Map<String, Object> relations(Req r, Set<String> pairs) {
        Store.User me = r.me();
        List<Store.User> all = new ArrayList<>();
        if (me != null)
            for (String k : pairs) {
                Store.User u = k.startsWith(me.sno + ">") ? r.store.user(Integer.parseInt(k.substring(k.indexOf('>') + 1))) : null;
                if (u != null) all.add(0, u);
            }
        int page = Math.max(1, r.i("page"));
        List<Object> rows = new ArrayList<>();
        for (Store.User u : StartApi.page(all, page, 20)) {
            Map<String, Object> row = r.store.userRow(u, me);
            row.remove("user_mind");
            row.put("user_action", u.mind);
            rows.add(row);
        }
        return Json.obj("success", me == null ? 0 : 1, "message", "", "pageEnd", page * 20 >= all.size() ? 1 : 0, "user_list", rows);
    }
}
