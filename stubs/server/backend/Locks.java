package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import backend.State.Account;
import backend.State.Grant;
import backend.State.Lock;
import backend.State.Member;

/**
 * Lock/* and the Sync/* calls about a lock's own state: pairing, name, deletion, members, basic
 * info, high settings, passwords and their notes, lock type and firmware.
 */
final class Locks {

    /** The basic-info fields SaveLockData and SyncLockInfo send and GetLockBasicInfo gives back. */
    private static final String[] INFO_FIELDS = {"zbversion", "fbversion", "wxbversion", "status",
            "dzfs", "fsstatus", "ysstatus", "yscrstatus", "xsstatus", "remainpower", "fckg", "lhqstatus"};
    /** The high settings SyncLockHighSet sends; -2 there means "unchanged". */
    private static final String[] HIGH_FIELDS = {"volume", "djtype", "language", "ccstatus",
            "safetype", "fcbj", "tbydset", "gbatype", "tdtype"};

    private final State state;
    private final Config config;
    private final Keys keys;

    Locks(State state, Config config, Keys keys) {
        this.state = state;
        this.config = config;
        this.keys = keys;
    }

    /**
     * Lock/GetRegisterLockToken {mid, token, bname} -> {mid, sn, cntr, tempk, tempklife, apptoken,
     * baddr, extra1, extra2}: new keys for pairing the lock with that Bluetooth name, kept until
     * SaveLockData. 122 for a name off the rule, 118 when someone else administers the lock.
     */
    JsonElement getRegisterLockToken(Call call) {
        Account user = state.user(call);
        String bname = call.need("bname");
        String sn = Keys.snFromName(bname);
        if (sn == null) {
            throw new Fail(Codes.BAD_BLE_NAME);
        }
        Lock lock = state.lockBySn(sn);
        if (lock == null) {
            lock = state.newLock(sn);
        }
        if (lock.adminMid != 0 && lock.adminMid != user.mid) {
            throw new Fail(Codes.LOCK_PAIRED);
        }
        lock.bname = bname;
        lock.pendingMid = user.mid;
        lock.pendingGrant = keys.grant(lock, user.mid, user.mid, state.randomBytes(16));
        Grant g = lock.pendingGrant;
        JsonObject data = new JsonObject();
        data.addProperty("mid", user.mid);
        data.addProperty("sn", sn);
        data.addProperty("cntr", g.cntr);
        data.addProperty("tempk", g.tempk);
        data.addProperty("tempklife", g.tempklife);
        data.addProperty("apptoken", g.apptoken);
        data.addProperty("baddr", lock.baddr);
        data.addProperty("extra1", g.extra1);
        data.addProperty("extra2", g.extra2);
        return data;
    }

    /**
     * Lock/SaveLockData {mid, token, sn, locknickname, versions and states} -> lockid: the lock is
     * paired, the caller its administrator with the keys from GetRegisterLockToken.
     */
    JsonElement saveLockData(Call call) {
        Account user = state.user(call);
        String sn = call.need("sn");
        String name = call.need("locknickname");
        Lock lock = state.lock(sn);
        if (lock.adminMid != 0 && lock.adminMid != user.mid) {
            throw new Fail(Codes.LOCK_PAIRED);
        }
        if (lock.pendingMid != user.mid || lock.pendingGrant == null) {
            throw new Fail(Codes.NO_LOCK);
        }
        Member m = lock.members.get(user.mid);
        if (m == null) {
            m = new Member();
            m.mid = user.mid;
            lock.members.put(user.mid, m);
        }
        m.admin = true;
        m.grant = lock.pendingGrant;
        m.locknickname = name;
        m.membernickname = user.nickname;
        m.invitesuccess = 0;
        m.validtimetype = 0;
        m.starttime = m.endtime = m.validweek = m.jzvalidtime = "";
        lock.adminMid = user.mid;
        lock.pendingMid = 0;
        lock.pendingGrant = null;
        copyFields(call, lock.info, INFO_FIELDS);
        if (call.has("modelnumber")) {
            lock.info.addProperty("modelnumber", call.str("modelnumber"));
        }
        return new JsonPrimitive(lock.lockid);
    }

    /** Lock/ModifyLockNickName {mid, token, lockid, nickname}: the caller's own name for the lock. */
    JsonElement modifyLockNickName(Call call) {
        Account user = state.user(call);
        String name = call.need("nickname");
        Member m = State.member(state.lock(call.num("lockid")), user);
        m.locknickname = name;
        return null;
    }

    /** Lock/DeleteLock {mid, token, lockid}: the administrator removes the lock and all about it. */
    JsonElement deleteLock(Call call) {
        Account user = state.user(call);
        Lock lock = state.lock(call.num("lockid"));
        if (lock.adminMid != user.mid) {
            throw new Fail(Codes.NOT_ADMIN);
        }
        state.locks.remove(lock.lockid);
        return null;
    }

    /**
     * Lock/DeleteLockMember {mid, token, lockid, bmid}: the administrator deletes member bmid; it is
     * listed as deleted (isdel 1) until DeleteNotify says the lock has forgotten it too.
     */
    JsonElement deleteLockMember(Call call) {
        memberToDelete(call).deleted = true;
        return null;
    }

    /** Lock/DeleteNotify {mid, token, lockid, bmid}: the administrator removed member bmid. */
    JsonElement deleteNotify(Call call) {
        Member m = memberToDelete(call);
        state.lock(call.num("lockid")).members.remove(m.mid);
        return null;
    }

    /** The general member bmid of lock lockid, which only the lock's administrator may delete. */
    private Member memberToDelete(Call call) {
        Account user = state.user(call);
        Lock lock = state.lock(call.num("lockid"));
        if (lock.adminMid != user.mid) {
            throw new Fail(Codes.NO_RIGHT_TO_DELETE);
        }
        Member m = lock.members.get(call.num("bmid"));
        if (m == null || m.admin) {
            throw new Fail(Codes.NOT_JOINED);
        }
        return m;
    }

    /** Lock/JudgeLockIsPair {sns: "SN,SN"}: 118 when one of them is paired already. */
    JsonElement judgeLockIsPair(Call call) {
        for (String sn : call.need("sns").split(",")) {
            Lock lock = state.lockBySn(sn.trim());
            if (lock != null && lock.adminMid != 0) {
                throw new Fail(Codes.LOCK_PAIRED);
            }
        }
        return null;
    }

    /** Lock/JudgeLockIsPair2 {param:[{bname,check1,check2}]} -> [{bname, ispair}], 1 = paired. */
    JsonElement judgeLockIsPair2(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : call.needList("param")) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("bname")) {
                continue;
            }
            String bname = e.getAsJsonObject().get("bname").getAsString();
            String sn = Keys.snFromName(bname);
            Lock lock = sn == null ? null : state.lockBySn(sn);
            JsonObject o = new JsonObject();
            o.addProperty("bname", bname);
            o.addProperty("ispair", lock != null && lock.adminMid != 0 ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    /** Lock/GetLockSNAndType {sn} -> {locksn, locktype}, the type from backend.properties. */
    JsonElement getLockSnAndType(Call call) {
        Lock lock = state.lock(call.need("sn"));
        String type = config.lockType(lock.sn);
        if (type == null) {
            throw new Fail(Codes.NO_DATA);
        }
        JsonObject data = new JsonObject();
        data.addProperty("locksn", lock.sn);
        data.addProperty("locktype", type);
        return data;
    }

    /**
     * Lock/GetLockVersion {mid, token, lockversion (the lock type)} -> {version, url, crc16} of the
     * firmware backend.properties names for that type; the url serves the file itself.
     */
    JsonElement getLockVersion(Call call) {
        state.user(call);
        String type = call.need("lockversion");
        File file = config.firmwareFile(type);
        String version = config.get("firmware." + type + ".version");
        if (file == null || version == null) {
            throw new Fail(Codes.NO_DATA);
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", version);
        data.addProperty("url", "http://" + call.host + "/firmware/" + file.getName());
        data.addProperty("crc16", Config.crc16(bytes));
        return data;
    }

    /**
     * Sync/GetLockMember {mid, token, sn?} -> [{sn, memberlist:[{mid, membernickname,
     * validtimetype, starttime, endtime, jzvalidtime, validweek, isdel (1 deleted)}]}]: the members
     * (not the administrator) of that lock, or without sn of every lock the caller administers. 100 when
     * there are none.
     */
    JsonElement getLockMember(Call call) {
        Account user = state.user(call);
        JsonArray out = new JsonArray();
        String sn = call.str("sn");
        if (sn != null && !sn.trim().isEmpty()) {
            Lock lock = state.lock(sn.trim());
            State.member(lock, user);
            addMembers(out, lock);
        } else {
            for (Lock lock : state.locks.values()) {
                if (lock.adminMid == user.mid) {
                    addMembers(out, lock);
                }
            }
        }
        if (out.size() == 0) {
            throw new Fail(Codes.NO_DATA);
        }
        return out;
    }

    private static void addMembers(JsonArray out, Lock lock) {
        JsonArray list = new JsonArray();
        for (Member m : lock.members.values()) {
            if (m.admin) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("mid", m.mid);
            o.addProperty("membernickname", m.membernickname);
            o.addProperty("validtimetype", m.validtimetype);
            o.addProperty("starttime", m.starttime);
            o.addProperty("endtime", m.endtime);
            o.addProperty("jzvalidtime", m.jzvalidtime);
            o.addProperty("validweek", m.validweek);
            o.addProperty("isdel", m.deleted ? 1 : 0);
            list.add(o);
        }
        if (list.size() > 0) {
            JsonObject entry = new JsonObject();
            entry.addProperty("sn", lock.sn);
            entry.add("memberlist", list);
            out.add(entry);
        }
    }

    /** Sync/GetLockBasicInfo {mid, token, sn} -> [{remainpower, versions, states}]. */
    JsonElement getLockBasicInfo(Call call) {
        Lock lock = joinedLock(call);
        if (lock.info.size() == 0) {
            throw new Fail(Codes.NO_DATA);
        }
        JsonArray out = new JsonArray();
        out.add(lock.info.deepCopy());
        return out;
    }

    /** Sync/SyncLockInfo {mid, token, sn, versions and states}. */
    JsonElement syncLockInfo(Call call) {
        copyFields(call, joinedLock(call).info, INFO_FIELDS);
        return null;
    }

    /** Sync/GetLockHighSet {mid, token, sn} -> [{volume, language, tdtype, safetype, ...}]. */
    JsonElement getLockHighSet(Call call) {
        Lock lock = joinedLock(call);
        if (lock.highSet.size() == 0) {
            throw new Fail(Codes.NO_DATA);
        }
        JsonArray out = new JsonArray();
        out.add(lock.highSet.deepCopy());
        return out;
    }

    /** Sync/SyncLockHighSet {mid, token, sn, settings}: a setting sent as -2 stays as it was. */
    JsonElement syncLockHighSet(Call call) {
        Lock lock = joinedLock(call);
        for (String field : HIGH_FIELDS) {
            if (call.has(field) && call.num(field) != -2) {
                lock.highSet.addProperty(field, call.num(field));
            }
        }
        return null;
    }

    /**
     * Sync/SyncLockPassword {mid, token, sn, pwdlist:[{type, pwdcontent, note, ...}]}: the list
     * is all the lock holds of each type it names, so entries of those types not in it are gone.
     * Notes survive a sync that sends them empty.
     */
    JsonElement syncLockPassword(Call call) {
        Lock lock = joinedLock(call);
        JsonArray list = call.needList("pwdlist");
        Set<Integer> types = new HashSet<>();
        Set<String> present = new HashSet<>();
        for (JsonElement e : list) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject p = e.getAsJsonObject();
            int type = p.has("type") ? p.get("type").getAsInt() : 0;
            String content = p.has("pwdcontent") ? p.get("pwdcontent").getAsString() : "";
            String note = p.has("note") && !p.get("note").isJsonNull() ? p.get("note").getAsString() : "";
            types.add(type);
            present.add(type + ":" + content);
            JsonObject entry = password(lock, type, content);
            if (!note.isEmpty()) {
                entry.addProperty("note", note);
            }
        }
        for (Iterator<Map.Entry<String, JsonObject>> it = lock.passwords.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, JsonObject> e = it.next();
            if (types.contains(e.getValue().get("pwdtype").getAsInt()) && !present.contains(e.getKey())) {
                it.remove();
            }
        }
        return null;
    }

    /**
     * Lock/GetLockPwdNote {mid, token, lockid, pwdtype, pwdcontent: "1,2,3"} -> [{pwdtype,
     * pwdcontent, note}] for each index asked.
     */
    JsonElement getLockPwdNote(Call call) {
        Account user = state.user(call);
        String contents = call.need("pwdcontent");
        Lock lock = state.lock(call.num("lockid"));
        State.member(lock, user);
        int type = call.num("pwdtype");
        JsonArray out = new JsonArray();
        for (String content : contents.split(",")) {
            if (!content.trim().isEmpty()) {
                out.add(password(lock, type, content.trim()).deepCopy());
            }
        }
        return out;
    }

    /** Lock/ModifyLockPwdNote {mid, token, lockid, pwdtype, pwdcontent, note}. */
    JsonElement modifyLockPwdNote(Call call) {
        Account user = state.user(call);
        String content = call.need("pwdcontent");
        Lock lock = state.lock(call.num("lockid"));
        State.member(lock, user);
        password(lock, call.num("pwdtype"), content).addProperty("note", call.opt("note"));
        return null;
    }

    /** Lock/DeleteLockPassword {mid, token, lockid, type, pwdcontent}. */
    JsonElement deleteLockPassword(Call call) {
        Account user = state.user(call);
        String content = call.need("pwdcontent");
        Lock lock = state.lock(call.num("lockid"));
        State.member(lock, user);
        lock.passwords.remove(call.num("type") + ":" + content);
        return null;
    }

    private static JsonObject password(Lock lock, int type, String content) {
        return lock.passwords.computeIfAbsent(type + ":" + content, key -> {
            JsonObject o = new JsonObject();
            o.addProperty("pwdtype", type);
            o.addProperty("pwdcontent", content);
            o.addProperty("note", "");
            return o;
        });
    }

    /** The lock a body's sn names, once the caller's token and membership are checked. */
    private Lock joinedLock(Call call) {
        Account user = state.user(call);
        Lock lock = state.lock(call.need("sn"));
        State.member(lock, user);
        return lock;
    }

    private static void copyFields(Call call, JsonObject into, String[] fields) {
        for (String field : fields) {
            if (call.has(field)) {
                into.add(field, call.body.get(field).deepCopy());
            }
        }
    }
}
