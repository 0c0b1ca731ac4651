package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.State.Account;
import backend.State.Lock;
import backend.State.Member;
import backend.State.Records;

/**
 * The record syncs (open, password/config log, alarm, fault) and the paged lists read back per
 * lock. Records are kept as the app sends them (LockOpenRecord, LockSetting, LockAlarmRecord,
 * LockFaultRecord as Gson writes them), without the local isSync flag.
 */
final class RecordsApi {

    private final State state;

    RecordsApi(State state) {
        this.state = state;
    }

    /**
     * Sync/SyncLockOpenRecord {mid, token, sn, lat, lng, openlist}. Each record also gets the
     * membername the open-record list shows: membernickname as sent, else the lock member's name.
     */
    JsonElement syncOpen(Call call) {
        Lock lock = joinedLock(call);
        for (JsonObject r : records(call, "openlist")) {
            if (!r.has("membernickname") || r.get("membernickname").getAsString().isEmpty()) {
                Member m = r.has("mid") ? lock.members.get(r.get("mid").getAsInt()) : null;
                if (m != null) {
                    r.addProperty("membernickname", m.membernickname);
                }
            }
            if (r.has("membernickname")) {
                r.addProperty("membername", r.get("membernickname").getAsString());
            }
            lock.open.add(r);
        }
        return null;
    }

    /** Sync/SyncLockPasswordLog {mid, token, sn, pwdloglist}. */
    JsonElement syncConfig(Call call) {
        return store(call, "pwdloglist", joinedLock(call).config);
    }

    /** Sync/SyncLockWarnRecord {mid, token, sn, warnlist}. */
    JsonElement syncAlarm(Call call) {
        return store(call, "warnlist", joinedLock(call).alarm);
    }

    /** Sync/SyncLockFault {mid, token, sn, faultlist}. */
    JsonElement syncFault(Call call) {
        return store(call, "faultlist", joinedLock(call).fault);
    }

    /** Sync/GetLockOpenRecord {mid, token, sn, pagesize, pageindex} -> [{openlists:[{date, openlist}]}]. */
    JsonElement getOpen(Call call) {
        return grouped(call, joinedLock(call).open, "openlists", "openlist");
    }

    /** Sync/GetLockPasswordLog {mid, token, sn, pagesize, pageindex} -> [{configLists:[{date, configList}]}]. */
    JsonElement getConfig(Call call) {
        return grouped(call, joinedLock(call).config, "configLists", "configList");
    }

    /** Sync/GetLockWarnRecord {mid, token, sn, pagesize, pageindex} -> [{warnlist}]. */
    JsonElement getAlarm(Call call) {
        JsonArray page = page(call, joinedLock(call).alarm);
        JsonObject entry = new JsonObject();
        entry.add("warnlist", page);
        JsonArray out = new JsonArray();
        out.add(entry);
        return out;
    }

    private JsonElement store(Call call, String listName, Records into) {
        for (JsonObject r : records(call, listName)) {
            into.add(r);
        }
        return null;
    }

    private static List<JsonObject> records(Call call, String listName) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : call.needList(listName)) {
            if (e.isJsonObject()) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.remove("isSync");
                out.add(r);
            }
        }
        return out;
    }

    /** One page of records, grouped by day (the first 10 characters of their time) in order. */
    private static JsonElement grouped(Call call, Records records, String groupsName, String listName) {
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonElement e : page(call, records)) {
            String time = records.time(e.getAsJsonObject());
            String date = time.length() >= 10 ? time.substring(0, 10) : time;
            if (group == null || !group.get("date").getAsString().equals(date)) {
                group = new JsonObject();
                group.addProperty("date", date);
                group.add(listName, new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray(listName).add(e);
        }
        JsonObject entry = new JsonObject();
        entry.add(groupsName, groups);
        JsonArray out = new JsonArray();
        out.add(entry);
        return out;
    }

    /** The page asked for, newest first; 100 when it is empty. */
    private static JsonArray page(Call call, Records records) {
        List<JsonObject> all = records.newestFirst();
        int size = call.num("pagesize") > 0 ? call.num("pagesize") : 20;
        int from = (Math.max(call.num("pageindex"), 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            page.add(all.get(i).deepCopy());
        }
        if (page.size() == 0) {
            throw new Fail(Codes.NO_DATA);
        }
        return page;
    }

    private Lock joinedLock(Call call) {
        Account user = state.user(call);
        Lock lock = state.lock(call.need("sn"));
        State.member(lock, user);
        return lock;
    }
}
