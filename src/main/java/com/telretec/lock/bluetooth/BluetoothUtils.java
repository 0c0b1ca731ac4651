/*
 * Builds and parses the fixed 20-byte frames exchanged with the lock over Bluetooth, and supplies
 * the byte, bit, hex, binary-string and BCD conversions those frames and their payloads need.
 * Outgoing payloads go through the single-frame builders, or through the multi-frame splitters,
 * which cut data into 14-byte chunks and call the per-frame builders once per chunk. Each frame
 * carries a header, a frame-number byte, a length byte, a command byte, 14 padded data bytes and a
 * CRC8. Encrypted frames replace the 16-byte block from the length byte to the last data byte with
 * AES output before the CRC is taken. parseResponseData reverses this on incoming frames: it
 * checks header and CRC, then decrypts in place when the top bit of the frame-number byte is set.
 */
package com.telretec.lock.bluetooth;

import com.telretec.lock.utils.AESUtils;
import com.telretec.lock.utils.CRCUtils;
import com.telretec.lock.utils.Constants;
import com.telretec.lock.utils.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stateless holder of static helpers; every method works only on its arguments, the current clock
 * or the default locale.
 */
public class BluetoothUtils {

	/**
	 * 不加密的单帧调用方法
	 * @param orderNum 命令号
	 * @param dataInfo 待发送数据，不能超过14个字节
	 */
	public static byte[] getSingleFrameNotEncrypt(byte orderNum, byte[] dataInfo) {
		// Frame layout: [0..1] header, [2] frame number, [3] LOEN = payload length + 1 (the extra
		// byte counts CMD), [4] CMD, [5..18] payload padded with 0xFF, [19] CRC8 computed over
		// bytes 2 to 18, so the header is not covered by the checksum.
		byte[] data = new byte[20];
		//AA 55 00 LOEN   2帧名称，已发送的总次数，数据总长度
		//CMD DATA 数据域
		//CRC 完整性校验
		
		//常量帧名称标识字节
		data[0] = (byte) 0xAA;
		data[1] = 0x55;
		//已发送的总次数
		data[2] = 0x00;
		//LOEN数据总长度
		if(dataInfo == null) {
			// A null payload still counts the command byte, so LOEN is 1 and all 14 data bytes
			// become 0xFF.
			data[3] = 0x01;
		} else {
			data[3] = (byte) (dataInfo.length + 1);
		}
		//CMD
		data[4] = orderNum;
		//DATA
		if(dataInfo == null) {
			for(int i = 5; i < 19; i++) {
				data[i] = (byte) 0xFF;
			}
		} else {
			// The single-frame builders throw here, whereas the per-frame builders return null for
			// the same input.
			if(dataInfo.length > 14) {
				throw new RuntimeException("单帧数据长度超多14个字节");
			}
			for(int i = 5; i < 19; i++) {
				// Copies payload bytes into slots 5 onward and fills the rest with 0xFF; for a
				// 3-byte payload, slots 5-7 get data and 8-18 get 0xFF.
				if(i < dataInfo.length + 5) {
					data[i] = dataInfo[i - 5];
				} else {
					data[i] = (byte) 0xFF;
				}
			}
		}
		//CRC
		data[19] = CRCUtils.CRC8(Arrays.copyOfRange(data, 2, 19));
		return data;
	}
	
	/**
	 * 加密的单帧调用方法
	 * @param orderNum 命令号
	 * @param dataInfo 待发送数据，不能超过14个字节
	 * @param dataKey AES加密key
	 */
	public static byte[] getSingleFrameEncrypt(byte orderNum, byte[] dataInfo, byte[] dataKey) {
		// Same layout as the plain single frame, but the frame-number byte is 0x80 rather than
		// 0x00; its top bit is the flag parseResponseData tests to decide whether to decrypt.
		byte[] data = new byte[20];
		//AA 55 00 LOEN   2帧名称，已发送的总次数，数据总长度
		//CMD DATA 数据域
		//CRC 完整性校验
		
		//常量帧名称标识字节
		data[0] = (byte) 0xAA;
		data[1] = 0x55;
		//已发送的总次数
		data[2] = (byte) 0x80;
		//LOEN数据总长度
		if(dataInfo == null) {
			data[3] = 0x01;
		} else {
			data[3] = (byte) (dataInfo.length + 1);
		}
		//CMD
		data[4] = orderNum;
		//DATA
		if(dataInfo == null) {
			for(int i = 5; i < 19; i++) {
				data[i] = (byte) 0xFF;
			}
		} else {
			if(dataInfo.length > 14) {
				throw new RuntimeException("单帧数据长度超多14个字节");
			}
			for(int i = 5; i < 19; i++) {
				if(i < dataInfo.length + 5) {
					data[i] = dataInfo[i - 5];
				} else {
					data[i] = (byte) 0xFF;
				}
			}
		}
		//复制一份key再使用
		byte[] copyTempk = Arrays.copyOfRange(dataKey, 0, dataKey.length);
		//加密数据
		byte[] encryptDataInfo = AES128(Arrays.copyOfRange(data, 3, 19), copyTempk, Constants.BLE_FREME_ENCRYPT);
		// Any result that is not exactly 16 bytes, including null, yields null instead of a frame
		// with a partly written block.
		if(encryptDataInfo != null && encryptDataInfo.length == 16) {
			System.arraycopy(encryptDataInfo, 0, data, 3, encryptDataInfo.length);
		} else {
			return null;
		}

		//CRC
		data[19] = CRCUtils.CRC8(Arrays.copyOfRange(data, 2, 19));
		return data;
	}
	
	/**
	 * 每一个加密的帧发送
	 * @param orderNum 命令号
	 * @param frameNum 帧次数
	 * @param dataInfo 待发送数据，不能超过14个字节
	 * @param dataKey AES128密钥
	 */
	public static byte[] getEveryFrameEncrypt(byte orderNum, byte frameNum, byte[] dataInfo, byte[] dataKey) {
		// Same as the encrypted single frame except that the caller chooses the frame-number byte,
		// which lets getMultiFrameEncrypt number each chunk.
		byte[] data = new byte[20];
		//AA 55 00 LOEN   2帧名称，已发送的总次数，数据总长度
		//CMD DATA 数据域
		//CRC 完整性校验
		
		//常量帧名称标识字节
		data[0] = (byte) 0xAA;
		data[1] = 0x55;
		//已发送的总次数
		data[2] = frameNum;
		//LOEN数据总长度
		if(dataInfo == null) {
			data[3] = 0x01;
		} else {
			data[3] = (byte) (dataInfo.length + 1);
		}
		//CMD
		data[4] = orderNum;
		//DATA
		if(dataInfo == null) {
			for(int i = 5; i < 19; i++) {
				data[i] = (byte) 0xFF;
			}
		} else {
			if(dataInfo.length > 14) {
				// An oversized payload returns null here, so a multi-frame list may hold null
				// entries rather than throwing.
				return null;
			}
			for(int i = 5; i < 19; i++) {
				if(i < dataInfo.length + 5) {
					data[i] = dataInfo[i - 5];
				} else {
					data[i] = (byte) 0xFF;
				}
			}
		}
		//复制一份key再使用
		byte[] copyTempk = Arrays.copyOfRange(dataKey, 0, dataKey.length);
		//加密数据
		byte[] encryptDataInfo = AES128(Arrays.copyOfRange(data, 3, 19), copyTempk, Constants.BLE_FREME_ENCRYPT);
		
		// The CRC is written only when encryption succeeded; otherwise the whole frame is dropped
		// as null.
		if(encryptDataInfo != null && encryptDataInfo.length == 16) {
			System.arraycopy(encryptDataInfo, 0, data, 3, encryptDataInfo.length);
			//CRC
			data[19] = CRCUtils.CRC8(Arrays.copyOfRange(data, 2, 19));
		} else {
			data = null;
		}

		return data;
	}
	
	/**
	 * 每一帧不加密的帧发送
	 * @param orderNum 命令号
	 * @param frameNum 帧次数
	 * @param dataInfo 待发送数据，不能超过14个字节
	 */
	public static byte[] getEveryFrameNotEncrypt(byte orderNum, byte frameNum, byte[] dataInfo) {
		// Unencrypted counterpart of getEveryFrameEncrypt: caller-chosen frame-number byte, no AES
		// step, null for payloads over 14 bytes.
		byte[] data = new byte[20];
		//AA 55 00 LOEN   2帧名称，已发送的总次数，数据总长度
		//CMD DATA 数据域
		//CRC 完整性校验
		
		//常量帧名称标识字节
		data[0] = (byte) 0xAA;
		data[1] = 0x55;
		//已发送的总次数
		data[2] = frameNum;
		//LOEN数据总长度
		if(dataInfo == null) {
			data[3] = 0x01;
		} else {
			data[3] = (byte) (dataInfo.length + 1);
		}
		//CMD
		data[4] = orderNum;
		//DATA
		if(dataInfo == null) {
			for(int i = 5; i < 19; i++) {
				data[i] = (byte) 0xFF;
			}
		} else {
			if(dataInfo.length > 14) {
				return null;
			}
			for(int i = 5; i < 19; i++) {
				if(i < dataInfo.length + 5) {
					data[i] = dataInfo[i - 5];
				} else {
					data[i] = (byte) 0xFF;
				}
			}
		}
		//CRC
		data[19] = CRCUtils.CRC8(Arrays.copyOfRange(data, 2, 19));
		return data;
	}

	/**
	 * 需要发送多帧且加密的调用的方法
	 */
	public static ArrayList<byte[]> getMultiFrameEncrypt(byte orderNum, byte[] dataInfo, byte[] dataKey) {
		// Frame-number bytes indexed by chunk position: frameNumArray for every chunk but the
		// last, frameNumArrayLast for the final one; each table has 16 entries, matching the
		// 16-frame cap below.
		byte[] frameNumArray = {(byte) 0xC0, (byte) 0xC2, (byte) 0xC4, (byte) 0xC6, (byte) 0xC8, (byte) 0xCA, (byte) 0xCC, (byte) 0xCE, (byte) 0xD0, (byte) 0xD2, (byte) 0xD4, 
				(byte) 0xD6, (byte) 0xD8, (byte) 0xDA, (byte) 0xDC, (byte) 0xDE};
		byte[] frameNumArrayOdd = {(byte) 0xC1, (byte) 0xC3, (byte) 0xC5, (byte) 0xC7, (byte) 0xC9, (byte) 0xCB, (byte) 0xCD, (byte) 0xCF, (byte) 0xD1, (byte) 0xD3, (byte) 0xD5, 
				(byte) 0xD7, (byte) 0xD9, (byte) 0xDB, (byte) 0xDD, (byte) 0xDF};
		byte[] frameNumArrayLast = {(byte) 0xE0, (byte) 0xE2, (byte) 0xE4, (byte) 0xE6, (byte) 0xE8, (byte) 0xEA, (byte) 0xEC, (byte) 0xEE, (byte) 0xF0, (byte) 0xF2, (byte) 0xF4, 
				(byte) 0xF6, (byte) 0xF8, (byte) 0xFA, (byte) 0xFC, (byte) 0xFE};
		byte[] frameNumArrayLastOdd = {(byte) 0xE1, (byte) 0xE3, (byte) 0xE5, (byte) 0xE7, (byte) 0xE9, (byte) 0xEB, (byte) 0xED, (byte) 0xEF, (byte) 0xF1, (byte) 0xF3, (byte) 0xF5, 
				(byte) 0xF7, (byte) 0xF9, (byte) 0xFB, (byte) 0xFD, (byte) 0xFF};
		
		// The list holds one 20-byte frame per chunk, in send order.
		ArrayList<byte[]> frameList = new ArrayList<>();
		if(dataInfo != null) {
			// 16 frames of 14 bytes each allow at most 224 bytes, and that keeps every table index
			// i within 0 to 15.
			if(dataInfo.length > 16 * 14) {
				throw new RuntimeException("信息数据长度大于224个字节限制");
			}
			//数据实际长度
			int infoLength = dataInfo.length;
			//发送的帧数
			int totalFrame = (int) Math.ceil(infoLength / (float) 14);
			// Chunk count is the length divided by 14, rounded up; 30 bytes gives 3 frames
			// carrying 14, 14 and 2 bytes. An empty array gives 0 frames and an empty list.
			for(int i = 0; i < totalFrame; i++) {
				// The last chunk runs to the end of the data, so it may be shorter than 14 bytes,
				// and it takes its frame number from frameNumArrayLast at the same index; for 30
				// bytes the third frame gets the entry at index 2.
				if(i == totalFrame - 1) {
					byte[] itemData = Arrays.copyOfRange(dataInfo, i*14, dataInfo.length);
					frameList.add(getEveryFrameEncrypt(orderNum, frameNumArrayLast[i], itemData, dataKey));
					return frameList;
				} 
				// Middle chunks are always a full 14 bytes.
				byte[] itemData = Arrays.copyOfRange(dataInfo, i*14, (i + 1)*14);
				frameList.add(getEveryFrameEncrypt(orderNum, frameNumArray[i], itemData, dataKey));
			}
			return frameList;
		}
		// A null payload gives null, unlike an empty payload, which gives an empty list.
		return null;
	}
	
	/**
	 * Unencrypted counterpart of getMultiFrameEncrypt: same 14-byte chunking, 224-byte cap and
	 * first/last table selection, with different frame-number tables and no key.
	 */
	public static ArrayList<byte[]> getMultiFrameNotEncrypt(byte orderNum, byte[] dataInfo) {
		byte[] frameNumArray = {(byte) 0x40, (byte) 0x42, (byte) 0x44, (byte) 0x46, (byte) 0x48, (byte) 0x4A, (byte) 0x4C, (byte) 0x4E, (byte) 0x50, (byte) 0x52, (byte) 0x54, 
				(byte) 0x56, (byte) 0x58, (byte) 0x5A, (byte) 0x5C, (byte) 0x5E};
		byte[] frameNumArrayOdd = {(byte) 0x41, (byte) 0x43, (byte) 0x45, (byte) 0x47, (byte) 0x49, (byte) 0x4B, (byte) 0x4D, (byte) 0x4F, (byte) 0x51, (byte) 0x53, (byte) 0x55, 
				(byte) 0x57, (byte) 0x59, (byte) 0x5B, (byte) 0x5D, (byte) 0x5F};
		byte[] frameNumArrayLast = {(byte) 0x60, (byte) 0x62, (byte) 0x64, (byte) 0x66, (byte) 0x68, (byte) 0x6A, (byte) 0x6C, (byte) 0x6E, (byte) 0x70, (byte) 0x72, (byte) 0x74, 
				(byte) 0x76, (byte) 0x78, (byte) 0x7A, (byte) 0x7C, (byte) 0x7E};
		byte[] frameNumArrayLastOdd = {(byte) 0x61, (byte) 0x63, (byte) 0x65, (byte) 0x67, (byte) 0x69, (byte) 0x6B, (byte) 0x6D, (byte) 0x6F, (byte) 0x71, (byte) 0x73, (byte) 0x75, 
				(byte) 0x77, (byte) 0x79, (byte) 0x7B, (byte) 0x7D, (byte) 0x7F};
		
		ArrayList<byte[]> frameList = new ArrayList<>();
		if(dataInfo != null) {
			if(dataInfo.length > 16 * 14) {
				throw new RuntimeException("信息数据长度大于224个字节限制");
			}
			//数据实际长度
			int infoLength = dataInfo.length;
			//发送的帧数
			int totalFrame = (int) Math.ceil(infoLength / (float) 14);
			// For 15 bytes: two frames, the first with 14 bytes and frameNumArray[0], the second
			// with 1 byte and frameNumArrayLast[1].
			for(int i = 0; i < totalFrame; i++) {
				if(i == totalFrame - 1) {
					byte[] itemData = Arrays.copyOfRange(dataInfo, i*14, dataInfo.length);
					frameList.add(getEveryFrameNotEncrypt(orderNum, frameNumArrayLast[i], itemData));
					return frameList;
				} 
				byte[] itemData = Arrays.copyOfRange(dataInfo, i*14, (i + 1)*14);
				frameList.add(getEveryFrameNotEncrypt(orderNum, frameNumArray[i], itemData));
			}
			return frameList;
		}
		return null;
	}
	
	/**
	 * Expects a full 20-byte frame. Returns null for a null array, a header other than AA 55, or a
	 * CRC8 over bytes 2 to 18 that differs from byte 19; the CRC is checked before any decryption
	 * because it covers the ciphertext.
	 */
	public static byte[] parseResponseData(byte[] data, byte[] key) {
		//帧头 帧次号 数据长度LOEN 命令号      DATA 校验CRC
		//AA 55 00     LOEN          CMD/RSP   数据域  CRC
		
		if(data == null) {
			return null;
		}
		//判断帧格式是否为正确格式
		if(data[0] != (byte) 0xAA || data[1] != (byte) (0x55)){
			return null;
		}	
		//检验CRC校验
		if(data[19] != CRCUtils.CRC8(Arrays.copyOfRange(data, 2, 19))) {
			return null;
		}
		//判断帧次号是否为加密数据,8个Bit分别代表8个0或者1
		byte[] frameNumBitArray = getBitArray(data[2]);
		
		//最高位为1,则该帧从第3个字节开始的16个字节数据为加密数据
		if(frameNumBitArray[0] == 1) {
			//数据域解密，复制一份key再使用
			byte[] copyTempk = Arrays.copyOfRange(key, 0, key.length);
			// Decrypts the same 16-byte block that the encrypting builders replaced, bytes 3 to
			// 18.
			byte[] decryptData = AES128(Arrays.copyOfRange(data, 3, 19), copyTempk, Constants.BLE_FREME_DECRYPT);
			// Writes the plaintext back into the caller's array, so the returned array is the
			// input array, now decrypted.
			System.arraycopy(decryptData, 0, data, 3, decryptData.length);
		}
		return data;
	}
	
	/**
	 * 对数据加密或者解密
	 * @param data 要加密或者解密的数据
	 * @param key AES128密钥
	 * @param type 0 加密 1 解密
	 */
	private static byte[] AES128 (byte[] data,  byte[] key, byte type) {
			// Thin wrapper so every frame method reaches AESUtils through one place; the type
			// argument selects the direction.
			return AESUtils.AESEncryptAndDecrypt(data, key, type);
	}
	
	/**
	 * 将一个字节转成一个bit数组，下标0为最高位
	 */
	public static byte[] getBitArray(byte sourceByte) {
		// Reads bit 0 of the byte into index 7, then shifts right, eight times; the sign extension
		// from the shift never reaches the eight bits read. 0x81 gives [1,0,0,0,0,0,0,1].
		byte[] bitArr = new byte[8];
		for(int i = 7; i >= 0; i--) {
			bitArr[i] = (byte) (sourceByte & 1);
			sourceByte = (byte) (sourceByte >> 1);
		}
		return bitArr;
	}
	
	/**
	 * 将一个字节转成一个二进制的字符串
	 */
	public static String byteToBit(byte b) {  
        // Masking each shift with 0x1 keeps only one bit, so negative bytes still give eight
        // characters; (byte) 0x81 gives "10000001".
        return "" + ((b >> 7) & 0x1) + ((b >> 6) & 0x1)  
                + ((b >> 5) & 0x1) + ((b >> 4) & 0x1)  
                + ((b >> 3) & 0x1) + ((b >> 2) & 0x1)  
                + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);  
    }
	
	/** 
	 * 二进制字符串转字节
	 */
	public static byte decodeBinaryString(String bStr) {
		// A null string decodes to 0 instead of throwing.
		if(bStr == null) {
			return 0;
		}
		int len = bStr.length();
		// Lengths 8, 16 and so on pass this check, and so does an empty string; parseInt then
		// rejects the empty string with a NumberFormatException.
		if(len % 8 != 0) {
			throw new IllegalArgumentException("二进制字符串长度不正确");
		}
		if(len == 8) {
			// parseInt returns 0 to 255 for eight digits, and the cast keeps the low 8 bits, so
			// "11111111" becomes 255 and then -1. Longer strings also keep only their low 8 bits.
			return  (byte) Integer.parseInt(bStr, 2);
		} else {
			return (byte) Integer.parseInt(bStr, 2);
		}
	}

	/**
	 * byte数组转二进制字符串
	 */
	public static String bytesToBinaryString(byte[] bfString) {
	    // A null input returns null; an empty array returns an empty string.
	    if(bfString == null) {
	        return null;
        }
  		StringBuilder stringBuilder = new StringBuilder();
  		for (int ix = 0; ix<bfString.length; ++ix)
        {
            // Masking with 0xff makes negative bytes print as their unsigned value, for example -1
            // as "11111111" rather than a 32-digit string.
            String btemp = Integer.toBinaryString(bfString[ix] & 0xff);
            while (btemp.length() < 8) {
                //不足8位时高位补0
                btemp = "0" + btemp;
            }
            // Padding leaves at most 8 characters, so this keeps the whole padded string; 5
            // becomes "00000101".
            stringBuilder.append(btemp.substring(btemp.length() - 8,btemp.length()));
        }
 		return stringBuilder.toString();
	}
	
	/**
	 * 二进制字符串转byte数组
	 */
	public static byte[] binaryStringToBytes(String bfString) {
	    // Inverse of bytesToBinaryString: null gives null, and a length that is not a multiple of
	    // 8 throws.
	    if(bfString == null) {
	        return null;
        }
		int len = bfString.length();
		if(len % 8 != 0) {
			throw new IllegalArgumentException("二进制字符串长度不正确");
		}
		// Each 8-character group becomes one byte in order, so "0000000111111111" gives {1, -1};
		// an empty string gives an empty array.
		byte[] bb = new byte[len / 8];
		for(int i = 0; i < len / 8; i++) {
			bb[i] = decodeBinaryString(bfString.substring(i * 8, (i + 1) * 8));
		}
		return bb;
	}
	
	/**
	 * 设置字节的每一位
	 */
	public static byte setByteBit(byte bit0, byte bit1, byte bit2, byte bit3, byte bit4, byte bit5, byte bit6, byte bit7) {
		// Builds the digit string "bit0bit1...bit7" with bit0 as the most significant bit, then
		// parses it in base 2; (1,0,0,0,0,0,0,1) gives 0x81. Any argument other than 0 or 1 adds a
		// non-binary digit, and the parse then throws.
		byte temp=0;
		byte[] bitArray = getBitArray(temp);
		bitArray[0] = bit0;
		bitArray[1] = bit1;
		bitArray[2] = bit2;
		bitArray[3] = bit3;
		bitArray[4] = bit4;
		bitArray[5] = bit5;
		bitArray[6] = bit6;
		bitArray[7] = bit7;
		StringBuilder stringBuilder = new StringBuilder();
		for(int i = 0; i < bitArray.length; i++) {
			stringBuilder.append(bitArray[i]);
		}
		return decodeBinaryString(stringBuilder.toString());
	}
	
	/**
	 * 设置每一位
	 */
	public static byte setByteBit(int bit0, int bit1, int bit2, int bit3, int bit4, int bit5, int bit6, int bit7) {
		// Same as the byte overload; each int is first cast to byte, so only its low 8 bits are
		// appended.
		byte temp=0;
		byte[] bitArray = getBitArray(temp);
		bitArray[0] = (byte) bit0;
		bitArray[1] = (byte) bit1;
		bitArray[2] = (byte) bit2;
		bitArray[3] = (byte) bit3;
		bitArray[4] = (byte) bit4;
		bitArray[5] = (byte) bit5;
		bitArray[6] = (byte) bit6;
		bitArray[7] = (byte) bit7;
		StringBuilder stringBuilder = new StringBuilder();
		for(int i = 0; i < bitArray.length; i++) {
			stringBuilder.append(bitArray[i]);
		}
		return decodeBinaryString(stringBuilder.toString());
	}
	
	/**
	 * 将byte数组转换成hex字符串
	 */
	public static String bytesToHexString(byte[] src){
		// Null or empty input gives null, not an empty string; every other byte becomes two
		// lowercase hex digits, so {0x0A, (byte) 0xFF} gives "0aff".
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}

			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Always writes 8 lowercase hex digits, most significant nibble first, using an unsigned
	 * shift; 255 gives "000000ff" and -1 gives "ffffffff".
	 */
	public static String intToHexString(int length) {
        StringBuilder result = new StringBuilder();
		for (int i = 7; i >= 0; i--) {
			// i * 4 is evaluated before the shift, so each pass isolates nibble i, counting from 7
			// down to 0.
			String str = Integer.toHexString((length >>> i * 4) & 0xf);
			result.append(str);
		}
		return result.toString();
	}
	
	/**
	 * hex字符串转成byte数组
	 */
    public static byte[] hexStringToBytes(String hexString) {
    	// Null, empty or odd-length strings give null; upper-casing first lets charToByte accept
    	// both cases.
    	if (hexString != null && !hexString.equals("") && hexString.length() % 2 == 0) {
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] d = new byte[length];
            for (int i = 0; i < length; i++) {
                    int pos = i * 2;
                    // The high nibble comes from the even character and the low nibble from the
                    // odd one, so "1F" becomes 0x1F.
                    d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
            return d;
    	}
    	return null;
	}
	
	/**
	 * XORs every byte with 0x33, so applying it twice restores the input; a null array throws.
	 */
	public static byte[] handleByte(byte[] b) {
		byte[] result = new byte[b.length];
		for(int i = 0 ; i < b.length; i++){
			result[i] = (byte) (b[i] ^ 0x33);
		}
		return result;
	}
    
	
	
    /**
     * Unlike hexStringToBytes this skips the even-length check, so a trailing odd character is
     * dropped; values stay 0 to 255 because the int is cast to short, so "FF" gives 255, not -1.
     */
    public static short[] hexStringToShorts(String hexString) {
    	if (hexString != null && !hexString.equals("")) {
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            short[] d = new short[length];
            for (int i = 0; i < length; i++) {
                    int pos = i * 2;
                    d[i] = (short) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
            return d;
    	}
    	return null;
	}
	
    private static byte charToByte(char c) {
            // Returns the digit's index in the uppercase table, 0 to 15, or -1 for any other
            // character, which is why callers upper-case first.
            return (byte) "0123456789ABCDEF".indexOf(c);
    }
    
    public static byte[] getDeleteUserId(int id) {
    	// Left-pads the decimal id with zeros to 8 characters and returns its characters as bytes
    	// in the platform's default charset; 42 gives the bytes of "00000042". Ids with 8 or more
    	// characters are returned unpadded.
    	String deleteUserId = String.valueOf(id);
    	StringBuilder stringBuilder = new StringBuilder();
    	byte[] bb = null;
    	if(deleteUserId.length() < 8) {
    		for(int i = 0; i < 8 - deleteUserId.length(); i++) {
    			stringBuilder.append("0");
    		}
    		stringBuilder.append(deleteUserId);
    		bb = stringBuilder.toString().getBytes();
    	} else {
    		return deleteUserId.getBytes();
    	}
		return bb;
	}
    
    //根据命令和配置设置配置命令
    public static byte[] setSendLockConfigData(int orderType, int status) {
        // Always returns three bytes; an orderType outside 0 to 5 leaves all three at 0.
        byte[] data = null;
        data = new byte[3];
        // For types 0 to 5, byte 0 is 1 shifted left by orderType. Types 0 to 3 put the status
        // value in byte 1 and types 4 and 5 put it in byte 2; status 0 always gives 0 there. For
        // example, orderType 3 with status 2 gives {8, 64, 0}.
        switch (orderType) {
            case 0:
                data[0] = 1;
                if (status == 0) {
                    data[1] = 0;
                } else {
                    data[1] = 4;
                }
                data[2] = 0;
                break;
            case 1:
                data[0] = 2;
                if (status == 0) {
                    data[1] = 0;
                } else {
                    data[1] = 8;
                }
                data[2] = 0;
                break;
            case 2:
                data[0] = 4;
                if (status == 0) {
                    data[1] = 0;
                } else {
                    data[1] = 16;
                }
                data[2] = 0;
                break;
            case 3:
                data[0] = 8;
                if (status == 0) {
                    data[1] = 0;
                } else if (status == 1) {
                    data[1] = 32;
                } else {
                    data[1] = 64;
                }
                data[2] = 0;
                break;
            case 4:
                data[0] = 16;
                data[1] = 0;
                if (status == 0) {
                    data[2] = 0;
                } else if (status == 1) {
                    data[2] = 1;
                } else {
                    data[2] = 2;
                }
                break;
            case 5:
                data[0] = 32;
                data[1] = 0;
                if (status == 0) {
                    data[2] = 0;
                } else if (status == 1) {
                    data[2] = 4;
                } else {
                    data[2] = 8;
                }
                break;
		}
        return data;
    }


    /**
     * Appends each nibble as a decimal number, high nibble first, so {0x12, 0x34} gives "1234"; a
     * nibble above 9 appends two characters, such as "10".
     */
    public static String bcd2Str(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        return temp.toString();
    }

    /**
     * Packs character pairs into bytes, first character in the high nibble; digits map to 0-9 and
     * letters of either case count from 10, so "123" is padded to "0123" and gives {0x01, 0x23}.
     */
    public static byte[] str2Bcd(String asc) {
        // 长度为奇数要补0
        int len = asc.length();
        int mod = len % 2;
        if (mod != 0) {
            asc = "0" + asc;
            len = asc.length();
        }
        // This first buffer is replaced by getBytes below; only bbt, half the padded length, is
        // returned. An empty string gives an empty array.
        byte[] abt = new byte[len];
        if (len >= 2) {
            len /= 2;
        }
        byte[] bbt = new byte[len];
        abt = asc.getBytes();
        // 每两个字符合成一个字节
        for (int p = 0; p < asc.length() / 2; p++) {
            int j;
            // Any character that is neither a digit nor a lowercase letter is treated as
            // uppercase, so other symbols give values outside 0 to 15.
            if (abt[2 * p] >= '0' && abt[2 * p] <= '9') {
                j = abt[2 * p] - '0';
                // 字母按十六进制处理，a-z与A-Z从10开始
            } else if (abt[2 * p] >= 'a' && abt[2 * p] <= 'z') {
                j = abt[2 * p] - 'a' + 10;
            } else {
                j = abt[2 * p] - 'A' + 10;
            }

            int k;
            if (abt[2 * p + 1] >= '0' && abt[2 * p + 1] <= '9') {
                k = abt[2 * p + 1] - '0';
            } else if (abt[2 * p + 1] >= 'a' && abt[2 * p + 1] <= 'z') {
                k = abt[2 * p + 1] - 'a' + 10;
            } else {
                k = abt[2 * p + 1] - 'A' + 10;
            }
            // 位操作了实际就是相当于乘以2的4次幂，再加上k 比如j和k都是1 则 实际 就是 1*16 + 1 = 17
            int a = (j << 4) + k;
            byte b = (byte) a;
            bbt[p] = b;
        }
        return bbt;
    }

    /**
     * Builds a 14-digit string, 12 date-time digits plus a zero-padded weekday, and packs it into
     * 7 BCD bytes; a Wednesday adds "03".
     */
    public static byte[] getCurrentTime() {
        StringBuilder currDate = new StringBuilder();
        currDate.append(DateHelper.getCurDateStr("yyMMddHHmmss"));
        Calendar now = Calendar.getInstance();
        // The weekday goes as Sunday=0..Saturday=6, whatever day the locale starts the week on.
        int weekDay = now.get(Calendar.DAY_OF_WEEK) - 1;
        // The weekday is 0 to 6, so prefixing "0" always gives exactly two digits.
        currDate.append("0" + weekDay);
        return str2Bcd(currDate.toString());
    }

    /**
     * Returns a new reversed array and leaves the input unchanged; {1, 2, 3} gives {3, 2, 1}.
     */
    public static byte[] reverseArray(byte[] bytes) {
        if(bytes == null) {
            return null;
        }
        int length = bytes.length;
        byte[] result = new byte[bytes.length];
        // i counts down from the length, so element i-1 of the source lands at length-i; for
        // length 3 that copies 2 to 0, 1 to 1 and 0 to 2.
        for(int i = length; i > 0; i--) {
            result[length - i] = bytes[i-1];
        }
        return result;
    }

    /**
     * Bit 0 is Monday through bit 6 Sunday; bit 7 is never read.
     */
    public static String handleWeekBitmap(byte weekBitmap) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // The all-days shortcut applies only to English and Chinese; other languages, and any
        // bitmap with bit 7 also set, fall through to the per-day list.
        if(weekBitmap == (byte) 0x7F) {
            if(language.equals("en")) {
                return "Everyday";
            } else if(language.equals("zh")) {
                return "每天";
            }
        }
        StringBuilder weekBitmapBuilder = new StringBuilder();
        // Names are joined with no separator, so 0x05 in English gives "MonWed" and 0 gives an
        // empty string; every language other than Chinese gets the English abbreviations.
        for (int i = 0; i < 7; i++) {
            if (((weekBitmap >>> (i)) & 1) == 1) {
                if (language.equals("zh")) {
                    switch (i) {
                        case 0:
                            weekBitmapBuilder.append("周一");
                            break;
                        case 1:
                            weekBitmapBuilder.append("周二");
                            break;
                        case 2:
                            weekBitmapBuilder.append("周三");
                            break;
                        case 3:
                            weekBitmapBuilder.append("周四");
                            break;
                        case 4:
                            weekBitmapBuilder.append("周五");
                            break;
                        case 5:
                            weekBitmapBuilder.append("周六");
                            break;
                        case 6:
                            weekBitmapBuilder.append("周日");
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (i) {
                        case 0:
                            weekBitmapBuilder.append("Mon");
                            break;
                        case 1:
                            weekBitmapBuilder.append("Tue");
                            break;
                        case 2:
                            weekBitmapBuilder.append("Wed");
                            break;
                        case 3:
                            weekBitmapBuilder.append("Thu");
                            break;
                        case 4:
                            weekBitmapBuilder.append("Fri");
                            break;
                        case 5:
                            weekBitmapBuilder.append("Sat");
                            break;
                        case 6:
                            weekBitmapBuilder.append("Sun");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return weekBitmapBuilder.toString();
    }

    /**
     * Uses the first two BCD bytes as hour and minute, so {0x08, 0x30} gives "08:30"; a shorter
     * array makes substring throw.
     */
    public static String getStartTime(byte[] time) {
        if(time == null) {
            return null;
        }
        String startTime = bcd2Str(time);
        return startTime.substring(0,2) + ":" + startTime.substring(2,4);
    }

    /**
     * Only strings longer than four characters are accepted; without a colon, the first four
     * digits become HH:mm and the rest is dropped, so "083000" gives "08:30".
     */
    public static String getStartTime(String startTime) {
        if(startTime == null) {
            return null;
        }

        if(startTime.length() <= 4){
            return null;
        }

        if(!startTime.contains(":")){
            startTime = startTime.substring(0,2) + ":" + startTime.substring(2,4);
        }
        return startTime;
    }

    /**
     * Same conversion as getStartTime for a byte array.
     */
    public static String getEndTime(byte[] time) {
        if(time == null)
            return null;
        String endTime = bcd2Str(time);
        return endTime.substring(0, 2) + ":" + endTime.substring(2, 4);
    }

    /**
     * Same rules as getStartTime for a string: four characters or fewer gives null.
     */
    public static String getEndTime(String endTime) {
        if(endTime == null)
            return null;

        if(endTime.length() <= 4){
            return null;
        }

        if(!endTime.contains(":")){
            endTime = endTime.substring(0,2) + ":" + endTime.substring(2,4);
        }
        return endTime;
    }

    public static String handleLockTime(byte[] time) {
        // The lock sends the time with seconds first and year last, so it is reversed to
        // year-first order before decoding.
        byte[] newTime = reverseArray(time);
        SimpleDateFormat temp = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Adds the century to the two-digit year, giving 14 digits for the yyyyMMddHHmmss pattern;
        // the result is reformatted as yyyy-MM-dd HH:mm:ss.
        String eventTime = "20" + bcd2Str(newTime);
        String result = null;
        // A string that does not parse leaves the result null after the stack trace is printed.
        try {
            Date d = temp.parse(eventTime);
            result = dff.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps a signed byte to its unsigned value 0 to 255; -1 gives 255.
     */
    public static int byteToInt(byte bValue) {
        int result;
        if (bValue < 0) {
            result = bValue + 256;
        } else {
            result = bValue;
        }
        return result;
    }

    /**
     * Walks the advertising data as length, type, payload records and returns the payload of the
     * first record of type 0xFF (manufacturer specific data), without its type byte; it returns
     * null when there is no such record or it would run past the array.
     */
    public static byte[] getManufaure(byte[] scanData) {
        byte[] manufacure = null;
        int length = scanData.length;
        for(int i = 0; i < length - 1; i++) {
            int fieldLength = byteToInt(scanData[i]);
            int fieldType = byteToInt(scanData[i+1]);
            // The length counts the type byte plus the payload, so adding it here and the loop's
            // own increment lands on the next length byte. For {02 01 06 03 FF AB CD}, i jumps
            // from 0 to 3, where the record of type 0xFF yields {AB, CD}.
            if(fieldType != 255) {
                i += fieldLength;
                continue;
            } else {
                // Requires at least one payload byte and a record that ends within the array: i +
                // 1 + fieldLength must not exceed the length.
                if(fieldLength >= 2 && i + 1 + fieldLength <= length) {
                    manufacure = new byte[fieldLength - 1];
                    System.arraycopy(scanData, i + 2, manufacure, 0, fieldLength - 1);
                }
                break;
            }
        }
        return manufacure;
    }

    /**
     * Runs getManufaure on a fixed hex scan record; the result is not used.
     */
    public static void main(String[] args) {
        String scanRecord = "02010603ff212d0b09414c4c452d30303030320b09414c4c452d303030303205120aa6423000000000000000000000000000000000000000000000000000";
        byte[] scanData = BluetoothUtils.hexStringToBytes(scanRecord);
        byte[] manufacure = getManufaure(scanData);
    }

    /**
     * Reads the first three bytes as ASCII digits, so {'1', '2', '3'} gives "1.2.3"; a missing
     * byte, or a null array, gives 0 for that part, and "0.0.0" if all three are missing.
     */
    public static String getFirewareVersion(byte[] bVersion) {
        int iTmp1 = 0;
        int iTmp2 = 0;
        int iTmp3 = 0;
        try {
            // Each read has its own catch, so a short array still keeps the parts it has; a
            // non-digit byte gives its offset from '0', for example 'A' gives 17.
            iTmp1 = bVersion[0] - '0';
        }catch (Exception e){}
        try {
            iTmp2 = bVersion[1] - '0';
        }catch (Exception e){}
        try {
            iTmp3 = bVersion[2] - '0';
        }catch (Exception e){}
        StringBuilder data = new StringBuilder();
        data.append(Integer.toString(iTmp1)).append(".").append(Integer.toString(iTmp2)).append(".").append(Integer.toString(iTmp3));
        return data.toString();

    }

}
