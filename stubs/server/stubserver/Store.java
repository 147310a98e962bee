// Stand-in for the app's backend: all state in memory (users, rooms, messages, talks, photos, points, ...).
// Tests may seed and inspect it; every handler works under synchronized(store).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.*;

public final class Store {
    public static final class User {
        public int sno, point;
        public String uuid = "", androidId = "", gcmId = "", name = "", age = "", sex = "", subject = "", mind = "", asset = "";
        public String push = "Y", bell = "Y", vib = "Y", video = "Y", assetView = "Y";
        public String auth = "", authAge = "N", photoKey = "", thumb = "", image = "", model = "", ver = "", market = "";
        public String lastAttend = "", bank = "";
        public double lat, lng;
        public boolean admin, stopped;
        public long udate = System.currentTimeMillis();
        public boolean member() { return !name.isEmpty(); }
    }
    public static final class Talk {
        public int sno, user, seq;
        public String board, memo = "", thumb = "", image = "";
        public long time = System.currentTimeMillis();
    }
    public static final class Permit {
        public int sno, user;
        public String memo, ok = "N";
    }
    public static final class Photo {
        public int sno, user;
        public String key, thumb, image, ok = "N";
        public long time = System.currentTimeMillis();
    }
    public static final class Room {
        public int sno, a, b, unreadA, unreadB, earnA, earnB;
        public boolean delA, delB;
        public String memo = "";
        public long udate = System.currentTimeMillis();
        public int peer(int me) { return me == a ? b : a; }
    }
    public static final class Msg {
        public int sno, room, from;
        public String gubun = "T", text = "", add1 = "", add2 = "", add3 = "";
        public boolean read;
        public long time = System.currentTimeMillis();
    }
    public static final class Point {
        public int user, amount, other;
        public String memo;
        public long time = System.currentTimeMillis();
    }
    public static final class Video {
        public String ch, key, invite, state = "ringing";
        public int caller, callee;
    }
    public static final class Post {
        public int id;
        public String board, subject, content, image = "", name = "Admin";
        public long time = System.currentTimeMillis();
    }
    public static final class Cash {
        public int sno, user, point;
        public String bank, account, owner, state = "sms";
        public long time = System.currentTimeMillis();
    }

    public String base = "http://127.0.0.1";
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Talk> talks = new ArrayList<>();
    public final List<Permit> permits = new ArrayList<>();
    public final List<String> stockPhrases = new ArrayList<>(List.of("Hello, nice to meet you", "Anyone up for a chat?", "Looking for a friend nearby"));
    public final List<Photo> photos = new ArrayList<>();
    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    public final List<Msg> messages = new ArrayList<>();
    public final List<Point> ledger = new ArrayList<>();
    public final Map<String, Video> videos = new LinkedHashMap<>();
    public final List<Post> posts = new ArrayList<>();
    public final List<Cash> cash = new ArrayList<>();
    /** Directed pairs "from>to". */
    public final Set<String> friends = new LinkedHashSet<>(), blocks = new LinkedHashSet<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    /** Pushes the backend would send: each map holds "to" (user_sno) plus the push data keys. */
    public final List<Map<String, String>> pushes = new ArrayList<>();
    /** SMS codes by "user|purpose" ("age", "phone", "cash<sno>"): {phone, code, expiry millis}. */
    public final Map<String, String[]> sms = new HashMap<>();
    /** Orders by order_no: {user, product_code, point}; used pay tokens. */
    public final Map<String, String[]> orders = new LinkedHashMap<>();
    public final Set<String> payTokens = new HashSet<>();
    /** Notice banners by endpoint (talk_notice, user_notice, bang_notice, vtalk_notice, bill_notice): message, backColor, linkUrl, title, viewOk. */
    public final Map<String, String[]> banners = new HashMap<>();
    /** Ads by ad_page: image path, url, backcolor. */
    public final Map<String, String[]> ads = new HashMap<>();
    public final List<String> events = new ArrayList<>();
    public int recentVersion = 0, joinBonus = 1000, attendPoint = 50, talkCost = 100, messCost = 20, groupCost = 300,
            videoCost = 200, giftMin = 1000, nextUser = 100, seq = 1;
    public String updateMode = "", updateMess = "", openApp = "", storeUrl = "", searchAble = "", otherStore = "N", chatAlarm = "";
    public final Map<String, byte[]> files = new HashMap<>();

    public Store() { Seed.fill(this); }

    // ---- users ----
    public synchronized User user(int sno) { return users.get(sno); }
    public synchronized User userByUuid(String uuid) {
        for (User u : users.values()) if (u.uuid.equals(uuid)) return u;
        return null;
    }
    public synchronized User userByName(String name) {
        for (User u : users.values()) if (u.name.equals(name)) return u;
        return null;
    }
    /** A device entry (no profile yet) with a fresh user_sno and uuid. */
    public synchronized User newDevice() {
        User u = new User();
        while (users.containsKey(nextUser)) nextUser++;
        u.sno = nextUser++;
        u.uuid = UUID.randomUUID().toString();
        users.put(u.sno, u);
        return u;
    }
    /** An age-verified member with a profile, the join bonus and a position near the seed users. */
    public synchronized User addUser(String name, String sex, String age) {
        User u = newDevice();
        u.name = name; u.sex = sex; u.age = age; u.subject = "Chat"; u.authAge = "Y";
        u.lat = 37.5665; u.lng = 126.9780;
        u.mind = sex.equals("F") ? "1" : "";
        addPoint(u, joinBonus, "Join bonus", 0);
        return u;
    }

    // ---- points ----
    public synchronized void addPoint(User u, int amount, String memo, int other) {
        Point p = new Point();
        p.user = u.sno; p.amount = amount; p.memo = memo; p.other = other;
        ledger.add(p);
        u.point += amount;
    }
    public synchronized int points(int sno) { User u = users.get(sno); return u == null ? 0 : u.point; }
    public synchronized List<Point> history(int sno) {
        List<Point> l = new ArrayList<>();
        for (Point p : ledger) if (p.user == sno) l.add(p);
        Collections.reverse(l);
        return l;
    }

    // ---- talks ----
    public synchronized Talk talkOf(int user, String board) {
        for (Talk t : talks) if (t.user == user && t.board.equals(board)) return t;
        return null;
    }
    /** Creates or replaces the user's talk on a board ("talk" or "vtalk"). */
    public synchronized Talk putTalk(int user, String board, String memo, String thumb, String image) {
        Talk t = talkOf(user, board);
        if (t == null) { t = new Talk(); t.sno = seq++; t.user = user; t.board = board; talks.add(t); }
        t.memo = memo; t.thumb = thumb; t.image = image; t.seq = seq++; t.time = System.currentTimeMillis();
        return t;
    }

    // ---- rooms and messages ----
    public synchronized Room room(int sno) { return rooms.get(sno); }
    /** The pair's latest room (a deleted one stays dead: is_bang_del for the other side). */
    public synchronized Room roomOf(int a, int b) {
        Room found = null;
        for (Room r : rooms.values()) if (r.a == a && r.b == b || r.a == b && r.b == a) found = r;
        return found;
    }
    /** The pair's live room, a new one when none or when either side deleted the last. */
    public synchronized Room openRoom(int a, int b) {
        Room r = roomOf(a, b);
        if (r == null || r.delA || r.delB) { r = new Room(); r.sno = seq++; r.a = a; r.b = b; rooms.put(r.sno, r); }
        return r;
    }
    public synchronized List<Msg> messages(int room) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : messages) if (m.room == room) l.add(m);
        return l;
    }
    /** Adds a message from "from" to the room's other member, bumping their unread count and pushing "mess". */
    public synchronized Msg send(Room r, int from, String gubun, String text, String add1) {
        Msg m = new Msg();
        m.sno = seq++; m.room = r.sno; m.from = from; m.gubun = gubun; m.text = text; m.add1 = add1;
        messages.add(m);
        r.memo = gubun.equals("M") ? text : text.length() > 40 ? text.substring(0, 40) : text;
        r.udate = m.time;
        if (r.a == from) r.unreadB++; else r.unreadA++;
        User f = users.get(from);
        push(r.peer(from), "gcm_gubun", "mess", "gcm_title", f.name, "gcm_content", gubun.equals("M") ? "Photo" : text,
                "gcm_fuser_sno", "" + from, "gcm_fuser_name", f.name, "gcm_fuser_age", f.age, "gcm_bang_sno", "" + r.sno);
        return m;
    }
    public synchronized int unread(int user) {
        int n = 0;
        for (Room r : rooms.values()) n += r.a == user && !r.delA ? r.unreadA : r.b == user && !r.delB ? r.unreadB : 0;
        return n;
    }

    /** A splash event with its page (board "event"); returns its sno. */
    public synchronized String addEvent(String subject, String content) {
        Post p = new Post();
        p.board = "event"; p.id = seq++; p.subject = subject; p.content = content;
        posts.add(p);
        events.add("" + p.id);
        return "" + p.id;
    }

    /** Admin review of an uploaded photo: "Y" approved, "R" refused. */
    public synchronized void reviewPhoto(int pSno, String ok) {
        for (Photo p : photos) if (p.sno == pSno) p.ok = ok;
    }
    public synchronized Photo photoByKey(int user, String key) {
        for (Photo p : photos) if (p.user == user && p.key.equals(key)) return p;
        return null;
    }
    /** The SMS code last sent to a user for a purpose ("age", "phone", "cash<cash_sno>"), or null. */
    public synchronized String smsCode(int user, String purpose) {
        String[] c = sms.get(user + "|" + purpose);
        return c == null ? null : c[1];
    }
    /** Sends a fresh code (valid for seconds) and returns it. */
    synchronized String sendCode(int user, String purpose, String phone, int seconds) {
        String code = String.format("%06d", new Random().nextInt(1_000_000));
        sms.put(user + "|" + purpose, new String[]{phone, code, "" + (System.currentTimeMillis() + seconds * 1000L)});
        return code;
    }
    /** "" when the code matches an unexpired one sent to phone (then it is used up), else why not. */
    synchronized String checkCode(int user, String purpose, String phone, String code) {
        String[] c = sms.get(user + "|" + purpose);
        if (c == null) return "Request a code first.";
        if (Long.parseLong(c[2]) < System.currentTimeMillis()) return "The code has expired. Request a new one.";
        if (phone != null && !c[0].equals(phone) || !c[1].equals(code.trim())) return "The code does not match.";
        sms.remove(user + "|" + purpose);
        return "";
    }
    static boolean phoneOk(String p) { return p.matches("01[0-9]{8,9}"); }

    // ---- relations ----
    public synchronized boolean isFriend(int a, int b) { return friends.contains(a + ">" + b); }
    public synchronized boolean isBlocked(int a, int b) { return blocks.contains(a + ">" + b); }

    public synchronized void push(int to, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("to", "" + to);
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        pushes.add(m);
    }

    // ---- shared helpers ----
    static String date(long t, String fmt) { return new SimpleDateFormat(fmt, Locale.US).format(new Date(t)); }

    /** Distance in km as text, "?" when either side has no position. */
    static String distance(User a, User b) {
        if (a == null || b == null || a.lat == 0 && a.lng == 0 || b.lat == 0 && b.lng == 0) return "?";
        return String.format(Locale.US, "%.1f", km(a, b));
    }
    static double km(User a, User b) {
        if (a == null || b == null || a.lat == 0 && a.lng == 0 || b.lat == 0 && b.lng == 0) return Double.MAX_VALUE;
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Stores an uploaded picture under path and a thumbnail under the same folder with "thum_" before the name. */
    public synchronized void putImage(String path, byte[] data) {
        files.put(path, data);
        int slash = path.lastIndexOf('/');
        files.put(path.substring(0, slash + 1) + "thum_" + path.substring(slash + 1), Images.thumb(data));
    }
    String thumbPath(String path) {
        int slash = path.lastIndexOf('/');
        return path.substring(0, slash + 1) + "thum_" + path.substring(slash + 1);
    }
    String url(String path) { return path.isEmpty() || path.startsWith("http") ? path : base + path; }

    /** Keys shared by user rows of the lists. */
    Map<String, Object> userRow(User u, User me) {
        return Json.obj("user_sno", "" + u.sno, "user_name", u.name, "user_sex", u.sex, "user_age", u.age,
                "user_thum", url(u.thumb), "user_image", url(u.image), "user_distance", distance(me, u),
                "user_udate", date(u.udate, "MM-dd HH:mm"), "user_subject", u.subject, "user_auth", u.auth.isEmpty() ? "N" : "Y",
                "user_mind", u.mind, "user_asset", u.asset);
    }

    /** A message row as the chat screens read it; isMe relative to viewer. */
    Map<String, Object> messRow(Msg m, int viewer) {
        User u = users.get(m.from);
        if (u == null) u = new User();
        return Json.obj("mess_sno", "" + m.sno, "mess_isme", m.from == viewer, "mess_mess", m.text, "mess_gubun", m.gubun,
                "mess_wdate", date(m.time, "HH:mm"), "user_thum", url(u.thumb), "user_image", url(u.image), "user_name", u.name,
                "user_sex", u.sex, "user_sno", "" + u.sno, "mess_add1", m.add1, "mess_add2", m.add2, "mess_add3", m.add3,
                "user_auth", u.auth.isEmpty() ? "N" : "Y");
    }
    /** A date row: empty mess_wdate, the date as mess_mess. */
    static Map<String, Object> dateRow(String day) {
        return Json.obj("mess_sno", "0", "mess_isme", false, "mess_mess", day, "mess_gubun", "D", "mess_wdate", "",
                "user_thum", "", "user_image", "", "user_name", "", "user_sex", "", "user_sno", "0", "mess_add1", "",
                "mess_add2", "", "mess_add3", "", "user_auth", "");
    }
    static String day(long t) { return date(t, "yyyy-MM-dd"); }

    /** Hearts of a room: one per ten messages, five at most; heart_add = points the viewer earned in it. */
    Map<String, Object> hearts(Room r, int viewer, Map<String, Object> into) {
        int n = r == null ? 0 : messages(r.sno).size();
        into.put("heart_value", Math.min(5, n / 10));
        into.put("heart_total", 5);
        into.put("heart_add", r == null ? 0 : viewer == r.a ? r.earnA : r.earnB);
        return into;
    }
}
