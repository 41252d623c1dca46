/*
 * Stands in for the app's server (see ReplacementServer): the endpoints of the older home tab's
 * message list (FragmentHome: the list, the unread poll that also feeds the new-friend badge,
 * marking read, deleting). The messages are the ones the server made from what happened (a
 * friend request or its acceptance, being added to or removed from a class, a published exam,
 * a registration), kept in the Store.
 */
package com.lanrimex.yeah100.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;

final class MessageEndpoints {

    private final Store store;

    MessageEndpoints(Store store) {
        this.store = store;
    }

    /** Registers this file's routes on the server. */
    void routes(ReplacementServer s) {
        s.route("/message/get", true, this::list);
        s.route("/message/new/get", true, this::list);
        s.route("/message/acknowledge", true, this::acknowledge);
        s.route("/message/delete", true, this::delete);
    }

    /**
     * POST /message/get {startIndex, selectedCount, messageType?, messageRead?} and
     * /message/new/get {startIndex, selectedCount, messageTypes: [..], messageRead?}：调用者的消息，
     * 从新到旧，按类型和已读（"0" 未读，"1" 已读）筛选，一页，带 totalCount。
     */
    Object list(Call c) {
        Set<String> types = new HashSet<>();
        for (JsonElement t : MarkingEndpoints.arr(c.p, "messageTypes")) types.add(t.getAsString());
        if (Endpoints.str(c.p, "messageType") != null) types.add(Endpoints.str(c.p, "messageType"));
        String read = Endpoints.str(c.p, "messageRead");
        List<JsonObject> found = new ArrayList<>();
        synchronized (store) {
            for (Store.Message m : store.messages(c.me)) {
                if (!types.isEmpty() && !types.contains(m.type)) continue;
                if (read != null && !read.equals(m.read ? "1" : "0")) continue;
                found.add(message(m));
            }
        }
        int start = Math.max(0, MarkingEndpoints.toInt(Endpoints.str(c.p, "startIndex")));
        int count = MarkingEndpoints.toInt(Endpoints.str(c.p, "selectedCount"));
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && (count <= 0 || i < start + count); i++) page.add(found.get(i));
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.addProperty("totalCount", found.size());
        o.add("messages", page);
        return o;
    }

    /** POST /message/acknowledge {messageId}：标记已读；不是调用者的消息 000012E */
    Object acknowledge(Call c) {
        String id = Endpoints.str(c.p, "messageId");
        if (id == null) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Message m = mine(c, id);
            if (m == null) return Endpoints.result("000012E");
            m.read = true;
        }
        return Endpoints.result(Endpoints.OK);
    }

    /** POST /message/delete {messageIds: [..]}：都是调用者的消息才删除，否则 000012E */
    Object delete(Call c) {
        JsonArray ids = MarkingEndpoints.arr(c.p, "messageIds");
        if (ids.size() == 0) return Endpoints.result("000001E");
        synchronized (store) {
            List<Store.Message> found = new ArrayList<>();
            for (JsonElement id : ids) {
                Store.Message m = mine(c, id.getAsString());
                if (m == null) return Endpoints.result("000012E");
                found.add(m);
            }
            for (Store.Message m : found) store.removeMessage(m);
        }
        return Endpoints.result(Endpoints.OK);
    }

    private Store.Message mine(Call c, String id) {
        for (Store.Message m : store.messages(c.me)) if (m.id.equals(id)) return m;
        return null;
    }

    /** entity/Message: id is the message's id (acknowledge, delete), messageRead "0"/"1" */
    private static JsonObject message(Store.Message m) {
        JsonObject j = new JsonObject();
        j.addProperty("id", m.id);
        j.addProperty("type", m.type);
        j.addProperty("subType", m.subType);
        j.addProperty("text", m.text);
        j.addProperty("date", m.date);
        j.addProperty("messageRead", m.read ? "1" : "0");
        j.addProperty("objectId", m.objectId);
        return j;
    }
}
