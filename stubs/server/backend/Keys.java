package backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The lock keys GetRegisterLockToken and HandleInvite hand out, in the shapes the app's BLE code
 * uses them (BleManager: hex strings; AES-128/ECB/NoPadding with tempk over tempklife + the lock's
 * random, so tempklife (4 bytes) plus the lock's random must make 16 bytes, i.e. a 12-byte random).
 *
 * Each lock has a key LK = MD5(lockSecret + SN) (16 bytes), which the lock itself would know. For
 * user U on lock SN with administrator A, a grant holds, as upper-case hex:
 * <ul>
 * <li>tempk: 16 random bytes, new for every grant;</li>
 * <li>tempklife: the lifetime in days, 4 bytes big-endian;</li>
 * <li>apptoken: AES(LK, tempk), so the lock can recover tempk;</li>
 * <li>extra1 "PEK(SN, USRID)": AES(LK, block(SN, U, 0));</li>
 * <li>extra2 "PEK(SN)": AES(LK, block(SN, 0, 0));</li>
 * <li>extra3 "PEK(USERID1, USERID2)": AES(LK, block(SN, A, U));</li>
 * </ul>
 * where block(SN, x, y) is the 8 ASCII digits of SN, then x and y as 4-byte big-endian numbers.
 * cntr counts the grants of the lock.
 */
final class Keys {

    private final String lockSecret;
    private final int lifeDays;

    Keys(String lockSecret, int lifeDays) {
        this.lockSecret = lockSecret;
        this.lifeDays = lifeDays;
    }

    /**
     * The SN a lock's Bluetooth name stands for, or null when the name breaks the rule. The rule is
     * the one AddScanLockActivity filters with (contains BLE, ALL or SCH; at most 10 bytes) plus
     * at least one digit; the SN is the name's digits, left-padded with zeros to 8.
     */
    static String snFromName(String bname) {
        if (bname == null || bname.getBytes(StandardCharsets.UTF_8).length > 10
                || !(bname.contains("BLE") || bname.contains("ALL") || bname.contains("SCH"))) {
            return null;
        }
        String digits = bname.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || digits.length() > 8) {
            return null;
        }
        return "00000000".substring(digits.length()) + digits;
    }

    State.Grant grant(State.Lock lock, int adminMid, int mid, byte[] tempk) {
        byte[] lk = lockKey(lock.sn);
        State.Grant g = new State.Grant();
        g.cntr = ++lock.cntr;
        g.tempk = hex(tempk);
        g.tempklife = String.format("%08X", lifeDays);
        g.apptoken = hex(aes(lk, tempk));
        g.extra1 = hex(aes(lk, block(lock.sn, mid, 0)));
        g.extra2 = hex(aes(lk, block(lock.sn, 0, 0)));
        g.extra3 = hex(aes(lk, block(lock.sn, adminMid, mid)));
        return g;
    }

    private byte[] lockKey(String sn) {
        try {
            return MessageDigest.getInstance("MD5")
                    .digest((lockSecret + sn).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] block(String sn, int x, int y) {
        byte[] b = new byte[16];
        byte[] digits = sn.getBytes(StandardCharsets.US_ASCII);
        byte[] eight = Arrays.copyOfRange(digits, Math.max(0, digits.length - 8), digits.length);
        Arrays.fill(b, 0, 8, (byte) '0');
        System.arraycopy(eight, 0, b, 8 - eight.length, eight.length);
        for (int i = 0; i < 4; i++) {
            b[8 + i] = (byte) (x >>> (24 - 8 * i));
            b[12 + i] = (byte) (y >>> (24 - 8 * i));
        }
        return b;
    }

    private static byte[] aes(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    static String md5Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
