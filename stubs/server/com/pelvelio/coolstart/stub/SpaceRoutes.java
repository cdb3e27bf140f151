package com.pelvelio.coolstart.stub;

import com.pelvelio.coolstart.stub.StubServer.Reply;
import com.pelvelio.coolstart.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Personal space: traces (a user's posts and announcements mixed), my circle (friends' traces)
 * and personal notices.
 */
class SpaceRoutes {

    static final int TRACE_DYNAMIC = 1, TRACE_ANNOUNCEMENT = 2;

    private final Store st;

    SpaceRoutes(StubServer s) {
        st = s.store;
        s.on("/facade/findMyTrace", this::myTrace);
        s.on("/facade/findCircleByUserId", this::circle);
        s.on("/facade/queryPersonNoticeList.do", this::notices);
        s.on("/facade/queryNoReadNoticeCount.do", this::unreadCount);
    }

    /** Posts and announcements of these users, newest first, one page by endTime cursor. */
    private Reply traces(Req r, List<String> userIds) {
        List<Store.Stamped> all = new ArrayList<>();
        for (Store.Dynamic d : st.dynamics.values()) {
            if (userIds.contains(d.userId)) {
                all.add(d);
            }
        }
        for (Store.Announcement a : st.announcements.values()) {
            if (userIds.contains(a.userId)) {
                all.add(a);
            }
        }
        all.sort((x, y) -> Long.compare(y.t, x.t));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Stamped item : Store.page(all, r.p("endTime"), r.i("direction", 1), r.i("pageSize", 10))) {
            Map<String, Object> m;
            if (item instanceof Store.Dynamic) {
                m = DynamicRoutes.view(st, (Store.Dynamic) item, null, false);
                m.put("type", TRACE_DYNAMIC);
            } else {
                m = AnnouncementRoutes.view(st, (Store.Announcement) item, null, false);
                m.put("type", TRACE_ANNOUNCEMENT);
            }
            m.put("createTime", m.get("createtime"));
            out.add(m);
        }
        return Reply.json(out);
    }

    private Reply myTrace(Req r) {
        List<String> ids = new ArrayList<>();
        ids.add(String.valueOf(r.p("userId")));
        return traces(r, ids);
    }

    private Reply circle(Req r) {
        String me = String.valueOf(r.p("userId"));
        List<String> ids = st.friendIds(me);
        ids.add(me);
        return traces(r, ids);
    }

    private Map<String, Object> noticeView(Store.Notice n) {
        Map<String, Object> m = Store.map("id", n.id, "type", n.kind, "sendUser", st.userView(n.sendUserId),
                "acceptUser", st.userView(n.acceptUserId), "createTime", Store.time(n.t), "status", n.read ? 1 : 0);
        Store.Announcement a = st.announcements.get(n.announcementId);
        if (a != null) {
            m.put("announcement", AnnouncementRoutes.view(st, a, null, false));
        }
        Store.Sign sign = AnnouncementRoutes.signOf(st, n.announcementId, String.valueOf(n.signUserId));
        if (sign != null) {
            m.put("announcementSign", AnnouncementRoutes.signView(st, sign));
        }
        Store.Dynamic d = st.dynamics.get(n.dynamicId);
        if (d != null) {
            m.put("dynamic", DynamicRoutes.view(st, d, null, false));
        }
        Store.Comment c = st.comments.get(n.commentId);
        if (c != null) {
            m.put("comment", DynamicRoutes.commentView(st, c));
        }
        return m;
    }

    /**
     * My notices, newest first by createtime cursor: status 0 = the unread ones only, 1 = all of
     * them. Whatever is answered counts as read from then on.
     */
    private Reply notices(Req r) {
        String me = String.valueOf(r.p("acceptUserId"));
        boolean unreadOnly = r.i("status", 1) == 0;
        List<Store.Notice> list = Store.newestFirst(st.notices.values(), n -> n.acceptUserId.equals(me) && (!unreadOnly || !n.read));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Notice n : Store.page(list, r.p("createtime"), r.i("direction", 1), r.i("pageSize", 6))) {
            out.add(noticeView(n));
            n.read = true;
        }
        return Reply.json(out);
    }

    /** count of my unread notices; user = the sender of the newest one. */
    private Reply unreadCount(Req r) {
        String me = String.valueOf(r.p("userId"));
        int count = 0;
        Store.Notice newest = null;
        for (Store.Notice n : st.notices.values()) {
            if (n.acceptUserId.equals(me) && !n.read) {
                count++;
                newest = n;
            }
        }
        return Reply.json(Store.map("count", count, "user", newest == null ? null : st.userView(newest.sendUserId)));
    }
}
