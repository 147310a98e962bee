// Stand-in for the app's backend: the starting content (a few members, talks, a room, board posts, banners, ads).
package stubserver;

final class Seed {
    private Seed() {}

    static void fill(Store s) {
        Store.User desk = new Store.User();
        desk.sno = 88; desk.uuid = "desk"; desk.name = "Help desk"; desk.authAge = "Y"; desk.admin = true; desk.age = ""; desk.sex = "";
        s.users.put(88, desk);
        String[][] people = {
                {"Mina", "F", "24", "Music", "1", "37.5665", "126.9780"}, {"Jisoo", "F", "27", "Travel", "2", "37.5700", "126.9900"},
                {"Hyun", "M", "31", "Movies", "", "37.4979", "127.0276"}, {"Yuna", "F", "22", "Food", "3", "37.2636", "127.0286"},
                {"Tae", "M", "28", "Sports", "", "35.1796", "129.0756"}};
        String[] memos = {"Anyone up for a coffee chat tonight?", "Back from a trip, ask me anything", "New in town, looking for friends",
                "Who likes spicy food?", "Weekend football, anyone?"};
        for (int i = 0; i < people.length; i++) {
            String[] p = people[i];
            Store.User u = s.newDevice();
            u.name = p[0]; u.sex = p[1]; u.age = p[2]; u.subject = p[3]; u.mind = p[4];
            u.lat = Double.parseDouble(p[5]); u.lng = Double.parseDouble(p[6]);
            u.authAge = "Y"; u.udate -= i * 600_000L;
            u.photoKey = "u" + u.sno + ".jpg";
            u.image = "/files/member/" + u.photoKey; u.thumb = "/files/member/thum_" + u.photoKey;
            s.addPoint(u, s.joinBonus, "Join bonus", 0);
            s.putTalk(u.sno, "talk", memos[i], "", "");
            s.putTalk(u.sno, "vtalk", "Video chat? " + memos[i], u.thumb, u.image);
        }
        Store.Room r = s.openRoom(101, 100);
        s.send(r, 100, "T", "Hi Jisoo, how was the trip?", "");
        s.send(r, 101, "T", "Great, thanks!", "");
        s.pushes.clear();
        String[][] posts = {
                {"notice", "1", "Welcome", "Welcome to the chat. Be kind and have fun."},
                {"notice", "2", "Points guide", "Points pay for messages and video calls. Attend daily for free points."},
                {"notice", "3", "Safety", "Never send money to people you met here. Report abuse from the menu."},
                {"terms", "1", "Terms of service", "Terms of service."}, {"terms", "2", "Privacy policy", "Privacy policy."},
                {"terms", "3", "Location terms", "Location terms."}, {"terms", "4", "Talk board rules", "Talk board rules."},
                {"terms", "11", "Chat rules", "Chat rules."}, {"terms", "12", "Gift rules", "Gift rules."},
                {"terms", "13", "Photo rules", "Photo rules."}};
        for (String[] p : posts) {
            Store.Post post = new Store.Post();
            post.board = p[0]; post.id = Integer.parseInt(p[1]); post.subject = p[2]; post.content = p[3];
            if (p[0].equals("notice")) post.image = "/files/board/notice" + p[1] + ".png";
            s.posts.add(post);
        }
        for (String b : new String[]{"talk_notice", "user_notice", "bang_notice", "vtalk_notice", "bill_notice"})
            s.banners.put(b, new String[]{"<b>Notice</b> Attend every day for free points", "#FFF3C4", "", "Notice", "Y"});
        for (String p : new String[]{"talk", "user", "video", "more"})
            s.ads.put(p, new String[]{"/files/ad/" + p + ".png", "me.calrivik.chat.activity.NoticeActivity", "#FFFFFF"});
    }
}
