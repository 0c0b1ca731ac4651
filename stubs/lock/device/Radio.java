// A stand-in for the door lock, a device that can't be had here: its Bluetooth side, reached only
// through Android's Bluetooth API as Robolectric shadows it (ShadowBluetoothAdapter's LE scan
// callbacks, ShadowBluetoothDevice's GATT connection interceptor, ShadowBluetoothGatt's services
// and callback).
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telretec.lock.utils.AESUtils;
import com.telretec.lock.utils.CRCUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * While in range, the lock advertises every ADVERTISING_MS to the LE scans running (when no
 * central holds it), with its name and manufacturer data. A central that connects gets service
 * FF00: it writes frames to FF01 and, once it has written FF02's 0x2902 descriptor, gets the
 * lock's replies as FF02 notifications, on the main looper. Replies due before that are held.
 */
final class Radio {

    private static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_MS = 100;
    private static final int RSSI = -60;

    private final DoorLock lock;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private boolean inRange;
    private Link link;

    Radio(DoorLock lock) {
        this.lock = lock;
    }

    synchronized void on() {
        if (device == null) {
            adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            String sn = lock.sn();
            device = adapter.getRemoteDevice("D0:0D:" + sn.substring(0, 2) + ":" + sn.substring(2, 4) + ":"
                    + sn.substring(4, 6) + ":" + sn.substring(6, 8));
            shadowOf(device).setName(lock.name());
            shadowOf(device).setGattConnectionInterceptor(this::connect);
        }
        if (!inRange) {
            inRange = true;
            main.post(advertiser);
        }
    }

    synchronized void off() {
        inRange = false;
        main.removeCallbacks(advertiser);
        if (link != null) {
            link.drop();
            link = null;
        }
    }

    synchronized boolean connected() {
        return link != null && link.alive();
    }

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (!inRange) {
                return;
            }
            if (!connected()) {
                byte[] record = scanRecord();
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, RSSI, record);
                }
            }
            main.postDelayed(this, ADVERTISING_MS);
        }
    };

    /** Flags, manufacturer data (0xFF) and complete name (0x09), padded to 62 bytes. */
    private byte[] scanRecord() {
        byte[] manufacturer = lock.manufacturerData();
        byte[] name = lock.name().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(manufacturer.length + 1);
        out.write(0xFF);
        out.write(manufacturer, 0, manufacturer.length);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return Arrays.copyOf(out.toByteArray(), Math.max(62, out.size()));
    }

    /** ShadowBluetoothDevice hands over each BluetoothGatt the app's connectGatt makes. */
    private synchronized void connect(final BluetoothGatt gatt) {
        if (!inRange) {
            final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        if (link != null) {
            link.drop();
        }
        link = new Link(gatt);
    }

    /** One connection: the GATT server side of the lock and its session. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final ShadowBluetoothGatt shadow;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;
        private final DoorLock.Session session = new DoorLock.Session();
        private final List<byte[]> held = new ArrayList<>();
        private ByteArrayOutputStream parts;
        private boolean subscribed;
        private boolean dropped;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            // The lock sees what the app does on this link by standing between it and its callback.
            shadow.setGattCallback(this);
            main.post(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
        }

        boolean alive() {
            return !dropped && !shadow.isClosed();
        }

        void drop() {
            if (alive() && shadow.isConnected()) {
                shadow.notifyDisconnection(gatt.getDevice().getAddress());
            }
            dropped = true;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                dropped = true;
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (WRITE.equals(characteristic.getUuid()) && frame != null && alive()) {
                receive(frame);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
            if (CCC.equals(descriptor.getUuid()) && descriptor.getCharacteristic() == notify) {
                subscribed = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (subscribed) {
                    for (byte[] frame : held) {
                        notifyApp(frame);
                    }
                    held.clear();
                }
            }
        }

        /**
         * A frame from the app: dropped when its header or CRC8 is wrong; decrypted with the
         * session's key when bit 7 of its number says so; joined with the frames before it when
         * bit 6 says multi-frame (index in bits 4..1, bit 5 the last).
         */
        private void receive(byte[] frame) {
            if (frame.length != 20 || frame[0] != (byte) 0xAA || frame[1] != 0x55
                    || frame[19] != CRCUtils.CRC8(Arrays.copyOfRange(frame, 2, 19))) {
                return;
            }
            int number = frame[2] & 0xFF;
            boolean encrypted = (number & 0x80) != 0;
            byte[] body = Arrays.copyOfRange(frame, 3, 19);
            if (encrypted) {
                if (session.user == null) {
                    reply(0, Collections.singletonList(new byte[]{0x02}), null);
                    return;
                }
                body = AESUtils.AESEncryptAndDecrypt(body, session.user.tempK, (byte) 1);
            }
            int length = Math.max(0, Math.min(body[0] & 0xFF, 15) - 1);
            int cmd = body[1] & 0xFF;
            byte[] data = Arrays.copyOfRange(body, 2, 2 + length);
            if ((number & 0x40) != 0) {
                if (((number >> 1) & 0x0F) == 0) {
                    parts = new ByteArrayOutputStream();
                }
                if (parts == null) {
                    return;
                }
                parts.write(data, 0, data.length);
                if ((number & 0x20) == 0) {
                    return;
                }
                data = parts.toByteArray();
                parts = null;
            }
            // The key of the user verified before this command encrypts its reply.
            byte[] key = encrypted ? session.user.tempK : null;
            reply(cmd, lock.answer(session, cmd, data), key);
        }

        /**
         * One frame a payload, encrypted when key is given; several go as a multi-frame reply
         * (0x40 | index << 1, 0x20 on the last).
         */
        private void reply(int cmd, List<byte[]> payloads, byte[] key) {
            for (int i = 0; i < payloads.size(); i++) {
                int number = payloads.size() == 1 ? 0 : 0x40 | i << 1 | (i == payloads.size() - 1 ? 0x20 : 0);
                byte[] frame = frame(key != null ? number | 0x80 : number, cmd, payloads.get(i), key);
                if (subscribed) {
                    notifyApp(frame);
                } else {
                    held.add(frame);
                }
            }
        }

        private void notifyApp(final byte[] frame) {
            main.post(() -> {
                if (alive() && subscribed) {
                    notify.setValue(frame);
                    app.onCharacteristicChanged(gatt, notify);
                }
            });
        }
    }

    /** AA 55 | number | LOEN | CMD | data padded with FF | CRC8 over 2..18, taken after encrypting 3..18. */
    private static byte[] frame(int number, int cmd, byte[] data, byte[] key) {
        byte[] frame = new byte[20];
        Arrays.fill(frame, (byte) 0xFF);
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = (byte) number;
        frame[3] = (byte) (data.length + 1);
        frame[4] = (byte) cmd;
        System.arraycopy(data, 0, frame, 5, Math.min(data.length, 14));
        if ((number & 0x80) != 0) {
            System.arraycopy(AESUtils.AESEncryptAndDecrypt(Arrays.copyOfRange(frame, 3, 19), key, (byte) 0), 0, frame, 3, 16);
        }
        frame[19] = CRCUtils.CRC8(Arrays.copyOfRange(frame, 2, 19));
        return frame;
    }
}
