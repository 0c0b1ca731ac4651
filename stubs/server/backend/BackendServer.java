/*
 * A stand-in for the lock app's backend, which can't be had here. It keeps all its state in memory
 * (accounts, verification codes, locks with their members, keys, settings, records and password
 * notes, invitations, messages, feedback) and serves, on 127.0.0.1 only, each URL of the app's
 * http/API class that the app's code posts to or gets, answering the envelope the app parses:
 * {"Success":bool, "Code":int, "Msg":text, "Data":...}, Success being Code == 0. Requests are the
 * app's envelope {"header":{reqtime, transactionid, sign}, "body":{...}}; calls whose body carries
 * mid and token answer 1000 unless the token is the one the account's last login (or register)
 * handed out. Verification codes are random and printed to the console as the SMS
 * ("SMS to 13800000000: 123456").
 *
 * It is given a data folder (--data DIR) holding backend.properties and the files it names:
 *
 *   phone=400-...              the service phone number (Other/GetKFPhone)
 *   app.versionCode=1          the latest app versionCode (Other/GetVersion "code"; the app
 *                              offers an update when it is above its own versionCode)
 *   app.url=http://...         where that version is downloaded (Other/GetVersion "url")
 *   locktype=00                the lock type Lock/GetLockSNAndType gives for every lock,
 *   locktype.SN=06             ... or for the lock with that SN
 *   firmware.TYPE.version=1.0.1  the latest firmware for lock type TYPE (Lock/GetLockVersion)
 *   firmware.TYPE.file=NAME    its file in the data folder, served at /firmware/NAME; its CRC16
 *                              (XMODEM, 4 lower-case hex digits) is worked out from the file
 *   lockSecret=...             secret each lock's key is derived from (see Keys); random when absent
 *   tempkLifeDays=240          lifetime of the keys handed out, in days (default 240)
 *   signKey=...                when set, each request's header.sign must be
 *                              MD5(MD5(reqtime+5min, transactionid, interface name) + signKey),
 *                              as utils/RequestJson makes it (10103 otherwise, 10102 for a bad
 *                              reqtime); when absent signatures are not checked
 *   codeMinutes=5              how long a verification code is valid (default 5)
 *   smsPerDay=20               codes per phone and day before 104 (default: no limit)
 *   inviteHours=24             how long an invitation can be accepted (default 24)
 *
 * protocol.html and privacy.html are served from the data folder too (a one-line page when
 * missing).
 *
 * Start: java -cp gson.jar:classes backend.BackendServer --port 8017 --data stubs/server/data
 * (--port 0 takes any free port), then run the app with -Dlock.server=http://127.0.0.1:8017/.
 * In process: BackendServer s = BackendServer.start(0, dir); s.port(); s.lastCode(phone);
 * s.stop(); s.restart() (same port, same state); s.set(key, value) changes a setting.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static final DateTimeFormatter REQTIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** What a route does with a request; returns the answer's Data (null for none). */
    private interface Handler {
        JsonElement handle(Call call);
    }

    private static final class Route {
        final boolean post;
        final Handler handler;
        /** The interface names the app signs this URL's requests with. */
        final List<String> names;

        Route(boolean post, Handler handler, String... names) {
            this.post = post;
            this.handler = handler;
            this.names = Arrays.asList(names);
        }
    }

    private final Config config;
    private final State state = new State();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private int port;

    private BackendServer(Config config) {
        this.config = config;
        String secret = config.get("lockSecret");
        Keys keys = new Keys(secret != null ? secret : Keys.hex(state.randomBytes(16)),
                config.getInt("tempkLifeDays", 240));
        Accounts accounts = new Accounts(state, config);
        Locks locks = new Locks(state, config, keys);
        Invites invites = new Invites(state, config, keys);
        RecordsApi records = new RecordsApi(state);

        post("Member/SendValidCode", accounts::sendValidCode, "sendvalidcode");
        post("Member/Register", accounts::register, "register");
        post("Member/Login", accounts::login, "login");
        post("Member/ModifyNickName", accounts::modifyNickName, "modifynickname");
        post("Member/ModifyPwd", accounts::modifyPwd, "modifypwd");
        post("Member/ResetPwd", accounts::resetPwd, "resetpwd");
        post("Member/ValidOldPwd", accounts::validOldPwd, "validoldpwd");
        post("Member/ValidYzm", accounts::validYzm, "validyzm");
        post("Member/SaveSSPwd", accounts::saveSSPwd, "savesspwd");
        post("Member/ChangeDevice", accounts::changeDevice, "changedevice");
        post("Member/SaveFeedBack", accounts::saveFeedBack, "savefeedback");

        post("Lock/GetRegisterLockToken", locks::getRegisterLockToken, "getregisterlocktoken");
        post("Lock/SaveLockData", locks::saveLockData, "savelockdata");
        post("Lock/ModifyLockNickName", locks::modifyLockNickName, "modifylocknickname");
        post("Lock/DeleteLock", locks::deleteLock, "deletelock");
        post("Lock/DeleteLockMember", locks::deleteLockMember, "deletelockmember");
        post("Lock/DeleteNotify", locks::deleteNotify, "deletenotify");
        post("Lock/JudgeLockIsPair", locks::judgeLockIsPair, "judgelockispair");
        post("Lock/JudgeLockIsPair2", locks::judgeLockIsPair2, "judgelockispair2");
        post("Lock/GetLockSNAndType", locks::getLockSnAndType, "getlocksnandtype");
        post("Lock/GetLockVersion", locks::getLockVersion, "getlockversion");
        post("Lock/GetLockPwdNote", locks::getLockPwdNote, "getlockpwdnote");
        post("Lock/ModifyLockPwdNote", locks::modifyLockPwdNote, "modifylockpwdnote");
        post("Lock/DeleteLockPassword", locks::deleteLockPassword, "deletelockpassword");
        post("Sync/GetLockMember", locks::getLockMember, "getlockmember");
        post("Sync/GetLockBasicInfo", locks::getLockBasicInfo, "getlockbasicinfo");
        post("Sync/SyncLockInfo", locks::syncLockInfo, "synclockinfo");
        post("Sync/GetLockHighSet", locks::getLockHighSet, "getlockhighset");
        post("Sync/SyncLockHighSet", locks::syncLockHighSet, "synclockhighset");
        post("Sync/SyncLockPassword", locks::syncLockPassword, "synclockpassword");

        post("Sync/SyncLockOpenRecord", records::syncOpen, "synclockopenrecord");
        post("Sync/SyncLockPasswordLog", records::syncConfig, "synclockpasswordlog");
        post("Sync/SyncLockWarnRecord", records::syncAlarm, "synclockwarnrecord");
        // SynRecordService, the only caller, signs the fault sync as synclockwarnrecord.
        post("Sync/SyncLockFault", records::syncFault, "synclockwarnrecord");
        post("Sync/GetLockOpenRecord", records::getOpen, "getlockopenrecord");
        post("Sync/GetLockPasswordLog", records::getConfig, "getlockpasswordlog");
        post("Sync/GetLockWarnRecord", records::getAlarm, "getlockwarnrecord");

        post("Invite/SendJoinInvite", invites::sendJoinInvite, "sendjoininvite");
        post("Invite/SendManageInvite", invites::sendManageInvite, "sendmanageinvite");
        post("Invite/HandleInvite", invites::handleInvite, "handleinvite");
        post("Invite/InviteNotify", invites::inviteNotify, "invitenotify");
        post("Invite/JudgeNicknameExists", invites::judgeNicknameExists, "judgenicknameexists");
        post("Message/GetMessageList", invites::getMessageList, "getmessagelist");
        post("Message/SetMessageIsRead", invites::setMessageIsRead, "setmessageisread");
        post("Message/BatchDeleteMessage", invites::batchDeleteMessage, "batchdeletemessage");

        routes.put("Other/GetKFPhone", new Route(false, call -> configured("phone")));
        routes.put("Other/GetVersion", new Route(false, call -> {
            JsonObject data = new JsonObject();
            data.add("code", configured("app.versionCode"));
            data.add("url", configured("app.url"));
            return data;
        }));
    }

    private void post(String path, Handler handler, String... names) {
        routes.put(path, new Route(true, handler, names));
    }

    private JsonElement configured(String key) {
        String value = config.get(key);
        if (value == null) {
            throw new Fail(Codes.NO_DATA);
        }
        return new JsonPrimitive(value);
    }

    // ---- starting and stopping ----

    /** Starts a stand-in on 127.0.0.1:port (0 = any free port) with the given data folder. */
    public static BackendServer start(int port, File dataDir) {
        BackendServer server = new BackendServer(new Config(dataDir));
        server.listen(port);
        return server;
    }

    /** The port it listens (or last listened) on. */
    public int port() {
        return port;
    }

    /** Stops serving; the state is kept, and {@link #restart()} serves it again on the same port. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** Serves again on the port it had, with the state it had. */
    public synchronized void restart() {
        stop();
        listen(port);
    }

    /**
     * Changes one backend.properties setting while it runs (e.g. app.versionCode, to offer an
     * update); returns the value it had, null for none, to set back after.
     */
    public String set(String key, String value) {
        return config.set(key, value);
    }

    /** The last verification code sent to a phone, or null. */
    public String lastCode(String phone) {
        return state.lastCodes.get(phone);
    }

    private synchronized void listen(int wanted) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted), 50);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + wanted, e);
        }
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        port = http.getAddress().getPort();
    }

    public static void main(String[] args) {
        int port = 8017;
        File data = new File("stubs/server/data");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = new File(args[i + 1]);
            } else {
                System.err.println("usage: BackendServer [--port N] [--data DIR]");
                System.exit(2);
            }
        }
        BackendServer server = start(port, data);
        System.out.println("backend stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String method = ex.getRequestMethod();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && (path.equals("protocol.html") || path.equals("privacy.html"))) {
                sendPage(ex, path);
                return;
            }
            if (method.equals("GET") && path.startsWith("firmware/")) {
                sendFirmware(ex, path.substring("firmware/".length()));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such URL: /" + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!method.equals(route.post ? "POST" : "GET")) {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port;
            }
            JsonObject answer = answer(route, in, host);
            System.out.println(method + " /" + path + " -> " + answer.get("Code"));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(Route route, byte[] in, String host) {
        int code = Codes.OK;
        JsonElement data = JsonNull.INSTANCE;
        try {
            Call call = route.post ? Call.parse(in, host) : Call.empty(host);
            if (route.post) {
                checkSign(call, route.names);
            }
            synchronized (state) {
                JsonElement result = route.handler.handle(call);
                if (result != null) {
                    data = result;
                }
            }
        } catch (Fail f) {
            code = f.code;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Success", code == Codes.OK);
        answer.addProperty("Code", code);
        answer.addProperty("Msg", Codes.text(code));
        answer.add("Data", data);
        return answer;
    }

    /**
     * The header check of utils/RequestJson: sign = MD5(MD5(reqtime + 5 minutes, transactionid,
     * interface name) + key), upper-case hex. Only when backend.properties sets signKey.
     */
    private void checkSign(Call call, List<String> names) {
        String key = config.get("signKey");
        if (key == null) {
            return;
        }
        String reqtime = call.headerField("reqtime");
        String transactionid = call.headerField("transactionid");
        String sign = call.headerField("sign");
        if (reqtime == null || transactionid == null || sign == null) {
            throw new Fail(Codes.BAD_SIGN);
        }
        String expires;
        try {
            expires = LocalDateTime.parse(reqtime, REQTIME).plusMinutes(5).format(REQTIME);
        } catch (DateTimeParseException e) {
            throw new Fail(Codes.BAD_TIME);
        }
        for (String name : names) {
            String inner = Keys.md5Hex(expires + transactionid + name);
            if (Keys.md5Hex(inner + key).equalsIgnoreCase(sign)) {
                return;
            }
        }
        throw new Fail(Codes.BAD_SIGN);
    }

    private void sendPage(HttpExchange ex, String name) throws IOException {
        File file = config.dir == null ? null : new File(config.dir, name);
        byte[] page;
        if (file != null && file.isFile()) {
            page = Files.readAllBytes(file.toPath());
        } else {
            String title = name.startsWith("protocol") ? "User agreement" : "Privacy policy";
            page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("GET /" + name);
        send(ex, 200, "text/html; charset=utf-8", page);
    }

    private void sendFirmware(HttpExchange ex, String name) throws IOException {
        File file = config.dir == null ? null : new File(config.dir, name);
        if (!config.isFirmwareName(name) || file == null || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", ("no firmware " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("GET /firmware/" + name);
        send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
