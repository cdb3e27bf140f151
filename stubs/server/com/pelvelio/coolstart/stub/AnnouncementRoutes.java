/*
 * Serves the announcement board from the shared in-memory Store. Each handler reads request
 * parameters, changes Store's lists and maps, and answers with maps shaped for the app's pojos.
 * Sign-up counts, comment counts and the signed flag are not stored: every view derives them from
 * Store.signs and the DynamicRoutes comments.
 */
package com.pelvelio.coolstart.stub;

import com.pelvelio.coolstart.stub.StubServer.Reply;
import com.pelvelio.coolstart.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Announcements (casting calls) and the sign-ups to them. */
class AnnouncementRoutes {

    static final int PENDING = 0, ACCEPTED = 1, REJECTED = 2;

    private final Store st;

    AnnouncementRoutes(StubServer s) {
        st = s.store;
        s.on("/facade/queryAnnouncementByPage.do", this::list);
        s.on("/facade/queryAnnouncementById.do", this::byId);
        s.on("/facade/addAnnouncement.do", this::add);
        s.on("/facade/deleteAnnouncement.do", this::delete);
        s.on("/facade/addOrDeleteAnnouncementSign.do", this::sign);
        s.on("/facade/detailSign.do", this::detailSign);
    }

    static List<Store.Sign> signsOf(Store st, long announcementId) {
        List<Store.Sign> list = new ArrayList<>();
        for (Store.Sign s : st.signs) {
            if (s.announcementId == announcementId) {
                list.add(s);
            }
        }
        return list;
    }

    static Store.Sign signOf(Store st, long announcementId, String userId) {
        for (Store.Sign s : signsOf(st, announcementId)) {
            if (s.userId.equals(userId)) {
                return s;
            }
        }
        return null;
    }

    static Map<String, Object> signView(Store st, Store.Sign s) {
        return Store.map("announcementId", s.announcementId, "userId", s.userId,
                "user", st.userView(s.userId), "status", s.status, "createtime", Store.time(s.t));
    }

    /** An announcement as the Announcement pojo reads it; `full` adds sign-ups and comments. */
    static Map<String, Object> view(Store st, Store.Announcement a, String viewer, boolean full) {
        List<Store.Sign> signs = signsOf(st, a.id);
        List<Store.Comment> comments = DynamicRoutes.commentsOn(st, DynamicRoutes.ON_ANNOUNCEMENT, a.id);
        Map<String, Object> m = Store.map("id", a.id, "userId", a.userId, "user", st.userView(a.userId),
                "title", a.title, "content", a.content, "price", a.price, "address", a.address, "cityId", a.cityId,
                "announcementtime", a.announcementtime, "announcementEndtime", a.announcementEndtime,
                "createtime", Store.time(a.t), "professionList", st.professionViews(a.professionIds),
                "professionStr", st.professionStr(a.professionIds), "announcementStatistics",
                Store.map("visitNum", a.visitNum, "commentNum", comments.size(), "signNum", signs.size()));
        // A call with no viewer, as from the board list, gives false for both "sign" and "isSign".
        boolean signed = viewer != null && signOf(st, a.id, viewer) != null;
        m.put("sign", signed);
        m.put("isSign", signed);
        if (full) {
            List<Map<String, Object>> signViews = new ArrayList<>();
            for (Store.Sign s : signs) {
                signViews.add(signView(st, s));
            }
            m.put("announcementSign", signViews);
            m.put("commentList", DynamicRoutes.commentViews(st, comments));
        }
        return m;
    }

    /** The board: newest first by createtime cursor; city, price range and profession filters. */
    private Reply list(Req r) {
        Integer city = r.integer("cityId");
        int minPrice = r.i("price", 0), maxPrice = r.i("maxPrice", 0);
        List<String> professions = Store.indexed(r.params, "professionList");
        List<Store.Announcement> list = Store.newestFirst(st.announcements.values(), a -> (city == null || city <= 0 || city.equals(a.cityId))
                && (minPrice <= 0 || a.price >= minPrice)
                && (maxPrice <= 0 || a.price <= maxPrice)
                && (professions.isEmpty() || !Collections.disjoint(professions, a.professionIds)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Announcement a : Store.page(list, r.p("createtime"), r.i("direction", 1), r.i("pageSize", 10))) {
            out.add(view(st, a, null, false));
        }
        return Reply.json(out);
    }

    /** Detail (a visit when a userId comes along) or the edit form's load; unknown id: body null. */
    private Reply byId(Req r) {
        Store.Announcement a = st.announcements.get(r.l("id"));
        if (a == null) {
            return Reply.json(null);
        }
        String viewer = r.p("userId");
        if (viewer != null) {
            a.visitNum++;
        }
        return Reply.json(view(st, a, viewer, true));
    }

    /** Publish, or edit with `id` (owner only). */
    private Reply add(Req r) {
        String userId = r.p("userId");
        if (st.user(userId) == null) {
            return Reply.result(false);
        }
        Store.Announcement a;
        if (r.p("id") != null) {
            a = st.announcements.get(r.l("id"));
            if (a == null || !a.userId.equals(userId)) {
                return Reply.result(false);
            }
        } else {
            a = st.stamp(new Store.Announcement());
            a.id = st.nextId();
            a.userId = userId;
        }
        a.title = r.need("title");
        a.content = r.need("content");
        a.price = r.i("price", 0);
        a.address = r.p("address", "");
        a.cityId = r.integer("cityId");
        a.announcementtime = r.p("announcementtime", "");
        a.announcementEndtime = r.p("announcementEndtime", "");
        a.professionIds = Store.indexed(r.params, "professionList");
        st.announcements.put(a.id, a);
        return Reply.json(Store.map("result", true, "id", a.id));
    }

    /** Owner only; takes its sign-ups, comments and notices with it. */
    private Reply delete(Req r) {
        Store.Announcement a = st.announcements.get(r.l("id"));
        if (a == null || !a.userId.equals(r.p("userId"))) {
            return Reply.result(false);
        }
        st.announcements.remove(a.id);
        st.signs.removeIf(s -> s.announcementId == a.id);
        st.comments.values().removeIf(c -> c.type == DynamicRoutes.ON_ANNOUNCEMENT && c.toObjectId == a.id);
        st.notices.values().removeIf(n -> n.announcementId == a.id);
        return Reply.result(true);
    }

    /** Toggles my sign-up (not to my own announcement); a new one notifies the publisher. */
    private Reply sign(Req r) {
        Store.Announcement a = st.announcements.get(r.l("announcementId"));
        String userId = r.p("userId");
        if (a == null || st.user(userId) == null || a.userId.equals(userId)) {
            return Reply.result(false);
        }
        Store.Sign mine = signOf(st, a.id, userId);
        // A second call cancels the sign-up whatever status the publisher gave it, and removes
        // this user's EnrollNotice for the announcement.
        if (mine != null) {
            st.signs.remove(mine);
            st.notices.values().removeIf(n -> "EnrollNotice".equals(n.kind) && n.announcementId == a.id
                    && n.sendUserId.equals(userId));
        } else {
            Store.Sign s = st.stamp(new Store.Sign());
            s.announcementId = a.id;
            s.userId = userId;
            s.status = PENDING;
            st.signs.add(s);
            Store.Notice n = st.notice("EnrollNotice", userId, a.userId);
            n.announcementId = a.id;
            n.signUserId = userId;
        }
        return Reply.result(true);
    }

    /** The publisher accepts or rejects a sign-up. */
    private Reply detailSign(Req r) {
        Store.Announcement a = st.announcements.get(r.l("announcementId"));
        if (a == null || !a.userId.equals(r.p("userId"))) {
            return Reply.result(false);
        }
        Store.Sign s = signOf(st, a.id, r.p("signUserId"));
        if (s == null) {
            return Reply.result(false);
        }
        // Any isAccept other than exactly "true", including a missing one, rejects.
        s.status = "true".equals(r.p("isAccept")) ? ACCEPTED : REJECTED;
        return Reply.result(true);
    }
}
