package com.pelvelio.coolstart.stub;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The stand-in server's memory: every entity the app posts, kept in insertion order, plus the
 * uploaded files. Only the route classes change it, always under the store's lock.
 */
class Store {

    /** Anything with a createtime. Times come from {@link #stamp} and are epoch seconds. */
    static class Stamped {
        long t;
    }

    static class User {
        String id, cellphone, password, nickName, icon, rId, birthDay, measurements, signature, works, weixin;
        Integer sex, cityId, height, weight;
        Float experience;
        boolean vip;
        List<String> professionIds = new ArrayList<>();
    }

    static class Profession {
        String id, name;
    }

    static class FriendRequest extends Stamped {
        String from, to;
    }

    static class Group extends Stamped {
        String id, name, icon, notice, creatorId;
        int type;
        List<String> members = new ArrayList<>();
    }

    static class Dynamic extends Stamped {
        long id;
        String userId, description, cover, videoUri;
        int dynamicType, width, height;
        List<String> photos = new ArrayList<>();
    }

    static class Comment extends Stamped {
        long id, toObjectId;
        int type;
        String userId, toUserId, content;
    }

    static class Praise extends Stamped {
        String userId;
        long dynamicId;
    }

    static class Announcement extends Stamped {
        long id;
        String userId, title, content, address, announcementtime, announcementEndtime;
        int price, visitNum;
        Integer cityId;
        List<String> professionIds = new ArrayList<>();
    }

    static class Sign extends Stamped {
        long announcementId;
        String userId;
        int status;
    }

    /** A personal notice; kind is the client's class name (EnrollNotice, PraiseNotice, ...). */
    static class Notice extends Stamped {
        long id;
        String kind, sendUserId, acceptUserId, signUserId;
        boolean read;
        long announcementId, dynamicId, commentId;
    }

    static class VipApply extends Stamped {
        int id, status;
        String userId, realName, cardId, pic;
    }

    static class ClientLog extends Stamped {
        String userId, tag, message;
    }

    /** A page form the user filled in (report or feedback). */
    static class FormNote extends Stamped {
        String page;
        Map<String, String> fields;
    }

    // ---- art raise ----

    static class Apply extends Stamped {
        int id, period, auditStatus;
        String userId, name, director, contactCode, plateform, storyAbstract, storyType, flimCode;
        double money;
    }

    static class Microfilm extends Stamped {
        int id, applyId, preYield, period;
        String code, userId, name, director, contactCode, storyType, plateform, storyAbstract, cover, detail;
        double totalMoney;
        List<String> disclosures = new ArrayList<>();
    }

    static class Level {
        int id, total;
        String code, dsc;
        double sum;
    }

    static class PayRecord extends Stamped {
        int id, levelsId, number, addressId;
        String userId, code;
        double money;
        boolean paid;
    }

    static class Address {
        int id;
        String userId, name, contactCode, cityId, address;
    }

    static class Attention extends Stamped {
        int id;
        String userId, code, content;
    }

    static class YcComment extends Stamped {
        int id;
        String code, userId, content;
    }

    static class News extends Stamped {
        int id;
        String code, userId, content;
        List<String> pics = new ArrayList<>();
    }

    static class Dividend extends Stamped {
        int id;
        String code, userId, explain;
        double money;
    }

    static class Withdrawal extends Stamped {
        int id, isDeal;
        String userId;
        double money;
    }

    static class SysMessage extends Stamped {
        int id, type;
        String userId, content;
    }

    static class SmsCode {
        String code;
        boolean verified;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Profession> professions = new LinkedHashMap<>();
    final List<FriendRequest> friendRequests = new ArrayList<>();
    /** Friendships as {@link #pair} keys, in the order they were made. */
    final Set<String> friendships = new LinkedHashSet<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<Long, Dynamic> dynamics = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<Praise> praises = new ArrayList<>();
    final Map<Long, Announcement> announcements = new LinkedHashMap<>();
    final List<Sign> signs = new ArrayList<>();
    final Map<Long, Notice> notices = new LinkedHashMap<>();
    final Map<Integer, VipApply> vipApplies = new LinkedHashMap<>();
    final List<ClientLog> logs = new ArrayList<>();
    final List<FormNote> formNotes = new ArrayList<>();
    final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();

    final Map<Integer, Apply> applies = new LinkedHashMap<>();
    final Map<String, Microfilm> microfilms = new LinkedHashMap<>();
    final Map<Integer, Level> levels = new LinkedHashMap<>();
    final Map<Integer, PayRecord> payRecords = new LinkedHashMap<>();
    final Map<Integer, Address> addresses = new LinkedHashMap<>();
    final List<Attention> attentions = new ArrayList<>();
    final Map<Integer, YcComment> ycComments = new LinkedHashMap<>();
    final Map<Integer, News> news = new LinkedHashMap<>();
    final List<Dividend> dividends = new ArrayList<>();
    final Map<Integer, Withdrawal> withdrawals = new LinkedHashMap<>();
    final Map<Integer, SysMessage> sysMessages = new LinkedHashMap<>();

    /** Uploaded files by relative path under /facade/, e.g. "10000/dynamic/m/ab12.jpg". */
    final Map<String, byte[]> files = new LinkedHashMap<>();

    /* Configuration the code cannot create itself: the version this server announces (the app's
       own manifest version until a test publishes a newer one through StubServer.publishVersion). */
    int versionCode = 1;
    String versionName = "1.0";

    private long seq = 0;
    private final List<Stamped> stamped = new ArrayList<>();

    long nextId() {
        return ++seq;
    }

    /**
     * Gives a new entity its createtime. Times are whole seconds and are used as paging cursors,
     * so they are kept unique and in creation order, and one second behind the clock so that a
     * client cursor of "now" taken right after a post still finds it: a burst of posts within one
     * second moves the earlier ones back a second each.
     */
    <T extends Stamped> T stamp(T s) {
        long t = System.currentTimeMillis() / 1000 - 1;
        long need = t - 1;
        for (int i = stamped.size() - 1; i >= 0 && stamped.get(i).t > need; i--, need--) {
            stamped.get(i).t = need;
        }
        s.t = t;
        stamped.add(s);
        return s;
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t * 1000);
    }

    /** A cursor as sent by the client, or null when absent or not a time. */
    static Long parseTime(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.trim()).getTime() / 1000;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * One page of a newest-first list: direction 1 gives the items older than the cursor (or the
     * newest without one), direction 0 the items just newer than it, still newest-first.
     */
    static <T extends Stamped> List<T> page(List<T> newestFirst, String cursor, int direction, int size) {
        Long c = parseTime(cursor);
        List<T> out = new ArrayList<>();
        if (direction == 0 && c != null) {
            for (int i = newestFirst.size() - 1; i >= 0 && out.size() < size; i--) {
                if (newestFirst.get(i).t > c) {
                    out.add(0, newestFirst.get(i));
                }
            }
            return out;
        }
        for (T item : newestFirst) {
            if (out.size() >= size) {
                break;
            }
            if (c == null || item.t < c) {
                out.add(item);
            }
        }
        return out;
    }

    /** A JSON object from key, value, key, value, ... (null values are left out of the JSON). */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static <T> List<T> newestFirst(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(0, item);
        }
        return list;
    }

    /** Those items that are kept, the last added first. */
    static <T> List<T> newestFirst(Iterable<T> items, Predicate<? super T> keep) {
        List<T> list = newestFirst(items);
        list.removeIf(keep.negate());
        return list;
    }

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    /** The user of that id; an unknown one answers 404. */
    User knownUser(String id) {
        User u = user(id);
        if (u == null) {
            throw StubServer.notFound("user " + id);
        }
        return u;
    }

    User userByPhone(String cellphone) {
        for (User u : users.values()) {
            if (u.cellphone.equals(cellphone)) {
                return u;
            }
        }
        return null;
    }

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    boolean friends(String a, String b) {
        return a != null && b != null && friendships.contains(pair(a, b));
    }

    FriendRequest request(String from, String to) {
        for (FriendRequest r : friendRequests) {
            if (r.from.equals(from) && r.to.equals(to)) {
                return r;
            }
        }
        return null;
    }

    List<String> friendIds(String userId) {
        List<String> ids = new ArrayList<>();
        for (String key : friendships) {
            String[] two = key.split("\\|");
            if (two[0].equals(userId)) {
                ids.add(two[1]);
            } else if (two[1].equals(userId)) {
                ids.add(two[0]);
            }
        }
        return ids;
    }

    /**
     * The password in the form login.do sends it: Base64 of each character XOR 0x1F (the client's
     * protocol); registration and the reset send it plain.
     */
    static String clientForm(String plain) {
        char[] chars = plain.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= 0x1F;
        }
        return Base64.getEncoder().encodeToString(new String(chars).getBytes(StandardCharsets.UTF_8));
    }

    /** A personal notice from one user to another (none to oneself). */
    Notice notice(String kind, String from, String to) {
        if (from == null || to == null || from.equals(to)) {
            return null;
        }
        Notice n = stamp(new Notice());
        n.id = nextId();
        n.kind = kind;
        n.sendUserId = from;
        n.acceptUserId = to;
        notices.put(n.id, n);
        return n;
    }

    // ---- views shared by every area ----

    /** A user as the client's User pojo reads it. */
    Map<String, Object> userView(User u) {
        return map("id", u.id, "cellphone", u.cellphone, "nickName", u.nickName, "icon", u.icon, "isVip", u.vip,
                "sex", u.sex, "gender", u.sex == null ? null : u.sex == 2 ? "MAN" : "FEMALE",
                "cityId", u.cityId, "height", u.height, "weight", u.weight, "experience", u.experience,
                "birthDay", u.birthDay, "age", age(u.birthDay), "measurements", u.measurements,
                "signature", u.signature, "works", u.works, "weixin", u.weixin,
                "myProfessions", professionViews(u.professionIds), "professionStr", professionStr(u.professionIds));
    }

    Map<String, Object> userView(String id) {
        User u = user(id);
        return u == null ? null : userView(u);
    }

    List<Map<String, Object>> userViews(List<User> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : list) {
            out.add(userView(u));
        }
        return out;
    }

    List<Map<String, Object>> professionViews(List<String> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) {
            Profession p = professions.get(id);
            if (p != null) {
                out.add(professionView(p));
            }
        }
        return out;
    }

    static Map<String, Object> professionView(Profession p) {
        return map("id", p.id, "name", p.name);
    }

    String professionStr(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            Profession p = professions.get(id);
            if (p != null) {
                sb.append(sb.length() > 0 ? "," : "").append(p.name);
            }
        }
        return sb.toString();
    }

    /** Age in whole years from a "yyyy/M/d" birthday, or null. */
    static Integer age(String birthDay) {
        if (birthDay == null) {
            return null;
        }
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy/M/d").parse(birthDay));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return age;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Ids from indexed form keys: prefix[0].id, prefix[1].id, ... */
    static List<String> indexed(Map<String, String> params, String prefix) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; params.containsKey(prefix + "[" + i + "].id"); i++) {
            ids.add(params.get(prefix + "[" + i + "].id"));
        }
        return ids;
    }
}
