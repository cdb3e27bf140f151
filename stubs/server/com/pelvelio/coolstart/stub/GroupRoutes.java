package com.pelvelio.coolstart.stub;

import com.pelvelio.coolstart.stub.StubServer.HttpError;
import com.pelvelio.coolstart.stub.StubServer.Reply;
import com.pelvelio.coolstart.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Chat groups: type 1 group, 2 discussion; the creator is a member too. */
class GroupRoutes {

    private final Store st;

    GroupRoutes(StubServer s) {
        st = s.store;
        s.on("/userweb/group/{userId}/getMyGroup", this::myGroups);
        s.on("/userweb/group/{groupId}/findGroupById", this::byId);
        s.on("/userweb/group/creategroup", this::create);
        s.on("/userweb/group/updateGroup", this::update);
        s.on("/userweb/group/inviteJoinGroup", this::invite);
        s.on("/userweb/group/kickout", this::kickout);
    }

    private Map<String, Object> view(Store.Group g) {
        Map<String, Object> m = Store.map("id", g.id, "name", g.name, "icon", g.icon, "notice", g.notice,
                "type", g.type, "creator", st.userView(g.creatorId));
        List<Map<String, Object>> members = new ArrayList<>();
        for (String id : g.members) {
            members.add(st.userView(id));
        }
        m.put("members", members);
        return m;
    }

    private Store.Group known(String id) {
        Store.Group g = id == null ? null : st.groups.get(id);
        if (g == null) {
            throw StubServer.notFound("group " + id);
        }
        return g;
    }

    private Reply myGroups(Req r) {
        String me = String.valueOf(r.v("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Group g : st.groups.values()) {
            if (g.members.contains(me)) {
                out.add(view(g));
            }
        }
        return Reply.json(out);
    }

    private Reply byId(Req r) {
        return Reply.json(view(known(r.v("groupId"))));
    }

    /** {"groupId": id}; the icon file comes afterwards through uploadHeadPhotoByIos.do. */
    private Reply create(Req r) {
        String creator = r.need("creator.id");
        st.knownUser(creator);
        Store.Group g = st.stamp(new Store.Group());
        g.id = String.valueOf(st.nextId());
        g.name = r.need("name");
        g.icon = r.p("icon");
        g.notice = r.p("notice");
        g.type = r.i("type", 1);
        g.creatorId = creator;
        g.members.add(creator);
        addMembers(g, Store.indexed(r.params, "members"));
        st.groups.put(g.id, g);
        return Reply.json(Store.map("groupId", g.id));
    }

    private Reply update(Req r) {
        Store.Group g = known(r.p("id"));
        g.icon = r.p("icon", g.icon);
        g.type = r.i("type", g.type);
        g.name = r.p("name", g.name);
        g.notice = r.params.containsKey("notice") ? r.params.get("notice") : g.notice;
        return Reply.text("true");
    }

    /** userId = "id1:id2:..."; in a discussion only the creator may invite. */
    private Reply invite(Req r) {
        Store.Group g = known(r.p("groupId"));
        String inviter = r.p("inviteUserId");
        if (!g.members.contains(inviter) || (g.type == 2 && !g.creatorId.equals(inviter))) {
            throw new HttpError(403, "not allowed to invite");
        }
        addMembers(g, Arrays.asList(r.need("userId").split(":")));
        return Reply.text("true");
    }

    /** Adds the known users not yet in the group. */
    private void addMembers(Store.Group g, Iterable<String> ids) {
        for (String id : ids) {
            if (st.user(id) != null && !g.members.contains(id)) {
                g.members.add(id);
            }
        }
    }

    /** The creator (adminId) removes a member; removing the creator dissolves the group. */
    private Reply kickout(Req r) {
        Store.Group g = known(r.p("groupId"));
        String userId = r.need("userId");
        if (!g.creatorId.equals(r.p("adminId"))) {
            throw new HttpError(403, "only the creator may remove members");
        }
        if (g.creatorId.equals(userId)) {
            st.groups.remove(g.id);
        } else {
            g.members.remove(userId);
        }
        return Reply.text("true");
    }
}
