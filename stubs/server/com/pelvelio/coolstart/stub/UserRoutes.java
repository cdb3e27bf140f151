/*
 * Serves the user, friend, profession-tag, ranking, icon-upload and VIP endpoints from the
 * in-memory Store shared through StubServer, with each handler registered by path pattern in the
 * constructor and turning a Req into a Reply. Handlers read and change the Store's users, friend
 * requests, friendships, professions and VIP applications directly, so a later call sees what an
 * earlier one did. User lists go through pageOf, ten per page, and friend requests and acceptances
 * also push chat notices through RongIMClient.deliver. decideVip is not a route: it settles the
 * user's latest application only while its status is still 0, and sets the user's vip flag to
 * match.
 */
package com.pelvelio.coolstart.stub;

import com.pelvelio.coolstart.stub.StubServer.Reply;
import com.pelvelio.coolstart.stub.StubServer.Req;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, their friends and friend requests, profession tags, the rankings, the icon upload and
 * VIP applications.
 */
class UserRoutes {

    private static final int PAGE = 10;

    private final Store st;

    UserRoutes(StubServer s) {
        st = s.store;
        s.on("/userweb/user/{userId}/getInfo", this::getInfo);
        s.on("/userweb/user/updateUser", this::updateUser);
        s.on("/facade/uploadHeadPhotoByIos.do", this::uploadIcon);
        s.on("/userweb/user/queryUserByCondition", this::search);
        s.on("/userweb/user/recommandFriend", this::recommend);
        s.on("/userweb/user/{userId}/{toUserId}/queryFriendStatus", this::friendStatus);
        s.on("/userweb/user/{userId}/{toUserId}/applyFriend", this::applyFriend);
        s.on("/userweb/user/{userId}/{toUserId}/cancel", this::cancelFriend);
        s.on("/userweb/user/{userId}/{toUserId}/{isAccept}", this::answerRequest);
        s.on("/userweb/user/{userId}/getFriends", this::getFriends);
        s.on("/userweb/user/{userId}/getApplyFriends", this::getApplyFriends);
        s.on("/userweb/profession/queryHotProfession", this::hotProfessions);
        s.on("/userweb/profession/queryProfessionLikeName", this::professionsLike);
        s.on("/userweb/profession/addProfession", this::addProfession);
        s.on("/facade/ranking/{list}", this::ranking);
        s.on("/facade/{userId}/findVipStatus", this::vipStatus);
        s.on("/facade/{userId}/findVipRecord", this::vipRecord);
        s.on("/facade/applyVip", this::applyVip);
    }

    private Reply getInfo(Req r) {
        return Reply.json(st.userView(st.knownUser(r.v("userId"))));
    }

    /** Profile edit; the body is the bare text "true". */
    private Reply updateUser(Req r) {
        Store.User u = st.knownUser(r.p("id"));
        u.nickName = r.p("nickName", u.nickName);
        u.height = r.integer("height", u.height);
        u.weight = r.integer("weight", u.weight);
        u.cityId = r.integer("cityId", u.cityId);
        u.birthDay = r.p("birthDay", u.birthDay);
        u.sex = r.integer("sex", u.sex);
        u.experience = r.p("experience") != null ? Float.valueOf(r.i("experience", 0)) : u.experience;
        u.signature = r.p("signature", u.signature);
        u.measurements = r.p("measurements", u.measurements);
        u.icon = r.p("icon", u.icon);
        u.weixin = r.p("weixin", u.weixin);
        u.works = r.p("works", u.works);
        List<String> professions = Store.indexed(r.params, "myProfessions");
        if (!professions.isEmpty()) {
            u.professionIds = professions;
        }
        return Reply.text("true");
    }

    /** Icon of a user (modular headPhoto) or of a group (userId = group id): kept as {id}/{modular}/{l,m}/{name}. */
    private Reply uploadIcon(Req r) {
        String owner = r.need("userId");
        String modular = r.p("modular", "headPhoto");
        Map<String, byte[]> files = r.files("userId", "modular");
        if (files.isEmpty()) {
            return Reply.text("null");
        }
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            PageRoutes.keep(st, owner + "/" + modular, f.getKey(), f.getValue());
        }
        return Reply.text("true");
    }

    /** Find users by filters, 10 a page; `cellphone` is an exact match. Never lists the asker. */
    private Reply search(Req r) {
        String me = r.p("id");
        String nick = r.p("nickName");
        String phone = r.p("cellphone");
        List<String> professions = Store.indexed(r.params, "myProfessions");
        Integer city = r.integer("cityId");
        Integer sex = r.integer("sex");
        int minHeight = r.i("height", 0), maxHeight = r.i("maxHeight", 0);
        int minAge = r.i("age", 0), maxAge = r.i("maxAge", 0);
        List<Store.User> found = new ArrayList<>();
        for (Store.User u : st.users.values()) {
            Integer age = Store.age(u.birthDay);
            boolean ok = !u.id.equals(me)
                    && (nick == null || (u.nickName != null && u.nickName.contains(nick)))
                    && (phone == null || phone.equals(u.cellphone))
                    && (professions.isEmpty() || !Collections.disjoint(professions, u.professionIds))
                    && (city == null || city == 0 || city.equals(u.cityId))
                    && (sex == null || sex == 0 || sex.equals(u.sex))
                    && (minHeight <= 0 || (u.height != null && u.height >= minHeight))
                    && (maxHeight <= 0 || (u.height != null && u.height <= maxHeight))
                    && (minAge <= 0 || (age != null && age >= minAge))
                    && (maxAge <= 0 || (age != null && age <= maxAge));
            if (ok) {
                found.add(u);
            }
        }
        return Reply.json(st.userViews(pageOf(found, r.i("page", 1))));
    }

    private static <T> List<T> pageOf(List<T> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    /** Users I might add: not me, not friends, no request either way; newest first. */
    private Reply recommend(Req r) {
        String me = r.p("userId");
        List<Store.User> found = Store.newestFirst(st.users.values(), u -> !u.id.equals(me) && (me == null || (!st.friends(me, u.id)
                && st.request(me, u.id) == null && st.request(u.id, me) == null)));
        return Reply.json(st.userViews(pageOf(found, r.i("page", 1))));
    }

    /** valuse "1" friends, "2" my request is pending, "0" otherwise (also for unknown or null ids). */
    private Reply friendStatus(Req r) {
        String me = r.v("userId"), other = r.v("toUserId");
        String status = "0";
        if (st.friends(me, other)) {
            status = "1";
        } else if (me != null && other != null && st.request(me, other) != null) {
            status = "2";
        }
        return Reply.json(Store.map("valuse", status));
    }

    /** A pending request; if the other already asked me, we become friends. */
    private Reply applyFriend(Req r) {
        Store.User me = st.knownUser(r.v("userId")), other = st.knownUser(r.v("toUserId"));
        if (me == other || st.friends(me.id, other.id) || st.request(me.id, other.id) != null) {
            return Reply.text("true");
        }
        Store.FriendRequest back = st.request(other.id, me.id);
        if (back != null) {
            st.friendRequests.remove(back);
            st.friendships.add(Store.pair(me.id, other.id));
            accepted(other.id, me.id);
            return Reply.text("true");
        }
        Store.FriendRequest fr = st.stamp(new Store.FriendRequest());
        fr.from = me.id;
        fr.to = other.id;
        st.friendRequests.add(fr);
        notice(other.id, me.id, "RC:ContactNtf", "{\"operation\":\"Request\",\"sourceUserId\":\"" + me.id
                + "\",\"targetUserId\":\"" + other.id + "\",\"message\":\"\"}");
        return Reply.text("true");
    }

    private Reply cancelFriend(Req r) {
        Store.User me = st.knownUser(r.v("userId")), other = st.knownUser(r.v("toUserId"));
        st.friendships.remove(Store.pair(me.id, other.id));
        return Reply.text("true");
    }

    /** {me}/{requester}/true|false: accept or refuse a pending request. */
    private Reply answerRequest(Req r) {
        String answer = r.vars.get("isAccept");
        if (!"true".equals(answer) && !"false".equals(answer)) {
            throw StubServer.notFound(answer);
        }
        Store.User me = st.knownUser(r.v("userId")), other = st.knownUser(r.v("toUserId"));
        Store.FriendRequest fr = st.request(other.id, me.id);
        if (fr == null) {
            throw StubServer.notFound("friend request");
        }
        st.friendRequests.remove(fr);
        if ("true".equals(answer)) {
            st.friendships.add(Store.pair(me.id, other.id));
            accepted(other.id, me.id);
        }
        return Reply.text("true");
    }

    /**
     * What the real backend pushes through the chat cloud about friends: a notice from {@code from}
     * in {@code to}'s private conversation with {@code from}. "RC:ContactNtf" is a request (the app
     * counts the conversations it ends as pending requests), "RC:InfoNtf" says the two are friends now.
     */
    private static void notice(String to, String from, String objectName, String json) {
        RongIMClient.deliver(to, RongIMClient.ConversationType.PRIVATE, from, from, objectName, json);
    }

    /** The request was accepted: each side hears of it, which also ends the request's count. */
    private static void accepted(String requester, String accepter) {
        notice(requester, accepter, "RC:InfoNtf", "{\"message\":\"\"}");
        notice(accepter, requester, "RC:InfoNtf", "{\"message\":\"\"}");
    }

    private Reply getFriends(Req r) {
        List<Store.User> list = new ArrayList<>();
        for (String id : st.friendIds(st.knownUser(r.v("userId")).id)) {
            list.add(st.user(id));
        }
        return Reply.json(st.userViews(list));
    }

    /** Users whose request to me is pending, newest first. */
    private Reply getApplyFriends(Req r) {
        String me = st.knownUser(r.v("userId")).id;
        List<Store.User> list = new ArrayList<>();
        for (Store.FriendRequest fr : Store.newestFirst(st.friendRequests)) {
            if (fr.to.equals(me)) {
                list.add(st.user(fr.from));
            }
        }
        return Reply.json(st.userViews(list));
    }

    // ---- professions ----

    private int usage(String professionId) {
        int n = 0;
        for (Store.User u : st.users.values()) {
            n += u.professionIds.contains(professionId) ? 1 : 0;
        }
        for (Store.Announcement a : st.announcements.values()) {
            n += a.professionIds.contains(professionId) ? 1 : 0;
        }
        return n;
    }

    /** All tags, most used first (by users and announcements). */
    private Reply hotProfessions(Req r) {
        List<Store.Profession> list = new ArrayList<>(st.professions.values());
        final Map<String, Integer> use = new LinkedHashMap<>();
        for (Store.Profession p : list) {
            use.put(p.id, usage(p.id));
        }
        list.sort(Comparator.comparing((Store.Profession p) -> -use.get(p.id)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Profession p : list) {
            out.add(Store.professionView(p));
        }
        return Reply.json(out);
    }

    private Reply professionsLike(Req r) {
        String name = r.p("name");
        int size = r.i("pageSize", 20);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Profession p : st.professions.values()) {
            if (out.size() < size && (name == null || p.name.contains(name))) {
                out.add(Store.professionView(p));
            }
        }
        return Reply.json(out);
    }

    /** Creates a tag, or returns the one of that name. */
    private Reply addProfession(Req r) {
        String name = r.need("name");
        for (Store.Profession p : st.professions.values()) {
            if (p.name.equals(name)) {
                return Reply.json(Store.professionView(p));
            }
        }
        Store.Profession p = new Store.Profession();
        p.id = String.valueOf(st.professions.size() + 1);
        p.name = name;
        st.professions.put(p.id, p);
        return Reply.json(Store.professionView(p));
    }

    // ---- rankings ----

    /**
     * Rankings computed from the posts: art = most photo/video posts, agent = most announcements,
     * like = most praises received (each list only users with a count), recommend = VIPs first,
     * then most friends. 10 a page (?pageNo=N, default 1).
     */
    private Reply ranking(Req r) {
        final String list = r.vars.get("list");
        final Map<String, Integer> score = new LinkedHashMap<>();
        for (Store.User u : st.users.values()) {
            score.put(u.id, 0);
        }
        switch (list) {
            case "art":
                for (Store.Dynamic d : st.dynamics.values()) {
                    score.merge(d.userId, 1, Integer::sum);
                }
                break;
            case "agent":
                for (Store.Announcement a : st.announcements.values()) {
                    score.merge(a.userId, 1, Integer::sum);
                }
                break;
            case "like":
                for (Store.Praise p : st.praises) {
                    Store.Dynamic d = st.dynamics.get(p.dynamicId);
                    if (d != null) {
                        score.merge(d.userId, 1, Integer::sum);
                    }
                }
                break;
            case "recommend":
                for (Store.User u : st.users.values()) {
                    score.put(u.id, (u.vip ? 100000 : 0) + st.friendIds(u.id).size());
                }
                break;
            default:
                throw StubServer.notFound("ranking " + list);
        }
        List<Store.User> users = new ArrayList<>();
        for (Store.User u : st.users.values()) {
            if ("recommend".equals(list) || score.get(u.id) > 0) {
                users.add(u);
            }
        }
        users.sort(Comparator.comparing((Store.User u) -> -score.get(u.id)));
        return Reply.json(st.userViews(pageOf(users, r.i("pageNo", 1))));
    }

    // ---- VIP ----

    private Store.VipApply lastApply(String userId) {
        Store.VipApply last = null;
        for (Store.VipApply a : st.vipApplies.values()) {
            if (a.userId.equals(userId)) {
                last = a;
            }
        }
        return last;
    }

    /** Bare integer: 0 under review, 1 approved, 2 may apply. */
    private Reply vipStatus(Req r) {
        Store.User u = st.knownUser(r.v("userId"));
        Store.VipApply a = lastApply(u.id);
        return Reply.text(u.vip ? "1" : a != null && a.status == 0 ? "0" : "2");
    }

    private Reply vipRecord(Req r) {
        Store.VipApply a = lastApply(st.knownUser(r.v("userId")).id);
        if (a == null) {
            throw StubServer.notFound("vip application");
        }
        return Reply.json(Store.map("id", a.id, "userId", a.userId, "realName", a.realName, "cardId", a.cardId,
                "pic", a.pic, "status", a.status));
    }

    /** ID photo upload: kept as {userId}/vipPhoto/{l,m}/{pic}; answers the application id. */
    private Reply applyVip(Req r) {
        Store.User u = st.knownUser(r.p("userId"));
        Store.VipApply a = st.stamp(new Store.VipApply());
        a.id = st.vipApplies.size() + 1;
        a.userId = u.id;
        a.realName = r.need("realName");
        a.cardId = r.need("cardId");
        a.pic = r.need("pic");
        for (Map.Entry<String, byte[]> f : r.files("userId", "cardId", "realName", "pic").entrySet()) {
            PageRoutes.keep(st, u.id + "/vipPhoto", f.getKey(), f.getValue());
        }
        st.vipApplies.put(a.id, a);
        return Reply.text(String.valueOf(a.id));
    }

    void decideVip(String userId, boolean approve) {
        Store.VipApply a = lastApply(userId);
        if (a == null || a.status != 0) {
            throw new IllegalStateException("no pending VIP application of " + userId);
        }
        a.status = approve ? 1 : 2;
        st.user(userId).vip = approve;
    }
}
