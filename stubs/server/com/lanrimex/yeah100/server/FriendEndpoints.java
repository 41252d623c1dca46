/*
 * Stands in for the app's server (see ReplacementServer): the friend endpoints of the older
 * screens (FriendListActivity, AddFriendActivity): the friend list with the pending requests,
 * invite, accept, alias and delete. A friendship lives on both accounts (Account.friends: "0"
 * friends, "1" waiting for the other side, "3" waiting for me); an invite and an acceptance each
 * make a friend message (type 2) for the other side. The user search is MarkingEndpoints.search.
 */
package com.lanrimex.yeah100.server;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;
import com.lanrimex.yeah100.server.Store.Account;

final class FriendEndpoints {

    static final String FRIEND = "0", INVITED = "1", INVITING = "3";

    private final Store store;

    FriendEndpoints(Store store) {
        this.store = store;
    }

    /** Registers this file's routes on the server. */
    void routes(ReplacementServer s) {
        s.route("/userSetting/friend", true, this::list);
        s.route("/userSetting/friend/invite", true, this::invite);
        s.route("/userSetting/friend/accept", true, this::accept);
        s.route("/userSetting/friend/nickname", true, this::nickname);
        s.route("/userSetting/friend/delete", true, this::delete);
    }

    /**
     * POST /userSetting/friend {startIndex?, selectedCount?}：{friendInfos: [{id, name, nickName（我起的
     * 别名，没有时为对方昵称）, imageId, motto, role, status}]}，含待验证和待接受的请求。
     */
    Object list(Call c) {
        JsonArray page = new JsonArray();
        synchronized (store) {
            int start = Math.max(0, MarkingEndpoints.toInt(Endpoints.str(c.p, "startIndex")));
            int count = MarkingEndpoints.toInt(Endpoints.str(c.p, "selectedCount")), i = 0;
            for (Map.Entry<String, String> f : c.me.friends.entrySet()) {
                if (i++ < start || (count > 0 && page.size() >= count)) continue;
                Account a = store.account(f.getKey());
                JsonObject j = MarkingEndpoints.userJson(a);
                String alias = c.me.aliases.get(a.id);
                if (alias != null) j.addProperty("nickName", alias);
                j.addProperty("status", f.getValue());
                page.add(j);
            }
        }
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add("friendInfos", page);
        return o;
    }

    /**
     * POST /userSetting/friend/invite {friendId}：没有此用户（或是自己）100015E，已是好友或已请求过
     * 100016E；对方已请求过我时就此成为好友。
     */
    Object invite(Call c) {
        String id = Endpoints.str(c.p, "friendId");
        if (id == null) return Endpoints.result("000001E");
        synchronized (store) {
            Account a = store.account(id);
            if (a == null || a == c.me) return Endpoints.result("100015E");
            String status = c.me.friends.get(id);
            if (FRIEND.equals(status) || INVITED.equals(status)) return Endpoints.result("100016E");
            if (INVITING.equals(status)) return befriend(c.me, a);
            c.me.friends.put(a.id, INVITED);
            a.friends.put(c.me.id, INVITING);
            store.addMessage(a, "2", "2", name(c.me) + "请求加你为好友", c.me.id);
        }
        return Endpoints.result(Endpoints.OK);
    }

    /** POST /userSetting/friend/accept {friendId}：对方没有请求加我 100015E，已是好友 100016E */
    Object accept(Call c) {
        String id = Endpoints.str(c.p, "friendId");
        if (id == null) return Endpoints.result("000001E");
        synchronized (store) {
            String status = c.me.friends.get(id);
            if (FRIEND.equals(status)) return Endpoints.result("100016E");
            if (!INVITING.equals(status)) return Endpoints.result("100015E");
            return befriend(c.me, store.account(id));
        }
    }

    /** POST /userSetting/friend/nickname {friendId, nickName?}：给好友起别名（没有 nickName 时去掉别名） */
    Object nickname(Call c) {
        String id = Endpoints.str(c.p, "friendId"), alias = Endpoints.str(c.p, "nickName");
        if (id == null) return Endpoints.result("000001E");
        synchronized (store) {
            if (!FRIEND.equals(c.me.friends.get(id))) return Endpoints.result("100015E");
            if (alias == null) c.me.aliases.remove(id);
            else c.me.aliases.put(id, alias);
        }
        return Endpoints.result(Endpoints.OK);
    }

    /** POST /userSetting/friend/delete {friendId}：双方都不再是好友 */
    Object delete(Call c) {
        String id = Endpoints.str(c.p, "friendId");
        if (id == null) return Endpoints.result("000001E");
        synchronized (store) {
            if (!FRIEND.equals(c.me.friends.get(id))) return Endpoints.result("100015E");
            Account a = store.account(id);
            c.me.friends.remove(id);
            c.me.aliases.remove(id);
            a.friends.remove(c.me.id);
            a.aliases.remove(c.me.id);
        }
        return Endpoints.result(Endpoints.OK);
    }

    /** Makes me and a (who asked me) friends, and tells a. */
    private JsonObject befriend(Account me, Account a) {
        me.friends.put(a.id, FRIEND);
        a.friends.put(me.id, FRIEND);
        store.addMessage(a, "2", "2", name(me) + "已接受你的好友请求", me.id);
        return Endpoints.result(Endpoints.OK);
    }

    private static String name(Account a) {
        return a.nickName != null ? a.nickName : a.userName;
    }
}
