package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Everything the stand-in remembers, in memory only: accounts, verification codes, locks with
 * their members, keys, settings and records, invitations and messages, feedback. Handlers run one
 * at a time while holding this object's monitor.
 */
final class State {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final SecureRandom random = new SecureRandom();

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, SentCode> codes = new LinkedHashMap<>();
    /** The last code sent per phone, kept after use so tests can read it. */
    final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    /** Codes sent per phone and day, "phone date" as key. */
    final Map<String, Integer> smsCount = new LinkedHashMap<>();
    final Map<Integer, Lock> locks = new LinkedHashMap<>();
    final Map<Integer, Invite> invites = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();

    private int nextMid = 1;
    private int nextLockId = 1;
    private int nextInviteId = 1;
    private int nextMsgId = 1;

    static final class Account {
        int mid;
        String account;
        /** MD5 of the password as the app sends it (32 upper-case hex digits). */
        String pwd;
        String nickname;
        String deviceid;
        String registrationid;
        /** MD5 of the gesture pattern as the app sends it; null until set. */
        String sspwd;
        /** The current session token; null after the account moved to another device. */
        String token;
        /** Until when ResetPwd is allowed, after ValidYzm accepted a code. */
        long resetUntil;
    }

    static final class SentCode {
        final String code;
        final long sentAt;

        SentCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** Key material handed to one user for one lock (see {@link Keys}). */
    static final class Grant {
        int cntr;
        String tempk;
        String tempklife;
        String apptoken;
        String extra1;
        String extra2;
        String extra3;
    }

    /** A user's place on a lock: the administrator or a member, with validity and keys. */
    static final class Member {
        int mid;
        boolean admin;
        /** The user's own name for the lock. */
        String locknickname = "";
        /** The user's name on this lock, as the administrator gave it in the invitation. */
        String membernickname = "";
        int validtimetype;
        String starttime = "";
        String endtime = "";
        String validweek = "";
        String jzvalidtime = "";
        /** 0 paired as administrator, 1 accepted but not yet done at the lock, 2 done. */
        int invitesuccess;
        /** Deleted by the administrator (DeleteLockMember), until DeleteNotify says the lock forgot it too. */
        boolean deleted;
        Grant grant;
    }

    static final class Lock {
        int lockid;
        String sn;
        String bname;
        /** Unknown to the stand-in (the app only stores it), so always "". */
        String baddr = "";
        /** The administrator's mid, 0 while the lock is not paired. */
        int adminMid;
        /** Who asked GetRegisterLockToken last and the keys they got, until SaveLockData. */
        int pendingMid;
        Grant pendingGrant;
        /** Counts the grants handed out for this lock; each grant carries the new value. */
        int cntr;
        final Map<Integer, Member> members = new LinkedHashMap<>();
        /** Basic state as SaveLockData and SyncLockInfo send it. */
        final JsonObject info = new JsonObject();
        /** High settings as SyncLockHighSet sends them; empty until the first sync. */
        final JsonObject highSet = new JsonObject();
        /** Passwords, fingerprints and cards by "type:index", each {pwdtype, pwdcontent, note}. */
        final Map<String, JsonObject> passwords = new LinkedHashMap<>();
        final Records open = new Records("opentime");
        final Records config = new Records("logtime");
        final Records alarm = new Records("warntime");
        final Records fault = new Records("faulttime");
    }

    /** One kind of record of one lock, as the syncs send them; the same record is kept once. */
    static final class Records {
        final String timeField;
        final List<JsonObject> list = new ArrayList<>();
        private final Set<String> seen = new LinkedHashSet<>();

        Records(String timeField) {
            this.timeField = timeField;
        }

        boolean add(JsonObject record) {
            if (!seen.add(record.toString())) {
                return false;
            }
            list.add(record);
            return true;
        }

        String time(JsonObject record) {
            return record.has(timeField) && !record.get(timeField).isJsonNull()
                    ? record.get(timeField).getAsString() : "";
        }

        /** Newest first, by the record's time text (yyyy-MM-dd HH:mm:ss sorts as text). */
        List<JsonObject> newestFirst() {
            List<JsonObject> sorted = new ArrayList<>(list);
            sorted.sort((a, b) -> time(b).compareTo(time(a)));
            return sorted;
        }
    }

    static final class Invite {
        int id;
        int lockid;
        int fromMid;
        int toMid;
        /** True for a transfer of the administrator, false to join as a member. */
        boolean admin;
        String nickname = "";
        int validtimetype;
        String starttime = "";
        String endtime = "";
        String validweek = "";
        String jzvalidtime = "";
        long expiresAt;
        /** 0 pending, 1 accepted, 2 refused. */
        int status;

        /** As the message list shows it: 3 once a pending invitation has expired. */
        int shownStatus(long now) {
            return status == 0 && now > expiresAt ? 3 : status;
        }
    }

    static final class Message {
        int msgid;
        int mid;
        /** 0 an invitation this user sent, 1 one this user received. */
        int msgtype;
        int inviteId;
        String title;
        String content;
        String createtime;
        int isread;
    }

    // ---- look-ups shared by the handlers ----

    /** The account a request's mid and token name; 1000 when the token is not its current one. */
    Account user(Call call) {
        Account account = accounts.get(call.num("mid"));
        String token = call.str("token");
        if (account == null || account.token == null || !account.token.equals(token)) {
            throw new Fail(Codes.BAD_TOKEN);
        }
        return account;
    }

    Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.account.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    Lock lockBySn(String sn) {
        for (Lock lock : locks.values()) {
            if (lock.sn.equals(sn)) {
                return lock;
            }
        }
        return null;
    }

    Lock lock(int lockid) {
        Lock lock = locks.get(lockid);
        if (lock == null) {
            throw new Fail(Codes.NO_LOCK);
        }
        return lock;
    }

    Lock lock(String sn) {
        Lock lock = lockBySn(sn);
        if (lock == null) {
            throw new Fail(Codes.NO_LOCK);
        }
        return lock;
    }

    /** The user's place on the lock; 119 when the user has not joined it. */
    static Member member(Lock lock, Account user) {
        Member m = lock.members.get(user.mid);
        if (m == null) {
            throw new Fail(Codes.NOT_JOINED);
        }
        return m;
    }

    Account newAccount() {
        Account a = new Account();
        a.mid = nextMid++;
        accounts.put(a.mid, a);
        return a;
    }

    Lock newLock(String sn) {
        Lock lock = new Lock();
        lock.lockid = nextLockId++;
        lock.sn = sn;
        locks.put(lock.lockid, lock);
        return lock;
    }

    Invite newInvite() {
        Invite invite = new Invite();
        invite.id = nextInviteId++;
        invites.put(invite.id, invite);
        return invite;
    }

    Message newMessage(int mid, int msgtype, Invite invite, String title, String content) {
        Message m = new Message();
        m.msgid = nextMsgId++;
        m.mid = mid;
        m.msgtype = msgtype;
        m.inviteId = invite.id;
        m.title = title;
        m.content = content;
        m.createtime = now();
        messages.put(m.msgid, m);
        return m;
    }

    int unread(int mid) {
        int n = 0;
        for (Message m : messages.values()) {
            if (m.mid == mid && m.isread == 0) {
                n++;
            }
        }
        return n;
    }

    String newToken() {
        return Keys.hex(randomBytes(16));
    }

    byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
