package com.pelvelio.coolstart.stub;

import com.pelvelio.coolstart.stub.StubServer.Reply;
import com.pelvelio.coolstart.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app loads rather than asks: uploaded files under /facade/, the web pages under
 * /facade/resources/, adverts, the version, and pv.sohu.com's city lookup.
 */
class PageRoutes {

    /*
     * The city lookup's small IP-prefix table (prefix, cid, cname as the lookup names it); the
     * loopback address answers the city of the system property stub.city (default 北京市).
     */
    private static final String[][] CITIES = {
            {"61.135.", "110000", "北京市"},
            {"202.96.", "310000", "上海市"},
            {"113.108.", "440100", "广东省广州市"},
            {"218.17.", "440300", "广东省深圳市"},
            {"61.139.", "510100", "四川省成都市"},
            {"125.118.", "330100", "浙江省杭州市"},
    };

    private final Store st;

    PageRoutes(StubServer s) {
        st = s.store;
        s.on("/cityjson", this::cityJson);
        s.on("/facade/getVersion", this::version);
        s.on("/facade/queryAdvertByType", this::adverts);
        s.on("/facade/resources/share_detail.html", this::shareDynamic);
        s.on("/facade/resources/share_tonggao.html", this::shareAnnouncement);
        s.on("/facade/resources/jubao.html", r -> form(r, "jubao.html", "举报",
                new String[] {"userId", "toUserId", "objectId", "ctype"}, "请填写举报原因", "举报已提交，我们会尽快处理"));
        s.on("/facade/resources/starcool_yijian.html", r -> form(r, "starcool_yijian.html", "意见反馈",
                new String[0], "请写下您的意见或建议", "感谢您的反馈"));
        page(s, "ruanjian.html", "注册协议", "注册即表示您同意遵守本软件的使用规则，对自己发布的图片、视频和文字负责，不发布违法或侵犯他人权利的内容。");
        page(s, "gongnengjieshao.html", "功能介绍", "发现：浏览和发布图片、视频动态；通告：发布和报名通告；消息：好友、群组和聊天；艺筹：参与影视项目众筹；我：个人空间和资料。");
        page(s, "yingsi.html", "隐私政策", "我们只保存您提供的注册信息、资料和发布的内容，用于向您和其他用户展示，不向第三方提供。");
        page(s, "help_center.html", "帮助中心", "发起众筹：在“我的艺筹”中填写项目申请，审核通过后项目上线；投资：选择档位、填写合同地址并完成支付；收益：分红到账后可在账户中申请提现。");
        page(s, "yc_risk.html", "风险提示", "影视项目投资存在不能按期完成、收益低于预期甚至亏损的风险，请在充分了解项目信息后谨慎投资。");
        page(s, "yc_rule.html", "发起规则", "发起人须如实填写项目信息；众筹周期为30、45、60或90天；平台审核通过后项目方可上线。");
        page(s, "shuoming.html", "榜单说明", "艺人榜按发布动态数排列，经纪人榜按发布通告数排列，推荐榜会员优先、其次按好友数排列，人气榜按获赞数排列。");
    }

    // ---- files ----

    /** Keeps an upload as {folder}/l/{name} and {folder}/m/{name} (the same bytes). */
    static void keep(Store st, String folder, String name, byte[] bytes) {
        st.files.put(folder + "/l/" + name, bytes);
        st.files.put(folder + "/m/" + name, bytes);
    }

    /** GET /facade/{path}: exact, else the other size, else with/without a picture extension, else by file name. */
    Reply file(Req r) {
        if (r.segs.length < 2 || !"facade".equals(r.segs[0])) {
            throw StubServer.notFound(String.join("/", r.segs));
        }
        String path = String.join("/", java.util.Arrays.copyOfRange(r.segs, 1, r.segs.length));
        if (path.startsWith("resources/adverts/")) {
            path = path.substring("resources/adverts/".length());
        }
        byte[] b = lookup(path);
        if (b == null) {
            throw StubServer.notFound(path);
        }
        return ranged(r, b, type(path, b));
    }

    private byte[] lookup(String path) {
        List<String> tries = new ArrayList<>();
        tries.add(path);
        tries.add(path.replace("/l/", "/#/").replace("/m/", "/l/").replace("/#/", "/m/"));
        for (String p : new ArrayList<>(tries)) {
            tries.add(p.endsWith(".png") || p.endsWith(".jpg") ? p.substring(0, p.length() - 4) : p + ".png");
        }
        for (String p : tries) {
            if (st.files.containsKey(p)) {
                return st.files.get(p);
            }
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (Map.Entry<String, byte[]> f : st.files.entrySet()) {
            if (f.getKey().endsWith("/" + name)) {
                return f.getValue();
            }
        }
        return null;
    }

    /** Bytes with "Range: bytes=a-b" support (the video player asks for ranges). */
    private static Reply ranged(Req r, byte[] b, String type) {
        if (r.range == null || !r.range.startsWith("bytes=") || b.length == 0) {
            return Reply.bytes(b, type).header("Accept-Ranges", "bytes");
        }
        String[] ab = r.range.substring(6).split("-", -1);
        int from = ab[0].isEmpty() ? Math.max(0, b.length - Integer.parseInt(ab[1])) : Integer.parseInt(ab[0]);
        int to = ab[0].isEmpty() || ab[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(ab[1]));
        if (from > to) {
            return Reply.bytes(new byte[0], type).header("Content-Range", "bytes */" + b.length).status(416);
        }
        return Reply.bytes(java.util.Arrays.copyOfRange(b, from, to + 1), type)
                .header("Content-Range", "bytes " + from + "-" + to + "/" + b.length).status(206);
    }

    static String type(String path, byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        String p = path.toLowerCase();
        if (p.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    static String extension(byte[] b) {
        return "image/png".equals(type("", b)) ? ".png" : ".jpg";
    }

    /** {width, height} of a JPEG or PNG, {1, 1} when unreadable (the feed divides by the width). */
    static int[] imageSize(byte[] b) {
        if ("image/png".equals(type("", b)) && b.length >= 24) {
            return new int[] {int32(b, 16), int32(b, 20)};
        }
        if ("image/jpeg".equals(type("", b))) {
            int i = 2;
            while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
                int marker = b[i + 1] & 0xff;
                int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    int h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
                    int w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
                    return new int[] {Math.max(1, w), Math.max(1, h)};
                }
                i += 2 + len;
            }
        }
        return new int[] {1, 1};
    }

    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    // ---- version and adverts ----

    private Reply version(Req r) {
        return Reply.json(Store.map("versionCode", String.valueOf(st.versionCode),
                "versionName", st.versionName));
    }

    void publishVersion(int versionCode, String versionName, byte[] apk) {
        st.versionCode = versionCode;
        st.versionName = versionName;
        st.files.put("resources/coolstar.apk", apk);
    }

    /**
     * Adverts are derived from what is stored: "ann" = the five newest announcements, pictured by
     * the publisher's icon; "recommend" = the five newest photo posts, pictured by their cover.
     * Each links to its share page.
     */
    private Reply adverts(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        if ("ann".equals(r.p("type"))) {
            for (Store.Announcement a : Store.newestFirst(st.announcements.values())) {
                Store.User u = st.user(a.userId);
                String picture = u.id + "/headPhoto/l/" + u.icon;
                if (out.size() < 5 && u.icon != null && st.files.containsKey(picture)) {
                    out.add(advert("ann", picture, "share_tonggao.html?id=" + a.id, a.title));
                }
            }
        } else if ("recommend".equals(r.p("type"))) {
            for (Store.Dynamic d : Store.newestFirst(st.dynamics.values())) {
                String picture = d.userId + "/dynamic/l/" + d.cover;
                if (out.size() < 5 && d.dynamicType == DynamicRoutes.PHOTO && st.files.containsKey(picture)) {
                    out.add(advert("recommend", picture, "share_detail.html?id=" + d.id,
                            d.description != null ? d.description : st.user(d.userId).nickName));
                }
            }
        }
        return Reply.json(out);
    }

    private static Map<String, Object> advert(String type, String picture, String page, String title) {
        return Store.map("type", type, "picture", picture,
                "url", "http://www.app.example/facade/resources/" + page, "title", title);
    }

    // ---- the city lookup ----

    /** var returnCitySN = {"cip": .., "cid": .., "cname": ..}; as GpsUtil parses it. */
    private Reply cityJson(Req r) {
        // Unlike pv.sohu.com, which looks up the caller's public address in its own location data,
        // this stub knows only the six prefixes in CITIES and answers cid "00" with cname 未知 for
        // any other non-loopback address.
        String ip = r.remote;
        String cid = "00", cname = "未知";
        if (ip.startsWith("127.") || ip.equals("0:0:0:0:0:0:0:1")) {
            cname = System.getProperty("stub.city", "北京市");
            cid = "000000";
            for (String[] row : CITIES) {
                cid = row[2].equals(cname) ? row[1] : cid;
            }
        }
        for (String[] row : CITIES) {
            if (ip.startsWith(row[0])) {
                cid = row[1];
                cname = row[2];
            }
        }
        Map<String, Object> m = Store.map("cip", ip, "cid", cid, "cname", cname);
        return Reply.bytes(("var returnCitySN = " + StubServer.GSON.toJson(m) + ";")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/javascript;charset=UTF-8");
    }

    // ---- pages ----

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static void page(StubServer s, String name, final String title, final String text) {
        s.on("/facade/resources/" + name, r -> Reply.html(html(title, "<p>" + esc(text) + "</p>")));
    }

    /** A form page: GET shows it (hidden fields from the query), POST keeps what was filled in. */
    private Reply form(Req r, String name, String title, String[] hidden, String prompt, String thanks) {
        if ("POST".equals(r.method)) {
            Store.FormNote note = st.stamp(new Store.FormNote());
            note.page = name;
            note.fields = new LinkedHashMap<>(r.params);
            st.formNotes.add(note);
            return Reply.html(html(title, "<p>" + esc(thanks) + "</p>"));
        }
        StringBuilder sb = new StringBuilder("<form method=\"post\" action=\"" + name + "\">");
        for (String h : hidden) {
            sb.append("<input type=\"hidden\" name=\"").append(h).append("\" value=\"").append(esc(r.p(h))).append("\">");
        }
        sb.append("<textarea name=\"content\" rows=\"6\" style=\"width:100%\" placeholder=\"").append(esc(prompt))
                .append("\"></textarea><p><input type=\"submit\" value=\"提交\"></p></form>");
        return Reply.html(html(title, sb.toString()));
    }

    private Reply shareDynamic(Req r) {
        Store.Dynamic d = st.dynamics.get((long) r.i("id", 0));
        if (d == null) {
            throw StubServer.notFound("dynamic");
        }
        Store.User u = st.user(d.userId);
        StringBuilder sb = new StringBuilder("<p>" + esc(u.nickName) + " · " + Store.time(d.t) + "</p>");
        if (d.description != null) {
            sb.append("<p>").append(esc(d.description)).append("</p>");
        }
        if (d.dynamicType == DynamicRoutes.VIDEO) {
            sb.append("<video controls width=\"100%\" src=\"../").append(esc(d.videoUri)).append("\"></video>");
        }
        for (String photo : d.photos) {
            sb.append("<p><img width=\"100%\" src=\"../").append(esc(d.userId + "/dynamic/l/" + photo)).append("\"></p>");
        }
        return Reply.html(html(u.nickName + "的动态", sb.toString()));
    }

    /** The announcement, with a link the share screen opens in the app ("?openAnnoun,<id>"). */
    private Reply shareAnnouncement(Req r) {
        long id = r.i("id", 0);
        if (id == 0 && r.query != null && r.query.startsWith("openAnnoun,")) {
            id = Long.parseLong(r.query.substring("openAnnoun,".length()));
        }
        Store.Announcement a = st.announcements.get(id);
        if (a == null) {
            throw StubServer.notFound("announcement");
        }
        String body = "<p>" + esc(st.user(a.userId).nickName) + " · " + Store.time(a.t) + "</p>"
                + "<p>时间：" + esc(a.announcementtime) + " 至 " + esc(a.announcementEndtime) + "</p>"
                + "<p>地点：" + esc(a.address) + "</p>"
                + "<p>报酬：" + (a.price == 0 ? "自报价" : a.price + "元") + "</p>"
                + "<p>" + esc(a.content) + "</p>"
                + "<p><a href=\"share_tonggao.html?openAnnoun," + a.id + "\">查看通告详情</a></p>";
        return Reply.html(html(a.title, body));
    }
}
