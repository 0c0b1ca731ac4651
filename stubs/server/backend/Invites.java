package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.State.Account;
import backend.State.Invite;
import backend.State.Lock;
import backend.State.Member;
import backend.State.Message;

/**
 * Invite/* and Message/*: invitations to join a lock or to take over as its administrator, the
 * messages they make for both sides, and those messages' read state.
 */
final class Invites {

    private final State state;
    private final Keys keys;
    private final long inviteMillis;

    Invites(State state, Config config, Keys keys) {
        this.state = state;
        this.keys = keys;
        this.inviteMillis = config.getInt("inviteHours", 24) * 3_600_000L;
    }

    /**
     * Invite/SendJoinInvite {mid, token, byqaccount, nickname, lockids: "1,2", validtimetype,
     * starttime, endtime, validweek, jzvalidtime}: one invitation per lock, each a message to both.
     */
    JsonElement sendJoinInvite(Call call) {
        Account user = state.user(call);
        String phone = call.need("byqaccount");
        String nickname = call.need("nickname");
        String lockids = call.need("lockids");
        Account invitee = state.byPhone(phone);
        if (invitee == null) {
            throw new Fail(Codes.INVITEE_UNKNOWN);
        }
        List<Lock> locks = new ArrayList<>();
        for (String id : lockids.split(",")) {
            Lock lock = state.lock(parseId(id, Codes.NO_LOCK));
            if (lock.adminMid != user.mid) {
                throw new Fail(Codes.NO_RIGHT_TO_INVITE);
            }
            if (lock.members.containsKey(invitee.mid)) {
                throw new Fail(Codes.ALREADY_EXISTS);
            }
            if (nicknameOnLock(lock, nickname)) {
                throw new Fail(Codes.NICKNAME_USED);
            }
            locks.add(lock);
        }
        for (Lock lock : locks) {
            Invite inv = newInvite(lock, user, invitee, false);
            inv.nickname = nickname;
            inv.validtimetype = call.num("validtimetype");
            inv.starttime = call.opt("starttime");
            inv.endtime = call.opt("endtime");
            inv.validweek = call.opt("validweek");
            inv.jzvalidtime = call.opt("jzvalidtime");
            String lockName = adminName(lock);
            state.newMessage(invitee.mid, 1, inv, "Invitation",
                    user.nickname + " invites you to use the lock \"" + lockName + "\" as " + nickname + ".");
            state.newMessage(user.mid, 0, inv, "Invitation sent",
                    "You invited " + invitee.account + " to use the lock \"" + lockName + "\" as " + nickname + ".");
        }
        return null;
    }

    /**
     * Invite/SendManageInvite {mid, token, lockid, byqmid}: the administrator offers the lock to
     * one of its members.
     */
    JsonElement sendManageInvite(Call call) {
        Account user = state.user(call);
        Lock lock = state.lock(call.num("lockid"));
        if (lock.adminMid != user.mid) {
            throw new Fail(Codes.NO_RIGHT_TO_TRANSFER);
        }
        Member target = lock.members.get(call.num("byqmid"));
        if (target == null || target.admin) {
            throw new Fail(Codes.NOT_JOINED);
        }
        Account invitee = state.accounts.get(target.mid);
        Invite inv = newInvite(lock, user, invitee, true);
        inv.nickname = target.membernickname;
        String lockName = adminName(lock);
        state.newMessage(invitee.mid, 1, inv, "Administrator invitation",
                user.nickname + " invites you to become the administrator of the lock \"" + lockName + "\".");
        state.newMessage(user.mid, 0, inv, "Administrator invitation sent",
                "You invited " + target.membernickname + " to become the administrator of the lock \""
                        + lockName + "\".");
        return null;
    }

    /**
     * Invite/HandleInvite {msgid, mid, token, type}: type 1 accepts and answers the lock with the
     * invitee's new keys (GetInviteLockData); 2 (or 0) refuses.
     */
    JsonElement handleInvite(Call call) {
        Account user = state.user(call);
        Message msg = state.messages.get(call.num("msgid"));
        if (msg == null || msg.mid != user.mid) {
            throw new Fail(Codes.NO_MESSAGE);
        }
        Invite inv = state.invites.get(msg.inviteId);
        if (msg.msgtype != 1 || inv == null) {
            throw new Fail(Codes.NO_INVITE);
        }
        switch (inv.shownStatus(System.currentTimeMillis())) {
            case 1: throw new Fail(Codes.INVITE_ACCEPTED);
            case 2: throw new Fail(Codes.INVITE_REFUSED);
            case 3: throw new Fail(Codes.INVITE_EXPIRED);
            default: break;
        }
        int type = call.num("type");
        if (type == 0 || type == 2) {
            inv.status = 2;
            return null;
        }
        if (type != 1) {
            throw new Fail(Codes.FAILED);
        }
        Lock lock = state.lock(inv.lockid);
        Member m = inv.admin ? takeOver(lock, inv, user) : join(lock, inv, user);
        inv.status = 1;
        // The login answer's LockInfo, with the invitee's mid: GetInviteLockData.
        JsonObject data = Accounts.lockInfo(lock, m);
        data.addProperty("mid", user.mid);
        return data;
    }

    private Member join(Lock lock, Invite inv, Account user) {
        if (lock.adminMid != inv.fromMid) {
            throw new Fail(Codes.NOT_ADMIN);
        }
        if (lock.members.containsKey(user.mid)) {
            throw new Fail(Codes.ALREADY_EXISTS);
        }
        Member m = new Member();
        m.mid = user.mid;
        m.locknickname = adminName(lock);
        m.membernickname = inv.nickname;
        m.validtimetype = inv.validtimetype;
        m.starttime = inv.starttime;
        m.endtime = inv.endtime;
        m.validweek = inv.validweek;
        m.jzvalidtime = inv.jzvalidtime;
        m.invitesuccess = 1;
        m.grant = keys.grant(lock, lock.adminMid, user.mid, state.randomBytes(16));
        lock.members.put(user.mid, m);
        return m;
    }

    /** The member becomes administrator; the old administrator stays on as an unrestricted member. */
    private Member takeOver(Lock lock, Invite inv, Account user) {
        if (lock.adminMid != inv.fromMid) {
            throw new Fail(Codes.NOT_ADMIN);
        }
        Member m = lock.members.get(user.mid);
        if (m == null) {
            throw new Fail(Codes.NOT_JOINED);
        }
        Member old = lock.members.get(lock.adminMid);
        old.admin = false;
        old.invitesuccess = 2;
        m.admin = true;
        m.validtimetype = 0;
        m.starttime = m.endtime = m.validweek = m.jzvalidtime = "";
        m.invitesuccess = 1;
        m.grant = keys.grant(lock, old.mid, user.mid, state.randomBytes(16));
        lock.adminMid = user.mid;
        return m;
    }

    /** Invite/InviteNotify {mid, token, lockid}: the accepted invitation is done at the lock too. */
    JsonElement inviteNotify(Call call) {
        Account user = state.user(call);
        Member m = State.member(state.lock(call.num("lockid")), user);
        if (m.invitesuccess == 1) {
            m.invitesuccess = 2;
        }
        return null;
    }

    /** Invite/JudgeNicknameExists {mid, token, lockid, nickname}: 108 when a member has it. */
    JsonElement judgeNicknameExists(Call call) {
        state.user(call);
        String nickname = call.need("nickname");
        if (nicknameOnLock(state.lock(call.num("lockid")), nickname)) {
            throw new Fail(Codes.NICKNAME_USED);
        }
        return null;
    }

    /**
     * Message/GetMessageList {mid, token, pagesize, pageindex} -> {noreadmessagenum, msglist:[{msgid,
     * msgtype, title, content, createtime, invitetype, isread, invitestatus}]}, newest first. 100
     * when the user has no messages at all.
     */
    JsonElement getMessageList(Call call) {
        Account user = state.user(call);
        List<Message> mine = new ArrayList<>();
        for (Message m : state.messages.values()) {
            if (m.mid == user.mid) {
                mine.add(0, m);
            }
        }
        if (mine.isEmpty()) {
            throw new Fail(Codes.NO_DATA);
        }
        int size = call.num("pagesize") > 0 ? call.num("pagesize") : 20;
        int from = (Math.max(call.num("pageindex"), 1) - 1) * size;
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (int i = from; i < mine.size() && i < from + size; i++) {
            Message m = mine.get(i);
            Invite inv = state.invites.get(m.inviteId);
            JsonObject o = new JsonObject();
            o.addProperty("msgid", m.msgid);
            o.addProperty("msgtype", m.msgtype);
            o.addProperty("title", m.title);
            o.addProperty("content", m.content);
            o.addProperty("createtime", m.createtime);
            o.addProperty("invitetype", inv != null && inv.admin ? 1 : 0);
            o.addProperty("isread", m.isread);
            o.addProperty("invitestatus", inv != null ? inv.shownStatus(now) : 0);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("noreadmessagenum", state.unread(user.mid));
        data.add("msglist", list);
        return data;
    }

    /** Message/SetMessageIsRead {mid, token, msgid: "1,2"}. */
    JsonElement setMessageIsRead(Call call) {
        for (Message m : ownMessages(call, "msgid")) {
            m.isread = 1;
        }
        return null;
    }

    /** Message/BatchDeleteMessage {mid, token, msgids: "1,2"}. */
    JsonElement batchDeleteMessage(Call call) {
        for (Message m : ownMessages(call, "msgids")) {
            state.messages.remove(m.msgid);
        }
        return null;
    }

    /** The caller's messages a comma-separated id field names; 115 when one is not theirs. */
    private List<Message> ownMessages(Call call, String field) {
        Account user = state.user(call);
        List<Message> list = new ArrayList<>();
        for (String id : call.need(field).split(",")) {
            Message m = state.messages.get(parseId(id, Codes.NO_MESSAGE));
            if (m == null || m.mid != user.mid) {
                throw new Fail(Codes.NO_MESSAGE);
            }
            list.add(m);
        }
        return list;
    }

    private Invite newInvite(Lock lock, Account from, Account to, boolean admin) {
        Invite inv = state.newInvite();
        inv.lockid = lock.lockid;
        inv.fromMid = from.mid;
        inv.toMid = to.mid;
        inv.admin = admin;
        inv.expiresAt = System.currentTimeMillis() + inviteMillis;
        return inv;
    }

    /** The lock's name as its administrator calls it. */
    private static String adminName(Lock lock) {
        Member admin = lock.members.get(lock.adminMid);
        return admin != null ? admin.locknickname : lock.sn;
    }

    private static boolean nicknameOnLock(Lock lock, String nickname) {
        for (Member m : lock.members.values()) {
            if (nickname.equals(m.membernickname)) {
                return true;
            }
        }
        return false;
    }

    private static int parseId(String text, int failCode) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail(failCode);
        }
    }
}
