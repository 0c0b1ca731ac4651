package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import backend.State.Account;
import backend.State.Lock;
import backend.State.Member;
import backend.State.SentCode;

/**
 * Member/*: verification codes, register, login, passwords, gesture password, nickname, device
 * change, feedback.
 */
final class Accounts {

    private final State state;
    private final long codeMillis;
    private final int smsPerDay;

    Accounts(State state, Config config) {
        this.state = state;
        this.codeMillis = config.getInt("codeMinutes", 5) * 60_000L;
        this.smsPerDay = config.getInt("smsPerDay", 0);
    }

    /**
     * Member/SendValidCode {account, type}. type 0 (RegisterActivity) is for a new account; 1
     * (forgotten password) and 2 (device change) for a registered one. The code goes to the
     * console as the SMS.
     */
    JsonElement sendValidCode(Call call) {
        String phone = call.need("account");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(Codes.BAD_PHONE);
        }
        boolean registered = state.byPhone(phone) != null;
        if (call.num("type") == 0 && registered) {
            throw new Fail(Codes.REGISTERED);
        }
        if (call.num("type") != 0 && !registered) {
            throw new Fail(Codes.NOT_REGISTERED);
        }
        String day = phone + " " + LocalDate.now();
        int sent = state.smsCount.getOrDefault(day, 0);
        if (smsPerDay > 0 && sent >= smsPerDay) {
            throw new Fail(Codes.TOO_MANY_SMS);
        }
        state.smsCount.put(day, sent + 1);
        String code = String.format("%06d", state.random.nextInt(1_000_000));
        state.codes.put(phone, new SentCode(code, System.currentTimeMillis()));
        state.lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return null;
    }

    /** Member/Register {account, yzm, pwd, nickname, registrationid, deviceid} -> {mid, token}. */
    JsonElement register(Call call) {
        String phone = call.need("account");
        String yzm = call.need("yzm");
        String pwd = call.need("pwd");
        String nickname = call.need("nickname");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(Codes.BAD_PHONE);
        }
        if (state.byPhone(phone) != null) {
            throw new Fail(Codes.REGISTERED);
        }
        checkCode(phone, yzm);
        if (nicknameTaken(nickname, 0)) {
            throw new Fail(Codes.NICKNAME_USED);
        }
        state.codes.remove(phone);
        Account a = state.newAccount();
        a.account = phone;
        a.pwd = pwd;
        a.nickname = nickname;
        a.deviceid = call.str("deviceid");
        a.registrationid = call.str("registrationid");
        a.token = state.newToken();
        JsonObject data = new JsonObject();
        data.addProperty("mid", a.mid);
        data.addProperty("token", a.token);
        return data;
    }

    /**
     * Member/Login {account, pwd, deviceid, registrationid} -> LoginData with a new token (the old
     * one goes stale). 121 when the account is bound to another device, 124 when it has no gesture
     * password yet.
     */
    JsonElement login(Call call) {
        String phone = call.need("account");
        String pwd = call.need("pwd");
        Account a = state.byPhone(phone);
        if (a == null) {
            throw new Fail(Codes.NOT_REGISTERED);
        }
        if (!pwd.equalsIgnoreCase(a.pwd)) {
            throw new Fail(Codes.WRONG_PASSWORD);
        }
        String deviceid = call.str("deviceid");
        if (a.deviceid != null && !a.deviceid.isEmpty() && !a.deviceid.equals(deviceid)) {
            throw new Fail(Codes.OTHER_DEVICE);
        }
        if (a.sspwd == null) {
            throw new Fail(Codes.NO_GESTURE);
        }
        if (a.deviceid == null || a.deviceid.isEmpty()) {
            a.deviceid = deviceid;
        }
        if (call.has("registrationid")) {
            a.registrationid = call.str("registrationid");
        }
        a.token = state.newToken();
        return loginData(a);
    }

    private JsonObject loginData(Account a) {
        JsonArray mlock = new JsonArray();
        JsonArray jlock = new JsonArray();
        for (Lock lock : state.locks.values()) {
            Member m = lock.members.get(a.mid);
            if (m != null) {
                (m.admin ? mlock : jlock).add(lockInfo(lock, m));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("mid", a.mid);
        data.addProperty("token", a.token);
        data.addProperty("account", a.account);
        data.addProperty("nickname", a.nickname);
        data.addProperty("sspwd", a.sspwd);
        data.addProperty("noreadmessagenum", state.unread(a.mid));
        data.addProperty("managelocknum", mlock.size());
        data.addProperty("joinlocknum", jlock.size());
        // A list with no lock is left out, as the app's LoginData expects of the server.
        if (mlock.size() > 0) {
            data.add("mlock", mlock);
        }
        if (jlock.size() > 0) {
            data.add("jlock", jlock);
        }
        return data;
    }

    /** One LockInfo of the login answer. */
    static JsonObject lockInfo(Lock lock, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("lockid", lock.lockid);
        o.addProperty("sn", lock.sn);
        o.addProperty("bname", lock.bname);
        o.addProperty("baddr", lock.baddr);
        o.addProperty("locknickname", m.locknickname);
        o.addProperty("cntr", m.grant.cntr);
        o.addProperty("tempk", m.grant.tempk);
        o.addProperty("tempklife", m.grant.tempklife);
        o.addProperty("apptoken", m.grant.apptoken);
        o.addProperty("extra1", m.grant.extra1);
        o.addProperty("extra2", m.grant.extra2);
        o.addProperty("extra3", m.grant.extra3);
        o.addProperty("validtimetype", m.validtimetype);
        o.addProperty("starttime", m.starttime);
        o.addProperty("endtime", m.endtime);
        o.addProperty("validweek", m.validweek);
        o.addProperty("jzvalidtime", m.jzvalidtime);
        o.addProperty("invitesuccess", m.invitesuccess);
        return o;
    }

    /** Member/ModifyNickName {mid, token, nickname}. */
    JsonElement modifyNickName(Call call) {
        Account a = state.user(call);
        String nickname = call.need("nickname");
        if (nicknameTaken(nickname, a.mid)) {
            throw new Fail(Codes.NICKNAME_USED);
        }
        a.nickname = nickname;
        return null;
    }

    /** Member/ValidOldPwd {mid, token, oldpwd}. */
    JsonElement validOldPwd(Call call) {
        Account a = state.user(call);
        if (!call.need("oldpwd").equalsIgnoreCase(a.pwd)) {
            throw new Fail(Codes.WRONG_OLD_PASSWORD);
        }
        return null;
    }

    /** Member/ModifyPwd {mid, token, oldpwd, newpwd}. */
    JsonElement modifyPwd(Call call) {
        Account a = state.user(call);
        String oldpwd = call.need("oldpwd");
        String newpwd = call.need("newpwd");
        if (!oldpwd.equalsIgnoreCase(a.pwd)) {
            throw new Fail(Codes.WRONG_OLD_PASSWORD);
        }
        if (newpwd.equalsIgnoreCase(a.pwd)) {
            throw new Fail(Codes.SAME_PASSWORD);
        }
        a.pwd = newpwd;
        return null;
    }

    /** Member/ValidYzm {account, yzm}: checks a forgotten-password code and allows ResetPwd. */
    JsonElement validYzm(Call call) {
        String phone = call.need("account");
        String yzm = call.need("yzm");
        Account a = registered(phone);
        checkCode(phone, yzm);
        state.codes.remove(phone);
        a.resetUntil = System.currentTimeMillis() + codeMillis;
        return null;
    }

    /** Member/ResetPwd {account, pwd}: only within the time a ValidYzm opened. */
    JsonElement resetPwd(Call call) {
        String phone = call.need("account");
        String pwd = call.need("pwd");
        Account a = registered(phone);
        if (System.currentTimeMillis() > a.resetUntil) {
            throw new Fail(Codes.CODE_NOT_ASKED);
        }
        if (pwd.equalsIgnoreCase(a.pwd)) {
            throw new Fail(Codes.SAME_PASSWORD);
        }
        a.pwd = pwd;
        a.resetUntil = 0;
        return null;
    }

    /** Member/SaveSSPwd {account, sspwd, qrsspwd}: the app sends the pattern's MD5 twice. */
    JsonElement saveSSPwd(Call call) {
        String phone = call.need("account");
        String sspwd = call.need("sspwd");
        String qrsspwd = call.need("qrsspwd");
        Account a = registered(phone);
        if (!sspwd.equals(qrsspwd)) {
            throw new Fail(Codes.PASSWORDS_DIFFER);
        }
        a.sspwd = sspwd;
        return null;
    }

    /**
     * Member/ChangeDevice {account, deviceid, yzm}: binds the account to this device; the session
     * on the old one ends (its token answers 1000).
     */
    JsonElement changeDevice(Call call) {
        String phone = call.need("account");
        String deviceid = call.need("deviceid");
        String yzm = call.need("yzm");
        Account a = registered(phone);
        checkCode(phone, yzm);
        state.codes.remove(phone);
        a.deviceid = deviceid;
        a.token = null;
        return null;
    }

    /** Member/SaveFeedBack {mid, token, content, contactway}. */
    JsonElement saveFeedBack(Call call) {
        Account a = state.user(call);
        JsonObject entry = new JsonObject();
        entry.addProperty("mid", a.mid);
        entry.addProperty("content", call.need("content"));
        entry.addProperty("contactway", call.opt("contactway"));
        entry.addProperty("createtime", State.now());
        state.feedback.add(entry);
        System.out.println("Feedback from " + a.account + ": " + entry.get("content").getAsString());
        return null;
    }

    private Account registered(String phone) {
        Account a = state.byPhone(phone);
        if (a == null) {
            throw new Fail(Codes.NOT_REGISTERED);
        }
        return a;
    }

    /** 107 when no code is waiting for the phone, 105 when it is too old, 106 when it differs. */
    private void checkCode(String phone, String yzm) {
        SentCode sent = state.codes.get(phone);
        if (sent == null) {
            throw new Fail(Codes.CODE_NOT_ASKED);
        }
        if (System.currentTimeMillis() - sent.sentAt > codeMillis) {
            throw new Fail(Codes.CODE_EXPIRED);
        }
        if (!sent.code.equals(yzm)) {
            throw new Fail(Codes.CODE_WRONG);
        }
    }

    private boolean nicknameTaken(String nickname, int exceptMid) {
        for (Account a : state.accounts.values()) {
            if (a.mid != exceptMid && nickname.equals(a.nickname)) {
                return true;
            }
        }
        return false;
    }
}
