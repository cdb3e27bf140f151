/*
 * Serves the art-raise screens from the shared in-memory Store. Funded money, completion rate,
 * investor count, tier surplus and balance are recomputed from pay records, dividends and
 * withdrawals on each request, so no total is kept that could drift. The package-private methods
 * at the end are not registered as routes and drive the states the app cannot reach itself:
 * approve turns a pending application into a project coded "YC" plus its id, markPaid makes a pay
 * record count, and payDividend and processWithdrawal move money.
 */
package com.pelvelio.coolstart.stub;

import com.pelvelio.coolstart.stub.StubServer.HttpError;
import com.pelvelio.coolstart.stub.StubServer.Reply;
import com.pelvelio.coolstart.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * Art raise (艺筹): applications, projects (made from an
 * approved application by the admin step), tiers, follows, comments, news, contract addresses,
 * investments, dividends, withdrawals and system messages. Money is in units of 10 000 yuan.
 * Investments are recorded unpaid; only StubServer.markInvestmentPaid makes them count.
 */
class ArtRaiseRoutes {

    static final int SYS = 1, COMMENT = 2, COLLECTION = 3, NEWS = 4;
    static final int PAGE = 10;
    /* Display names of the story and platform codes, as the app's YcStoryType / YcPlateformType name them. */
    private static final String[] STORY = {"无类型", "喜剧", "恐怖", "爱情", "动作", "科幻", "武侠", "战争", "犯罪", "惊悚", "剧情"};
    private static final String[] PLATFORM = {"无平台", "优酷", "爱奇艺", "百度视频", "院线", "搜狐视频", "PPS", "迅雷看看", "腾讯视频", "56网视频", "PPTV"};

    private final Store st;

    ArtRaiseRoutes(StubServer s) {
        st = s.store;
        s.on("/facade/queryMicrofilm.do", this::list);
        s.on("/facade/queryTopMicrofilm.do", this::top);
        s.on("/facade/queryMicrofilmByCode.do", this::byCode);
        s.on("/facade/addAttention.do", this::addAttention);
        s.on("/facade/deleteAttention.do", this::deleteAttention);
        s.on("/facade/isAttention.do", this::isAttention);
        s.on("/facade/queryAttentionUser.do", this::followers);
        s.on("/facade/queryYcComment.do", this::comments);
        s.on("/facade/addYcComment.do", this::addComment);
        s.on("/facade/queryYcNews.do", this::newsList);
        s.on("/facade/queryReceiptAddress.do", this::addresses);
        s.on("/facade/deleteReceiptAddress.do", this::deleteAddress);
        s.on("/facade/queryReceiptAddressById.do", this::addressById);
        s.on("/facade/addReceiptAddress.do", r -> saveAddress(r, false));
        s.on("/facade/updateReceiptAddress.do", r -> saveAddress(r, true));
        s.on("/facade/queryMyAttention.do", this::myFollows);
        s.on("/facade/addPayRecord.do", this::addPayRecord);
        s.on("/facade/queryLevels.do", this::levels);
        s.on("/facade/addApplyFundraising.do", this::apply);
        s.on("/facade/addWithdrawalsApply.do", this::withdraw);
        s.on("/facade/queryDividendRecord.do", this::dividendRecords);
        s.on("/facade/queryWithdrawalsApply.do", this::withdrawals);
        s.on("/facade/queryAccount.do", this::account);
        s.on("/facade/queryMyInvestMicrofilm.do", this::myInvestments);
        s.on("/facade/queryMyApplyFundraising.do", this::myApplies);
        s.on("/facade/addYcNews.do", this::addNews);
        s.on("/facade/deleteApplyFundraising.do", this::deleteApply);
        s.on("/facade/querySysMessage.do", this::sysMessages);
    }

    private static Map<String, Object> ok(int id) {
        return Store.map("result", true, "id", id);
    }

    /** Newest-first items with an id below the endId cursor ("" or 0: from the newest). */
    private static <T> List<T> idPage(List<T> newestFirst, ToIntFunction<T> id, String endId, int size) {
        // The cursor is parsed as a double and truncated, so "25.0" gives 25; text that does not
        // parse leaves 0, which pages from the newest. Example: with ids 30, 25 and 20 in that
        // order and endId "25", only 20 is returned.
        int end = 0;
        try {
            end = endId == null || endId.isEmpty() ? 0 : (int) Double.parseDouble(endId);
        } catch (NumberFormatException ignored) {
        }
        List<T> out = new ArrayList<>();
        for (T item : newestFirst) {
            if (out.size() < size && (end <= 0 || id.applyAsInt(item) < end)) {
                out.add(item);
            }
        }
        return out;
    }

    /**
     * Each comma-separated code indexes the table, and codes that are not numbers or fall outside
     * it are dropped. For example, "1, 3,x,99" gives the names at index 1 and 3.
     */
    private static String[] names(String codes, String[] table) {
        List<String> out = new ArrayList<>();
        for (String c : codes == null ? new String[0] : codes.split(",")) {
            try {
                out.add(table[Integer.parseInt(c.trim())]);
            } catch (RuntimeException ignored) {
            }
        }
        return out.toArray(new String[0]);
    }

    private Store.Microfilm project(String code) {
        Store.Microfilm m = code == null ? null : st.microfilms.get(code);
        if (m == null) {
            throw StubServer.notFound("project " + code);
        }
        return m;
    }

    // ---- derived figures ----

    private double paidMoney(String code, String userId) {
        double sum = 0;
        for (Store.PayRecord p : st.payRecords.values()) {
            if (p.paid && p.code.equals(code) && (userId == null || p.userId.equals(userId))) {
                sum += p.money;
            }
        }
        return sum;
    }

    private int surplus(Store.Level l) {
        int taken = 0;
        for (Store.PayRecord p : st.payRecords.values()) {
            // Unpaid records take shares too, so a tier's surplus drops as soon as an investment
            // is recorded, before it is marked paid.
            taken += p.levelsId == l.id ? p.number : 0;
        }
        return l.total - taken;
    }

    private double dividendMoney(String code, String userId) {
        double sum = 0;
        for (Store.Dividend d : st.dividends) {
            if (d.userId.equals(userId) && (code == null || d.code.equals(code))) {
                sum += d.money;
            }
        }
        return sum;
    }

    private Map<String, Object> dividendRecord(Store.Microfilm f, String userId, boolean withFilm) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (withFilm) {
            m.put("microfilm", Store.map("id", f.id, "code", f.code, "name", f.name, "cover", f.cover));
        }
        m.put("userId", userId);
        m.put("code", f.code);
        m.put("totalRecordMoney", paidMoney(f.code, userId));
        double money = 0;
        List<Map<String, Object>> details = new ArrayList<>();
        for (Store.Dividend d : st.dividends) {
            if (d.code.equals(f.code) && d.userId.equals(userId)) {
                money += d.money;
                details.add(Store.map("id", d.id, "money", d.money, "explain", d.explain,
                        "createTime", Store.time(d.t)));
            }
        }
        m.put("money", money);
        m.put("dividendRecordDetails", details);
        return m;
    }

    private Map<String, Object> addressView(Store.Address a) {
        return Store.map("id", a.id, "userId", a.userId, "name", a.name,
                "contactCode", a.contactCode, "cityId", a.cityId, "address", a.address);
    }

    private Map<String, Object> levelView(Store.Level l) {
        return Store.map("id", l.id, "code", l.code, "dsc", l.dsc, "sum", l.sum, "total", l.total,
                "surplus", surplus(l));
    }

    private Map<String, Object> commentView(Store.YcComment c) {
        return Store.map("id", c.id, "code", c.code, "userId", c.userId,
                "user", st.userView(c.userId), "name", st.user(c.userId).nickName, "content", c.content,
                "createtime", Store.time(c.t));
    }

    private Map<String, Object> newsView(Store.News n) {
        Map<String, Object> m = Store.map("id", n.id, "code", n.code, "userId", n.userId, "content", n.content,
                "createtime", Store.time(n.t));
        List<Map<String, Object>> pics = new ArrayList<>();
        for (String name : n.pics) {
            pics.add(Store.map("newsId", n.id, "userId", n.userId, "name", name));
        }
        m.put("newsPiclist", pics);
        return m;
    }

    private Map<String, Object> payView(Store.PayRecord p) {
        Map<String, Object> m = Store.map("id", p.id, "userId", p.userId, "code", p.code, "levelsId", p.levelsId,
                "number", p.number, "money", p.money, "isPay", p.paid ? 1 : 0, "createtime", Store.time(p.t));
        Store.Address a = st.addresses.get(p.addressId);
        if (a != null) {
            m.put("address", addressView(a));
        }
        return m;
    }

    private List<Store.Attention> followsOf(String code) {
        return Store.newestFirst(st.attentions, a -> a.code.equals(code));
    }

    private List<Store.YcComment> commentsOf(String code) {
        return Store.newestFirst(st.ycComments.values(), c -> c.code.equals(code));
    }

    private List<Store.News> newsOf(String code) {
        return Store.newestFirst(st.news.values(), n -> n.code.equals(code));
    }

    private List<Map<String, Object>> levelViews(String code) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Level l : st.levels.values()) {
            if (l.code.equals(code)) {
                list.add(levelView(l));
            }
        }
        return list;
    }

    private Store.Attention follow(String code, String userId) {
        for (Store.Attention a : st.attentions) {
            if (a.code.equals(code) && a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    /** A project as YcMicrofilm reads it; `full` adds its lists; `viewer` gets a dividendRecord and the follows. */
    private Map<String, Object> view(Store.Microfilm f, String viewer, boolean full) {
        Map<String, Object> m = new LinkedHashMap<>();
        double count = 0;
        Set<String> investors = new LinkedHashSet<>();
        List<Map<String, Object>> pays = new ArrayList<>();
        for (Store.PayRecord p : st.payRecords.values()) {
            if (p.paid && p.code.equals(f.code)) {
                count += p.money;
                investors.add(p.userId);
                pays.add(payView(p));
            }
        }
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Store.YcComment c : commentsOf(f.code)) {
            comments.add(commentView(c));
        }
        m.put("id", f.id);
        m.put("code", f.code);
        m.put("userId", f.userId);
        m.put("user", st.userView(f.userId));
        m.put("name", f.name);
        m.put("director", f.director);
        m.put("creator", st.user(f.userId).nickName);
        m.put("stroryType", f.storyType);
        m.put("storyTypelist", names(f.storyType, STORY));
        m.put("plateformType", f.plateform);
        m.put("plateformTypelist", names(f.plateform, PLATFORM));
        m.put("preYield", f.preYield);
        // Paid money as a whole percent of the target, capped at 100: 3 paid against a totalMoney
        // of 8 gives 37.
        m.put("completionRate", f.totalMoney <= 0 ? 0 : (int) Math.min(100, count * 100 / f.totalMoney));
        m.put("score", 0);
        m.put("cover", f.cover);
        m.put("detail", f.detail);
        m.put("isOver", 0);
        m.put("isDeleted", 0);
        m.put("totalMoney", f.totalMoney);
        m.put("createtime", Store.time(f.t));
        m.put("period", f.period);
        m.put("endTime", Store.time(f.t + f.period * 86400L));
        m.put("contactCode", f.contactCode);
        m.put("storyAbstract", f.storyAbstract);
        List<Map<String, Object>> disclosures = new ArrayList<>();
        for (String content : f.disclosures) {
            disclosures.add(Store.map("code", f.code, "content", content));
        }
        m.put("disclosureInfos", disclosures);
        // The latest disclosure is the one addDisclosure added last.
        m.put("discloseInfo", f.disclosures.isEmpty() ? null : f.disclosures.get(f.disclosures.size() - 1));
        m.put("commentCount", comments.size());
        m.put("countMoney", count);
        m.put("countJoin", investors.size());
        m.put("applyId", f.applyId);
        m.put("ycScore", Store.map("code", f.code));
        if (viewer != null) {
            m.put("dividendRecord", dividendRecord(f, viewer, false));
        }
        if (full || viewer != null) {
            List<Map<String, Object>> follows = new ArrayList<>();
            for (Store.Attention a : followsOf(f.code)) {
                follows.add(Store.map("id", a.id, "userId", a.userId, "code", a.code,
                        "content", a.content, "createtime", Store.time(a.t)));
            }
            m.put("attentionList", follows);
        }
        if (full) {
            m.put("levelsList", levelViews(f.code));
            List<Map<String, Object>> news = new ArrayList<>();
            for (Store.News n : newsOf(f.code)) {
                news.add(newsView(n));
            }
            m.put("newsList", news);
            m.put("commentList", comments);
            m.put("payRecords", pays);
        }
        return m;
    }

    // ---- projects ----

    /** Newest first, by endTime = createtime of the last item ("" from the newest). */
    private Reply list(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Microfilm f : Store.page(Store.newestFirst(st.microfilms.values()), r.p("endTime"), 1, r.i("pageCount", PAGE))) {
            out.add(view(f, null, false));
        }
        return Reply.json(out);
    }

    /** The carousel: the five best funded projects that have a cover. */
    private Reply top(Req r) {
        List<Store.Microfilm> list = Store.newestFirst(st.microfilms.values(), f -> f.cover != null);
        // List.sort is stable, so equally funded projects keep their newest-first order.
        list.sort((a, b) -> Double.compare(paidMoney(b.code, null), paidMoney(a.code, null)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Microfilm f : list.subList(0, Math.min(5, list.size()))) {
            out.add(view(f, null, false));
        }
        return Reply.json(out);
    }

    private Reply byCode(Req r) {
        return Reply.json(view(project(r.p("code")), r.p("userId"), true));
    }

    private void sysMessageTo(String userId, int type, String content) {
        Store.SysMessage m = st.stamp(new Store.SysMessage());
        m.id = (int) st.nextId();
        m.userId = userId;
        m.type = type;
        m.content = content;
        st.sysMessages.put(m.id, m);
    }

    void sysMessage(String userId, int type, String content) {
        if (st.user(userId) == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        sysMessageTo(userId, type, content);
    }

    // ---- follows ----

    /** Follow a project (tells its creator). */
    private Reply addAttention(Req r) {
        Store.Microfilm f = project(r.p("code"));
        Store.User u = st.knownUser(r.p("userId"));
        Store.Attention a = follow(f.code, u.id);
        if (a == null) {
            a = st.stamp(new Store.Attention());
            a.id = (int) st.nextId();
            a.code = f.code;
            a.userId = u.id;
            a.content = r.p("content");
            st.attentions.add(a);
            // Following your own project sends no message. A repeat follow returns the existing id
            // and sends no new message.
            if (!u.id.equals(f.userId)) {
                sysMessageTo(f.userId, COLLECTION, u.nickName + "关注了您的项目《" + f.name + "》");
            }
        }
        return Reply.json(ok(a.id));
    }

    private Reply deleteAttention(Req r) {
        Store.Attention a = follow(String.valueOf(r.p("code")), String.valueOf(r.p("userId")));
        if (a != null) {
            st.attentions.remove(a);
        }
        return Reply.result(a != null);
    }

    private Reply isAttention(Req r) {
        return Reply.result(follow(String.valueOf(r.p("code")), String.valueOf(r.p("userId"))) != null);
    }

    /** The project's followers, newest follow first, by endTime = createtime of the last one. */
    private Reply followers(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Attention a : Store.page(followsOf(project(r.p("code")).code), r.p("endTime"), 1, PAGE)) {
            Map<String, Object> u = st.userView(a.userId);
            u.put("createtime", Store.time(a.t));
            out.add(u);
        }
        return Reply.json(out);
    }

    private Reply myFollows(Req r) {
        String me = String.valueOf(r.p("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Attention a : Store.newestFirst(st.attentions)) {
            if (a.userId.equals(me) && st.microfilms.containsKey(a.code)) {
                out.add(view(st.microfilms.get(a.code), me, false));
            }
        }
        return Reply.json(out);
    }

    // ---- comments and news ----

    private Reply comments(Req r) {
        String code = project(r.p("code")).code;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.YcComment c : idPage(commentsOf(code), c -> c.id, r.p("endId"), PAGE)) {
            out.add(commentView(c));
        }
        return Reply.json(out);
    }

    /** A comment on a project (tells the creator, unless the creator wrote it). */
    private Reply addComment(Req r) {
        Store.Microfilm f = project(r.p("code"));
        Store.User u = st.knownUser(r.p("userId"));
        Store.YcComment c = st.stamp(new Store.YcComment());
        c.id = (int) st.nextId();
        c.code = f.code;
        c.userId = u.id;
        c.content = r.need("content");
        st.ycComments.put(c.id, c);
        if (!u.id.equals(f.userId)) {
            sysMessageTo(f.userId, COMMENT, u.nickName + "评论了您的项目《" + f.name + "》：" + c.content);
        }
        return Reply.json(ok(c.id));
    }

    /** News pages: endTime carries the last news id ("" from the newest). */
    private Reply newsList(Req r) {
        String code = project(r.p("code")).code;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.News n : idPage(newsOf(code), n -> n.id, r.p("endTime"), PAGE)) {
            out.add(newsView(n));
        }
        return Reply.json(out);
    }

    /** The creator posts news (text and pictures kept as {userId}/ycNews/{l,m}/{name}); followers are told. */
    private Reply addNews(Req r) {
        Store.Microfilm f = project(r.p("code"));
        if (!f.userId.equals(r.p("userId"))) {
            return Reply.result(false);
        }
        Store.News n = st.stamp(new Store.News());
        n.id = (int) st.nextId();
        n.code = f.code;
        n.userId = f.userId;
        n.content = r.p("content");
        for (Map.Entry<String, byte[]> pic : r.files("code", "userId", "content").entrySet()) {
            PageRoutes.keep(st, f.userId + "/ycNews", pic.getKey(), pic.getValue());
            n.pics.add(pic.getKey());
        }
        if (n.content == null && n.pics.isEmpty()) {
            return Reply.result(false);
        }
        st.news.put(n.id, n);
        for (Store.Attention a : followsOf(f.code)) {
            if (!a.userId.equals(f.userId)) {
                sysMessageTo(a.userId, NEWS, "您关注的项目《" + f.name + "》有新动态"
                        + (n.content == null ? "" : "：" + n.content));
            }
        }
        return Reply.json(ok(n.id));
    }

    // ---- contract addresses ----

    private Reply addresses(Req r) {
        String me = String.valueOf(r.p("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Address a : st.addresses.values()) {
            if (a.userId.equals(me)) {
                out.add(addressView(a));
            }
        }
        return Reply.json(out);
    }

    private Reply addressById(Req r) {
        Store.Address a = st.addresses.get(r.i("id", 0));
        if (a == null) {
            throw StubServer.notFound("address");
        }
        return Reply.json(addressView(a));
    }

    /** Add, or update by id (own addresses only). */
    private Reply saveAddress(Req r, boolean update) {
        Store.Address a;
        if (update) {
            a = ownAddress(r);
            if (a == null) {
                return Reply.result(false);
            }
        } else {
            a = new Store.Address();
            a.id = (int) st.nextId();
            a.userId = st.knownUser(r.p("userId")).id;
        }
        a.name = r.need("name");
        a.contactCode = r.need("contactCode");
        a.cityId = r.need("cityId");
        a.address = r.need("address");
        st.addresses.put(a.id, a);
        return Reply.json(ok(a.id));
    }

    /** The address of the request's id when it is the user's own (or no user is named), else null. */
    private Store.Address ownAddress(Req r) {
        Store.Address a = st.addresses.get(r.i("id", 0));
        return a == null || (r.p("userId") != null && !a.userId.equals(r.p("userId"))) ? null : a;
    }

    private Reply deleteAddress(Req r) {
        Store.Address a = ownAddress(r);
        if (a == null) {
            return Reply.result(false);
        }
        st.addresses.remove(a.id);
        return Reply.result(true);
    }

    // ---- investing ----

    private Reply levels(Req r) {
        return Reply.json(levelViews(project(r.p("code")).code));
    }

    /** Records an investment of `number` shares of a tier, unpaid; money = shares x tier sum. */
    private Reply addPayRecord(Req r) {
        Store.Microfilm f = project(r.p("code"));
        Store.User u = st.knownUser(r.p("userId"));
        Store.Level l = st.levels.get(r.i("levelsId", 0));
        int number = r.i("number", 0);
        Integer addressId = r.integer("addressId");
        // Refused when the tier is missing or belongs to another project, the share count is not
        // between 1 and the current surplus, or a given address is missing or belongs to another
        // user.
        if (l == null || !l.code.equals(f.code) || number <= 0 || number > surplus(l)
                || (addressId != null && (st.addresses.get(addressId) == null
                || !st.addresses.get(addressId).userId.equals(u.id)))) {
            return Reply.result(false);
        }
        Store.PayRecord p = st.stamp(new Store.PayRecord());
        p.id = (int) st.nextId();
        p.userId = u.id;
        p.code = f.code;
        p.levelsId = l.id;
        p.number = number;
        // For example, 2 shares of a tier whose sum is 0.5 give money 1.0.
        p.money = l.sum * number;
        p.addressId = addressId == null ? 0 : addressId;
        st.payRecords.put(p.id, p);
        Map<String, Object> m = ok(p.id);
        m.put("payRecord", payView(p));
        return Reply.json(m);
    }

    /** Projects I have paid investments in, with my dividend record. */
    private Reply myInvestments(Req r) {
        String me = String.valueOf(r.p("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Microfilm f : Store.newestFirst(st.microfilms.values())) {
            if (paidMoney(f.code, me) > 0) {
                out.add(view(f, me, false));
            }
        }
        return Reply.json(out);
    }

    private Reply dividendRecords(Req r) {
        String me = String.valueOf(r.p("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Microfilm f : Store.newestFirst(st.microfilms.values())) {
            if (paidMoney(f.code, me) > 0 || dividendMoney(f.code, me) > 0) {
                out.add(dividendRecord(f, me, true));
            }
        }
        return Reply.json(out);
    }

    private double withdrawn(String userId, boolean processedOnly) {
        double sum = 0;
        for (Store.Withdrawal w : st.withdrawals.values()) {
            if (w.userId.equals(userId) && (!processedOnly || w.isDeal == 1)) {
                sum += w.money;
            }
        }
        return sum;
    }

    /** Dividends received less every withdrawal. */
    private double balance(String me) {
        // Unprocessed withdrawals count too, so a second withdraw straight after a first sees 0
        // and fails until a new dividend arrives.
        return dividendMoney(null, me) - withdrawn(me, false);
    }

    /** total = dividends received; balance = total less every withdrawal; withdrawals = paid out. */
    private Reply account(Req r) {
        String me = st.knownUser(r.p("userId")).id;
        return Reply.json(Store.map("userId", me, "balance", balance(me), "total", dividendMoney(null, me),
                "withdrawals", withdrawn(me, true)));
    }

    /** Withdraws the whole balance; listed as processing until the admin step. */
    private Reply withdraw(Req r) {
        String me = st.knownUser(r.p("userId")).id;
        double balance = balance(me);
        if (balance <= 0) {
            return Reply.result(false);
        }
        Store.Withdrawal w = st.stamp(new Store.Withdrawal());
        w.id = (int) st.nextId();
        w.userId = me;
        w.money = balance;
        st.withdrawals.put(w.id, w);
        return Reply.json(ok(w.id));
    }

    private Reply withdrawals(Req r) {
        String me = String.valueOf(r.p("userId"));
        List<Store.Withdrawal> list = Store.newestFirst(st.withdrawals.values(), w -> w.userId.equals(me));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Withdrawal w : idPage(list, w -> w.id, r.p("endId"), PAGE)) {
            out.add(Store.map("id", w.id, "userId", w.userId, "money", w.money, "isDeal", w.isDeal,
                    "createtime", Store.time(w.t)));
        }
        return Reply.json(out);
    }

    // ---- applications ----

    private Map<String, Object> applyView(Store.Apply a) {
        return Store.map("id", a.id, "flimCode", a.flimCode, "userId", a.userId, "name", a.name,
                "director", a.director, "contactCode", a.contactCode, "plateform", a.plateform,
                "plateformValList", names(a.plateform, PLATFORM), "period", a.period, "money", a.money,
                "storyAbstract", a.storyAbstract, "storyType", a.storyType,
                "storyTypeList", names(a.storyType, STORY), "createtime", Store.time(a.t),
                "auditStatus", a.auditStatus);
    }

    /** A new application, or a change (with id) of my own pending or rejected one, which goes back to review. */
    private Reply apply(Req r) {
        Store.User u = st.knownUser(r.p("userId"));
        Store.Apply a;
        // An id of 0 or below creates a new application, the same as no id.
        if (r.p("id") != null && r.i("id", 0) > 0) {
            a = st.applies.get(r.i("id", 0));
            if (a == null || !a.userId.equals(u.id) || a.auditStatus == 1) {
                throw new HttpError(403, "not an open application of " + u.id);
            }
        } else {
            a = st.stamp(new Store.Apply());
            a.id = (int) st.nextId();
            a.userId = u.id;
        }
        a.name = r.need("name");
        a.director = r.need("director");
        a.contactCode = r.need("contactCode");
        a.plateform = r.need("plateform");
        a.period = r.i("period", 0);
        a.money = Double.parseDouble(r.need("money"));
        a.storyAbstract = r.need("storyAbstract");
        a.storyType = r.need("storyType");
        a.auditStatus = 0;
        st.applies.put(a.id, a);
        return Reply.json(ok(a.id));
    }

    private Reply myApplies(Req r) {
        String me = String.valueOf(r.p("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Apply a : Store.newestFirst(st.applies.values())) {
            if (a.userId.equals(me)) {
                out.add(applyView(a));
            }
        }
        return Reply.json(out);
    }

    /** My pending or rejected application (an approved one stays). */
    private Reply deleteApply(Req r) {
        Store.Apply a = st.applies.get(r.i("id", 0));
        if (a == null || !a.userId.equals(r.p("userId")) || a.auditStatus == 1) {
            return Reply.result(false);
        }
        st.applies.remove(a.id);
        return Reply.result(true);
    }

    // ---- system messages ----

    /** type 0 = all; newest first below endId. */
    private Reply sysMessages(Req r) {
        String me = String.valueOf(r.p("userId"));
        int type = r.i("type", 0);
        List<Store.SysMessage> list = Store.newestFirst(st.sysMessages.values(), m -> m.userId.equals(me) && (type == 0 || m.type == type));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.SysMessage m : idPage(list, m -> m.id, r.p("endId"), r.i("pageCount", PAGE))) {
            out.add(Store.map("id", m.id, "userId", m.userId, "type", m.type,
                    "msgContent", m.content, "createTime", Store.time(m.t)));
        }
        return Reply.json(out);
    }

    // ---- admin steps ----

    String approve(int applyId, int preYield, String detail, byte[] cover) {
        Store.Apply a = pendingApply(applyId);
        Store.Microfilm f = st.stamp(new Store.Microfilm());
        f.id = (int) st.nextId();
        f.code = "YC" + f.id;
        f.applyId = a.id;
        f.userId = a.userId;
        f.name = a.name;
        f.director = a.director;
        f.contactCode = a.contactCode;
        f.storyType = a.storyType;
        f.plateform = a.plateform;
        f.storyAbstract = a.storyAbstract;
        f.period = a.period;
        f.totalMoney = a.money;
        f.preYield = preYield;
        f.detail = detail;
        if (cover != null) {
            f.cover = "ycMicrofilm/" + f.code + "/cover" + PageRoutes.extension(cover);
            st.files.put(f.cover, cover);
        }
        st.microfilms.put(f.code, f);
        a.auditStatus = 1;
        a.flimCode = f.code;
        return f.code;
    }

    void reject(int applyId) {
        pendingApply(applyId).auditStatus = 2;
    }

    private Store.Apply pendingApply(int applyId) {
        Store.Apply a = st.applies.get(applyId);
        // Approve and reject both need status 0, so each application is decided once; an approved
        // one (status 1) can no longer be edited through apply.
        if (a == null || a.auditStatus != 0) {
            throw new IllegalStateException("no pending application " + applyId);
        }
        return a;
    }

    int addLevel(String code, String dsc, double sum, int total) {
        Store.Level l = new Store.Level();
        l.id = (int) st.nextId();
        l.code = project(code).code;
        l.dsc = dsc;
        l.sum = sum;
        l.total = total;
        st.levels.put(l.id, l);
        return l.id;
    }

    void addDisclosure(String code, String content) {
        project(code).disclosures.add(content);
    }

    void markPaid(int payRecordId) {
        Store.PayRecord p = st.payRecords.get(payRecordId);
        if (p == null) {
            throw new IllegalArgumentException("no investment " + payRecordId);
        }
        p.paid = true;
    }

    void payDividend(String code, String userId, double money, String explain) {
        Store.Microfilm f = project(code);
        if (paidMoney(f.code, userId) <= 0) {
            throw new IllegalStateException(userId + " has no paid investment in " + code);
        }
        Store.Dividend d = st.stamp(new Store.Dividend());
        d.id = (int) st.nextId();
        d.code = f.code;
        d.userId = userId;
        d.money = money;
        d.explain = explain;
        st.dividends.add(d);
    }

    void processWithdrawal(int withdrawalId) {
        Store.Withdrawal w = st.withdrawals.get(withdrawalId);
        if (w == null) {
            throw new IllegalArgumentException("no withdrawal " + withdrawalId);
        }
        w.isDeal = 1;
    }
}
