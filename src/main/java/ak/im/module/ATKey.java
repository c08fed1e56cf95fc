/*
 * Detects an SD-card key by reading a card's type, name and serial from sysfs and converts that
 * serial into the key-serial format. It implements the AKey operations through two singletons.
 * SDCObj handles enumeration, the device serial and the storage root path; ASKeyWrapper handles
 * key generation, binding and encryption. The constructor fills the static capacity table that
 * convertSN reads, so an ATKey must exist before convertSN runs; scanDevice builds one first. File
 * and message encryption follow the connectDev, EncryptData or DecryptData, disconnectDev
 * sequence, with files written in 512-byte chunks and read back in 528-byte units.
 */
package ak.im.module;

import ak.im.doc.CommonStrings;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;

import android.annotation.SuppressLint;

import com.CALVEVIO.ISISD.SDCObj;
import com.view.askey.api.ASKeyWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class ATKey extends AKey {
	public static final String TAG = "ATKey";
	/**
	 * Sysfs directories of the first three MMC block devices, searched in this order by
	 * scanDevice.
	 */
	private static final String[] SYS_SDCARD_PATHS = {
			"/sys/block/mmcblk0/device", "/sys/block/mmcblk1/device",
			"/sys/block/mmcblk2/device" };
	private static final String SYS_SDCARD_PATH1 = SYS_SDCARD_PATHS[0];
	private static final String SYS_SDCARD_PATH2 = SYS_SDCARD_PATHS[1];
	private static final String SYS_SDCARD_PATH3 = SYS_SDCARD_PATHS[2];

	private static final String SYS_SDCARD_TYPE = "/type";
	private static final String SYS_SDCARD_SERIAL = "/serial";
	private static final String SYS_SDCARD_NAME = "/name";
	/**
	 * Card type that must match, plus the name prefix and the full name that mark a key card.
	 */
	private static final String	ATKEY_TYPE = "SD";
	private static final String ATKEY_NAME_NEW= "AS";
	private static final String ATKEY_NAME_OLD = "SA02G";

	/**
	 * Maps the capacity number taken from the card name to the one character placed in the
	 * converted serial. The constructor fills it, so it is empty until the first ATKey is built.
	 */
	private static final Map<Integer, String> capacity = new HashMap<Integer, String>();

	/**
	 * sd handles keys, binding and encryption; sdif handles enumeration, the serial and the root
	 * path.
	 */
	final ASKeyWrapper sd = ASKeyWrapper.getInstance();
	final SDCObj sdif = SDCObj.getInstance();

	public static final int ATKEY_IV_LEN = 16;
	public static final int ATKEY_DATA_MTU= 512;
	public static final int ATKEY_DATA_BLOCK_LEN = 512;

	/**
	 * Converts a sysfs serial into the key serial. A leading "0X" is removed. A value that then
	 * starts with "0" or contains "31201B78" is returned with "0001" appended. Otherwise the name
	 * minus "AS" must be a decimal capacity, and eight hex digits give random (1), dev_id (1),
	 * week (2) and year (4), written out in decimal. Example: name "AS32" and source "A1230010"
	 * give "0"+"A"+"1"+"A"+"01"+"35"+"0016" = "0A1A01350016". A name such as "SA02G" throws
	 * NumberFormatException.
	 */
	public static String convertSN(String akeyName, String source) {
		if (source.startsWith("0X")) {
			source = source.substring(2, source.length());
		}

		if (source.startsWith("0")||source.contains("31201B78")) {
			return source+"0001";
		}
		String deviceSN= "";
		StringBuilder targetSN = new StringBuilder();
		int capacity = Integer.valueOf(akeyName.replace(ATKEY_NAME_NEW,""));
		String capa = ATKey.capacity.get(capacity);
		String random;
		int dev_id;
		int week;
		int year;

		// hex fields of the source serial are written out as decimal digits
		random = source.substring(0, 1);
		dev_id  = Integer.valueOf(source.substring(1, 2),16);
		week = Integer.valueOf(source.substring(2, 4),16);
		year = Integer.valueOf(source.substring(4, 8),16);

		targetSN.append("0");
		targetSN.append(capa);
		targetSN.append("1");
		targetSN.append(random);
		// %02d and %04d pad but never truncate, so a year field above 9999 takes five digits.
		targetSN.append(String.format("%02d", dev_id));
		targetSN.append(String.format("%02d", week));
		targetSN.append(String.format("%04d", year));

		deviceSN = targetSN.toString();
		Log.i(TAG, "name "+akeyName+", src serial: "+source+", tgt serial: "+deviceSN);
		return deviceSN;
	}

	public String enumDev() {
		return sdif.enumDev();
	}


	/**
	 * Checks the three sysfs paths in order. It returns a new attached ATKey for the first path
	 * whose type is "SD" and whose name is "SA02G" or starts with "AS", with its serial converted
	 * by convertSN. Any exception on a path skips to the next one; causes include a missing file,
	 * an empty file that yields a null line, or a name convertSN cannot parse. Returns null when
	 * no path matches.
	 */
	public static ATKey scanDevice() {
		String[] paths = new String[] { SYS_SDCARD_PATH1, SYS_SDCARD_PATH2,
				SYS_SDCARD_PATH3 };

		// read type
		FileReader typeFr = null;
		FileReader nameFr = null; // read name
		FileReader serialFr = null; // read serial
		BufferedReader br = null;
		for (String path : paths) {
			try {
				typeFr = new FileReader(path + SYS_SDCARD_TYPE);
				br = new BufferedReader(typeFr);
				String line = br.readLine();
				// Values are trimmed and upper-cased, so the type and name checks ignore case and
				// surrounding spaces.
				String deviceType = line.trim().toUpperCase();
				// read name
				nameFr = new FileReader(path + SYS_SDCARD_NAME);
				br = new BufferedReader(nameFr);
				line = br.readLine();
				String deviceName = line.trim().toUpperCase();

				if (deviceType.equals(ATKEY_TYPE) && (deviceName.equals(ATKEY_NAME_OLD)||deviceName.startsWith(ATKEY_NAME_NEW))) {
					// Constructing here also fills the capacity table that convertSN uses a few
					// lines below.
					ATKey aKey = new ATKey("");
					// set parameters:
					aKey.setStatus("attached");

					serialFr = new FileReader(path + SYS_SDCARD_SERIAL);
					br = new BufferedReader(serialFr);
					line = br.readLine();
					String serialNumber = line.trim().toUpperCase();
					aKey.setSerialNumber(convertSN(deviceName,serialNumber));
					try {
						typeFr.close();
						nameFr.close();
						serialFr.close();
						br.close();
					} catch (Exception e) {
					}

					return aKey;
				}

			} catch (Exception e) {
				// not readable here, try the next path
			} finally {
				// Close errors are swallowed so that a failure on one path does not stop the scan
				// of the others.
				try {
					typeFr.close();
					nameFr.close();
					serialFr.close();
					br.close();
				} catch (Exception e) {
				}
			}
		}

		return null;
	}

	/**
	 * phrase becomes the key's path, and the key starts detached with type "akey.tf". Each
	 * construction puts the same seven capacity entries again, so later constructions leave the
	 * map unchanged.
	 */
	public ATKey(String phrase) {
		super();
		path = phrase;
		type = "akey.tf";
		status = "detached";
		capacity.put(8, "8");
		capacity.put(16, "9");
		capacity.put(32, "A");
		capacity.put(64, "B");
		capacity.put(128, "C");
		capacity.put(256, "D");
		capacity.put(512, "E");
	}

	@Override
	public int getDataMtuSize() {
		return ATKEY_DATA_MTU;
	}

	@Override
	public int getDataBlkSize() {
		return ATKEY_DATA_BLOCK_LEN;
	}

	@Override
	public byte[] getDeviceSN() {
		return sdif.getDeviceSN();
	}

	@Override
	public byte[] challenge(byte[] challenge_data) {
		// not implemented
		return null;
	}

	/**
	 * Only "akey.tf" and "akey.bt" use generateIDKey; every other type, "akey.sw" included, uses
	 * generateIDKeyForAUKey.
	 */
	@Override
	public byte[] generateIdKey(String akeyType) {
		byte[] iKey;
		if (akeyType.equals("akey.tf")||akeyType.equals("akey.bt"))
			iKey = sd.generateIDKey();
		else
			iKey = sd.generateIDKeyForAUKey();
		Log.i(TAG, "IDKey: \r\n" + StringUtils.printableBytes(iKey));
		return iKey;
	}

	/**
	 * Maps op to a cloud call on sd with a null first argument: 0 binds by key name, 1 activates
	 * with toBindStrRSA, 2 and 3 both unbind with toBindStrRSA, 4 matches the serial by name, and
	 * 5 forces an unbind. Any other op returns false. toBindStrAES is read only for its length in
	 * the log, so it must not be null.
	 */
	@Override
	public boolean binding(int op, String toBindStrAES, String toBindStrRSA,
			String keySn) {
		boolean result = false;
		String akeyName = null;
		Log.i(TAG, "before binding-atkey,name:" + akeyName+",len:"+toBindStrAES.length());

		akeyName = getName();
		switch (op) {
			case 0:
				result = sd.cloudAKeyBinded(null, akeyName);
				break;
			case 1:
				result = sd.cloudAKeyActivate(null, toBindStrRSA);
				break;
			case 3:
				result = sd.cloudAKeyUnbinding(null, toBindStrRSA);
				break;
			case 2:
				result = sd.cloudAKeyUnbinding(null, toBindStrRSA);
				break;
			case 5:
				result = sd.cloudAKeyForcedUnbind(null);
				break;
			case 4:
				result = sd.cloudAKeySerialMatch(null, akeyName);
				break;
	   }
		return result;
	}

	@Override
	public boolean setId(byte[] id) {
		return sd.setId(id);
	}


	/**
	 * Other types need an idKey of at least 256 bytes. Each 128-byte half is passed through
	 * revertByteArray, and the halves are stored in their original order. Returns true on every
	 * path that does not throw.
	 */
	@Override
	public boolean storeIdKey(String akeyType, byte[] idKey) {
		if (akeyType.equals("akey.tf") || akeyType.equals("akey.bt"))
			sd.storeIDKey(idKey);
		else {

			byte[] privKey = new byte[128];
			byte[] pubKey = new byte[128];

			System.arraycopy(idKey, 0, privKey, 0, 128);
			System.arraycopy(idKey, 128, pubKey, 0, 128);

			byte[] revertPrivKey = CommonStrings.revertByteArray(privKey);
			byte[] revertPubKey = CommonStrings.revertByteArray(pubKey);

			byte[] keyToStore = new byte[256];
			System.arraycopy(revertPrivKey, 0, keyToStore, 0, 128);
			System.arraycopy(revertPubKey, 0, keyToStore, 128, 128);

			sd.storeIDKeyForAUKey(keyToStore);

		}
		return true;
	}

	/**
	 * Creates rootPath on disk and only logs whether that worked. It then registers rootPath with
	 * sdif as both path arguments, together with the file name "/sdif.dat", and returns sdif's
	 * answer whether or not the directory was created.
	 */
	public boolean setRootPath(String rootPath) {
		File dir = new File(rootPath);
		Log.w(TAG, "create path: "+FileUtil.createDir(dir));
		return sdif.setRootPath(rootPath.getBytes(), rootPath.getBytes(), "/sdif.dat".getBytes());
	}

	/**
	 * Encrypts pathA into pathB in chunks of up to 512 bytes, each encrypted separately; a
	 * 1300-byte file gives chunks of 512, 512 and 276 bytes. totalLen sums the encrypted lengths
	 * for the closing log. Returns false on an open or I/O failure.
	 */
	@Override
	public boolean fileEncrypt(String pathA, String pathB) {
		Log.i(TAG, "fileEncrypt plain file = "+pathA+", encr file = "+pathB +" by thread "+Thread.currentThread().getId());
		File fileA = new File(pathA);
		File fileB = new File(pathB);
		FileInputStream fis;
		FileOutputStream fos;
		try {
			fis = new FileInputStream(fileA);
			fos = new FileOutputStream(fileB);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		byte[] readBytes = new byte[ATKEY_DATA_MTU];

		long aLen = fileA.length();
		long totalLen = 0;
		// The finally block releases this handle on every later path, including I/O failures.
		int handler = sd.connectDev();
		try {
			int readLen;
			while ((readLen = fis.read(readBytes)) != -1) {
				byte[] block = readLen == readBytes.length ? readBytes : Arrays.copyOf(readBytes, readLen);
				byte[] cipher = sd.EncryptData(handler, block);
				fos.write(cipher, 0, cipher.length);
				totalLen+=cipher.length;
				Log.i(TAG, "plain block len = "+block.length+", encr block len = "+cipher.length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			sd.disconnectDev(handler);
			try {
				fis.close();
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		Log.i(TAG, "file Encrypt: src len = "+aLen+", tgt len = "+totalLen);
		return true;
	}

	/**
	 * Reads the encrypted file pathA and writes plain data to pathB; the local names fileA and
	 * fileB are swapped against the parameters. Each read takes up to 528 bytes, a 16-byte IV plus
	 * a 512-byte block, and decrypts it alone, so every read but the last must return a whole
	 * unit. bLen totals the plaintext length for the log.
	 */
	@Override
	public boolean fileDecrypt(String pathA, String pathB) {
		Log.i(TAG, "Decrypt encr file = "+pathA+", plain file = "+pathB +" by thread "+Thread.currentThread().getId());
		File fileA = new File(pathB);
		File fileB = new File(pathA);
		FileInputStream fis;
		FileOutputStream fos;
		long aLen = 0;
		long bLen = 0;
		try {
			fis = new FileInputStream(fileB);
			fos = new FileOutputStream(fileA);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		aLen = fileB.length();

		// each encrypted block is an IV followed by a data block
		byte[] readBytes = new byte[ATKEY_DATA_BLOCK_LEN+ATKEY_IV_LEN];
		int num = (int) aLen /(ATKEY_DATA_BLOCK_LEN+ATKEY_IV_LEN);
		long remainedLen = aLen%(ATKEY_DATA_BLOCK_LEN+ATKEY_IV_LEN);

		int handler = sd.connectDev();
		try {
			int readLen;
			while ((readLen = fis.read(readBytes)) != -1) {
				byte[] block = readLen == readBytes.length ? readBytes : Arrays.copyOf(readBytes, readLen);
				byte[] plain = sd.DecryptData(handler, block);
				fos.write(plain, 0, plain.length);
				bLen+=plain.length;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			sd.disconnectDev(handler);
			try {
				fis.close();
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		Log.i(TAG, "file Decrypt: src len = "+aLen+", tgt len = "+bLen);
		return true;
	}



	/**
	 * Encrypts the whole message in one EncryptData call on a fresh handle, with no chunking, and
	 * returns the result as is.
	 */
	@Override
	public byte[] messageEncrypt(byte[] msg) {

		byte[] encr = null;
		int handler = sd.connectDev();
		encr = sd.EncryptData(handler, msg);
		sd.disconnectDev(handler);
		return encr;
	}

	/**
	 * Decrypts the whole input in one DecryptData call on a fresh handle, releasing the handle
	 * before returning.
	 */
	@Override
	public byte[] messageDecrypt(byte[] encr) {
		byte[] plain = null;
		int handler = sd.connectDev();
		plain = sd.DecryptData(handler, encr);
		sd.disconnectDev(handler);
		return plain;
	}

	@Override
	public boolean startCommand() {
		return true;
	}

	@Override
	public boolean stopCommand() {

		return true;
	}

	/**
	 * Saves the key through sd; the method returns true whatever happens there.
	 */
	@Override
	public boolean setPublicKey(byte[] publicKey) {
		sd.savePublicKey(publicKey);
		return true;
	}

	@Override
	public boolean setPrivateKey(byte[] privatekey) {
		sd.savePrivateKey(privatekey);
		return true;
	}



}
