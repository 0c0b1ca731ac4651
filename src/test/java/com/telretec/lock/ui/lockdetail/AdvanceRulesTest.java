/*
 * Calls the app's BluetoothUtils, BleManager and CRCUtils directly, with no screen involved, to
 * pin down the byte layouts the advanced settings depend on. The first test builds lock-state
 * replies from the config bytes that setSendLockConfigData produces and checks that
 * handleLockStateData writes each value into the stored Lock row. The other tests round-trip BCD
 * times and an expiry through reverseArray, name week bitmaps under a fixed locale, and check the
 * firmware CRC16 together with the size-and-CRC bytes built for 0x25.
 */
package com.telretec.lock.ui.lockdetail;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telretec.lock.MyApplication;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.utils.CRCUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The config-bit, validity and CRC16 rules the advanced settings (J26-J31) rest on, in the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceRulesTest {

	/**
	 * Each setting the screens send in 0x18 (passage, volume, language, fcbj) is read back from the
	 * lock-info block into the phone's record of the lock from the bits its setter wrote.
	 */
	@Test
	public void eachSettingIsReadBackFromWhereItsSetterPutsIt() {
		Context context = MyApplication.mContext;
		// Clears the active network, so the reply is handled as it would be on a phone with no
		// connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LockDao locks = MyApplication.getInstance().getDaoSession().getLockDao();
		Lock lock = new Lock();
		lock.setName("BLE-00001");
		long id = locks.insert(lock);
		UserLockRelation relation = new UserLockRelation();
		// The relation refers to the inserted row by its id; each load(id) below reads that same
		// row back.
		relation.setL_id((int) id);

		// 3 volumes × 2 languages × 3 fcbj values = 18 passes, each written over the same row. A
		// value left over from the previous pass would therefore fail the assertions.
		for (int volume = 0; volume <= 2; volume++) {
			for (int language = 1; language <= 2; language++) {
				for (int fcbj = 0; fcbj <= 2; fcbj++) {
					// Each setter call returns a whole frame with only its own field set. Byte 1
					// holds passage (index 0, value 1) and volume (index 3); byte 2 holds language
					// (4) and fcbj (5). OR-ing the frames combines the fields, so any overlap of
					// bits would show up as a wrong read-back.
					byte cfg1 = (byte) (BluetoothUtils.setSendLockConfigData(0, 1)[1] | BluetoothUtils.setSendLockConfigData(3, volume)[1]);
					byte cfg2 = (byte) (BluetoothUtils.setSendLockConfigData(4, language)[2] | BluetoothUtils.setSendLockConfigData(5, fcbj)[2]);
					byte[] reply = new byte[20];
					// The reply carries the ASCII text at bytes 5–13 and the two config bytes at
					// 15 and 16, the positions the handler reads them from.
					System.arraycopy("M10S10101".getBytes(StandardCharsets.US_ASCII), 0, reply, 5, 9);
					reply[14] = 80;
					reply[15] = cfg1;
					reply[16] = cfg2;
					BleManager.getInstance().handleLockStateData(relation, reply);

					Lock stored = locks.load(id);
					String setting = "volume " + volume + " language " + language + " fcbj " + fcbj;
					assertEquals(setting, 1, stored.getTdType());
					assertEquals(setting, volume, stored.getLockVolume());
					assertEquals(setting, language, stored.getLockLanguage());
					assertEquals(setting, fcbj, stored.getFcbj());
				}
			}
		}
	}

	/**
	 * A validity goes to the lock as BCD low byte first (times HH:mm, expiry yyMMddHHmmss) and its
	 * reply is read back the same way; the days are named from bit 0 (Monday).
	 */
	@Test
	public void aValidityIsPackedLowByteFirstAndReadBackTheSameWay() {
		// "08:30" becomes "0830", which BCD-encodes to {0x08, 0x30}; reversed, that is {0x30,
		// 0x08}, low byte first. getStartTime expects high byte first, hence the second reverse.
		byte[] start = BluetoothUtils.reverseArray(BluetoothUtils.str2Bcd("08:30".replace(":", "")));
		assertArrayEquals(new byte[]{0x30, 0x08}, start);
		assertEquals("08:30", BluetoothUtils.getStartTime(BluetoothUtils.reverseArray(start)));
		assertEquals("17:05", BluetoothUtils.getEndTime(BluetoothUtils.reverseArray(new byte[]{0x05, 0x17})));
		// The 12 digits pack into 6 BCD bytes. Reversing them puts the seconds (0x59) first and
		// the year (0x26) last.
		byte[] expiry = BluetoothUtils.reverseArray(BluetoothUtils.str2Bcd("261231235959"));
		assertArrayEquals(new byte[]{0x59, 0x59, 0x23, 0x31, 0x12, 0x26}, expiry);
		assertEquals("261231235959", BluetoothUtils.bcd2Str(BluetoothUtils.reverseArray(expiry)));

		Locale locale = Locale.getDefault();
		// The day names handleWeekBitmap returns depend on the default locale, so English is fixed
		// here and the old locale is restored in the finally block.
		Locale.setDefault(Locale.ENGLISH);
		try {
			// 0x41 sets bits 0 and 6, the first and last days, giving "Mon" followed by "Sun".
			// 0x7F sets all seven bits and is named "Everyday" instead.
			assertEquals("MonSun", BluetoothUtils.handleWeekBitmap((byte) 0x41));
			assertEquals("Everyday", BluetoothUtils.handleWeekBitmap((byte) 0x7F));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * The download is checked with CRC-16/XMODEM in the lowercase hex the server gives; one changed
	 * byte changes it; 0x25 announces the size and that CRC big-endian.
	 */
	@Test
	public void theFirmwaresCrc16TellsADamagedCopy() {
		byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
		// Seed 0 over the nine ASCII digits; the result comes back as four lowercase hex digits,
		// the same form the server gives.
		assertEquals("31c3", CRCUtils.crc16_ccitt(0, check, check.length));
		byte[] damaged = Arrays.copyOf(check, check.length);
		// Flips the lowest bit of the last byte only, the smallest possible damage.
		damaged[8] ^= 0x01;
		assertNotEquals("31c3", CRCUtils.crc16_ccitt(0, damaged, damaged.length));
		// 384 is 0x180. intToHexString yields four bytes big-endian (0, 0, 1, 0x80), and the CRC
		// 0x31, 0xC3 follows it, high byte first.
		assertArrayEquals(new byte[]{0, 0, 1, (byte) 0x80, 0x31, (byte) 0xC3},
				BluetoothUtils.hexStringToBytes(BluetoothUtils.intToHexString(384) + "31c3"));
	}
}
