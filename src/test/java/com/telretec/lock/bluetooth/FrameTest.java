/*
 * Checks the lock's Bluetooth frame rules: frames built by BluetoothUtils are verified against
 * CRC8 and AES, then handed to BleManager's notify callback as if the lock had sent them, and the
 * replies reach answers through the response callback. The BleManager instance is shared, so setUp
 * resets its userLock, whose TempK decrypts incoming frames, and its callback before every test. A
 * frame holds a header, a marker byte, a length byte, the cmd, data padded with ff to byte 18, and
 * a CRC8 of bytes 2 to 18 in byte 19.
 */
package com.telretec.lock.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.utils.AESUtils;
import com.telretec.lock.utils.CRCUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The frame rules the lock jobs rest on, through the app's own frame building and reply parsing. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	private static final String TEMPK = "000102030405060708090A0B0C0D0E0F";
	/**
	 * The byte form of the TempK set on the relation, so frames built with it decrypt on the
	 * notify path and in parseResponseData alike.
	 */
	private static final byte[] KEY = BluetoothUtils.hexStringToBytes(TEMPK);

	private final BleManager manager = BleManager.getInstance();
	private final List<String> answers = new ArrayList<>();

	@Before
	public void setUp() {
		UserLockRelation relation = new UserLockRelation();
		relation.setTempK(TEMPK);
		manager.userLock = relation;
		manager.responseCallback = new BleManager.OnResponseCallback() {
			@Override
			public void onSuccess(byte[] reply) {
				// Bytes 3 to 18 are the length byte, cmd and padded data: data 01 02 03 under cmd
				// 01 is logged as "ok 0401010203" followed by ff bytes.
				answers.add("ok " + BluetoothUtils.bytesToHexString(Arrays.copyOfRange(reply, 3, 19)));
			}

			@Override
			public void onFailure(byte[] reply) {
				// Byte 5 is the first data byte, the status a short reply carries.
				answers.add(String.format("fail %02x", reply[5]));
			}
		};
	}

	@Test
	public void aFrameCarriesItsCrc8AndOneWithAWrongHeaderOrCrcIsDropped() {
		// The usual nine-digit check input pins which CRC8 variant CRCUtils computes.
		assertEquals((byte) 0xF4, CRCUtils.CRC8("123456789".getBytes()));
		byte[] frame = BluetoothUtils.getSingleFrameNotEncrypt((byte) 0x01, new byte[]{1, 2, 3});
		// Byte 3 is 04 because it counts the cmd plus the three data bytes.
		assertEquals("aa55000401010203ffffffffffffffffffffff", BluetoothUtils.bytesToHexString(Arrays.copyOf(frame, 19)));
		assertEquals(CRCUtils.CRC8(Arrays.copyOfRange(frame, 2, 19)), frame[19]);

		// One corruption each in the header, the data and the CRC byte; all three must be dropped
		// by both the parser and the notify path, so answers ends with a single entry.
		for (int at : new int[]{0, 6, 19}) {
			byte[] broken = frame.clone();
			broken[at] ^= 0x10;
			// The parser gets a copy, so notify still receives the same broken bytes whatever
			// parsing does to its argument.
			assertNull(BluetoothUtils.parseResponseData(broken.clone(), KEY));
			notify(broken);
		}
		notify(frame);
		assertEquals(Arrays.asList("ok 0401010203ffffffffffffffffffffff"), answers);
	}

	@Test
	public void anEncryptedFrameIsAesOfBytes3To18UnderTempkAndDecryptsWithThatKeyOnly() {
		byte[] data = "M10S10100Z".getBytes();
		byte[] plain = BluetoothUtils.getSingleFrameNotEncrypt((byte) 0x16, data);
		byte[] frame = BluetoothUtils.getSingleFrameEncrypt((byte) 0x16, data, KEY);
		assertEquals((byte) 0x80, frame[2]);
		// Only bytes 3 to 18 are encrypted, with mode byte 0; the header, marker byte and CRC stay
		// in clear.
		assertArrayEquals(AESUtils.AESEncryptAndDecrypt(Arrays.copyOfRange(plain, 3, 19), KEY, (byte) 0), Arrays.copyOfRange(frame, 3, 19));
		// The CRC is taken over the ciphertext, so a frame can be checked before it is decrypted.
		assertEquals(CRCUtils.CRC8(Arrays.copyOfRange(frame, 2, 19)), frame[19]);
		// A key AES can't take gives no frame, not the plain bytes marked encrypted.
		assertNull(BluetoothUtils.getSingleFrameEncrypt((byte) 0x16, data, Arrays.copyOf(KEY, 5)));

		// A wrong key still passes the CRC check and yields a frame, only with different content.
		byte[] otherKey = BluetoothUtils.hexStringToBytes("0F0E0D0C0B0A09080706050403020100");
		byte[] wrong = BluetoothUtils.parseResponseData(frame.clone(), otherKey);
		assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 3, 19), Arrays.copyOfRange(wrong, 3, 19)));
		notify(frame);
		assertEquals(Arrays.asList("ok " + BluetoothUtils.bytesToHexString(Arrays.copyOfRange(plain, 3, 19))), answers);
	}

	@Test
	public void aLongCommandSplitsIntoNumberedFramesOfFourteenBytes() {
		byte[] data = new byte[32];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		assertFrames(BluetoothUtils.getMultiFrameNotEncrypt((byte) 0x05, data), (byte) 0x05, null, data, 0x40, 0x42, 0x64);

		byte[] chunk = Arrays.copyOf(data, 64);
		// Padding to 64 bytes gives four shares of 14 plus one of 8, hence five frames.
		assertFrames(BluetoothUtils.getMultiFrameEncrypt((byte) 0x26, chunk, KEY), (byte) 0x26, KEY, chunk, 0xC0, 0xC2, 0xC4, 0xC6, 0xE8);
	}

	@Test
	public void aShortReplySucceedsOnlyWithStatusOneAndOtherwiseFailsCarryingItsCode() {
		notify(BluetoothUtils.getSingleFrameNotEncrypt((byte) 0x1A, new byte[]{0x01}));
		notify(BluetoothUtils.getSingleFrameNotEncrypt((byte) 0x1A, new byte[]{0x04}));
		notify(BluetoothUtils.getSingleFrameEncrypt((byte) 0x33, new byte[]{0x03}, KEY));
		notify(BluetoothUtils.getSingleFrameNotEncrypt((byte) 0x05, new byte[]{(byte) 0xFA}));
		// With two data bytes the reply counts as a success although the first byte is 07.
		notify(BluetoothUtils.getSingleFrameNotEncrypt((byte) 0x05, new byte[]{0x07, 0x00}));
		assertEquals(Arrays.asList("ok 021a01ffffffffffffffffffffffffff", "fail 04", "fail 03", "fail fa",
				"ok 03050700ffffffffffffffffffffffff"), answers);
	}

	@Test
	public void theOpenTimeCarriesTheWeekdayFromSundayZeroWhateverDayTheLocaleStartsTheWeekOn() {
		Locale was = Locale.getDefault();
		try {
			// The US week starts on Sunday and the German one on Monday, but DAY_OF_WEEK is 1 for
			// Sunday in both, so subtracting 1 gives Sunday 0.
			for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY}) {
				Locale.setDefault(locale);
				assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, BluetoothUtils.getCurrentTime()[6]);
			}
		} finally {
			Locale.setDefault(was);
		}
	}

	/** Each frame passes the CRC check and holds its number, LOEN, cmd and its share of data, in order. */
	private static void assertFrames(List<byte[]> frames, byte cmd, byte[] key, byte[] data, int... numbers) {
		assertEquals(numbers.length, frames.size());
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 0; i < numbers.length; i++) {
			byte[] frame = BluetoothUtils.parseResponseData(frames.get(i).clone(), key);
			// Every share but the last is 14 bytes; for 32 bytes, i = 2 gives 32 - 28 = 4.
			int length = Math.min(14, data.length - i * 14);
			assertEquals((byte) numbers[i], frame[2]);
			// The length byte counts the cmd as well, hence length + 1.
			assertEquals(length + 1, frame[3]);
			assertEquals(cmd, frame[4]);
			joined.write(frame, 5, length);
		}
		assertArrayEquals(data, joined.toByteArray());
	}

	/** Hands a frame to the app as the lock's FF02 notification would. */
	private void notify(byte[] frame) {
		// Carries BleManager's notify UUID, as a lock notification would, and goes straight to the
		// callback a real notification reaches.
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(BleManager.UUID_NOTIFY),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		characteristic.setValue(frame);
		manager.notifyCallback.onSuccess(characteristic);
	}
}
