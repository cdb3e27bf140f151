/*
 * Registers the post, praise and comment endpoints on the StubServer and answers them from its
 * shared in-memory Store, so every route reads and changes the same collections of posts, praises,
 * comments and notices. Uploaded bytes go into the Store's file map under keys built from the
 * owner's id. The static view helpers turn Store records into the maps sent back as JSON: the feed
 * uses the short form, and the single-post route adds the praise and comment lists. Deleting a
 * post also removes its praises, comments, notices and stored files.
 */
package com.pelvelio.coolstart.stub;

import com.pelvelio.coolstart.stub.StubServer.HttpError;
import com.pelvelio.coolstart.stub.StubServer.Reply;
import com.pelvelio.coolstart.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Photo and video posts ("dynamics") with their praises, and the comments on posts and
 * announcements.
 */
class DynamicRoutes {

    static final int PHOTO = 0, VIDEO = 1;
    static final int ON_DYNAMIC = 0, ON_ANNOUNCEMENT = 1;

    private final Store st;

    DynamicRoutes(StubServer s) {
        st = s.store;
        s.on("/facade/queryDynamicBySearchCondition.do", this::feed);
        s.on("/facade/queryDynamicById.do", this::byId);
        s.on("/facade/addAndroidPhotoDynamic.do", this::addPhotoDynamic);
        s.on("/facade/addAndroidPhotos.do", this::addLargePhoto);
        s.on("/facade/addVideoDynamic.do", this::addVideoDynamic);
        s.on("/facade/deleteDynamic.do", this::delete);
        s.on("/facade/addOrDeletePraiseToDynamic.do", this::praise);
        s.on("/facade/addComment.do", this::addComment);
        s.on("/facade/deleteCommentById.do", this::deleteComment);
        s.on("/facade/{userId}/queryDynamicPhotoByUserId.do", this::photos);
    }

    // ---- views ----

    static List<Store.Comment> commentsOn(Store st, int type, long objectId) {
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment c : st.comments.values()) {
            if (c.type == type && c.toObjectId == objectId) {
                list.add(c);
            }
        }
        return list;
    }

    static List<Map<String, Object>> photoViews(Store.Dynamic d) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String name : d.photos) {
            list.add(Store.map("name", name, "userId", d.userId, "dynamicId", d.id));
        }
        return list;
    }

    /** A post as the Dynamic pojo reads it; `full` adds praises and comments, `viewer` the praise flag. */
    static Map<String, Object> view(Store st, Store.Dynamic d, String viewer, boolean full) {
        boolean praised = false;
        List<Map<String, Object>> praiseList = new ArrayList<>();
        for (Store.Praise p : Store.newestFirst(st.praises)) {
            if (p.dynamicId == d.id) {
                praised |= p.userId.equals(viewer);
                praiseList.add(Store.map("userId", p.userId, "dynamicId", p.dynamicId,
                        "user", st.userView(p.userId)));
            }
        }
        List<Store.Comment> comments = commentsOn(st, ON_DYNAMIC, d.id);
        Map<String, Object> m = Store.map("id", d.id, "userId", d.userId, "user", st.userView(d.userId),
                "dynamicType", d.dynamicType, "description", d.description, "createtime", Store.time(d.t),
                "cover", d.cover, "width", d.width, "height", d.height, "videoUri", d.videoUri,
                "photoList", photoViews(d), "dynamicStatistics",
                Store.map("praiseNum", praiseList.size(), "commentNum", comments.size()));
        m.put("praise", praised);
        m.put("isPraise", praised);
        if (full) {
            m.put("praiseList", praiseList);
            m.put("commentList", commentViews(st, comments));
        }
        return m;
    }

    static Map<String, Object> commentView(Store st, Store.Comment c) {
        Map<String, Object> m = Store.map("id", c.id, "content", c.content, "createtime", Store.time(c.t),
                "type", c.type, "toObjectId", c.toObjectId, "userId", c.userId, "user", st.userView(c.userId));
        if (c.toUserId != null) {
            m.put("toUser", st.userView(c.toUserId));
        }
        return m;
    }

    static List<Map<String, Object>> commentViews(Store st, List<Store.Comment> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Comment c : list) {
            out.add(commentView(st, c));
        }
        return out;
    }

    private Store.Dynamic known(long id) {
        Store.Dynamic d = st.dynamics.get(id);
        if (d == null) {
            throw StubServer.notFound("dynamic " + id);
        }
        return d;
    }

    // ---- routes ----

    /** The feed: newest first, by createtime cursor and direction, optional type and author professions. */
    private Reply feed(Req r) {
        Integer type = r.integer("dynamicType");
        List<String> professions = Store.indexed(r.params, "professionList");
        List<Store.Dynamic> list = Store.newestFirst(st.dynamics.values(), d -> (type == null || type == d.dynamicType)
                && (professions.isEmpty() || !Collections.disjoint(professions, st.user(d.userId).professionIds)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Dynamic d : Store.page(list, r.p("createtime"), r.i("direction", 1), r.i("pageSize", 15))) {
            out.add(view(st, d, null, false));
        }
        return Reply.json(out);
    }

    private Reply byId(Req r) {
        return Reply.json(view(st, known(r.l("id")), r.p("userId"), true));
    }

    /** Thumbnails (kept as both sizes until addAndroidPhotos.do brings the large one). */
    private Reply addPhotoDynamic(Req r) {
        Store.User u = st.knownUser(r.p("userId"));
        Map<String, byte[]> files = r.files("description", "userId", "dynamicType");
        if (files.isEmpty()) {
            return Reply.result(false);
        }
        Store.Dynamic d = st.stamp(new Store.Dynamic());
        d.id = st.nextId();
        d.userId = u.id;
        d.dynamicType = PHOTO;
        d.description = r.p("description");
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            PageRoutes.keep(st, u.id + "/dynamic", f.getKey(), f.getValue());
            d.photos.add(f.getKey());
        }
        d.cover = d.photos.get(0);
        int[] size = PageRoutes.imageSize(files.get(d.cover));
        d.width = size[0];
        d.height = size[1];
        st.dynamics.put(d.id, d);
        return Reply.json(Store.map("result", true, "dynamicId", d.id));
    }

    /** The large version of one photo of a post (same name): replaces the "l" size. */
    private Reply addLargePhoto(Req r) {
        Store.Dynamic d = known(r.l("id"));
        for (Map.Entry<String, byte[]> f : r.files("id", "userId", "total", "version", "order").entrySet()) {
            if (d.photos.contains(f.getKey())) {
                st.files.put(d.userId + "/dynamic/l/" + f.getKey(), f.getValue());
            }
        }
        return Reply.text("true");
    }

    /**
     * A video post: the "jpg" part is the first frame, kept as the cover under the name the
     * client sends (with and without .png/.jpg); the video goes to {userId}/dynamic/video/.
     */
    private Reply addVideoDynamic(Req r) {
        Store.User u = st.knownUser(r.p("userId"));
        Map<String, byte[]> files = r.files("jpg", "cover", "userId", "height", "width", "dynamicType");
        if (files.isEmpty()) {
            throw new HttpError(400, "no video");
        }
        Map.Entry<String, byte[]> video = files.entrySet().iterator().next();
        Store.Dynamic d = st.stamp(new Store.Dynamic());
        d.id = st.nextId();
        d.userId = u.id;
        d.dynamicType = VIDEO;
        String name = video.getKey();
        d.cover = r.p("cover", name.replaceAll("\\.[^.]*$", ""));
        d.videoUri = u.id + "/dynamic/video/" + name;
        st.files.put(d.videoUri, video.getValue());
        StubServer.Part frame = r.parts.get("jpg");
        int[] size = {r.i("width", 0), r.i("height", 0)};
        if (frame != null) {
            for (String suffix : new String[] {"", ".png", ".jpg"}) {
                PageRoutes.keep(st, u.id + "/dynamic", d.cover + suffix, frame.bytes);
            }
            if (size[0] <= 0 || size[1] <= 0) {
                size = PageRoutes.imageSize(frame.bytes);
            }
        }
        d.width = Math.max(1, size[0]);
        d.height = Math.max(1, size[1]);
        st.dynamics.put(d.id, d);
        return Reply.json(Store.map("result", true, "dynamicId", d.id));
    }

    /** Owner only; takes its photos, praises, comments and notices with it. */
    private Reply delete(Req r) {
        Store.Dynamic d = known(r.l("id"));
        if (!d.userId.equals(r.p("userId"))) {
            return Reply.result(false);
        }
        st.dynamics.remove(d.id);
        st.praises.removeIf(p -> p.dynamicId == d.id);
        st.comments.values().removeIf(c -> c.type == ON_DYNAMIC && c.toObjectId == d.id);
        st.notices.values().removeIf(n -> n.dynamicId == d.id);
        for (String photo : d.photos) {
            st.files.remove(d.userId + "/dynamic/l/" + photo);
            st.files.remove(d.userId + "/dynamic/m/" + photo);
        }
        if (d.videoUri != null) {
            st.files.remove(d.videoUri);
        }
        return Reply.result(true);
    }

    /** Toggles my praise; a new one notifies the author. */
    private Reply praise(Req r) {
        Store.Dynamic d = known(r.l("dynamicId"));
        Store.User u = st.knownUser(r.p("userId"));
        Store.Praise mine = null;
        for (Store.Praise p : st.praises) {
            if (p.dynamicId == d.id && p.userId.equals(u.id)) {
                mine = p;
            }
        }
        if (mine != null) {
            st.praises.remove(mine);
            st.notices.values().removeIf(n -> "PraiseNotice".equals(n.kind) && n.dynamicId == d.id
                    && n.sendUserId.equals(u.id));
        } else {
            Store.Praise p = st.stamp(new Store.Praise());
            p.userId = u.id;
            p.dynamicId = d.id;
            st.praises.add(p);
            Store.Notice n = st.notice("PraiseNotice", u.id, d.userId);
            if (n != null) {
                n.dynamicId = d.id;
            }
        }
        return Reply.json(Store.map("result", true, "praise", mine == null));
    }

    /**
     * A comment on a post (type 0 or absent) or an announcement (type 1), maybe a reply to
     * toUser.id: notifies the owner and the replied-to user.
     */
    private Reply addComment(Req r) {
        Store.User u = st.knownUser(r.p("user.id"));
        int type = r.i("type", ON_DYNAMIC);
        long objectId = r.l("toObjectId");
        String owner;
        if (type == ON_ANNOUNCEMENT) {
            Store.Announcement a = st.announcements.get(objectId);
            if (a == null) {
                throw StubServer.notFound("announcement " + objectId);
            }
            owner = a.userId;
        } else {
            owner = known(objectId).userId;
        }
        Store.Comment c = st.stamp(new Store.Comment());
        c.id = st.nextId();
        c.type = type;
        c.toObjectId = objectId;
        c.userId = u.id;
        c.toUserId = st.user(r.p("toUser.id")) != null ? r.p("toUser.id") : null;
        c.content = r.need("content");
        st.comments.put(c.id, c);
        String kind = type == ON_ANNOUNCEMENT ? "AnnounceCommentNotice" : "DynamicCommentNotice";
        List<String> told = new ArrayList<>();
        for (String to : new String[] {owner, c.toUserId}) {
            if (to != null && !told.contains(to)) {
                told.add(to);
                Store.Notice n = st.notice(kind, u.id, to);
                if (n != null) {
                    n.commentId = c.id;
                    if (type == ON_ANNOUNCEMENT) {
                        n.announcementId = objectId;
                    } else {
                        n.dynamicId = objectId;
                    }
                }
            }
        }
        return Reply.json(Store.map("result", true, "id", c.id));
    }

    /** By id, author only (the client's type 2/3 and toObjectId are not needed). */
    private Reply deleteComment(Req r) {
        Store.Comment c = st.comments.get(r.l("id"));
        if (c == null || !c.userId.equals(r.p("user.id"))) {
            return Reply.result(false);
        }
        st.comments.remove(c.id);
        st.notices.values().removeIf(n -> n.commentId == c.id);
        return Reply.result(true);
    }

    /** The album: photos of the user's photo posts, newest first. */
    private Reply photos(Req r) {
        Store.User u = st.knownUser(r.v("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Dynamic d : Store.newestFirst(st.dynamics.values())) {
            if (d.userId.equals(u.id) && d.dynamicType == PHOTO) {
                out.addAll(photoViews(d));
            }
        }
        return Reply.json(out);
    }
}
