package backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * What the stand-in is given when it starts: the data folder with backend.properties (keys are
 * described in {@link BackendServer}) and the firmware files and pages it names.
 */
final class Config {

    final File dir;
    private final Properties props = new Properties();

    Config(File dir) {
        this.dir = dir;
        File file = dir == null ? null : new File(dir, "backend.properties");
        if (file != null && file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath());
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                props.load(reader);
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read " + file, e);
            }
        } else {
            System.out.println("backend stand-in: no backend.properties in " + dir
                    + "; version, phone and firmware answer 100");
        }
    }

    String get(String key) {
        String value = props.getProperty(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** Changes one setting while the stand-in runs; the value it had (null when none). */
    String set(String key, String value) {
        return (String) (value == null ? props.remove(key) : props.setProperty(key, value));
    }

    int getInt(String key, int fallback) {
        String value = get(key);
        return value == null ? fallback : Integer.parseInt(value);
    }

    /** The lock type GetLockSNAndType gives for a lock: locktype.SN, else locktype. */
    String lockType(String sn) {
        String type = get("locktype." + sn);
        return type != null ? type : get("locktype");
    }

    /** The firmware file named for a lock type, or null when none is named or it is missing. */
    File firmwareFile(String lockType) {
        String name = get("firmware." + lockType + ".file");
        if (name == null || dir == null) {
            return null;
        }
        File file = new File(dir, name);
        return file.isFile() ? file : null;
    }

    /** True when name is the file named by some firmware.TYPE.file line, so it may be downloaded. */
    boolean isFirmwareName(String name) {
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("firmware.") && key.endsWith(".file") && name.equals(get(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * CRC-16/XMODEM (polynomial 0x1021, start 0) as four lowercase hex digits, the form
     * AdvanceSettingActivity compares with CRCUtils.crc16_ccitt(0, data, len) of the download.
     */
    static String crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
        return String.format("%04x", crc);
    }
}
