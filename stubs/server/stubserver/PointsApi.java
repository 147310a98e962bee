// Stand-in for the app's backend: points history, store purchases, cash-out, gift phone by SMS and the customer centre.
package stubserver;

import java.util.*;
import java.util.regex.*;
import static stubserver.ProfileApi.put;

final class PointsApi {
    private PointsApi() {}

    static final Set<String> PRODUCTS = Set.of("ht2", "ht5", "ht10", "ht30", "ht50", "ht100");

    static void register(ChatServer srv) {
        srv.on("point_list", r -> {
            Store st = r.store;
            Store.User me = r.me();
            List<Store.Point> all = me == null ? List.of() : st.history(me.sno);
            int page = Math.max(1, r.i("page"));
            List<Object> rows = new ArrayList<>();
            for (Store.Point p : StartApi.page(all, page, 20)) {
                Store.User o = st.user(p.other);
                rows.add(Json.obj("po_memo", p.memo, "po_point", p.amount, "po_wdate", Store.date(p.time, "yyyy-MM-dd HH:mm"),
                        "user_sno", o == null ? "" : "" + o.sno, "user_name", o == null ? "" : o.name, "user_sex", o == null ? "" : o.sex,
                        "user_age", o == null ? "" : o.age, "user_thum", o == null ? "" : st.url(o.thumb)));
            }
            return Json.obj("success", me == null ? 0 : 1, "message", "", "pageEnd", page * 20 >= all.size() ? 1 : 0,
                    "data_list", rows, "point_all", me == null ? 0 : me.point);
        });
        srv.on("bill_notice", r -> put(StartApi.banner(r.store, "bill_notice"), "otherStore", r.store.otherStore));
        srv.on("payment_google_pre", r -> {
            Store.User me = r.me();
            Map<String, Object> a = Json.obj("success", 0, "message", "", "order_no", "");
            if (me == null || !me.member()) return put(a, "message", "Join first.");
            if (!PRODUCTS.contains(r.s("product_code")) || r.i("product_point") <= 0) return put(a, "message", "Unknown product.");
            String no = "O" + r.store.seq++;
            r.store.orders.put(no, new String[]{"" + me.sno, r.s("product_code"), "" + r.i("product_point"), "pending"});
            return put(a, "success", 1, "order_no", no);
        });
        srv.on("payment_google_new", r -> {
            Store st = r.store;
            Store.User me = r.me();
            String code = r.s("product_code"), token = r.s("pay_token");
            Matcher m = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"").matcher(r.s("product_json"));
            if (me == null || token.isEmpty() || m.find() && !m.group(1).equals(code)) return Json.obj("success", 0, "message", "The purchase could not be verified.");
            if (st.payTokens.contains(token)) return Json.obj("success", 0, "message", "This purchase was already credited.");
            for (String[] o : st.orders.values())
                if (o[0].equals("" + me.sno) && o[1].equals(code) && o[3].equals("pending")) {
                    o[3] = token;
                    st.payTokens.add(token);
                    st.addPoint(me, Integer.parseInt(o[2]), "Purchase " + r.s("product_name"), 0);
                    return Json.obj("success", 1, "message", o[2] + " points were added.");
                }
            return Json.obj("success", 0, "message", "No order for this purchase.");
        });
        srv.on("cash_korea_info", r -> {
            Store.User me = r.me();
            if (me == null || !me.member()) return Json.obj("success", 0, "message", "Join first.", "id_bank", "", "point_all", 0, "point_all2", 0);
            int pending = 0;
            for (Store.Cash c : r.store.cash) if (c.user == me.sno && c.state.equals("requested")) pending += c.point;
            return Json.obj("success", 1, "message", "", "id_bank", me.bank, "point_all", me.point, "point_all2", pending);
        });
        srv.on("cash_form_korea", r -> {
            Store st = r.store;
            Store.User me = r.me();
            Map<String, Object> a = Json.obj("success", 0, "message", "", "cash_sno", "");
            String num = r.s("cash_point").trim().split(" ")[0].replaceAll("[^0-9]", "");
            int point = num.isEmpty() ? 0 : Integer.parseInt(num);
            if (me == null || !me.member()) return put(a, "message", "Join first.");
            if (me.bank.isEmpty() && (r.s("cash_bank").isBlank() || r.s("cash_account").isBlank() || r.s("cash_owner").isBlank()))
                return put(a, "message", "Enter your bank, account and name.");
            if (me.bank.isEmpty() && (!r.s("auth_birth1").matches("\\d{6}") || r.s("auth_address").isBlank())) return put(a, "message", "Check your birth date and address.");
            if (point <= 0 || point > me.point) return put(a, "message", "You do not have enough points.");
            if (me.bank.isEmpty()) me.bank = "<b>" + r.s("cash_bank") + "</b> " + r.s("cash_account") + " (" + r.s("cash_owner") + ")";
            Store.Cash c = new Store.Cash();
            c.sno = st.seq++; c.user = me.sno; c.point = point; c.bank = r.s("cash_bank"); c.account = r.s("cash_account"); c.owner = r.s("cash_owner");
            st.cash.add(c);
            return put(a, "success", 1, "message", "Confirm the request with the code we send by SMS.", "cash_sno", "" + c.sno);
        });
        srv.on("cash_korea_delete", r -> {
            Store.User me = r.me();
            if (me == null) return Json.obj("success", 0, "message", "Not a member");
            me.bank = "";
            return Json.obj("success", 1, "message", "Your account was removed.");
        });
        // CashInfo screen: the user's cash-out requests, newest first, with the balance.
        srv.on("cash_list", r -> {
            Store.User me = r.me();
            List<Store.Cash> all = new ArrayList<>();
            for (Store.Cash c : r.store.cash) if (me != null && c.user == me.sno) all.add(0, c);
            int page = Math.max(1, r.i("page"));
            List<Object> rows = new ArrayList<>();
            for (Store.Cash c : StartApi.page(all, page, 20))
                rows.add(Json.obj("cash_sno", "" + c.sno, "po_memo", c.state.equals("sms") ? "Awaiting SMS confirmation" : "Cash-out requested",
                        "po_point", -c.point, "po_wdate", Store.date(c.time, "yyyy-MM-dd HH:mm"), "cash_state", c.state));
            return Json.obj("success", me == null ? 0 : 1, "message", me == null ? "Not a member" : "", "pageEnd", page * 20 >= all.size() ? 1 : 0,
                    "data_list", rows, "point_all", me == null ? 0 : me.point);
        });
        // CashFormKoreaSms: send / confirm the code of a cash request (the common user fields plus cash_sno, and sms_auth to confirm).
        srv.on("cash_sms_call", r -> {
            Store.Cash c = cash(r);
            if (c == null) return Json.obj("success", 0, "message", "No such request.");
            Store.User me = r.me();
            r.store.sendCode(me.sno, "cash" + c.sno, me.auth, 180);
            return Json.obj("success", 1, "message", "A code was sent by SMS.");
        });
        srv.on("cash_sms_auth", r -> {
            Store.Cash c = cash(r);
            if (c == null) return Json.obj("success", 0, "message", "No such request.");
            Store.User me = r.me();
            String why = r.store.checkCode(me.sno, "cash" + c.sno, null, r.s("sms_auth"));
            if (!why.isEmpty()) return Json.obj("success", 0, "message", why);
            if (me.point < c.point) return Json.obj("success", 0, "message", "You do not have enough points.");
            c.state = "requested";
            r.store.addPoint(me, -c.point, "Cash-out request", 0);
            return Json.obj("success", 1, "message", "Your cash-out request was received.");
        });
        srv.on("sms_call", r -> {
            Store.User me = r.me();
            String phone = r.s("auth_phone").replace("-", "");
            if (me == null || !me.member()) return Json.obj("success", 0, "message", "Join first.");
            if (!Store.phoneOk(phone)) return Json.obj("success", 0, "message", "Check the phone number.");
            r.store.sendCode(me.sno, "phone", phone, 180);
            return Json.obj("success", 1, "message", "A code was sent to " + phone + ".");
        });
        srv.on("sms_auth", r -> {
            Store.User me = r.me();
            String phone = r.s("auth_phone").replace("-", "");
            if (me == null) return Json.obj("success", 0, "message", "Join first.", "phone", "");
            String why = r.store.checkCode(me.sno, "phone", phone, r.s("sms_auth"));
            if (!why.isEmpty()) return Json.obj("success", 0, "message", why, "phone", me.auth);
            me.auth = phone;
            return Json.obj("success", 1, "message", "Your phone was registered.", "phone", phone);
        });
        srv.on("sms_cancel", r -> {
            Store.User me = r.me();
            if (me == null) return Json.obj("success", 0, "message", "Join first.");
            me.auth = "";
            return Json.obj("success", 1, "message", "Your phone was removed.");
        });
        // CustomerCenter: an inquiry or report (the common user fields plus mode and content).
        srv.on("customer_write", r -> {
            Store.User me = r.me();
            if (me == null || r.s("content").trim().length() < 2) return Json.obj("success", 0, "message", "Write your message.");
            r.store.reports.add(new LinkedHashMap<>(r.params));
            return Json.obj("success", 1, "message", "Thank you. We will answer in the help desk chat.");
        });
    }

    private static Store.Cash cash(Req r) {
        Store.User me = r.me();
        for (Store.Cash c : r.store.cash)
            if (me != null && c.user == me.sno && String.valueOf(c.sno).equals(r.s("cash_sno")) && c.state.equals("sms")) return c;
        return null;
    }
}
