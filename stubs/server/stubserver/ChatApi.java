// Stand-in for the app's backend: chat rooms and messages, gifts, friend/block, group message, reports and video calls.
package stubserver;

import java.util.*;
import static stubserver.ProfileApi.put;

final class ChatApi {
    private ChatApi() {}

    static void register(ChatServer srv) {
        srv.on("bang_2message_page", r -> {
            Store st = r.store;
            Store.User me = r.me(), peer = st.user(r.i("user_sno2"));
            Store.Room room = r.s("bang_sno").isEmpty() ? me == null || peer == null || peer == me ? null : st.openRoom(me.sno, peer.sno) : st.room(r.i("bang_sno"));
            if (room != null && me != null && room.a != me.sno && room.b != me.sno) room = null;
            Map<String, Object> a = st.hearts(room, me == null ? 0 : me.sno, Json.obj("success", 0, "message", "", "pageEnd", 1,
                    "bang_sno", room == null ? "" : "" + room.sno, "is_bang_del", "N", "data_list", List.of(), "flag_friend", false,
                    "flag_block", false, "user_point", me == null ? 0 : me.point, "chatAlarm", st.chatAlarm));
            if (me == null || room == null) return put(a, "message", "No such room.");
            int other = room.peer(me.sno);
            if (r.i("page") <= 1) markRead(st, room, me.sno);
            List<Map<String, Object>> seq = new ArrayList<>();
            String day = "";
            for (Store.Msg m : st.messages(room.sno)) {
                if (!Store.day(m.time).equals(day)) seq.add(Store.dateRow(day = Store.day(m.time)));
                seq.add(st.messRow(m, me.sno));
            }
            Collections.reverse(seq);
            int page = Math.max(1, r.i("page"));
            boolean gone = (room.a == other ? room.delA : room.delB) || st.user(other) == null;
            return put(a, "success", 1, "pageEnd", page * 30 >= seq.size() ? 1 : 0, "data_list", new ArrayList<>(StartApi.page(seq, page, 30)),
                    "is_bang_del", gone ? "Y" : "N", "flag_friend", st.isFriend(me.sno, other), "flag_block", st.isBlocked(me.sno, other));
        });
        srv.on("bang_message_2notread", r -> {
            Store st = r.store;
            Store.User me = r.me();
            Store.Room room = st.room(r.i("bang_sno"));
            Map<String, Object> a = st.hearts(room, me == null ? 0 : me.sno, Json.obj("success", 0, "message", "", "user_point", me == null ? 0 : me.point, "data_list", List.of()));
            if (me == null || room == null || room.a != me.sno && room.b != me.sno) return put(a, "success", 99, "message", "This room no longer exists.");
            int other = room.peer(me.sno);
            if ((room.a == other ? room.delA : room.delB) || st.user(other) == null) return put(a, "success", 99, "message", "The other member has left this room.");
            List<Object> rows = new ArrayList<>();
            String day = r.s("last_wdate");
            for (Store.Msg m : st.messages(room.sno)) {
                if (m.from == me.sno || m.read) continue;
                if (!Store.day(m.time).equals(day)) rows.add(Store.dateRow(day = Store.day(m.time)));
                rows.add(st.messRow(m, me.sno));
            }
            markRead(st, room, me.sno);
            return put(a, "success", 1, "data_list", rows);
        });
        srv.on("mess_2send", r -> {
            Store st = r.store;
            Store.User me = r.me(), to = st.user(r.i("to_user_sno"));
            Store.Room room = me == null || to == null || to == me ? null : st.openRoom(me.sno, to.sno);
            Map<String, Object> a = st.hearts(room, me == null ? 0 : me.sno, Json.obj("success", 0, "message", "", "user_point", me == null ? 0 : me.point,
                    "chatAlarm", st.chatAlarm, "bang_sno", room == null ? "" : "" + room.sno, "data_list", List.of()));
            String text = r.s("to_message").trim(), gift = r.s("gift_code");
            byte[] file = r.files.get("bf_file[]");
            if (room == null) return put(a, "message", "This member is not available.");
            if (st.isBlocked(to.sno, me.sno)) return put(a, "message", "This member does not accept your messages.");
            if (st.isBlocked(me.sno, to.sno)) return put(a, "message", "Unblock this member first.");
            if (text.isEmpty() && file == null || text.length() > 500) return put(a, "message", "Write a message of up to 500 characters.");
            int cost = gift.isEmpty() && to.sno >= 100 ? st.messCost : 0;
            if (me.point < cost) return put(a, "success", 2, "message", "You need " + cost + " points.<br>Buy points now?");
            boolean newDay = true;
            for (Store.Msg m : st.messages(room.sno)) newDay &= !Store.day(m.time).equals(Store.day(System.currentTimeMillis()));
            Store.Msg m;
            if (!gift.isEmpty()) m = st.send(room, me.sno, "G", text, r.s("gift_image"));
            else if (file != null) {
                String folder = Store.date(System.currentTimeMillis(), "yyyyMM"), name = "m" + st.seq++ + "_" + me.sno + ".jpg";
                st.putImage("/files/chat/" + folder + "/" + name, file);
                m = st.send(room, me.sno, "M", name, folder);
                if (!text.isEmpty()) st.send(room, me.sno, "T", text, "");
            } else m = st.send(room, me.sno, "T", text, "");
            if (cost > 0) st.addPoint(me, -cost, "Chat with " + to.name, to.sno);
            List<Object> rows = new ArrayList<>();
            if (newDay) rows.add(Store.dateRow(Store.day(m.time)));
            for (Store.Msg x : st.messages(room.sno)) if (x.sno >= m.sno) rows.add(st.messRow(x, me.sno));
            return st.hearts(room, me.sno, put(a, "success", 1, "user_point", me.point, "data_list", rows));
        });
        srv.on("gift_send", r -> {
            Store st = r.store;
            Store.User me = r.me(), to = st.user(r.i("to_user_sno"));
            int point = r.i("gift_point");
            Map<String, Object> a = Json.obj("success", 0, "message", "", "giftCode", "", "giftImage", "");
            if (me == null || to == null || to == me || !to.member()) return put(a, "message", "This member is not available.");
            if (point < st.giftMin) return put(a, "message", "A gift is at least " + st.giftMin + " points.");
            if (me.point < point) return put(a, "success", 2, "message", "You need " + point + " points.<br>Buy points now?");
            st.addPoint(me, -point, "Gift to " + to.name, to.sno);
            st.addPoint(to, point, "Gift from " + me.name, me.sno);
            Store.Room room = st.openRoom(me.sno, to.sno);
            if (room.a == to.sno) room.earnA += point; else room.earnB += point;
            String code = "g" + st.seq++, image = "gift_" + point + ".png";
            String msg = "<b>" + me.name + "</b> sent a gift of <b>" + point + "</b> points.";
            if (r.s("gift_page").equals("video")) st.push(to.sno, "gcm_gubun", "gift", "gcm_content", msg, "gcm_gift", image);
            return put(a, "success", 1, "message", msg, "giftCode", code, "giftImage", image);
        });
        srv.on("bang_friend", r -> pair(r, r.store.friends, "fr_user_sno", "flag_friend", "Added to your friends.", "Removed from your friends."));
        srv.on("bang_block", r -> pair(r, r.store.blocks, "bl_user_sno", "flag_block", "Blocked.", "Unblocked."));
        srv.on("chat_group", r -> {
            Store st = r.store;
            Store.User me = r.me();
            String text = r.s("to_message").trim();
            Map<String, Object> a = Json.obj("success", 0, "message", "", "user_point", me == null ? 0 : me.point);
            if (me == null || !me.member()) return put(a, "message", "Join first.");
            if (text.length() < 2 || text.length() > 200) return put(a, "message", "Write 2 to 200 characters.");
            List<Store.User> to = new ArrayList<>();
            for (Store.User u : st.users.values())
                if (u.member() && !u.admin && !u.stopped && u != me && u.sex.equals(r.s("to_sex")) && !st.isBlocked(u.sno, me.sno)
                        && !st.isBlocked(me.sno, u.sno) && (!r.s("to_area").equals("A") || Store.km(me, u) <= 50)) to.add(u);
            if (to.isEmpty()) return put(a, "message", "No member matches.");
            if (me.point < st.groupCost) return put(a, "success", 2, "message", "You need " + st.groupCost + " points.<br>Buy points now?");
            to.sort((x, y) -> Long.compare(y.udate, x.udate));
            for (Store.User u : to.subList(0, Math.min(10, to.size()))) st.send(st.openRoom(me.sno, u.sno), me.sno, "T", text, "");
            st.addPoint(me, -st.groupCost, "Group message", 0);
            return put(a, "success", 1, "message", "Sent to " + Math.min(10, to.size()) + " members.", "user_point", me.point);
        });
        srv.on("police_report", r -> {
            Store.User me = r.me();
            if (me == null || r.s("content").trim().isEmpty()) return Json.obj("success", 0, "message", "Write what happened.");
            r.store.reports.add(new LinkedHashMap<>(r.params));
            if (!r.s("no_block").equals("Y") && r.store.user(r.i("user_sno2")) != null) r.store.blocks.add(me.sno + ">" + r.i("user_sno2"));
            return Json.obj("success", 1, "message", "Your report was received.<br>We will look into it.");
        });
        srv.on("make_room_agora", r -> {
            Store st = r.store;
            Store.User me = r.me(), to = st.user(r.i("user_sno2"));
            Map<String, Object> a = Json.obj("success", 0, "message", "", "ch_id", "", "ch_key", "");
            if (me == null || to == null || to == me || !to.member()) return put(a, "message", "This member is not available.");
            if (to.video.equals("N") || st.isBlocked(to.sno, me.sno)) return put(a, "message", "This member does not take video calls now.");
            if (me.point < st.videoCost) return put(a, "success", 2, "message", "You need " + st.videoCost + " points.<br>Buy points now?");
            Store.Video v = new Store.Video();
            v.ch = "ch" + st.seq++; v.key = UUID.randomUUID().toString().replace("-", ""); v.caller = me.sno; v.callee = to.sno; v.invite = r.s("invite");
            st.videos.put(v.ch, v);
            st.push(to.sno, "gcm_gubun", "video", "gcm_title", me.name, "gcm_content", me.name + " is calling you", "gcm_fuser_sno", "" + me.sno,
                    "gcm_fuser_name", me.name, "gcm_fuser_age", me.age, "gcm_bang_sno", v.ch, "gcm_invite", v.invite);
            return put(a, "success", 1, "ch_id", v.ch, "ch_key", v.key);
        });
        srv.on("vtalk_alert", r -> {
            Store.Video v = r.store.videos.get(r.s("ch_id"));
            Store.User c = v == null || !v.state.equals("ringing") || v.callee != r.i("user_sno") ? null : r.store.user(v.caller);
            return Json.obj("name", c == null ? "" : c.name, "message", c == null ? "" : "<b>" + c.name + "</b> (" + c.age + ") is calling you.",
                    "ch_id", r.s("ch_id"), "user_thum", c == null ? "" : r.store.url(c.thumb));
        });
        srv.on("reject_call", r -> {
            Store.Video v = call(r);
            if (v == null) return Json.obj("success", 0, "message", "No such call.");
            v.state = "rejected";
            return Json.obj("success", 1, "message", "");
        });
        srv.on("join_room_agora", r -> {
            Store.Video v = call(r);
            if (v == null || !v.state.equals("ringing") || v.callee != r.i("user_sno"))
                return Json.obj("success", 99, "message", "The call has ended.", "ch_id", "", "ch_key", "", "user_sno2", "");
            v.state = "active";
            return Json.obj("success", 1, "message", "", "ch_id", v.ch, "ch_key", v.key, "user_sno2", "" + v.caller);
        });
        srv.on("vtalk_point_check", r -> {
            Store st = r.store;
            Store.User me = r.me();
            Store.Video v = call(r);
            Map<String, Object> a = Json.obj("success", 1, "message", "", "user_point", me == null ? 0 : me.point);
            if (me == null || v == null || v.state.equals("ended")) return put(a, "success", 99, "message", "The call has ended.");
            if (v.state.equals("rejected")) return put(a, "success", 99, "message", "The call was declined.");
            if (v.state.equals("active") && me.sno == v.caller) {
                Store.User callee = st.user(v.callee);
                if (me.point < st.videoCost) { v.state = "ended"; return put(a, "success", 2, "message", "You need more points.<br>Buy points now?"); }
                st.addPoint(me, -st.videoCost, "Video call with " + (callee == null ? "" : callee.name), v.callee);
                if (callee != null) st.addPoint(callee, st.videoCost / 2, "Video call with " + me.name, me.sno);
            }
            return put(a, "user_point", me.point);
        });
        srv.on("exit_room", r -> {
            Store.User me = r.me();
            Store.Video v = call(r);
            if (v != null) v.state = "ended";
            return Json.obj("success", me == null ? 0 : 1, "message", "", "user_point", me == null ? 0 : me.point);
        });
    }

    /** The video room named by ch_id, if the caller is one of its two members. */
    static Store.Video call(Req r) {
        Store.Video v = r.store.videos.get(r.s("ch_id"));
        return v != null && (v.caller == r.i("user_sno") || v.callee == r.i("user_sno")) ? v : null;
    }

    static void markRead(Store st, Store.Room room, int me) {
        for (Store.Msg m : st.messages(room.sno)) if (m.from != me) m.read = true;
        if (room.a == me) room.unreadA = 0; else room.unreadB = 0;
    }

    /** bang_friend / bang_block: flag "Y" adds the directed pair, "N" removes it. */
    static Map<String, Object> pair(Req r, Set<String> set, String key, String flag, String on, String off) {
        Store.User me = r.me();
        if (me == null || r.store.user(r.i(key)) == null || r.i(key) == me.sno) return Json.obj("success", 0, "message", "This member is not available.");
        String k = me.sno + ">" + r.i(key);
        if (r.s(flag).equals("Y")) set.add(k); else set.remove(k);
        return Json.obj("success", 1, "message", r.s(flag).equals("Y") ? on : off);
    }
}
