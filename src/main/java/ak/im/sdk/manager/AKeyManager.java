/*
 * Central singleton for security keys and for end-to-end message and file encryption. It keeps a
 * map of known keys by device path and one working key. Bluetooth keys are found on a scan
 * HandlerThread and, when they match the user's binding, passed to a second HandlerThread that
 * binds them. A security-mode string shared with the rest of the app records whether secure mode
 * is on. Messages and attachments get per-conversation chain keys derived from identity, signed
 * and one-time key bundles through the native AKCEncryptWrapper. Decryption rebuilds the same keys
 * from the encrypted head's one-time index, ratchet count and MF. Binding, unbinding and passcode
 * changes go through AKey.binding on the device and through XMPP IQ request/response pairs on the
 * server. init must run before the map, black list and threads are used, and destroy clears them
 * again.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.im.blue.intface.OnBluetoothClosedListener;
import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.ASKey;
import ak.im.module.ATKey;
import ak.im.module.AUKey;
import ak.im.module.Attachment;
import ak.im.module.BaseABKey;
import ak.im.module.ChatMessage;
import ak.im.module.ConnectionDisconnectedException;
import ak.im.module.Group;
import ak.im.module.RSAKey;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.modules.akey.ASCKey;
import ak.im.modules.mask.MaskManager;
import ak.im.task.BindAKeyTask;
import ak.im.task.DeactivateAKeyPasscodeTask;
import ak.im.task.UnbindAKeyTask;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.UserConflictActivity;
import ak.im.ui.activity.lock.ABKeyLockActiviy;
import ak.im.ui.activity.lock.ModifyABKeyToOtherLockActiviy;
import ak.im.ui.activity.lock.ModifyPatternToOtherLockActivity;
import ak.im.ui.activity.lock.PatternLockActivity;
import ak.im.ui.activity.lock.SetPatternActivity;
import ak.im.ui.activity.settings.ABKeySettingActivity;
import ak.im.uitls.AKCCheckPoint;
import ak.im.uitls.AKCCheckPoint.AKCReportException;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.ThreadMechanism;
import app.smack.BindAskeyIq;
import app.smack.DeleteAskeyIq;
import app.smack.KeysBundleQueryIq;
import app.smack.QueryAskeyDataIQ;
import app.smack.SetSecurityPasscodeIq;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CheckResult;

import com.asim.protobuf.Akeychat;
import com.asim.protobuf.Akeychat.E2EKeysPrivateBundle;
import com.asim.protobuf.Akeychat.E2EKeysPublicBundle;
import com.asim.protobuf.Akeychat.E2EMessage;
import com.asim.protobuf.Akeychat.E2EMessageHead;
import com.asim.protobuf.Akeychat.E2ESignedKey;
import com.asim.protobuf.Akeychat.E2EType;
import com.asim.protobuf.Akeychat.SecurityOperate;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import event.ABKeyClosedEvent;
import event.AKeyRemovedEvent;
import ak.im.event.OptionalString;
import event.SecModeChangedEvent;
import event.SecModeStoppedEvent;
import ak.im.event.ToastEvent;
import ak.im.event.ValueHolder;

import io.reactivex.Observable;

import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.StringIds;

import ak.im.rx.RxTransformers;

import ak.im.schedule.Schedulers;

import ak.im.listener2.IntResultCallback;
import ak.im.listener2.ProgressListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ak.im.doc.Base64Codec;
import ak.im.doc.CommonStrings;
import ak.im.doc.Md5Utils;

import app.handler.ResultCallback;

import ak.im.presenter2.PasscodeManager;

import observer.ResultObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.cryptomator.cryptolib.common.DecryptingReadableByteChannel;
import org.cryptomator.cryptolib.common.EncryptingWritableByteChannel;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Singleton reached through getInstance. State is guarded by several separate locks: akeyMapLock,
 * workingKeyLock, secModeLock, abKeyThreadLock, the list objects themselves and the synchronized
 * instance methods. Code that already holds one of them should not start taking them in a new
 * order.
 */
public class AKeyManager
{
	/**
	 * Thread that runs bind-initialisation for scanned Bluetooth keys. startBindedInitThread
	 * creates it and destroyBindedInitThread stops it, also nulling bindInitHandler so
	 * autoABKeyBindedInit stops posting.
	 */
	private HandlerThread bindedInitThread;

	private Handler bindInitHandler;

	/**
	 * Thrown by the key-backed decrypt and binding paths when getWorkingAKey returns null. That
	 * happens only when no key is working and no default software key is registered either.
	 */
	public static class NoWorkingAKey extends Exception
	{
		public NoWorkingAKey()
		{
			super("AKeyManagerno WorkingAKey!");
		}
	}

	/**
	 * Thrown for a null user, and reused by the file decrypt methods when a source or target path
	 * is null or empty.
	 */
	public static class NoUser extends Exception
	{
		public NoUser()
		{
			super("AKeyManagerno User!");
		}
	}

	/**
	 * Handles the two message codes posted by this class: 177, posted by sendScanABKeyMessage,
	 * runs a scan, and 178, posted by autoABKeyBindedInit, runs bind init. The same class backs
	 * both scanHandler and bindInitHandler. Because each code is posted to only one of those
	 * handlers, it runs only on that handler's thread.
	 */
	private class AbKeyHandler extends Handler
	{
		public AbKeyHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 177:
					Log.i("AKeyManager", "check-blue-tooth-shield-receive scan message");
					try
					{
						// The scan occupies this looper until scanABKey returns, including its
						// wait for keys still under access test. Exceptions are only logged, so
						// the thread stays alive for later scans.
						scanABKey();
					}
					catch (Exception e)
					{
						Log.e("AKeyManager", "scanABKey error message is " + e.getMessage());
					}
					// Drops further scan requests that queued up while this scan ran, so a burst
					// of sendScanABKeyMessage calls produces one scan rather than a backlog.
					removeMessages(177);
					break;
				case 178:
					Log.i("AKeyManager", "check-blue-tooth-shield-recv bind init msg");
					BindInitMessage message = (BindInitMessage) msg.obj;
					// The binding handshake runs here on the bind-init thread rather than inside
					// the scan callback, so a slow device exchange does not hold up scanning.
					initBindedKey(message.abKey);
					// Queued bind-init requests that arrived meanwhile are discarded. A later scan
					// posts again if the key is still unbound.
					removeMessages(178);
					break;
				default:
					Log.i("AKeyManager", "other what" + msg.what);
			}
		}
	}

	/**
	 * Runs once, when the class is first loaded. On x86 no load is attempted. A failed load is
	 * only logged, so class loading continues and failures show up later at native calls.
	 */
	static
	{
		if (!AKApplication.isX86())
		{
			// The askey library is built for Android devices only; without it no key works.
			try { System.loadLibrary("askey"); } catch (UnsatisfiedLinkError e) { Log.w("AKeyManager", "no askey library: " + e.getMessage()); }
		}
	}

	/**
	 * Shared zero-length input. saveMyIdAndPrivateKey converts it with convertKeyFormat to fill
	 * the last block of the private-key buffer.
	 */
	public static final byte[] EMPTY_BYTES = new byte[] {};

	/**
	 * Payload of a bind-init message. The handler reads only abKey; autoABKeyBindedInit always
	 * sets name to null.
	 */
	private class BindInitMessage
	{
		public String name;

		public ABKey abKey;
	}

	/**
	 * All known keys by device path, guarded by akeyMapLock. It is created by init, addAKey or
	 * checkDefaultASKey and set to null by destroy. scanABKey, getAllABKey,
	 * getAllAvailableAKeyDevices and delAKey use it without a null check, so they need init to
	 * have run.
	 */
	private HashMap<String, AKey> akeyMap;

	/**
	 * Entries are added on disconnect, on reconnection failure and by closeABKey, and the list is
	 * emptied at the start of every scanABKey. An entry therefore lasts only until the next scan.
	 * The list object itself serves as the lock.
	 */
	private List<String> blackList; // abkey黑名单

	/**
	 * Private so the holder class is the only creator. The maps and lists stay null until init.
	 */
	private AKeyManager()
	{
		Log.w("AKeyManager", "we get akey manager ");
		workingAKey = null;
	}

	/**
	 * Holder idiom: the JVM creates instance once, on first access through getInstance, with
	 * class-initialisation thread safety.
	 */
	private static class InstanceHolder
	{
		static AKeyManager instance = new AKeyManager();
	}

	public static AKeyManager getInstance()
	{
		return InstanceHolder.instance;
	}

	/**
	 * Guards workingAKey only. See getWorkingAKey for why the default key is looked up before this
	 * lock is taken.
	 */
	private Object workingKeyLock = new Object();

	/**
	 * The key used for binding, legacy decryption and private-key storage. It can be null, but
	 * getWorkingAKey fills it with the default software key whenever that key is registered.
	 */
	private AKey workingAKey;

	/**
	 * Filled only by scanABKeyTest, through addScannedABKey under scannedKeysLock.
	 */
	private List<ABKey> scannedABKeys; // 扫描到的abkey

	private Object abKeyThreadLock = new Object();

	private Object akeyMapLock = new Object();

	private Object workerThreadLock = new Object();

	private Object scannedKeysLock = new Object();

	private boolean daemonThreadStarted = false;

	/**
	 * Lets scanABKey block until every key under access test has finished. removeAccessTestABKey
	 * notifies it when accessTestKeys becomes empty.
	 */
	private ThreadMechanism scanWaiter = new ThreadMechanism();

	/**
	 * Replaced with a new list at the start of each scanABKey and used as its own lock. It is null
	 * until the first scan.
	 */
	private List<String> accessTestKeys; // abkey正在测试是否可以连接

	/**
	 * Threads that interruptWorkerThreads interrupts and clears on teardown.
	 * initABKeyThreadAndHandler resets it to a new empty list.
	 */
	private List<Thread> workerThreads; // 所有启动了的线程

	/**
	 * This user's private E2E bundle. queryMyKeyBundle fetches it once and later calls reuse it.
	 * Encryption and single-chat decryption read it through getMyKeyBundle and expect it to be
	 * loaded.
	 */
	private E2EKeysPrivateBundle myKeyBundle;

	/**
	 * Cached by getEncryptWrapper on first use.
	 */
	private AKCEncryptWrapper encryptWrapper;

	/**
	 * True only while secMode is exactly "running_switch_on". "stop" and any other value count as
	 * off.
	 */
	public static boolean isSecurity()
	{
		return ("running_switch_on".equals(getInstance().getSecMode()));
	}

	private Object secModeLock = new Object();

	/**
	 * Read and written under secModeLock. It starts as "stop", becomes "running_switch_on" through
	 * openSecMode, setWorkingAKey and the verify path, and goes back to "stop" in delAKey and
	 * destroy.
	 */
	private String secMode = "stop";

	/**
	 * Sender-side chain state per conversation name, either a user name or a group simple name.
	 * getEncryptKeyInfo creates it lazily.
	 */
	private Map<String, EncryptKeyInfo> encryptKeyInfos;

	/**
	 * Receiver-side cache of derived root keys, keyed by the MD5 built in deriveMessageKeys. The
	 * root derivation therefore runs once per conversation, one-time index and, for single chats,
	 * direction.
	 */
	private Map<String, RootKeyInfo> rootKeyInfos;

	/**
	 * Head key and IV per conversation peer ("with"). They are derived once in
	 * decryptReceivedMessage and reused for later messages and for the extra encrypted texts.
	 */
	private Map<String, HeadKeyInfo> headKeyInfos;

	/**
	 * Returns the sending chain state for chatTarget, creating it on first use and advancing it
	 * one ratchet step when addInc is true. A new entry comes back unadvanced with ratchetCount 1,
	 * so the first message uses step 1. Each later addInc call steps the chain. Starting at 1,
	 * after 999 advances the count is 1000, and the next addInc call rebuilds the entry at 1. With
	 * addInc false, the state is returned unchanged. Synchronized, so two sends on one instance
	 * never step the chain concurrently.
	 */
	public synchronized AKeyManager.EncryptKeyInfo getEncryptKeyInfo(String chatTarget, E2EKeysPublicBundle oppositeIDKeyPub,
			E2EKeysPrivateBundle myKeyp, boolean addInc)
	{
		// The map is created here, and createEncryptKeyInfo reads it, so createEncryptKeyInfo must
		// only be reached through this method.
		if (encryptKeyInfos == null)
			encryptKeyInfos = new ConcurrentHashMap<>(256);
		if (TextUtils.isEmpty(chatTarget))
		{
			Log.w("AKeyManager", "name is null get encrypt info null");
			return null;
		}
		AKCEncryptWrapper wrapper = getEncryptWrapper();
		EncryptKeyInfo info = encryptKeyInfos.get(chatTarget);
		if (info == null)
		{
			info = createEncryptKeyInfo(chatTarget, oppositeIDKeyPub, myKeyp);
			encryptKeyInfos.put(chatTarget, info);
			return info;
		}
		if (!addInc)
			return info;
		// Once more than 999 steps have been taken, the entry is rebuilt instead of stepped. The
		// rebuild picks a new random one-time index and a new root, and restarts at ratchetCount
		// 1.
		if (info.ratchetCount > 999)
		{
			info = createEncryptKeyInfo(chatTarget, oppositeIDKeyPub, myKeyp);
			encryptKeyInfos.put(chatTarget, info);
		}
		else
		{
			// 根据链密钥计算下一个链密钥
			info.chainKey = wrapper.NativeChainKeyNext(info.chainKey);
			// ratchetCount is written into every message head. The receiver recomputes the chain
			// key directly from the root with that count. The two sides therefore agree only if
			// NativeChainKeyNext applied to the key for step n yields the key for step n+1.
			info.ratchetCount = info.ratchetCount + 1;
		}
		return info;
	}

	/**
	 * Mutable sending state for one conversation. The volatile fields make each single write
	 * visible to other threads. Updating chainKey and ratchetCount together relies on
	 * getEncryptKeyInfo and getAttachEncryptInfo being synchronized.
	 */
	private static final class EncryptKeyInfo
	{

		private volatile String name;

		private volatile byte[] theirIdentityPublic;

		/**
		 * Index of the one-time pre-key pair used for the root. It is copied into each message
		 * head so the receiver picks the same pair.
		 */
		private volatile int otkIndex;

		private volatile byte[] myIdentityPrivate;

		private volatile byte[] chainKey;

		private volatile int ratchetCount = 0;
	}

	/**
	 * Cache entry for rootKeyInfos. key holds the same MD5 string as the map key.
	 */
	private final static class RootKeyInfo
	{
		String key;

		byte[] rootKey;
	}

	/**
	 * Cache entry for headKeyInfos: the head key and IV split from one native output.
	 */
	private final static class HeadKeyInfo
	{
		String with;

		byte[] headKey;

		byte[] headIv;
	}

	/**
	 * Derives a fresh root key and the step-1 chain key for chatTarget and stores them. In a
	 * single chat, oppositeIDKeyPub supplies the peer's public keys and getMyKeyBundle the local
	 * private keys. In a group, only myKeyp is passed, and it supplies both the "their" public and
	 * "my" private halves, because a private bundle carries both. An existing entry is updated in
	 * place. Returns null when both bundles are null.
	 */
	private AKeyManager.EncryptKeyInfo createEncryptKeyInfo(String chatTarget, E2EKeysPublicBundle oppositeIDKeyPub,
			E2EKeysPrivateBundle myKeyp)
	{
		EncryptKeyInfo data = encryptKeyInfos.get(chatTarget);
		E2EKeysPrivateBundle myKeyBundle = getMyKeyBundle();
		int index, minCount;
		byte[] rootKey, myIdentityPrivate, theirIdentityPublic, theirSignedPublic, theirOtkPublic, myOtkPrivate;

		if (oppositeIDKeyPub != null || myKeyp != null)
		{
			if (oppositeIDKeyPub != null)
			{
				// The one-time index must be valid in both bundles, so it is drawn below the
				// smaller count. Example: with 50 peer keys and 20 own keys the index falls in
				// 0..19. A count of 0 makes Random.nextInt throw IllegalArgumentException.
				minCount = Math.min(oppositeIDKeyPub.getOneTimePreKeysCount(), myKeyBundle.getOneTimePreKeysCount());
				index = randomIndex(minCount);
				theirIdentityPublic = oppositeIDKeyPub.getIdentityKey().getPublicKey().toByteArray();
				theirOtkPublic = oppositeIDKeyPub.getOneTimePreKeys(index).getPublicKey().toByteArray();
				theirSignedPublic = oppositeIDKeyPub.getSignedKey().getPublicKey().toByteArray();
				myKeyBundle.getSignedKey().getPrivateKey().toByteArray();
				myKeyBundle.getSignedKey().getPublicKey().toByteArray();
				myIdentityPrivate = myKeyBundle.getIdentityKey().getPrivateKey().toByteArray();
				myOtkPrivate = myKeyBundle.getOneTimePreKeys(index).getPrivateKey().toByteArray();
			}
			else
			{
				minCount = myKeyp.getOneTimePreKeysCount();
				index = randomIndex(minCount);
				theirIdentityPublic = myKeyp.getIdentityKey().getPublicKey().toByteArray();
				theirOtkPublic = myKeyp.getOneTimePreKeys(index).getPublicKey().toByteArray();
				theirSignedPublic = myKeyp.getSignedKey().getPublicKey().toByteArray();
				myKeyp.getSignedKey().getPrivateKey().toByteArray();
				myKeyp.getSignedKey().getPublicKey().toByteArray();
				myIdentityPrivate = myKeyp.getIdentityKey().getPrivateKey().toByteArray();
				myOtkPrivate = myKeyp.getOneTimePreKeys(index).getPrivateKey().toByteArray();
			}
			// Sender-side root derivation. The receiver calls NativeReceiverRootKey with the
			// matching opposite halves: identity and one-time public keys from this side, plus its
			// own signed private key.
			rootKey = getEncryptWrapper().NativeSenderRootKey(myIdentityPrivate, myOtkPrivate, theirSignedPublic, theirIdentityPublic, theirOtkPublic);
			if (data == null)
			{
				data = new EncryptKeyInfo();
				data.name = chatTarget;
				data.theirIdentityPublic = theirIdentityPublic;
				data.myIdentityPrivate = myIdentityPrivate;
				data.otkIndex = index;
				// Chain key for ratchet step 1. On receipt, deriveMessageKeys asks NativeChainKey
				// for the step named in the head, which for the first message is this 1.
				data.chainKey = getEncryptWrapper().NativeChainKey(rootKey, 1);
				data.ratchetCount = 1;
				encryptKeyInfos.put(chatTarget, data);
			}
			else
			{
				data.theirIdentityPublic = theirIdentityPublic;
				data.myIdentityPrivate = myIdentityPrivate;
				data.otkIndex = index;
				data.chainKey = getEncryptWrapper().NativeChainKey(rootKey, 1);
				data.ratchetCount = 1;
			}
			return data;
		}
		Log.w("AKeyManager", "one key bundle is null:");
		return null;
	}

	/**
	 * True when the user's binding id contains "akey.bt", meaning the user is bound to a Bluetooth
	 * key.
	 */
	public boolean isBindABKey()
	{
		return isBindAKeyTypeSame("akey.bt");
	}

	/**
	 * Passing null widens the match to any binding id containing "akey.", so any bound key type
	 * counts.
	 */
	public boolean isBindAKey()
	{
		return isBindAKeyTypeSame(null);
	}

	public boolean isBindAKeyTypeSame(String akeyType)
	{
		return isBindAKeyTypeSame(akeyType, null);
	}

	/**
	 * Requires both a key binding and a non-blank security phone. getUserMe is dereferenced
	 * directly, so a logged-in user is required.
	 */
	public boolean isBindAKeyAndSecurityPhone()
	{
		User user = UserManager.getInstance().getUserMe();
		String securityPhone = user.getSecurityPhone();
		return isBindAKeyTypeSame(null, user) && securityPhone != null && !securityPhone.trim().isEmpty();
	}

	private void addScannedABKey(ABKey abKey)
	{
		synchronized (scannedKeysLock)
		{
			scannedABKeys.add(abKey);
		}
	}

	/**
	 * Caches the object returned by AKCEncryptWrapper.getInstance on first use. The methods below
	 * still call getInstance directly for lengths.
	 */
	private AKCEncryptWrapper getEncryptWrapper()
	{
		if (encryptWrapper == null)
			encryptWrapper = AKCEncryptWrapper.getInstance();
		return encryptWrapper;
	}

	/**
	 * Verifies and decrypts one received message plus any extra texts that came with it. The order
	 * is: decrypt the head with the cached per-peer head key, parse it and store it on the
	 * message, verify the content signature, derive message key, IV and MAC key, compare HMACs,
	 * and only then decrypt the content. Every failure logs, reports a decrypt exception and
	 * returns null. Synchronized, which also serialises the plain HashMap caches it fills.
	 */
	private synchronized String[] decryptReceivedMessage(E2EKeysPublicBundle iDKeyPub, E2EKeysPrivateBundle myKey,
			ChatMessage chatMessage, String oriEncryptedText, String oriEncryptedTextRef)
	{
		Log.i("AKeyManager", "check new-sec -message:" + chatMessage.getUniqueId());
		long st = System.currentTimeMillis();
		E2EMessage e2EMessage = chatMessage.getE2EMessage();
		ByteString encryptedHead = e2EMessage.getHead();
		byte[] identityPublic, signedPublic;
		// In groups the head key is derived from the group bundle's own identity pair. The
		// signature is checked against the sender's signed key, looked up from the local part of
		// the from JID. If that user or bundle is unavailable, signedPublic stays null and is
		// passed to verification as is.
		if ("group".equals(chatMessage.getChatType()))
		{
			identityPublic = myKey.getIdentityKey().getPublicKey().toByteArray();
			String uName = chatMessage.getFrom().split("@")[0];
			User u = UserManager.getInstance().getUserInfoByName(uName, true, false);
			if (u != null)
			{
				E2EKeysPublicBundle b = u.getmPubKeyBundle();
				if (b != null)
				{
					signedPublic = b.getSignedKey().getPublicKey().toByteArray();
				}
				else
				{
					signedPublic = null;
				}
			}
			else
			{
				signedPublic = null;
			}
		}
		else
		{
			// In single chats the peer bundle supplies both the identity key used for the head key
			// and the signed key used for the signature.
			identityPublic = iDKeyPub.getIdentityKey().getPublicKey().toByteArray();
			User user = UserManager.getInstance().getUserMe();
			signedPublic = iDKeyPub.getSignedKey().getPublicKey().toByteArray();
			// 自己发出的消息用自己的签名公钥验证
			if (user != null && user.getJID().equals(chatMessage.getFrom()))
			{
				signedPublic = user.getmPubKeyBundle().getSignedKey().getPublicKey().toByteArray();
			}
		}
		// Local identity private key. Paired with identityPublic, it must give the same head key
		// material the sender derived from its stored identity pair in encryptMessageContent.
		byte[] b1KeyPrivate = myKey.getIdentityKey().getPrivateKey().toByteArray();
		AKCEncryptWrapper wrapper = getEncryptWrapper();

		// 处理一下消息头
		long tst = System.currentTimeMillis();
		if (headKeyInfos == null)
			headKeyInfos = new HashMap<>();
		String with = chatMessage.getWith();
		byte[] headKey, headIv;
		// A cache hit skips NativeMessageHeadKey entirely. The entry is keyed only by "with", so
		// it stays in use as long as this manager lives, even if the bundles for that conversation
		// change.
		HeadKeyInfo headInfo = headKeyInfos.get(with);
		if (headInfo == null)
		{
			byte[] headKeyMaterial = wrapper.NativeMessageHeadKey(b1KeyPrivate, identityPublic);
			Log.i("AKeyManager", "check generate head_key consume time:" + (System.currentTimeMillis() - tst));
			int eK = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
			int eIV = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
			headKey = new byte[eK];
			headIv = new byte[eIV];
			// The key is the first eK bytes of the material and the IV the last eIV bytes. For
			// instance, with a 48-byte material, eK 32 and eIV 16, they would be bytes 0..31 and
			// 32..47. A longer material leaves the middle unused.
			System.arraycopy(headKeyMaterial, 0, headKey, 0, headKey.length);
			System.arraycopy(headKeyMaterial, headKeyMaterial.length - headIv.length, headIv, 0, headIv.length);
			headInfo = new HeadKeyInfo();
			headInfo.with = with;
			headInfo.headKey = headKey;
			headInfo.headIv = headIv;
			headKeyInfos.put(with, headInfo);
		}
		else
		{
			headKey = headInfo.headKey;
			headIv = headInfo.headIv;
		}
		byte[] headBytes = encryptedHead.toByteArray();
		long t1 = System.currentTimeMillis();
		// The head bytes are replaced by their plaintext, which must parse as E2EMessageHead for
		// anything below to run.
		headBytes = wrapper.NativeDecryptData(headBytes, headBytes.length, headKey, headIv);
		Log.i("AKeyManager", "check decrypt head consume time:" + (System.currentTimeMillis() - t1));
		E2EMessageHead oHead;
		String oriReTextDecrypted = null, oriRefBodyReTextDecrypted = null;
		boolean hasOriText = false, hasOriRefText = false;
		try
		{
			oHead = E2EMessageHead.parseFrom(headBytes);
			// The parsed head is stored on the message before key derivation, because
			// deriveMessageKeys reads otkIndex, ratchetCount and messageMf from
			// chatMessage.getE2EHead.
			chatMessage.setE2EHead(oHead);
			byte[] signature = oHead.getMessageSignature().toByteArray();
			byte[] encryptedBytes = e2EMessage.getMessageContent().toByteArray();
			if (encryptedBytes == null || (signature == null))
			{
				Log.w("AKeyManager", "encrypted bytes is null?" + signature);
				AKCCheckPoint
						.reportException(AKCReportException.AKCReportExceptionDecrypt.getValue(), "encrypted null");
				return null;
			}

			// The signature covers the ciphertext, so it can be checked before any message key
			// exists. The native call returns 1 on success, and any other value rejects the
			// message.
			int signatureVer = wrapper.NativeVerifySignature(encryptedBytes, signature, signedPublic);
			if (signatureVer != 1)
			{
				Log.w("AKeyManager", "message signature verify failed:" + signatureVer + ",seq:" + chatMessage.getmSeqNO() + ",with:" + chatMessage
						.getWith() + ",hd:" + chatMessage.getFromHD());
				AKCCheckPoint
						.reportException(AKCReportException.AKCReportExceptionDecrypt.getValue(), "signature err");
				return null;
			}
			// 先处理出对应消息的key和iv
			deriveMessageKeys(iDKeyPub, myKey, chatMessage);
			byte[] messageKey = chatMessage.getMessageKey(), messageIv = chatMessage.getMessageIV();
			byte[] our_hmac = wrapper.NativeMessageHMAC(encryptedBytes, chatMessage.getMacKey());
			byte[] their_hmac = oHead.getMessageHmac().toByteArray();
			if (our_hmac == null || their_hmac == null)
			{
				Log.w("AKeyManager", "null hmac decrypt failed:" + their_hmac);
				AKCCheckPoint
						.reportException(AKCReportException.AKCReportExceptionDecrypt.getValue(), "hmac null");
				return null;
			}
			else if (our_hmac.length != their_hmac.length)
			{
				Log.w("AKeyManager", "different hmac length decrypt failed");
				AKCCheckPoint.reportException(AKCReportException.AKCReportExceptionDecrypt.getValue(),
						"hmac length err");
				return null;
			}
			// The HMAC is compared byte by byte after the null and length checks. The first
			// differing position is logged and the message rejected.
			for (int i = 0, len = our_hmac.length; i < len; i++)
			{
				if (our_hmac[i] != their_hmac[i])
				{
					Log.w("AKeyManager", "hmac [" + i + "]is different, my:" + our_hmac[i] + ",recv:" + their_hmac[i]);
					AKCCheckPoint
							.reportException(AKCReportException.AKCReportExceptionDecrypt.getValue(), "hmac err");
					return null;
				}
			}
			// 解出来消息体内容
			t1 = System.currentTimeMillis();
			encryptedBytes = wrapper
					.NativeDecryptData(encryptedBytes, encryptedBytes.length, messageKey, messageIv);
			Log.i("AKeyManager", "check decrypt enc-msg consume time:" + (System.currentTimeMillis() - t1));
			// The extra texts arrive as hex strings encrypted with the per-peer head key and IV
			// rather than the message key. Only the head key is needed to read them.
			if (!TextUtils.isEmpty(oriEncryptedText))
			{
				byte[] hb = CommonStrings.hexString2Bytes(oriEncryptedText);
				hb = wrapper.NativeDecryptData(hb, hb.length, headKey, headIv);
				oriReTextDecrypted = new String(hb);
				hasOriText = true;
			}
			if (!TextUtils.isEmpty(oriEncryptedTextRef))
			{
				byte[] hb = CommonStrings.hexString2Bytes(oriEncryptedTextRef);
				hb = wrapper.NativeDecryptData(hb, hb.length, headKey, headIv);
				// Unlike the original text, the reference body is returned hex-encoded rather than
				// as a String, so callers must decode it again.
				oriRefBodyReTextDecrypted = CommonStrings.getHexString(hb);
				hasOriRefText = true;
			}
			if (encryptedBytes != null)
			{
				String msg = new String(encryptedBytes);
				Log.i("AKeyManager", "check dec consume time:" + (System.currentTimeMillis() - st));
				// Return shapes: one element, the content alone; two, content plus original text;
				// three, with the hex reference added. A reference without an original text is
				// dropped, and only the content is returned.
				if (hasOriText)
					return hasOriRefText ?
							new String[] { msg, oriReTextDecrypted, oriRefBodyReTextDecrypted } :
							new String[] { msg, oriReTextDecrypted };
				return new String[] { msg };
			}
			Log.i("AKeyManager", "decrypted msg content failed");
			AKCCheckPoint.reportException(AKCReportException.AKCReportExceptionDecrypt.getValue(),
					"decrypted msg content failed");
		}
		catch (InvalidProtocolBufferException e)
		{
			e.printStackTrace();
			Log.w("AKeyManager", "decrypted msg head failed");
			AKCCheckPoint.reportException(AKCReportException.AKCReportExceptionDecrypt.getValue(),
					"decrypted msg head failed");
		}
		return null;
	}

	/**
	 * 根据公钥包（比如用户公钥包）和自己的私钥包（自己或者组）
	 * 计算消息加密key和iv用
	 *
	 * @param userKey    组的时候为null，用户的时候为公钥包
	 * @param myKey      包括自己和组
	 * @param chatMessage 解封装以后的消息
	 */
	private byte[] deriveMessageKeys(E2EKeysPublicBundle userKey, E2EKeysPrivateBundle myKey, ChatMessage chatMessage)
	{
		// Rebuilds a received message's keys from its parsed head. It gets a root key, cached per
		// conversation and index, then the chain key at the head's ratchet step, then key, IV and
		// MAC key from the head's MF. chatMessage must already carry its E2E head.
		E2EMessageHead head = chatMessage.getE2EHead();
		byte[] mac = null, messageIV = null, messageKey = null;
		AKCEncryptWrapper wrapper = getEncryptWrapper();
		// 获取b1,b2,b3
		boolean isGroup = "group".equals(chatMessage.getChatType());
		long index = head.getOtkIndex();
		byte[] b1KeyPublic, b2KeyPublic, b3KeyPublic, b1KeyPrivate, b2KeyPrivate, b3KeyPrivate;
		if (isGroup)
		{
			b1KeyPublic = myKey.getIdentityKey().getPublicKey().toByteArray();
			b2KeyPublic = myKey.getOneTimePreKeys((int) index).getPublicKey().toByteArray();
			b3KeyPublic = myKey.getSignedKey().getPublicKey().toByteArray();
		}
		else
		{
			b1KeyPublic = userKey.getIdentityKey().getPublicKey().toByteArray();
			b2KeyPublic = userKey.getOneTimePreKeys((int) index).getPublicKey().toByteArray();
			b3KeyPublic = userKey.getSignedKey().getPublicKey().toByteArray();
		}
		b1KeyPrivate = myKey.getIdentityKey().getPrivateKey().toByteArray();
		b3KeyPrivate = myKey.getSignedKey().getPrivateKey().toByteArray();
		b2KeyPrivate = myKey.getOneTimePreKeys((int) index).getPrivateKey().toByteArray();
		long ratchetCount = head.getRatchetCount();
		long st = System.currentTimeMillis();

		byte[] rootKey;
		// Cache key: MD5 of with plus index for groups, and additionally plus getDir() for single
		// chats. A sent and a received single message with the same index derive different roots,
		// so they must not share an entry. Example: with "x@host" and index 7, a group hashes
		// "x@host7".
		String rootKeyWith =
				isGroup ? Md5Utils.MD5Encode(chatMessage.getWith() + index) : Md5Utils.MD5Encode(chatMessage.getWith() + index + chatMessage.getDir());
		if (rootKeyInfos == null)
			rootKeyInfos = new HashMap<>();
		RootKeyInfo rInfo = rootKeyInfos.get(rootKeyWith);
		if (rInfo == null)
		{
			// Own outgoing single messages are re-derived with the sender formula, matching
			// createEncryptKeyInfo. Every incoming message and every group message uses the
			// receiver formula.
			if ("send_message".equals(chatMessage.getDir()) && !isGroup)
				rootKey = wrapper.NativeSenderRootKey(b1KeyPrivate, b2KeyPrivate, b3KeyPublic, b1KeyPublic, b2KeyPublic);
			else
				rootKey = wrapper.NativeReceiverRootKey(b1KeyPublic, b2KeyPublic, b3KeyPrivate, b1KeyPrivate, b2KeyPrivate);
			rInfo = new RootKeyInfo();
			rInfo.key = rootKeyWith;
			rInfo.rootKey = rootKey;
			rootKeyInfos.put(rootKeyWith, rInfo);
		}
		else
			rootKey = rInfo.rootKey;
		Log.i("AKeyManager", "check generate root_key consume time:" + (System.currentTimeMillis() - st) + ",index:" + index);
		// The chain key is computed directly at the head's ratchet step rather than stepped.
		// Messages can therefore be decrypted in any order without keeping per-message state.
		byte[] chainKey = wrapper.NativeChainKey(rootKey, (int) ratchetCount);
		byte[] messageMF = head.getMessageMf().toByteArray();
		int eK = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
		int eIV = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();

		messageKey = new byte[eK];
		messageIV = new byte[eIV];
		mac = new byte[32];
		// The key, the IV and a 32-byte MAC key are sliced from one native output seeded by the
		// head's MF. The sender used the same MF and chain step, so both sides get equal keys.
		generateMessageKeyIVMac(messageKey, messageIV, mac, messageMF, chainKey);
		chatMessage.setMessageKey(messageKey);
		chatMessage.setMessageIV(messageIV);
		chatMessage.setMacKey(mac); //hmac的key
		// Results go onto chatMessage. The return value is only the chain key.
		return chainKey;
	}

	/**
	 * 加密消息内容，并用头部密钥加密消息头和附加内容
	 */
	private String[] encryptMessageContent(String name, E2EKeysPublicBundle oppositeIDKeyPub, E2EKeysPrivateBundle myKeyp,
			String v0Content, String oriEncryptedText, byte[] boxHead, boolean addInc, AttachEncryptInfo attachmentEncryptInfo, ChatMessage iChatMsg)
	{
		// Empty content is rejected before any key state is touched, so such a call never advances
		// the chain.
		if (TextUtils.isEmpty(v0Content))
		{
			Log.w("AKeyManager", "illegal params encrypt message failed-e-t:" + v0Content);
			return null;
		}
		AKCEncryptWrapper wrapper = getEncryptWrapper();
		byte[] fileKeyMF;
		// Without attachment info, a fresh MF is made from the current time plus the content, so
		// two identical texts still get different message keys. With attachment info, the MF,
		// keys, otkIndex and ratchet count from getAttachEncryptInfo are reused, so the attachment
		// and its message share one key set.
		if (attachmentEncryptInfo == null)
			fileKeyMF = wrapper.NativeMessageMF((System.currentTimeMillis() + v0Content).getBytes());
		else
			fileKeyMF = attachmentEncryptInfo.messageMF;
		byte[] src = v0Content.getBytes();
		// addInc decides whether this call consumes a new ratchet step. The attachment paths pass
		// false, because getAttachEncryptInfo already stepped the chain.
		EncryptKeyInfo info = getEncryptKeyInfo(name, oppositeIDKeyPub, myKeyp, addInc);
		if (info == null)
		{
			Log.w("AKeyManager", "want to  encrypt message but key info is null");
			return null;
		}
		int otkIndex = info.otkIndex, ratchetConnt = info.ratchetCount;
		int eK = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
		int eIV = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
		byte[] messageKey = null, messageIV = null, macKey = null;
		if (attachmentEncryptInfo == null)
		{
			messageKey = new byte[eK];
			messageIV = new byte[eIV];
			macKey = new byte[32];
			generateMessageKeyIVMac(messageKey, messageIV, macKey, fileKeyMF, info.chainKey);
		}
		else
		{
			messageKey = attachmentEncryptInfo.messageKey;
			messageIV = attachmentEncryptInfo.messageIV;
			macKey = attachmentEncryptInfo.macKey;
			otkIndex = attachmentEncryptInfo.otkIndex;
			ratchetConnt = attachmentEncryptInfo.ratchetCount;
		}
		byte[] encrypted = wrapper.NativeEncryptData(src, src.length, messageKey, messageIV);
		if (encrypted == null)
		{
			Log.e("AKeyManager", "NativeEncryptData Error,encrypt content." +
					"[" + src.length + "," + messageKey.length + "," + messageIV.length + "]");
		}
		// 解密结果未使用
		wrapper.NativeDecryptData(encrypted, encrypted.length, messageKey, messageIV);
		// The HMAC and the signature are both computed over the ciphertext, mirroring the checks
		// in decryptReceivedMessage.
		byte[] mac = wrapper.NativeMessageHMAC(encrypted, macKey);
		E2EMessageHead.Builder headB = E2EMessageHead.newBuilder();
		headB.setOtkIndex(otkIndex);
		headB.setRatchetCount(ratchetConnt);
		headB.setMessageMf(ByteString.copyFrom(fileKeyMF));
		E2ESignedKey signed = getMyKeyBundle().getSignedKey();
		// Signing always uses this user's own signed key, even in groups. That is why a group
		// receiver looks up the sender's user bundle to verify.
		byte[] dscrData = wrapper.NativeSignature(encrypted, signed.getPrivateKey().toByteArray(), signed.getPublicKey().toByteArray());
		headB.setMessageSignature(ByteString.copyFrom(dscrData));
		headB.setMessageHmac(ByteString.copyFrom(mac));
		ByteString messageContent = ByteString.copyFrom(encrypted);
		E2EMessageHead head = headB.build();
		if (iChatMsg != null)
			iChatMsg.setE2EHead(head);
		// 加密Head
		byte[] headBytes = head.toByteArray();
		// The head key comes from the stored identity pair, the pair the receiver mirrors in
		// decryptReceivedMessage. It is recomputed on every send rather than cached.
		byte[] headK = wrapper.NativeMessageHeadKey(info.myIdentityPrivate, info.theirIdentityPublic);
		byte[] headKey = new byte[eK], headIV = new byte[eIV];
		System.arraycopy(headK, 0, headKey, 0, eK);
		System.arraycopy(headK, headK.length - eIV, headIV, 0, eIV);
		byte[] encryptedHead = wrapper.NativeEncryptData(headBytes, headBytes.length, headKey, headIV);
		if (encryptedHead == null)
		{
			Log.e("AKeyManager", "NativeEncryptData Error,encrypt head." +
					"[" + headBytes.length + "," + headKey.length + "," + headIV.length + "]");
		}

		boolean hasOriText = false, hasBoxText = false;
		String oriText = null, boxText = null;
		// The original text is encrypted raw under the head key and IV, then hex-encoded.
		// decryptReceivedMessage decodes the hex before decrypting.
		if (!TextUtils.isEmpty(oriEncryptedText))
		{
			byte[] plainRef = oriEncryptedText.getBytes();
			byte[] hb = wrapper.NativeEncryptData(plainRef, plainRef.length, headKey, headIV);
			if (hb == null)
			{
				Log.e("AKeyManager", "NativeEncryptData Error,encrypt ref body." +
						"[" + plainRef.length + "," + headKey.length + "," + headIV.length + "]");
			}
			oriText = CommonStrings.getHexString(hb);
			hasOriText = true;
		}
		// The box head is encrypted the same way. It is only returned when an original text was
		// also given.
		if (boxHead != null)
		{
			byte[] encryptedHead2 = wrapper.NativeEncryptData(boxHead, boxHead.length, headKey, headIV);
			if (encryptedHead2 == null)
			{
				Log.e("AKeyManager", "NativeEncryptData Error,encrypt ref head." +
						"[" + boxHead.length + "," + headKey.length + "," + headIV.length + "]");
			}
			boxText = CommonStrings.getHexString(encryptedHead2);
			hasBoxText = true;
		}
		ByteString encryptedHeadBytes = ByteString.copyFrom(encryptedHead);
		E2EMessage.Builder messageB = E2EMessage.newBuilder();
		messageB.setHead(encryptedHeadBytes);
		messageB.setType(E2EType.E2E_GM);
		messageB.setMessageContent(messageContent);
		// Element 0 is the Base64 of the serialised E2EMessage: encrypted head, type E2E_GM and
		// ciphertext. Element 1 is the hex original text when present, and element 2 is the hex
		// box head only when element 1 exists.
		return hasOriText ?
				hasBoxText ?
						new String[] { Base64Codec.encodeBytes(messageB.build().toByteArray()), oriText, boxText } :
						new String[] { Base64Codec.encodeBytes(messageB.build().toByteArray()), oriText } :
				new String[] { Base64Codec.encodeBytes(messageB.build().toByteArray()) };
	}

	/**
	 * Mirrors onAbKeyDisconnected. Blacklisting first makes an ongoing scan ignore the key.
	 * delAKey also clears the working key and sets the mode to stop when this key was working.
	 */
	private void onReconnectionFailed(ABKey abKey)
	{
		// 重连失败：加入黑名单，关闭安全模式并移除该key
		Log.i("AKeyManager", "onException");
		addBlackList(abKey.getPath());
		bindTypeIsABKeyCloseSecMode();
		delAKey(abKey.getPath());
		Intent intent = new Intent(AppConstants.auKeyStatusUpdateAction);
		AppContextHolder.get().sendBroadcast(intent);
		EventBusUtils.sendEvent(new AKeyRemovedEvent());
	}

	/**
	 * Callback for DeactivateAKeyPasscodeTask. It posts the stopped event and the toast only when
	 * the task reports that secure mode stopped.
	 */
	private static void toastSecModeStopped(boolean stopped)
	{
		if (stopped)
		{
			EventBusUtils.sendEvent(new SecModeStoppedEvent());
			EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.sec_mode_stop));
		}
	}

	/**
	 * Registered by initBindedKey as the key's disconnect listener. It then runs the same steps as
	 * a reconnection failure.
	 */
	private void onAbKeyDisconnected(ABKey abKey)
	{
		// 断开连接：加入黑名单，关闭安全模式并移除该key
		Log.i("AKeyManager", "onDisconnected");
		addBlackList(abKey.getPath());
		bindTypeIsABKeyCloseSecMode();
		delAKey(abKey.getPath());
		Intent intent = new Intent(AppConstants.auKeyStatusUpdateAction);
		AppContextHolder.get().sendBroadcast(intent);
		EventBusUtils.sendEvent(new AKeyRemovedEvent());
	}

	/**
	 * Bind-init step run on bindedInitThread for a Bluetooth key that matches the binding.
	 * bindingBeforeInit must succeed before listeners are attached and the match is tried. A
	 * successful match registers or refreshes the key, makes it working, starts its command flow
	 * and broadcasts. A failed match clears the working key, detaches listeners and disconnects.
	 * Returns false only when bindingBeforeInit fails.
	 */
	private boolean initBindedKey(ABKey abKey)
	{
		boolean bindMatch;
		ABKey binded;
		Log.i("AKeyManager", "abKeyBindedInit start");
		Log.i("AKeyManager", "check-blue-tooth-shield-abkey bing init start");
		if (abKey == null)
		{
			Log.i("AKeyManager", "abKeyBindedInit abkey is null!");
			return true;
		}
		// Skips a key object that already finished bind init, for example when a later scan posts
		// it again.
		if (abKey.isBindingBeforeInit())
		{
			Log.i("AKeyManager", "bindingBeforeInit !");
			return true;
		}
		if (abKey.bindingBeforeInit())
		{
			Log.i("AKeyManager", "check-blue-tooth-shield-bind init finish");
			abKey.setOnABKeyDisconnectedListener(() -> onAbKeyDisconnected(abKey));
			abKey.setOnReconnectionExceptionListener(() -> onReconnectionFailed(abKey));
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			bindMatch = false;
			try
			{
				Log.i("AKeyManager", "check-blue-tooth-shield-start abkey binding-match");
				// Operation code 4 with only the shield name, the same call that match and
				// matchASKey make.
				bindMatch = abKey.binding(4, getAkeyShieldName(), null, null);
			}
			catch (ConnectionDisconnectedException e)
			{
				e.printStackTrace();
			}
			if (bindMatch)
			{
				abKey.setBindingBeforeInit(true);
				binded = (ABKey) getAKey(abKey.getPath());
				if (binded == null)
				{
					Log.i("AKeyManager", "null==getAKey(abKey.getPath()");
					addAKey(abKey.getPath(), abKey);
				}
				else if (abKey != binded)
				{
					// A different object for the same path replaces the stored one, keeping the
					// older object's signal strength.
					abKey.setRssi(binded.getRssi());
					addAKey(abKey.getPath(), abKey);
				}
				abKey.setOnKeyListener(abKey.getDefaultABKeyListener());
				// Besides storing the key, setWorkingAKey turns secure mode on when plain mode is
				// not supported.
				setWorkingAKey(abKey);
				abKey.startCommand();
				Intent intent = new Intent(AppConstants.abKeyStatusUpdateAction);
				AppContextHolder.get().sendBroadcast(intent);
				Intent bindedInitIntent = new Intent(ABKeySettingActivity.ACTION_UPDATE_BINDED_INIT);
				AppContextHolder.get().sendBroadcast(bindedInitIntent);
				Log.i("AKeyManager", "abKeyBindedInit ok");
			}
			else
			{
				Log.w("AKeyManager", "macth no ok!");
				setWorkingAKey(null);
				abKey.setOnABKeyDisconnectedListener(null);
				abKey.setOnReconnectionExceptionListener(null);
				abKey.disconnectABKey((false));
			}
			return true;
		}
		Log.i("BluetoothBleService", "abKeyBindedInit error disconnectABKey");
		abKey.disconnectABKey(false);
		Log.i("AKeyManager", "abKeyBindedInit error");
		return false;
	}

	/**
	 * Splits one native output into key, IV and MAC key in that order, using the lengths of the
	 * arrays passed in. With a key array of K bytes and an IV of V bytes, bytes 0..K-1 become the
	 * key and K..K+V-1 the IV. The next hMACKeyBytes.length bytes become the MAC key; callers pass
	 * 32.
	 */
	public static void generateMessageKeyIVMac(byte[] keyBytes, byte[] ivBytes, byte[] hMACKeyBytes, byte[] messageMF, byte[] chainKey)
	{
		byte[] all = getInstance().getEncryptWrapper().NativeMessageKeyAndIVAndMac(chainKey, messageMF);
		System.arraycopy(all, 0, keyBytes, 0, keyBytes.length);
		System.arraycopy(all, keyBytes.length, ivBytes, 0, ivBytes.length);
		System.arraycopy(all, keyBytes.length + ivBytes.length, hMACKeyBytes, 0, hMACKeyBytes.length);
	}

	/**
	 * 将用户id和密钥参数转为可写入key的二进制
	 *
	 * @return 已经是可以写入的二进制数据
	 */
	public byte[] getWritablePrivateKey(String n, String e)
	{
		// 512-byte layout: bytes 0..63 hold the user id, 64..191 the converted n and 192..319 the
		// converted e. saveMyIdAndPrivateKey fills from offset 320. Each copy needs its source to
		// be at least 64 or 128 bytes long.
		byte[] result = new byte[128 * 4], nI = CommonStrings.hexString2Bytes(n), eI = CommonStrings.hexString2Bytes(e), nf, ef;
		nf = getWorkingAKey().convertKeyFormat(nI);
		ef = getWorkingAKey().convertKeyFormat(eI);
		User user = UserManager.getInstance().getUserMe();
		Log.i("AKeyManager", "user me hash code is :" + user.hashCode() + ",data:" + user);
		System.arraycopy(CommonStrings.hexString2Bytes(StringUtils2.getAKeyUserIdByName(user.getName())), 0, result, 0, 64);
		System.arraycopy(nf, 0, result, 64, 128);
		System.arraycopy(ef, 0, result, 64 + 128, 128);
		return result;
	}

	/**
	 * Idempotent: once the thread exists, later calls do nothing. The handler is bound to the new
	 * thread's looper, so bind-init messages run there.
	 */
	private void startBindedInitThread()
	{
		if (this.bindedInitThread == null)
		{
			this.bindedInitThread = new HandlerThread("BindedInitThread");
			this.bindedInitThread.start();
			this.bindInitHandler = new AbKeyHandler(this.bindedInitThread.getLooper());
		}
	}

	/**
	 * Quitting the looper ends the thread and drops pending bind-init messages. With the handler
	 * nulled, autoABKeyBindedInit becomes a no-op until the thread is started again.
	 */
	private void destroyBindedInitThread()
	{
		Log.e("AKeyManager", "destroyABKeyInitThreadAndHandler");
		if (this.bindedInitThread != null)
		{
			if (this.bindedInitThread.getLooper() != null)
			{
				try
				{
					this.bindedInitThread.interrupt();
				}
				catch (Exception e)
				{
					Log.e("AKeyManager", e.getMessage());
				}
				this.bindedInitThread.getLooper().quit();
			}
			this.bindInitHandler = null;
			this.bindedInitThread = null;
		}
	}

	/**
	 * Turns off the bound key. Secure mode is deactivated first for a Bluetooth binding, then a
	 * Bluetooth key is blacklisted, disconnected and removed. ABKeyClosedEvent is posted for any
	 * bound key type. Nothing happens when no known key matches the binding.
	 */
	public void closeABKey()
	{
		AKey bindAKey = getAttachedBindingAKey();
		if (bindAKey == null)
			return;
		bindTypeIsABKeyCloseSecMode();
		if ("akey.bt".equals(bindAKey.getType()))
		{
			// 加入黑名单并断开连接
			getInstance().addBlackList(bindAKey.getPath());
			((ABKey) bindAKey).disconnectABKey(false);
			delAKey(bindAKey.getPath());
		}
		EventBusUtils.sendEvent(new ABKeyClosedEvent());
	}

	/**
	 * Maps lock types to the int lock mode that startNowLock reads: ABKEY 0, PATTERN 1, TOUCH_ID
	 * 2, anything else 3. The reverse overload maps 3 and every unlisted int to CLOSE_LOCK. So
	 * CLOSE_LOCK round-trips through 3, and 7 comes back as CLOSE_LOCK.
	 */
	public static int appLockModeTransform(Akeychat.AppLockType type)
	{
		int mode;
		if (Akeychat.AppLockType.ABKEY_LOCK == type)
		{
			mode = 0;
		}
		else if (Akeychat.AppLockType.PATTERN_LOCK == type)
		{
			mode = 1;
		}
		else if (Akeychat.AppLockType.TOUCH_ID_LOCK == type)
		{
			mode = 2;
		}
		else
		{
			mode = 3;
		}
		return mode;
	}

	public static Akeychat.AppLockType appLockModeTransform(int mode)
	{
		if (mode == 0)
		{
			return Akeychat.AppLockType.ABKEY_LOCK;
		}
		if (mode == 1)
		{
			return Akeychat.AppLockType.PATTERN_LOCK;
		}
		if (mode == 2)
		{
			return Akeychat.AppLockType.TOUCH_ID_LOCK;
		}
		if (mode == 3)
		{
			return Akeychat.AppLockType.CLOSE_LOCK;
		}
		return Akeychat.AppLockType.CLOSE_LOCK;
	}

	/**
	 * Shows the switch only when it is not configured as hidden and plain mode is supported. In
	 * every other case it is GONE.
	 */
	public static void showSecModeSwitch(View switchSecMode)
	{
		if (!AppConfigManager.getInstance().isSecModeSwitchHide())
		{
			if (AppConfigManager.getInstance().isSupportPlainMode())
				switchSecMode.setVisibility(View.VISIBLE);
			else
			{
				switchSecMode.setVisibility(View.GONE);
				Log.w("AKeyManager", "gov ver do not display it");
			}
		}
		else
			switchSecMode.setVisibility(View.GONE);
	}

	/**
	 * Prepares keys for one attachment. It steps the sending chain once, then derives message key,
	 * IV and MAC key from an MF over the file's first 32 bytes plus the current time. The returned
	 * info carries otkIndex and ratchetCount, so encryptMessageContent can fill the head without
	 * stepping again. Returns null when the file head cannot be read.
	 */
	public synchronized AttachEncryptInfo getAttachEncryptInfo(String chatTarget, E2EKeysPublicBundle oppositeIDKeyPub,
			E2EKeysPrivateBundle myKeyp, String localFilePath)
	{
		int headLen = 32;
		byte[] fileHead = FileUtil.getFileHead(headLen, localFilePath);
		if (fileHead == null)
		{
			Log.w("AKeyManager", "get file head failed");
			return null;
		}
		// Appending the current milliseconds makes the MF, and so the keys, differ each time the
		// same file is sent.
		byte[] timestampAppend = (System.currentTimeMillis() + CommonStrings.getEmptyString()).getBytes();
		EncryptKeyInfo keyInfo = getEncryptKeyInfo(chatTarget, oppositeIDKeyPub, myKeyp, true);
		AttachEncryptInfo info = new AttachEncryptInfo();
		info.chainKey = keyInfo.chainKey;
		int eK = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
		int eIV = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
		byte[] messageKey = new byte[eK];
		byte[] messageIV = new byte[eIV];
		byte[] mackey = new byte[32];
		byte[] alls = new byte[fileHead.length + timestampAppend.length];
		System.arraycopy(fileHead, 0, alls, 0, fileHead.length);
		System.arraycopy(timestampAppend, 0, alls, fileHead.length, timestampAppend.length);
		byte[] fileKeyMF = getEncryptWrapper().NativeMessageMF(alls);
		info.messageMF = fileKeyMF;
		generateMessageKeyIVMac(messageKey, messageIV, mackey, fileKeyMF, info.chainKey);
		info.messageKey = messageKey;
		info.messageIV = messageIV;
		info.macKey = mackey;
		info.otkIndex = keyInfo.otkIndex;
		info.ratchetCount = keyInfo.ratchetCount;
		info.name = keyInfo.name;
		info.oppositeIDKeyPub = ByteString.copyFrom(keyInfo.theirIdentityPublic);
		return info;
	}

	/**
	 * @param user   用户
	 * @param encSrc 十六进制编码的密文
	 * @return 解密后的数据明文
	 */
	public synchronized String decryptData(User user, String encSrc, String oldKeyTypeForOldData) throws NoWorkingAKey, NoUser
	{
		// Legacy path: decrypts hex ciphertext on the working hardware or software key. The user
		// id is set first. Each whole cipher block is converted from the stored key type's layout
		// to the device's before messageDecrypt and back afterwards. Bytes beyond the last whole
		// block stay zero in the output arrays. On x86 a fixed notice string is returned instead.
		if (AKApplication.isX86())
		{
			return "The message decrypted by old algorithm ,x86-device does not decrypt it." + " \n\n --  come from OF.";
		}
		if (user == null)
		{
			Log.d("AKeyManager", "user is null ,so return decryptData,and return result is null.");
			throw new NoUser();
		}
		AKey akey = getWorkingAKey();
		if (akey == null)
		{
			throw new NoWorkingAKey();
		}
		// The user id must be set on the key before messageDecrypt, so that the key works for this
		// user.
		byte[] hex_user_id = CommonStrings.hexString2Bytes(StringUtils2.getAKeyUserIdByName(user.getName()));
		// When the data's original key type is unknown, the device's own type is assumed, making
		// both conversions same-type.
		if (TextUtils.isEmpty(oldKeyTypeForOldData))
		{
			Log.w("AKeyManager", "src type is empty");
			oldKeyTypeForOldData = akey.getType();
		}
		String devType = akey.getType();
		boolean set_id_ok = akey.setId(hex_user_id);
		Log.i("AKeyManager", "AKey API: set userId " + set_id_ok);
		byte[] src = CommonStrings.hexString2Bytes(encSrc);
		byte[] aKeyData = new byte[src.length];
		byte[] aKeyBlock;
		for (int i = 0; i < (src.length / akey.getCipherBlkSize()); i++)
		{
			aKeyBlock = new byte[akey.getCipherBlkSize()];
			System.arraycopy(src, akey.getCipherBlkSize() * i, aKeyBlock, 0, akey.getCipherBlkSize());
			aKeyBlock = akey.convertDataFormatBeforeDecryption(oldKeyTypeForOldData, devType, aKeyBlock);
			System.arraycopy(aKeyBlock, 0, aKeyData, akey.getCipherBlkSize() * i, akey.getCipherBlkSize());
		}
		src = akey.messageDecrypt(aKeyData);
		aKeyData = new byte[src.length];
		for (int i = 0; i < (src.length / akey.getCipherBlkSize()); i++)
		{
			aKeyBlock = new byte[akey.getCipherBlkSize()];
			System.arraycopy(src, akey.getCipherBlkSize() * i, aKeyBlock, 0, akey.getCipherBlkSize());
			aKeyBlock = akey.convertDataFormatAfterDecryption(oldKeyTypeForOldData, devType, aKeyBlock);
			System.arraycopy(aKeyBlock, 0, aKeyData, akey.getCipherBlkSize() * i, akey.getCipherBlkSize());
		}
		Log.i("AKeyManager", "AKey API: dataDecrypt " + aKeyData.length);
		return new String(aKeyData);
	}

	/**
	 * Legacy file path. The vault-stored ciphertext is unwrapped to a cache file, converted to the
	 * device's format when needed, decrypted on the key, and converted back with padding stripped
	 * to originLen. The result is re-encrypted into the vault for pPath. Temporary files are
	 * deleted at the end, and true is returned even when fileDecrypt reported false.
	 */
	public synchronized boolean decryptFile(User user, long originLen, String ePath, String pPath, String oldTypeForOldFile) throws NoWorkingAKey, NoUser
	{
		if (user == null || pPath == null || pPath.length() == 0 || ePath == null || ePath.length() == 0)
		{
			Log.w("AKeyManager", "plain url:" + pPath + ",encrypt url:" + ePath + ",user:" + user);
			throw new NoUser();
		}
		Log.i("AKeyManager", "decryptFile p is " + pPath + "\ne is " + ePath);
		String tempEP = FileUtil.getGlobalCachePath() + DateUtils.getCurDateLong();
		// The stored file is itself vault-encrypted, so it is first unwrapped into a cache file
		// named after the current time.
		FileUtil.vaultCrypto.decryptFile(ePath, tempEP, null);
		String tempPP = FileUtil.getGlobalCachePath() + DateUtils.getCurDateLong();
		String pPath1 = tempPP;
		AKey akey = getWorkingAKey();
		if (akey == null)
		{
			FileUtil.deleteFile(tempEP);
			throw new NoWorkingAKey();
		}
		byte[] hex_user_id = CommonStrings.hexString2Bytes(StringUtils2.getAKeyUserIdByName(user.getName()));
		File aKeyPlainFile = new File(tempPP);
		try
		{
			if (aKeyPlainFile.exists())
			{
				aKeyPlainFile.delete();
			}
			aKeyPlainFile.createNewFile();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return false;
		}
		String devType = akey.getType(), oldType = oldTypeForOldFile;
		String encrPath = tempEP;
		String encryptedPath2 = encrPath + ".converted";
		String encryptedPath3 = encryptedPath2 + ".tmp"; // 处理成符合原始长度的文件
		String plainPath3 = pPath1 + ".converted";
		boolean set_id_ok = akey.setId(hex_user_id);
		Log.i("AKeyManager", "AKey API: set userId " + set_id_ok);
		boolean chk1 = akey.convertFileFormatBeforeDecryption(oldType, devType, encrPath, encryptedPath2);
		// The convert calls return true when they wrote a converted file. After negation, chk1
		// means "no conversion", and decryption then reads the unconverted file.
		chk1 = !chk1;
		if (chk1)
			encryptedPath2 = encrPath; // if no conversion, the converted doesn't exist
		// decrypt file to plain file
		boolean file_decrypt_ok = akey.fileDecrypt(encryptedPath2, plainPath3);
		// convert back
		// get rid of padding etc by size
		boolean chk2 = akey.convertFileFormatAfterDecryption(oldType, devType, plainPath3, encryptedPath3, originLen);
		chk2 = !chk2;
		// Without an after-conversion, the decrypted file is trimmed by copying, or renamed when
		// it is already short enough. Example: 1,040 decrypted bytes with originLen 1,000 copy
		// just the first 1,000.
		if (chk2)
		{
			Log.i("AKeyManager", "convert decrypted file " + plainPath3 + " to " + pPath1);
			long plainLen = (new File(plainPath3)).length();
			if (plainLen > originLen)
			{
				FileUtil.copyFileWithLen(new File(plainPath3), pPath1, originLen);
				Log.i("AKeyManager", "trim tgt plain file size from " + plainLen + " to " + originLen);
			}
			else
			{
				(new File(plainPath3)).renameTo(new File(pPath1));
			}
			FileUtil.deleteFile(plainPath3);
		}
		else
		{
			long plainLen = (new File(encryptedPath3)).length();
			if (plainLen > originLen)
			{
				FileUtil.copyFileWithLen(new File(encryptedPath3), pPath1, originLen);
				Log.i("AKeyManager", "trim tgt plain file size from " + plainLen + " to " + originLen);
			}
			else
			{
				(new File(encryptedPath3)).renameTo(new File(pPath1));
			}
		}
		// The plaintext goes back into the vault at pPath's vault location, and the temporary
		// plain copy is deleted right after.
		FileUtil.vaultCrypto.encryptFile(pPath1, FileUtil.vaultCrypto.getPath(pPath), null);
		FileUtil.deleteFile(tempEP);
		FileUtil.deleteFile(pPath1);
		FileUtil.deleteFile(encrPath + ".converted");
		FileUtil.deleteFile(encryptedPath3);
		FileUtil.deleteFile(plainPath3);
		Log.i("AKeyManager", "AKey API: file Decrypt " + file_decrypt_ok);
		return true;
	}

	/**
	 * Encrypts pPath into ePath in chunks of NativeFileBlockLen, each chunk under the same key and
	 * IV, reporting progress after each. Vault paths are handed to newEncryptFileInVault. The
	 * output file is recreated empty first. Read errors are only logged and still return true;
	 * only open or close failures return false.
	 */
	public synchronized boolean newEncryptFile(String pPath, String ePath, byte[] key, byte[] iv,
			ProgressListener aKeyFileCipherListener)
	{
		if (pPath == null || pPath.length() == 0 || ePath == null || ePath.length() == 0)
		{
			return false;
		}
		if (FileUtil.isVaultPath(pPath) || FileUtil.isVaultPath(ePath))
		{
			return newEncryptFileInVault(pPath, ePath, key, iv, aKeyFileCipherListener);
		}
		File encrypeFile = new File(ePath);
		try
		{
			if (encrypeFile.exists())
			{
				encrypeFile.delete();
			}
			encrypeFile.createNewFile();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return false;
		}
		Log.i("AKeyManager", "new-fileEncrypt plain file = " + pPath + ", encr file = " + encrypeFile + " by thread " + Thread.currentThread()
				.getId());
		File inFile = new File(pPath);
		File outFile = new File(ePath);
		FileInputStream inputStream;
		FileOutputStream outputStream;
		try
		{
			inputStream = new FileInputStream(inFile);
			outputStream = new FileOutputStream(outFile);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		int blockSize = AKCEncryptWrapper.getInstance().NativeFileBlockLen();
		byte[] buffer = new byte[blockSize];
		long fileLength = inFile.length(), srcLen = 0, tgtLen = 0;
		int len;
		byte[] out = null;
		try
		{
			while ((len = inputStream.read(buffer)) != -1)
			{
				AKCEncryptWrapper wrapper = getEncryptWrapper();
				out = wrapper.NativeEncryptData(buffer, len, key, iv);
				if (out == null)
				{
					Log.e("AKeyManager", "NativeEncryptData Error,encrypt file." +
							"[" + len + "," + key.length + "," + iv.length + "]");
				}
				outputStream.write(out, 0, out.length);
				srcLen += len;
				tgtLen += out.length;
				if (aKeyFileCipherListener != null)
				{
					// The percentage is based on the plain length: 3,000 of 12,000 bytes reports
					// 25. An empty file returns -1 on the first read and never reaches this
					// division.
					aKeyFileCipherListener.progress(srcLen, fileLength, (int) (srcLen * 100 / fileLength));
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				inputStream.close();
				outputStream.flush();
				outputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		Log.i("AKeyManager", "after encr " + tgtLen + ",plain len:" + fileLength);
		return true;
	}

	/**
	 * Same chunked encryption, but either side may be in the vault. Vault plaintext is read
	 * through the vault's decrypting channel, and vault output is written through its encrypting
	 * channel. The bytes encrypted here are therefore the vault's plain content, not its stored
	 * form.
	 */
	public synchronized boolean newEncryptFileInVault(String plainUrl, String encrUrl, byte[] key, byte[] iv, ProgressListener listener)
	{
		if (plainUrl == null || plainUrl.length() == 0 || encrUrl == null || encrUrl.length() == 0)
			return false;
		Log.i("AKeyManager", "encrypt vault plain file = " + plainUrl + ", cipher file = " + encrUrl + " by thread " + Thread.currentThread()
				.getId());
		boolean isPlainInVault = FileUtil.isVaultPath(plainUrl), isEncrInVault = FileUtil.isVaultPath(encrUrl);
		File plainFile, encrFile;
		if (isPlainInVault)
			plainFile = new File(FileUtil.vaultCrypto.getPath(plainUrl));
		else
			plainFile = new File(plainUrl);
		if (isEncrInVault)
			encrFile = new File(FileUtil.vaultCrypto.getPath(encrUrl));
		else
			encrFile = new File(encrUrl);
		if (FileUtil.isFileExist(encrUrl))
			FileUtil.deleteFile(encrFile);
		int blockSize = AKCEncryptWrapper.getInstance().NativeFileBlockLen();
		ByteBuffer buffer = ByteBuffer.allocate(blockSize);
		long plainLen = 0, cipherLen = 0, processedLen = 0;
		AKCEncryptWrapper wrapper = getEncryptWrapper();
		DecryptingReadableByteChannel dc = null;
		EncryptingWritableByteChannel ec = null;
		FileChannel fic = null, foc = null;
		try
		{
			plainLen = plainFile.length();
			if (isPlainInVault)
			{
				dc = FileUtil.vaultCrypto.getDecryptChannel(plainFile);
			}
			else
			{
				FileInputStream fis = new FileInputStream(plainFile);
				fic = fis.getChannel();
			}
			if (isEncrInVault)
				ec = FileUtil.vaultCrypto.getEncryptWChannel(encrFile);
			else
			{
				FileOutputStream fos = new FileOutputStream(encrFile);
				foc = fos.getChannel();
			}
			int len;
			int percent;
			while (true)
			{
				buffer.clear();
				if (isPlainInVault)
				{
					len = dc.read(buffer);
				}
				else
					len = fic.read(buffer);
				// The native call reads buffer.array() with len, so it encrypts the first len
				// bytes of the backing array. The loop ends only on -1; a zero-length read simply
				// loops again.
				buffer.flip();
				if (len > 0)
				{
					byte[] bytes = wrapper.NativeEncryptData(buffer.array(), len, key, iv);
					if (bytes == null)
					{
						Log.e("AKeyManager", "NativeEncryptData Error,encrypt file invault." +
								"[" + len + "," + key.length + "," + iv.length + "]");
					}
					ByteBuffer buffer1 = ByteBuffer.allocate(bytes.length);
					buffer1.clear();
					buffer1.put(bytes);
					buffer1.flip();
					if (isEncrInVault)
						ec.write(buffer1);
					else
						foc.write(buffer1);
					processedLen += len;
					cipherLen += bytes.length;
					if (listener != null)
					{
						percent = (int) (processedLen * 100 / plainLen);
						listener.progress(processedLen, plainLen, percent);
					}
				}
				if (len == -1)
					break;
			}
		}
		catch (IOException e)
		{
			Log.e("AKeyManager", "newEncryptFileInVault failed,error is " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (dc != null)
					dc.close();
				if (ec != null)
					ec.close();
				if (fic != null)
					fic.close();
				if (foc != null)
					foc.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		Log.i("AKeyManager", "encrypt vault file " + plainUrl + ", plain len " + plainLen + ", cipher file " + encrUrl + ", cipher len " + cipherLen);
		return true;
	}

	/**
	 * Decrypts a vault-stored ciphertext into a vault-stored plaintext. Both paths are mapped into
	 * the vault, the source is read through the decrypting channel and the result written through
	 * the encrypting channel. Each read is decrypted on its own. A chunk the native call rejects
	 * is skipped and the loop continues. Returns false when either channel is unavailable.
	 */
	public synchronized boolean newDecryptFileWithCrypto(String ePath, String pPath, byte[] key, byte[] iv) throws NoUser
	{
		if (pPath == null || pPath.length() == 0 || ePath == null || ePath.length() == 0)
		{
			Log.w("AKeyManager", "plain url:" + pPath + ",encrypt url:" + ePath);
			throw new NoUser();
		}
		Log.i("devtest", "p is " + pPath + "\ne is " + ePath);
		String pPath1 = FileUtil.getVaultPath(pPath);
		String pPath2 = FileUtil.vaultCrypto.getPath(pPath1);
		String ePath1 = FileUtil.getVaultPath(ePath);
		String ePath2 = FileUtil.vaultCrypto.getPath(ePath1);
		File aKeyPlainFile = new File(pPath2);
		try
		{
			if (aKeyPlainFile.exists())
			{
				aKeyPlainFile.delete();
			}
			aKeyPlainFile.createNewFile();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return false;
		}
		File encrFile = new File(ePath2);
		DecryptingReadableByteChannel dc = FileUtil.vaultCrypto.getDecryptChannel(encrFile);
		EncryptingWritableByteChannel ec = FileUtil.vaultCrypto.getEncryptWChannel(aKeyPlainFile);
		if (dc == null || ec == null)
			return false;
		long srcLen = encrFile.length();
		int blockSize = AKCEncryptWrapper.getInstance().NativeFileBlockLen();
		// Reads are 16 bytes larger than the block newEncryptFile encrypts. Each read lines up
		// with one encrypted chunk only when encryption grows every full block by exactly 16
		// bytes.
		ByteBuffer buf = ByteBuffer.allocate(blockSize + 16);
		int len;
		byte[] out = null;
		long out_len = 0;
		AKCEncryptWrapper wrapper = getEncryptWrapper();
		try
		{
			while ((len = dc.read(buf)) != -1)
			{
				buf.flip();
				if (len > 0)
				{
					out = wrapper.NativeDecryptData(buf.array(), len, key, iv);
					if (out == null)
					{
						Log.i("AKeyManager", "count is " + len);
						buf.clear();
						continue;
					}
					ByteBuffer buffer = ByteBuffer.allocate(out.length);
					buffer.clear();
					buffer.put(out);
					buffer.flip();
					ec.write(buffer);
					out_len += out.length;
				}
				buf.clear();
			}
		}
		catch (IOException e)
		{
			AkeyChatUtils.logException(e);
		}
		finally
		{
			try
			{
				dc.close();
				ec.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		Log.i("AKeyManager", "new-file encr: src len = " + srcLen + ", after dec len = " + out_len + ",check exist:" + FileUtil.isFileExist(pPath) + "," + pPath);
		return true;
	}

	/**
	 * Plain-file version of the chunked decrypt. The target is recreated empty, each read of up to
	 * block length plus 16 bytes is decrypted separately, and a chunk the native call rejects is
	 * skipped. Read errors are logged and still return true.
	 */
	public synchronized boolean newDecryptFile(String ePath, String pPath, byte[] key, byte[] iv) throws NoUser
	{
		if (pPath == null || pPath.length() == 0 || ePath == null || ePath.length() == 0)
		{
			Log.w("AKeyManager", "plain url:" + pPath + ",encrypt url:" + ePath);
			throw new NoUser();
		}
		File aKeyPlainFile = new File(pPath);
		try
		{
			if (aKeyPlainFile.exists())
			{
				aKeyPlainFile.delete();
			}
			aKeyPlainFile.createNewFile();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return false;
		}
		File outFile = new File(pPath);
		File inFile = new File(ePath);
		FileInputStream in;
		FileOutputStream out;
		try
		{
			in = new FileInputStream(inFile);
			out = new FileOutputStream(outFile);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		long srcLen = inFile.length();
		int blockSize = AKCEncryptWrapper.getInstance().NativeFileBlockLen();
		byte[] buffer = new byte[blockSize + 16];
		int len;
		byte[] out_data = null;
		long out_len = 0;
		AKCEncryptWrapper wrapper = getEncryptWrapper();
		try
		{
			while ((len = in.read(buffer)) != -1)
			{
				out_data = wrapper.NativeDecryptData(buffer, len, key, iv);
				if (out_data == null)
				{
					Log.i("AKeyManager", "count is " + len);
					continue;
				}
				out.write(out_data, 0, out_data.length);
				out_len += out_data.length;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				in.close();
				out.flush();
				out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		Log.i("AKeyManager", "new-file encr: src len = " + srcLen + ", after dec len = " + out_len);
		return true;
	}

	/**
	 * Scans for 2,500 ms on a new thread and stores each found key in scannedABKeys. It touches
	 * neither akeyMap nor binding state.
	 */
	public void scanABKeyTest()
	{
		Log.i("BluetoothBleService", "scanABKeyTest start");
		new Thread()
		{
			@Override
			public void run()
			{
				ABKey.scanDevice(new ABKey.ABKeyScan()
				{
					@Override
					public void onScan(ABKey abKey)
					{
						addScannedABKey(abKey);
						Log.i("BluetoothBleService", "abkey");
					}
				}, 2500L);
			}
		}.start();
		Log.i("BluetoothBleService", "scanABKeyTest end");
	}

	/**
	 * One full Bluetooth scan, run on the scan thread. Known Bluetooth keys start out as untested.
	 * Each reported key that is neither blacklisted nor the working key is marked under test,
	 * judged against the binding, added to akeyMap or has its signal updated, and sent to bind
	 * init when it is the bound key. Afterwards the method waits until no key is under test, then
	 * removes unseen keys that are not connected, connecting or reconnecting. Returns false only
	 * when config disables scanning.
	 */
	public boolean scanABKey()
	{
		Log.i("AKeyManager", "check-blue-tooth-shield-scan abkey");
		if (!AppConfigManager.getInstance().isScanABKey() || !AppConfigManager.getInstance().isSupportABKey())
		{
			return false;
		}
		AppConfigManager.getInstance().setScanning(true);
		OptionalString eventABKeyScanState = new OptionalString("type_abkey_scan_start");
		EventBusUtils.sendEvent(eventABKeyScanState);

		HashMap<String, AKey> untestedABKeyMap = new HashMap<String, AKey>();// 用来存放没有被扫描到的abkey
		synchronized (akeyMapLock)
		{
			for (String s : akeyMap.keySet())
			{
				AKey ak = akeyMap.get(s);
				if (ak.getType().equals("akey.bt"))
				{
					untestedABKeyMap.put(ak.getPath(), ak);
				}
			}
		}
		// Blacklist entries from earlier disconnects are forgotten here, so a key dropped before
		// can be picked up by this scan.
		clearBlackList();
		accessTestKeys = new ArrayList<String>();

		ABKey.scanDevice(new ABKey.ABKeyScan()
		{
			@Override
			public void onScan(ABKey abKey)
			{
				// scanHandler is null after destroyABKeyThreadAndHandler, so results arriving
				// after teardown are ignored.
				if (scanHandler == null)
					return;
				if (isBlackList(abKey.getPath()))
					return; // 忽略黑名单ab key
				AKey workAkey = getWorkingAKey();
				// The working key is not re-judged and stays in untestedABKeyMap. The removal step
				// keeps it only while it is connected, connecting or reconnecting.
				if (workAkey != null && abKey.getPath().equals(workAkey.getPath()))
					return;
				// Marking the key before the slower steps keeps it counted in accessTestKeys until
				// removeAccessTestABKey runs at the end of this callback.
				addAccessTestABKey(abKey.getPath());
				int judgedResult = judgeAKeyBinding(abKey);
				untestedABKeyMap.remove(abKey.getPath());
				synchronized (akeyMapLock)
				{
					if (!akeyMap.containsKey(abKey.getPath()))
					{
						Log.i("AKeyManager", "scan abkey  path" + abKey.getPath());
						addAKey(abKey.getPath(), abKey);// 如果找到是新的abkey则加入
					}
					else
					{
						synchronized (akeyMapLock)
						{
							ABKey ak = (ABKey) akeyMap.get(abKey.getPath());
							ak.setRssi(abKey.getRssi());// 更新rssi信号强度
						}
					}
				}

				Log.i("AKeyManager", "check-blue-tooth-shield-scan abkey,judge result:" + judgedResult);
				// Only result 1, the binding names this exact key, triggers bind init. Results 2
				// and 3 only refresh the security settings screen.
				if (judgedResult == 1)
				{
					autoABKeyBindedInit(abKey);
				}
				Intent intent = new Intent(AppConstants.securitySettingAction);
				AppContextHolder.get().sendBroadcast(intent);
				removeAccessTestABKey(abKey.getPath());
			}
		});
		boolean hasABKeyDisconnected = false;

		// 等待正在测试的abkey结束
		if (getAccessTestABKeysSzie() != 0)
		{
			scanWaiter.threadWait();
		}
		// Keys still left in the map were not reported by this scan.
		if (!untestedABKeyMap.isEmpty())
		{
			hasABKeyDisconnected = true;
			for (AKey ak : untestedABKeyMap.values())
			{
				ABKey abKey = (ABKey) ak;
				if (!abKey.isConnected() && !abKey.isConnecting() && !abKey.isReconnectioning())
				{
					// 未连接、未在连接中、未在重连中的才移除
					delAKey(ak.getPath());
				}
				else
				{
					Log.i("AKeyManager", "abkey is connectioned || isConnecting || isReconnectioning,no scan to!");
				}
			}
		}
		if (hasABKeyDisconnected)
		{
			Intent intent = new Intent(AppConstants.abKeyStatusUpdateAction);
			AppContextHolder.get().sendBroadcast(intent);
		}

		AppConfigManager.getInstance().setScanning(false);
		eventABKeyScanState.text = "type_abkey_scan_stop";
		EventBusUtils.sendEvent(eventABKeyScanState);
		return true;
	}

	/**
	 * Locks the current list object. Like the two methods below, it needs a scan to have created
	 * accessTestKeys, since synchronizing on null throws.
	 */
	public int getAccessTestABKeysSzie()
	{
		Log.i("AKeyManager", "getAccessTestABKeysSzie");
		synchronized (accessTestKeys)
		{
			return accessTestKeys.size();
		}
	}

	public void addAccessTestABKey(String path)
	{
		synchronized (accessTestKeys)
		{
			accessTestKeys.add(path);
		}
	}

	public void removeAccessTestABKey(String path)
	{
		synchronized (accessTestKeys)
		{
			// Wakes scanABKey exactly when the last key under test leaves the list.
			accessTestKeys.remove(path);
			if (accessTestKeys.size() == 0)
				scanWaiter.notifyThread();
		}
	}

	/**
	 * Bluetooth going off deactivates secure mode for a Bluetooth binding, then notifies through a
	 * broadcast and an event.
	 */
	private void onBluetoothClosed()
	{
		Log.i("AKeyManager", "bluetoothCloseHandler");
		bindTypeIsABKeyCloseSecMode();
		Intent intent = new Intent(AppConstants.abKeyBluetoothCloseAction);
		AppContextHolder.get().sendBroadcast(intent);
		OptionalString eventABKeyClose = new OptionalString("type_abkey_bluetooth_close");
		EventBusUtils.sendEvent(eventABKeyClose);
	}

	/**
	 * Starts the lock screen only when a user exists and their passcode switch is off.
	 */
	public void maybeStartLock()
	{
		User user = UserManager.getInstance().getUserMe();
		if (user != null && !user.getPasscodeSwitch())
		{
			Log.i("AKeyManager", "we will lock it");
			startNowLock();
		}
		else
			Log.i("AKeyManager", "is not lock");

	}

	/**
	 * Must run before scanning and key lookups. It creates the key map, black list and scanned
	 * list. When Bluetooth keys are supported and scanning is enabled, it also starts the BLE
	 * stack, the Bluetooth-closed listener and both handler threads. The default software key is
	 * always registered, without matching.
	 */
	public void init()
	{
		Log.i("AKeyManager", "init");
		akeyMap = new HashMap<String, AKey>();
		blackList = new ArrayList<String>();
		scannedABKeys = new ArrayList<ABKey>();
		if (AppConfigManager.getInstance().isSupportABKey() && AppConfigManager.getInstance().isScanABKey())
		{
			BleProtocolStack.getInstance().init();
			BaseABKey.setOnBluetoothClosedListener(new OnBluetoothClosedListener()
			{
				@Override
				public void onClose()
				{
					onBluetoothClosed();
				}
			});
			initABKeyThreadAndHandler();
		}
		addDefaultASKey(false);
	}

	/**
	 * Reverse of init. akeyMap and blackList become null, so methods that use them without a null
	 * check must not run until init is called again.
	 */
	public void destroy()
	{
		Log.i("AKeyManager", "akey manager destroy");
		if (AppConfigManager.getInstance().isSupportABKey())
		{
			BleProtocolStack.getInstance().destroy();
			destroyABKeyThreadAndHandler();
		}
		setSecMode("stop");
		akeyMap = null;
		blackList = null;
		workingAKey = null;
	}

	/**
	 * workerThreads is always reset. The scan thread is created only when absent, so repeated
	 * calls keep the running one.
	 */
	public void initABKeyThreadAndHandler()
	{
		Log.i("AKeyManager", "initABKeyThreadAndHandler");
		synchronized (abKeyThreadLock)
		{
			synchronized (workerThreadLock)
			{
				workerThreads = new ArrayList<Thread>();
			}
			if (scanThread == null)
			{
				scanThread = new HandlerThread("ScanABKeyThreadl");
				scanThread.start();
				scanHandler = new AbKeyHandler(scanThread.getLooper());
			}
			startBindedInitThread();
		}
	}

	private HandlerThread scanThread;
	private Handler scanHandler;

	public void startAKeyDaemonThread()
	{
		daemonThreadStarted = true;
	}

	/**
	 * Because getWorkingAKey falls back to the default software key, this only scans when nothing
	 * is working and that default is not registered.
	 */
	public void noWorkAKeySendScanMessage()
	{
		if (getWorkingAKey() == null)
		{
			Log.i("AKeyManager", "check-blue-tooth-shield-no working key");
			autoScanABKey();
		}
	}

	/**
	 * The scan is delayed 15,000 ms while a Bluetooth key is working and posted at once otherwise.
	 * The handler drops queued duplicates once one scan runs.
	 */
	public void sendScanABKeyMessage()
	{
		if (scanHandler != null)
		{
			Log.i("AKeyManager", "check-blue-tooth-shield-scan send scan message");
			Message message = scanHandler.obtainMessage(177);
			int delay = (getWorkingAKey() != null && "akey.bt".equals(getWorkingAKey().getType())) ? 15000 : 0;
			scanHandler.sendMessageDelayed(message, delay);
		}
		else
		{
			Log.w("BluetoothBleService", "mABKeyScanHandler is null!");
		}
	}

	/**
	 * Takes abKeyThreadLock like initABKeyThreadAndHandler, so setup and teardown never
	 * interleave. The scan, worker and bind-init threads are all stopped.
	 */
	public void destroyABKeyThreadAndHandler()
	{
		Log.e("AKeyManager", "destroyThreadAndHandler");
		synchronized (abKeyThreadLock)
		{
			if (scanThread != null)
			{
				if (scanThread.getLooper() != null)
				{
					try
					{
						scanThread.interrupt();
					}
					catch (Exception e)
					{
						Log.e("AKeyManager", e.getMessage());
					}
					scanThread.getLooper().quit();
				}
				scanThread = null;
				scanHandler = null;
			}
			interruptWorkerThreads();
			destroyBindedInitThread();
		}

	}

	private void interruptWorkerThreads()
	{
		synchronized (workerThreadLock)
		{
			if (workerThreads != null)
			{
				for (Thread thread : workerThreads)
				{
					try
					{
						thread.interrupt();
					}
					catch (Exception ignore)
					{
					}
				}
				workerThreads.clear();
			}
		}
	}

	/**
	 * Locks the list object, so init must have created it. A path can be added more than once.
	 */
	public void addBlackList(String path)
	{
		synchronized (blackList)
		{
			blackList.add(path);
		}
		Log.i("AKeyManager", "addBlackList" + path);
	}

	public boolean isBlackList(String path)
	{
		synchronized (blackList)
		{
			return blackList.contains(path);
		}
	}

	public void clearBlackList()
	{
		Log.i("AKeyManager", "clearBlackList");
		synchronized (blackList)
		{
			blackList.clear();
		}
	}

	/**
	 * Falls back to the default software key whenever no key is set, so the result is null only
	 * when that key is not registered. The default is fetched before workingKeyLock is taken.
	 * delAKey calls this method while holding akeyMapLock, and this order keeps the two locks from
	 * being held in opposite orders.
	 */
	public AKey getWorkingAKey()
	{
		AKey defaultKey = getAKey("askey_dafault_path");
		synchronized (workingKeyLock)
		{
			if (workingAKey == null)
				workingAKey = defaultKey;
			return workingAKey;
		}
	}

	/**
	 * A non-null key turns secure mode on when plain mode is not supported. Setting null is logged
	 * with a stack trace. Because of the fallback in getWorkingAKey, null does not persist while
	 * the default software key is registered.
	 */
	public void setWorkingAKey(AKey workingAKey)
	{
		Log.i("AKeyManager", "set working key:" + workingAKey);
		synchronized (workingKeyLock)
		{
			this.workingAKey = workingAKey;
		}
		if (!AppConfigManager.getInstance().isSupportPlainMode() && workingAKey != null)
			setSecMode(AppContextHolder.get(), "running_switch_on");
		if (workingAKey == null)
			AkeyChatUtils.logException(new Exception("check-empty-working-key-stack"));
	}

	public boolean isPasscodeSwitchOn()
	{
		User user = UserManager.getInstance().getUserMe();
		if (user == null)
			return false;
		else
			return user.getPasscodeSwitch();
	}

	/**
	 * Returns the first known key that judgeAKeyBinding reports as bound to this user, or null.
	 */
	public AKey getAttachedBindingAKey()
	{
		List<AKey> list = getAllAKeyDevices();
		for (AKey key : list)
		{
			if (getInstance().judgeAKeyBinding(key) == 1)
			{
				return key;
			}
		}
		return null;
	}

	public boolean isWorking()
	{
		return getWorkingAKey() != null;
	}

	/**
	 * "attached" when any known key reports that status, otherwise "detached", including when the
	 * map is null.
	 */
	public String getAKeyStatus()
	{
		synchronized (akeyMapLock)
		{
			if (akeyMap != null)
			{
				for (String s : akeyMap.keySet())
				{
					if (akeyMap.get(s).getStatus().equals("attached"))
					{
						return "attached";
					}
				}
			}
		}
		Log.e("AKeyManager", "getAKeyStatus xx");
		return "detached";
	}

	/**
	 * Inserts or replaces by path. Returns true only when the path was new.
	 */
	public boolean addAKey(String path, AKey akey)
	{
		synchronized (akeyMapLock)
		{
			if (akeyMap == null)
			{
				akeyMap = new HashMap<String, AKey>();
			}
			boolean returnValue;
			if (akeyMap.containsKey(path))
			{
				returnValue = false;
				Log.i("AKeyManager", "update akey: " + akey);
			}
			else
			{
				returnValue = true;
				Log.i("AKeyManager", "add new akey: " + akey);
			}
			akeyMap.put(path, akey);
			return returnValue;
		}
	}

	public List<ABKey> getAllABKey()
	{
		List<ABKey> abKeyList = new ArrayList<ABKey>();
		synchronized (akeyMapLock)
		{
			for (String s : akeyMap.keySet())
			{
				AKey ak = akeyMap.get(s);
				if ("akey.bt".equals(ak.getType()))
					abKeyList.add((ABKey) ak);
			}
		}
		return abKeyList;
	}

	public List<AKey> getAllAKeyDevices()
	{
		List<AKey> keys = new ArrayList<AKey>();
		synchronized (akeyMapLock)
		{
			if (akeyMap != null)
			{
				for (String s : akeyMap.keySet())
				{
					keys.add(akeyMap.get(s));
				}
			}
		}
		return keys;
	}

	/**
	 * Compares paths only, so any key at the working key's path counts as that key.
	 */
	public boolean judgeABKeyBinding(AKey akey)
	{
		AKey workingAKey = getWorkingAKey();
		return (workingAKey != null && akey != null && akey.getPath().equals(workingAKey.getPath()));
	}

	/**
	 * @return 1 绑定的是该key，2 绑定的是其他key，3 未绑定
	 */
	public int judgeAKeyBinding(AKey akey)
	{
		String type;
		try
		{
			if (UserManager.getInstance().getUserMe() == null)
			{
				Log.w("AKeyManager", "userme is null,judge what????");
				return 3;
			}
			type = UserManager.getInstance().getUserMe().getBindingID();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("AKeyManager", "encounter excp when judging akey binding");
			return 3; //未绑定
		}
		// Decision order: no user, or an empty binding id, gives 3. An id containing "@", or with
		// a missing or blank type part, gives 3. A different key type gives 2. A software key is
		// always 1. A Bluetooth key is 1 only when its path equals the path in the id. Any other
		// key is 1 when its name equals the whole id.
		if (type == null || type.length() == 0)
		{
			return 3; // 未绑定
		}
		if (type.contains("@"))
			return 3;
		String t = AKey.getTypeByName(type);
		if (t == null)
			return 3;
		if (t.trim().equals(""))
			return 3;
		if (!t.equals(akey.getType()))
		{
			return 2; // 绑定的key类型与当前不同
		}
		// Side effect: the software key takes the serial number parsed from the binding id.
		if (akey.getType().equals("akey.sw"))
		{
			String sn = AKey.getSNByName(type);
			if (sn != null)
				akey.setSerialNumber(sn);
			return 1;
		}
		if (akey.getType().equals("akey.bt"))
		{
			String path = parseABKeyPath(type);
			String abKeyPath = akey.getPath();
			if (abKeyPath != null && abKeyPath.equals(path))
			{
				return 1; // 绑定自己当前扫描到的ab key
			}
			return 2; //绑定的是扫描到的其他ab key
		}
		return type.equals(akey.getName()) ? 1 : 2;
	}

	/**
	 * The default software key can never be removed. Removing the working key, matched by name,
	 * also clears it and sets the mode to stop. getWorkingAKey is called here inside akeyMapLock.
	 */
	public boolean delAKey(String path)
	{
		if ("askey_dafault_path".equals(path))
		{
			return false;
		}
		synchronized (akeyMapLock)
		{
			if (akeyMap.containsKey(path))
			{
				AKey ak = akeyMap.get(path);
				Log.i("AKeyManager", "remove akey: " + ak);
				if (getWorkingAKey() != null && getWorkingAKey().getName().equals(ak.getName()))
				{
					setWorkingAKey(null);
					setSecMode("stop");
				}
				akeyMap.remove(path);
				return true;
			}
			return false;
		}
	}

	/**
	 * Builds the list shown to the user: at most one Bluetooth key, the one bound to the user,
	 * with its serial from the binding id, plus every software and TF key. If the binding id names
	 * a key type that is not yet listed, a non-working entry of that type is built from the id,
	 * with its serial and, for Bluetooth, the third "_" part as path. Errors reading the id are
	 * logged and that step skipped.
	 */
	public List<AKey> getAllAvailableAKeyDevices()
	{
		List<AKey> akeyList = new ArrayList<AKey>();
		List<String> list = new ArrayList<String>();
		synchronized (akeyMapLock)
		{
			boolean abkeyBinding = false; // 查询到一个绑定的abkey
			for (String s : akeyMap.keySet())
			{
				AKey key = akeyMap.get(s);
				if (!abkeyBinding && "akey.bt".equals(key.getType()))
				{
					if (1 == judgeAKeyBinding(key))
					{
						String bindId = "";
						try
						{
							bindId = UserManager.getInstance().getUserMe().getBindingID();
						}
						catch (Exception e)
						{
							Log.w("AKeyManager", "UserManager.getInstance().getUserMe().getBindingID() error \n" + e.getMessage());
						}
						key.setSerialNumber(StringUtils2.getAKeySn(bindId));
						akeyList.add(key);
						list.add(key.getType());
						abkeyBinding = true;
					}
				}
				else if ("akey.sw".equals(key.getType()))
				{
					akeyList.add(key);
					list.add(key.getType());
				}
				else if ("akey.tf".equals(key.getType()))
				{
					akeyList.add(key);
					list.add(key.getType());
				}
			}
		}
		try
		{
			String bindId = UserManager.getInstance().getUserMe().getBindingID();
			String abKeyType = "";
			// The type is the part before the first "_". An id without "_" leaves the type empty,
			// so no extra entry is built.
			if (bindId.contains("_"))
				abKeyType = bindId.split("_")[0];
			if (abKeyType.contains("akey.") && !list.contains(abKeyType))
			{
				AKey ak = null;
				if ("akey.bt".equals(abKeyType))
				{
					ak = new ABKey();
					String[] s = bindId.split("_");
					if (s.length >= 3)
						ak.setPath(s[2]);
				}
				else if ("akey.tf".equals(abKeyType))
				{
					ak = new ATKey("");
				}
				else if ("akey.usb".equals(abKeyType))
				{
					ak = new AUKey();
				}
				if (ak != null)
				{
					String sn = StringUtils2.getAKeySn(bindId);
					ak.setType(abKeyType);
					ak.setSerialNumber(sn);
					ak.setWorking(false);
					akeyList.add(ak);
				}
			}

		}
		catch (Exception e)
		{
			Log.w("AKeyManager", "UserManager.getInstance().getUserMe().getBindingID() error \n" + e.getMessage());
		}
		return akeyList;
	}

	public AKey getAKey(String path)
	{
		synchronized (akeyMapLock)
		{
			return akeyMap != null && akeyMap.containsKey(path) ? akeyMap.get(path) : null;
		}
	}

	/**
	 * The checks run in order, so an id with several markers returns the first one found. An id
	 * containing "@" but no marker returns "akey.tf".
	 */
	public String getBindedAkeyType()
	{
		User u = UserManager.getInstance().getUserMe();
		if (u != null)
		{
			String bindingID = u.getBindingID();
			if (bindingID == null)
				return null;
			if (bindingID.contains("akey.bt"))
			{
				return "akey.bt";
			}
			if (bindingID.contains("akey.sw"))
			{
				return "akey.sw";
			}
			if (bindingID.contains("akey.tf") || bindingID.contains("@"))
			{
				return "akey.tf";
			}
			if (bindingID.contains("akey.usb") || bindingID.contains("@"))
			{
				return "akey.usb";
			}
		}
		return null;
	}

	/**
	 * Always returns true.
	 */
	public synchronized boolean active(String typeck)
	{
		if (typeck == null)
		{
			StringUtils2.getDefaultPasscode();
		}
		return true;
	}

	/**
	 * Binds on the server. If the server already holds askey data, updateAskey is used. Otherwise
	 * a public key is ensured and newBinding is called. The passcode is sent as its MD5 hash.
	 */
	public boolean bindAKey(String bindingId, String passcode, String sn)
	{
		String keyType = bindingId.contains("_") ? bindingId.split("_")[0] : "";
		Akeychat.OfAskeyDataResponse response = getInstance().queryAskey();
		String md5Passcode = Md5Utils.MD5Encode(passcode);
		User user = UserManager.getInstance().getUserMe();
		if (response != null && response.hasAskeyData())
		{
			// updateAskey receives its arguments by position: the binding id first, the MD5
			// passcode second, keyType third and sn fourth.
			if (!getInstance().updateAskey(bindingId, md5Passcode, keyType, sn))
			{
				return false;
			}
		}
		else
		{
			// When the user has no public key yet, a new RSA pair is made. Its public part is set
			// on the user, and n and d are written to the working key before the server binding is
			// created.
			if (StringUtils2.isEmptyString(user.getPublicKey()))
			{
				RSAKey key = getInstance().initKey();
				if (key != null)
				{
					user.setPublicKey(key.getPublicKey());
					try
					{
						getInstance().saveMyIdAndPrivateKey(key.getN(), key.getD());
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return false;
					}
				}
			}
			if (!getInstance().newBinding(bindingId, md5Passcode, keyType, sn, user.getPublicKey()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * At sign-up, ensures and matches the default software key, makes it working, generates its
	 * serial from the configured username and creates an RSA pair. result[0] is the public key and
	 * result[1] the key name. Both stay null when initKey returns null.
	 */
	public String[] bindingAkeyWhenSignUp()
	{
		getInstance().checkDefaultASKey(true);
		AKey aKey = getInstance().getAKey("askey_dafault_path");
		getInstance().setWorkingAKey(aKey);
		((ASKey) aKey).generateSN(AppConfigManager.getInstance().getUsername());
		Log.w("AKeyManager", "binding id:" + aKey.getName());
		RSAKey key = getInstance().initKey();
		String[] result = new String[2];
		if (key != null)
		{
			result[0] = key.getPublicKey();
			result[1] = aKey.getName();
			aKey.setStatus("attached");
		}
		return result;
	}

	/**
	 * Registers the default software key when it is missing. When it is present, only its serial
	 * number is reset.
	 */
	public void checkDefaultASKey(boolean doMatch)
	{
		boolean exists;
		synchronized (akeyMapLock)
		{
			if (akeyMap == null)
			{
				akeyMap = new HashMap<String, AKey>();
			}
			exists = akeyMap.containsKey("askey_dafault_path");
		}
		if (!exists)
		{
			Log.w("AKeyManager", "ASKey not exies!");
			addDefaultASKey(doMatch);
		}
		else
		{
			Log.w("AKeyManager", "ASKey is exies!");
			AKey aKey = getAKey("askey_dafault_path");
			if (aKey != null)
			{
				aKey.setSerialNumber("");
			}
		}
	}

	/**
	 * Runs binding operation 5 with the new code on the working key. Returns false when there is
	 * no working key or the call throws.
	 */
	public synchronized boolean forcedModifyPasscode(String newCode)
	{
		boolean result = false;
		String userName = getAkeyShieldName();
		if (getWorkingAKey() != null)
		{
			try
			{
				result = getWorkingAKey().binding(5, userName, null, newCode);
			}
			catch (ConnectionDisconnectedException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			Log.i("AKeyManager", "AKey API: forcedUpdate " + result);
		}
		else
		{
			Log.i("AKeyManager", "working akey null");
		}
		return result;
	}

	/**
	 * Creates the binding on the server with a BindAskeyIq. A null oldCode becomes the MD5 of the
	 * default passcode, the same hashing bindAKey applies.
	 */
	public synchronized boolean newBinding(String userName, String oldCode, String keyType, String sn, String pub)
	{
		if (userName == null || keyType == null)
		{
			Log.w("NEW BINDING:", "userName or sn or keyType is null");
			return false;
		}
		if (oldCode == null)
			oldCode = Md5Utils.MD5Encode(StringUtils2.getDefaultPasscode());
		String shieldName = getAkeyShieldName();
		XMPPConnection conn = XMPPConnectionManager.Companion.getInstance().getConnection();
		if (conn == null)
		{
			Log.w("AKeyManager", "connection is null sync all failed");
			return false;
		}
		BindAskeyIq req = new BindAskeyIq(pub, shieldName, sn, userName, oldCode, keyType);
		BindAskeyIq response = null;
		// The collector is created before sending so a fast reply cannot be missed. nextResult
		// waits up to Smack's default reply timeout and returns null on timeout.
		StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(req.getStanzaId()));
		try
		{
			conn.sendStanza(req);
			response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (response == null)
		{
			Log.w("AKeyManager", "response is null when  sync all result");
			return false;
		}
		if (response.getError() != null)
		{
			Log.w("AKeyManager", "encounter excp (err code) when sync all:" + response.getError().toString());
			return false;
		}
		else
		{
			Akeychat.UserPublicSetResponse resp = response.getResponse();
			// Success needs both no IQ error and a return code of 0 in the payload.
			if (resp != null && resp.getResult().getReturnCode() == 0)
				return true;
			else
			{
				Log.w("AKeyManager", "return code not success");
				return false;
			}
		}
	}

	/**
	 * Unbinds with operation 3 and the default passcode. With no working key there is nothing to
	 * unbind, so it reports success.
	 */
	public synchronized boolean forcedUnbind()
	{
		boolean result = false;
		String opcode = StringUtils2.getDefaultPasscode();
		String userName = getAkeyShieldName();
		if (getWorkingAKey() != null)
		{
			try
			{
				result = getWorkingAKey().binding(3, userName, opcode, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Log.i("AKeyManager", "AKey API: forcedUnbind " + result);
		}
		else
		{
			result = true;
			Log.i("AKeyManager", "working akey null");
		}
		return result;
	}

	/**
	 * With unbindFirst, unbinding on the key must succeed before the Bluetooth key is closed. In
	 * every case the lock switch is turned off and the default software key, created if missing,
	 * becomes working and is bound by otherKeyBind. otherKeyBind's result code is ignored.
	 */
	public boolean forceUnbindABKey(boolean unbindFirst)
	{
		if (unbindFirst && !getInstance().forcedUnbind())
		{
			return false;
		}
		if (unbindFirst)
		{
			getInstance().closeABKey();
		}
		AppConfigManager.getInstance().closeABKeyLockSwitch();
		AKey aKey = getInstance().getAKey("askey_dafault_path");
		if (aKey == null)
		{
			aKey = getInstance().addDefaultASKey(false);
		}
		getInstance().setWorkingAKey(aKey);
		try
		{
			getInstance().otherKeyBind(aKey, AppContextHolder.get());
		}
		catch (NoWorkingAKey e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Binds akey as the user's key. Software keys get a serial from the user name, the binding id
	 * is set to the key name, the passcode switch is turned off and a new RSA pair is stored on
	 * the key. Returns 113 once binding succeeds and secure mode is opened. On failure the working
	 * key and binding id are cleared and 112 is returned, or 110 when the connection dropped.
	 */
	public int otherKeyBind(AKey akey, Context context) throws NoWorkingAKey
	{
		if ("akey.sw".equals(akey.getType()))
		{
			((ASKey) akey).generateSN(UserManager.getInstance().getUserMe().getName());
			Log.i("AKeyManager", "generateSN");
		}
		UserManager.getInstance().getUserMe().setBindingID(akey.getName());
		Log.w("AKeyManager", "binding id:" + akey.getName());
		User user = UserManager.getInstance().getUserMe();
		boolean result = false;
		user.setPasscodeSwitch(false);
		RSAKey rsaKey = getInstance().initKey();
		if (rsaKey != null)
		{
			UserManager.getInstance().getUserMe().setPublicKey(rsaKey.getPublicKey());
			getInstance().saveMyIdAndPrivateKey(rsaKey.getN(), rsaKey.getD());
		}
		int code = 112;
		try
		{
			result = getInstance().binding(akey.getName(), StringUtils2.getDefaultPasscode());
		}
		catch (ConnectionDisconnectedException e)
		{
			e.printStackTrace();
			code = 110;
		}
		if (!result)
		{
			getInstance().setWorkingAKey(null);
			UserManager.getInstance().getUserMe().setBindingID("");
			if ("akey.sw".equals(akey.getType()))
			{
				akey.setSerialNumber("");
			}
			return code;
		}
		getInstance().openSecMode(context);
		return 113;
	}

	public synchronized boolean unbinding(String oldCode) throws ConnectionDisconnectedException
	{
		boolean result = false;
		if (oldCode == null)
		{
			oldCode = StringUtils2.getDefaultPasscode();
		}
		String userName = getAkeyShieldName();
		if (getWorkingAKey() != null)
		{
			try
			{
				result = getWorkingAKey().binding(3, userName, oldCode, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Log.i("AKeyManager", "AKey API: unbinding " + result);
		}
		else
		{
			Log.i("AKeyManager", "working akey null");
		}
		return result;
	}

	/**
	 * Sends a SetSecurityPasscodeIq. A null opcode becomes the default passcode, sent unhashed
	 * here. Success requires no IQ error and return code 0.
	 */
	public synchronized boolean updateAskey(String sn, String opcode, String newCode, String keyType)
	{
		String userName = getAkeyShieldName();
		if (userName == null || sn == null || newCode == null)
		{
			Log.w("AKeyManager", "userName or sn or keyType is null");
			return false;
		}
		if (opcode == null)
		{
			opcode = StringUtils2.getDefaultPasscode();
		}
		XMPPConnection conn = XMPPConnectionManager.Companion.getInstance().getConnection();
		if (conn == null)
		{
			Log.w("AKeyManager", "connection is null sync all failed");
			return false;
		}
		SetSecurityPasscodeIq req = new SetSecurityPasscodeIq(userName, keyType, sn, opcode, newCode);
		SetSecurityPasscodeIq response = null;
		StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(req.getStanzaId()));
		try
		{
			conn.sendStanza(req);
			response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (response == null)
		{
			Log.w("AKeyManager", "response is null when  sync all result");
			return false;
		}
		if (response.getError() != null)
		{
			Log.w("AKeyManager", "encounter excp (err code) when sync all:" + response.getError().toString());
			return false;
		}
		else
		{
			Akeychat.UserPublicSetResponse resp = response.getResponse();
			if (resp != null && resp.getResult().getReturnCode() == 0)
				return true;
			else
			{
				Log.w("AKeyManager", "return code not success");
				return false;
			}
		}
	}

	/**
	 * 保存User ID和私钥到当前key
	 * @param n x
	 * @param e y
	 * @return 没有工作中的key时为false
	 */
	public synchronized boolean saveMyIdAndPrivateKey(String n, String e)
	{
		byte[] hex_user_id = CommonStrings.hexString2Bytes(StringUtils2.getAKeyUserIdByName(AppConfigManager.getInstance().getUsername()));
		AKey akey = getWorkingAKey();
		if (akey == null)
		{
			return false;
		}
		// The user id is set before writing the private key and again afterwards.
		boolean set_id_ok = akey.setId(hex_user_id);
		Log.i("AKeyManager", "AKey API: set my userId " + set_id_ok);
		byte[] data = getWritablePrivateKey(n, e);
		// Fills the block at offset 320, that is 64 + 256, right after the id and both key halves.
		// It is one cipher block long.
		System.arraycopy(akey.convertKeyFormat(EMPTY_BYTES), 0, data, 256 + 64, getWorkingAKey().getCipherBlkSize());
		boolean write_key_ok = akey.setPrivateKey(data);
		Log.i("AKeyManager", "AKey API: set my private key " + write_key_ok);
		boolean set_id_ok2 = akey.setId(hex_user_id);
		Log.i("AKeyManager", "AKey API: set my userId " + set_id_ok2);
		return true;
	}

	/**
	 * Creates a new 1024-bit RSA pair on every call. Callers store n and d on the working key.
	 */
	public RSAKey initKey()
	{
		RSAKey keys = new RSAKey(1024);
		Log.d("AKeyManager", "n = " + keys.getN() + ", e = " + keys.getE());
		Log.d("AKeyManager", "len(n) = " + keys.getN().length() + ", len(e) = " + keys.getE().length() + ", len(d) = " + keys.getD().length());
		return keys;
	}

	/**
	 * Returns -2 for a null code, -1 when the server returns no data, 0 when the code equals the
	 * stored passcode and 1 otherwise.
	 */
	public int checkPasscode(String typeck)
	{
		if (typeck == null)
		{
			return -2;
		}
		Akeychat.OfAskeyDataResponse result = queryAskey();
		if (result == null)
		{
			return -1;
		}
		Akeychat.OfAskeyDataRequestForCU askeyData = result.getAskeyData();
		if (askeyData == null)
		{
			return -1;
		}
		if (typeck.equals(askeyData.getPasscode()))
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * Initial binding with operation 0, using the shield name and the passcode, or the default
	 * passcode when null. Throws NoWorkingAKey when there is none. Exceptions from the key are
	 * logged and give false.
	 */
	public synchronized boolean binding(String ph, String typeck) throws NoWorkingAKey, ConnectionDisconnectedException
	{
		boolean result = false;
		if (typeck == null)
		{
			typeck = StringUtils2.getDefaultPasscode();
		}
		String userName = getAkeyShieldName();
		AKey akey = getWorkingAKey();
		if (akey == null)
		{
			throw new NoWorkingAKey();
		}
		try
		{
			result = akey.binding(0, userName, typeck, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.i("AKeyManager", "AKey API: init binding " + result);
		return result;
	}

	/**
	 * Any exception, including one from a missing working key, is caught and gives false.
	 */
	public synchronized boolean match(String typeck)
	{
		boolean result = false;
		String userName = getAkeyShieldName();
		try
		{
			result = getWorkingAKey().binding(4, userName, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.i("AKeyManager", "AKey API: match verification " + result);
		return result;
	}

	/**
	 * Fetches the server's askey data for this user. Returns null when the name or connection is
	 * missing, on timeout, on an IQ error or on a nonzero return code.
	 */
	public synchronized Akeychat.OfAskeyDataResponse queryAskey()
	{
		String userName = getAkeyShieldName();
		if (userName == null)
		{
			Log.w("AKeyManager", "userName is null");
			return null;
		}
		XMPPConnection conn = XMPPConnectionManager.Companion.getInstance().getConnection();
		if (conn == null)
		{
			Log.w("AKeyManager", "connection is null sync all failed");
			return null;
		}
		QueryAskeyDataIQ req = new QueryAskeyDataIQ(userName);
		StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(req.getStanzaId()));
		QueryAskeyDataIQ response = null;
		try
		{
			conn.sendStanza(req);
			response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (response == null)
		{
			Log.w("AKeyManager", "response is null when  sync all result");
			return null;
		}
		if (response.getError() != null)
		{
			Log.w("AKeyManager", "encounter excp (err code) when sync all:" + response.getError().toString());
			return null;
		}
		else
		{
			Akeychat.OfAskeyDataResponse resp = response.getResponse();
			if (resp != null && resp.getResult().getReturnCode() == 0)
				return resp;
			else
			{
				Log.w("AKeyManager", "return code not success");
				return null;
			}
		}
	}

	/**
	 * Deletes this user's askey data on the server. Succeeds only on a reply with no error and
	 * return code 0.
	 */
	public synchronized boolean removeBinding()
	{
		String userName = getAkeyShieldName();
		if (userName == null)
		{
			Log.w("AKeyManager", "userName is null");
			return false;
		}
		XMPPConnection conn = XMPPConnectionManager.Companion.getInstance().getConnection();
		if (conn == null)
		{
			Log.w("AKeyManager", "connection is null sync all failed");
			return false;
		}
		DeleteAskeyIq req = new DeleteAskeyIq(userName);
		DeleteAskeyIq response = null;
		StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(req.getStanzaId()));
		try
		{
			conn.sendStanza(req);
			response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (response == null)
		{
			Log.w("AKeyManager", "response is null when  delete askey  result");
			return false;
		}
		if (response.getError() != null)
		{
			Log.w("AKeyManager", "encounter excp (err code) when delete askey:" + response.getError().toString());
			return false;
		}
		else
		{
			Akeychat.OpBaseResult resp = response.getResponse();
			if (resp != null && resp.getReturnCode() == 0)
				return true;
			else
			{
				Log.w("AKeyManager", "return code not success");
				return false;
			}
		}
	}

	/**
	 * Fetches this user's private bundle once; later calls return 0 without asking. A public
	 * bundle with the identity key, the signed key and every one-time public key is built from it
	 * and set on the current user. decryptReceivedMessage reads that bundle to check the user's
	 * own messages. Returns -1 on a send failure or an unexpected reply.
	 */
	public synchronized int queryMyKeyBundle()
	{
		Stanza stanza;
		if (myKeyBundle != null)
			return 0;
		try
		{
			stanza = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new KeysBundleQueryIq());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.w("AKeyManager", "query key bundle failed");
			return -1;
		}
		if (stanza instanceof KeysBundleQueryIq)
		{
			KeysBundleQueryIq keyUserIq = (KeysBundleQueryIq) stanza;
			myKeyBundle = keyUserIq.getProtoResponse().getKeybundle();
			Akeychat.E2EKeysPublicBundle.Builder pubKeyB = Akeychat.E2EKeysPublicBundle.newBuilder();
			Akeychat.E2EIDKeyPublic.Builder identity = Akeychat.E2EIDKeyPublic.newBuilder();
			identity.setPublicKey(myKeyBundle.getIdentityKey().getPublicKey());
			pubKeyB.setIdentityKey(identity);
			Akeychat.E2ESignedKeyPublic.Builder signedKey = Akeychat.E2ESignedKeyPublic.newBuilder();
			signedKey.setPublicKey(myKeyBundle.getSignedKey().getPublicKey());
			pubKeyB.setSignedKey(signedKey);
			List<Akeychat.E2EOneTimeKeyPublic> list = new ArrayList<>();
			for (Akeychat.E2EOneTimeKey oneTimeKey : myKeyBundle.getOneTimePreKeysList())
			{
				pubKeyB.addOneTimePreKeys(Akeychat.E2EOneTimeKeyPublic.newBuilder().setPublicKey(oneTimeKey.getPublicKey()));
			}
			UserManager.getInstance().getUserMe().setmPubKeyBundle(pubKeyB.build());
		}
		else
			return -1;
		return 0;
	}

	/**
	 * The shield name is the JID built from the configured username.
	 */
	public String getAkeyShieldName()
	{
		return StringUtils2.getJidByName(AppConfigManager.getInstance().getUsername());
	}

	public void openSecMode(Context context)
	{
		setSecMode(context, "running_switch_on");
	}

	public void openSecUnSyncData()
	{
		setSecMode(AppContextHolder.get(), "running_switch_on");
	}

	/**
	 * Refuses to turn secure mode on while config forces non-secure mode, returning false.
	 * Otherwise it updates the mode when it differs. When a context is given, it broadcasts a
	 * status update and posts SecModeChangedEvent even if the mode did not change.
	 */
	@CheckResult
	public boolean setSecMode(Context context, String mode)
	{
		Log.d("AKeyManager", "AKey sec mode " + secMode + " changed to " + mode);

		if (AppConfigManager.getInstance().isConstraintUnSec() && TextUtils.equals("running_switch_on", mode))
		{
			return false;
		}

		if (!getSecMode().equals(mode))
		{
			setSecMode(mode);
		}

		if (context != null)
		{
			Intent intent = new Intent(AppConstants.auKeyStatusUpdateAction);
			context.sendBroadcast(intent);
			EventBusUtils.sendEvent(new SecModeChangedEvent());
		}
		Log.d("AKeyManager", "AKey sec mode " + secMode);
		return true;
	}

	public void autoScanABKey()
	{
		if (AppConfigManager.getInstance().isScanABKey())
		{
			Log.i("AKeyManager", "check-blue-tooth-shield-auto scan");
			sendScanABKeyMessage();
		}
	}

	/**
	 * No-op when the bind-init thread is not running.
	 */
	public void autoABKeyBindedInit(ABKey abKey)
	{
		if (bindInitHandler != null)
		{
			Log.i("AKeyManager", "check-blue-tooth-shield-auto abkey binding-send bing init msg");
			BindInitMessage bindInitMessage = new BindInitMessage();
			bindInitMessage.abKey = abKey;
			bindInitMessage.name = null;
			Message message = bindInitHandler.obtainMessage(178, bindInitMessage);
			bindInitHandler.sendMessage(message);
		}
	}

	/**
	 * After sync, for a software binding, it matches the default key when no software key works
	 * yet, or copies the serial from the binding id onto the working one. For any other binding
	 * the working key is cleared, which through the fallback leaves the default key when
	 * registered. Then it broadcasts a status update.
	 */
	public void syncEndLoadAkey()
	{
		User user = UserManager.getInstance().getUserMe();
		String bindingID = (user == null) ? "" : user.getBindingID();
		Log.i("AKeyManager", "syncEnd:" + bindingID);
		if ("akey.sw".equals(StringUtils2.getAKeyTypeByName(bindingID)))
		{
			AKey workingAKey = getInstance().getWorkingAKey();
			if (workingAKey == null || !"akey.sw".equals(workingAKey.getType()))
			{
				getInstance().matchASKey();
			}
			else
			{
				String sn = AKey.getSNByName(bindingID);
				if (sn != null && !sn.trim().isEmpty())
					getInstance().getWorkingAKey().setSerialNumber(sn);
			}
		}
		else
		{
			getInstance().setWorkingAKey(null);
		}
		getInstance().refresh();
	}

	public void refresh()
	{
		Intent intent = new Intent(AppConstants.auKeyStatusUpdateAction);
		AppContextHolder.get().sendBroadcast(intent);
	}

	/**
	 * Deactivation runs as a task only for a Bluetooth binding that is currently in secure mode.
	 */
	public void bindTypeIsABKeyCloseSecMode()
	{
		Log.i("AKeyManager", "bindTypeIsABKeyCloseSecMode");
		if (getInstance().isBindABKey() && isSecurity())
		{
			new DeactivateAKeyPasscodeTask(AppContextHolder.get(), AKeyManager::toastSecModeStopped, false).exec();
		}
	}

	/**
	 * Under the condition below, runs operation 4 on the default software key. On success it makes
	 * the key working and starts its command flow.
	 */
	public boolean matchASKey()
	{
		AKey di = getAKey("askey_dafault_path");
		if (di == null)
		{
			return false;
		}
		if (getWorkingAKey() == null && judgeAKeyBinding(di) == 1)
		{
			Log.i("AKeyManager", "addDefaultASKey match");
			boolean binding = false;
			try
			{
				binding = di.binding(4, getAkeyShieldName(), null, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (binding)
			{
				Log.i("AKeyManager", "add the working akey " + di.getName());
				setWorkingAKey(di);

				//正式命令流开始
				di.startCommand();
				return true;
			}
			Log.e("AKeyManager", "mathASKey setWorkingAKey(null);");
		}
		return false;
	}

	/**
	 * Registration is done by ASKey.addDefaultASKey. With doMatch, a successful match is followed
	 * by a status refresh.
	 */
	public AKey addDefaultASKey(boolean doMatch)
	{
		AKey result = ASKey.addDefaultASKey(this);
		if (doMatch)
		{
			if (matchASKey())
			{
				refresh();
			}
		}
		return result;
	}

	/**
	 * Does nothing when the top screen is already a lock or user-conflict screen, so lock screens
	 * do not stack.
	 */
	public void runInBackgroundStartLock(Activity startActivity)
	{
		if (startActivity instanceof UserConflictActivity || ABKeyLockActiviy.isThisClassObject(startActivity) || PatternLockActivity.isThisClassObject(startActivity))
		{
			return;
		}
		startNowLock(startActivity);
	}

	public boolean startNowLock()
	{
		return startNowLock(((AKApplication) AppContextHolder.get()).getStackTopActivity());
	}

	/**
	 * Screens that MaskManager reports as its in-app activities are never locked. Mode 0 starts
	 * the Bluetooth key lock, mode 1 the pattern lock, and any other mode returns false.
	 */
	public boolean startNowLock(Activity activity)
	{
		if (MaskManager.Companion.getInstance().inAppActivities(activity))
		{
			return false;
		}
		int mode = AppConfigManager.getInstance().getLockMode();
		if (mode == 0)
		{
			startABKeyLock(activity);
		}
		else if (mode == 1)
		{
			startPatternLockScreen(activity);
		}
		else
		{

			return false;
		}
		return true;
	}

	private void startPatternLockScreen(Activity activity)
	{
		activity.startActivity(new Intent(activity, PatternLockActivity.class));
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * The lock screen starts only when the binding is a Bluetooth key.
	 */
	public void startABKeyLock(Activity activity)
	{
		if (isBindABKey())
		{
			Log.i("AKeyManager", "startABKeyLock");
			Intent intent = new Intent(activity, ABKeyLockActiviy.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * to is passed as the new-mode extra to the modify screen for the current mode. An unknown
	 * mode returns false.
	 */
	public boolean startModifiedLock(int to, Activity activity)
	{
		int mode = AppConfigManager.getInstance().getLockMode();
		Log.i("SecuritySettingActivity", "mode is " + mode);
		if (mode == 0)
		{
			startModifiedABKeyLock(to, activity);
		}
		else if (mode == 1)
		{
			startModifyPatternLock(activity, to);
		}
		else
		{

			return false;
		}
		return true;
	}

	public static void startSetPatternActivity(Activity context)
	{
		Intent intent = new Intent(context, SetPatternActivity.class);
		intent.putExtra("app_lock_activity_is_can_back", true);
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}

	private void startModifyPatternLock(Activity activity, int to)
	{
		Intent intent = new Intent(activity, ModifyPatternToOtherLockActivity.class);
		intent.putExtra("app_lock_activity_modify_new_mode", to);
		intent.putExtra("app_lock_activity_is_can_back", true);
		activity.startActivity(intent);
	}

	public void startModifiedABKeyLock(int to, Activity activity)
	{
		Log.i("AKeyManager", "startModifiedABKeyLock");
		Intent intent = new Intent(activity, ModifyABKeyToOtherLockActiviy.class);
		intent.putExtra("app_lock_activity_modify_new_mode", to);
		intent.putExtra("app_lock_activity_is_can_back", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Shows a progress dialog only when plain mode is supported, then runs the check on the IO
	 * scheduler and delivers the result on the main thread. The dialog is dismissed before the
	 * callback receives 3 or 4.
	 */
	public void verifySecurityCode(final IBaseActivity activity, String keyTag, String code, SecurityOperate op, final IntResultCallback callback)
	{
		if (AppConfigManager.getInstance().isSupportPlainMode())
		{
			String msg = null;
			if ("akey.passcode.secmode_2".equals(keyTag))
				msg = LocalizedStringUtil.getString(activity.getContext(), StringIds.waiting_open_secmode);
			else if ("akey.passcode.secmode".equals(keyTag) || "akey.passcode.binding".equals(keyTag))
				msg = LocalizedStringUtil.getString(activity.getContext(), StringIds.waiting_verify_passcode);
			activity.showPGDialog(LocalizedStringUtil.getString(activity.getContext(), StringIds.akey_status), msg);
		}
		Observable.just(1).map((integer) -> {
			return this.verifySecurityOperation(code, activity, op, integer);
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Integer>()
		{
			@Override
			public void onNext(Integer integer)
			{
				activity.dismissPGDialog();
				if (callback != null)
				{
					callback.onResult(integer);
				}

			}
		});
	}

	/**
	 * Hashes the code with MD5 and asks PasscodeManager to check it. A nonzero answer or an
	 * exception gives 4; success turns secure mode on and gives 3.
	 */
	private Integer verifySecurityOperation(String code, IBaseActivity activity, SecurityOperate op, Integer integer) throws Exception
	{
		try
		{
			code = Md5Utils.MD5Encode(code);
			if (PasscodeManager.Companion.getInstance().checkASKeyDataIQ(activity, op, code) != 0)
			{
				return 4;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return 4;
		}
		setSecMode(activity.getContext(), "running_switch_on");
		return 3;
	}

	/**
	 * Keys and head fields computed once per attachment by getAttachEncryptInfo and reused by
	 * encryptAttachment, so the file and its message share one key set.
	 */
	public static final class AttachEncryptInfo
	{
		public String name;

		public ByteString oppositeIDKeyPub;

		public byte[] chainKey;

		public int ratchetCount;

		public int otkIndex;

		public byte[] messageKey;

		public byte[] messageIV;

		/**
		 * 由文件头和时间戳计算出的消息MF
		 */
		public byte[] messageMF;

		public byte[] macKey;

		/**
		 * Lists every field, with byte arrays printed as decimal lists.
		 */
		@Override
		public String toString()
		{
			return "AttachEncryptInfo{" +
					"name='" + name + '\'' +
					", oppositeIDKeyPub=" + oppositeIDKeyPub +
					", chainKey=" + Arrays.toString(chainKey) +
					", ratcherCount=" + ratchetCount +
					", otkIndex=" + otkIndex +
					", messageKey=" + Arrays.toString(messageKey) +
					", messageIV=" + Arrays.toString(messageIV) +
					", macKey=" + Arrays.toString(macKey) +
					", messageMF=" + Arrays.toString(messageMF) +
					'}';
		}
	}

	public String getSecMode()
	{
		synchronized (secModeLock)
		{
			return secMode;
		}
	}

	public void setSecMode(String secMode)
	{
		synchronized (secModeLock)
		{
			this.secMode = secMode;
		}
	}

	public E2EKeysPrivateBundle getMyKeyBundle()
	{
		return myKeyBundle;
	}

	/**
	 * The argument is Base64-decoded and then run through NativeDecryptData. Any exception gives
	 * null.
	 */
	public byte[] getSensitiveKey(String hexKey)
	{
		try
		{
			byte[] key = Base64Codec.decode(hexKey), enc = Base64Codec.decode(""), iv = Base64Codec.decode("");
			return AKCEncryptWrapper.getInstance().NativeDecryptData(key, key.length, enc, iv);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same steps as getSensitiveKey.
	 */
	public byte[] getSensitiveVi(String hexKey)
	{
		try
		{
			byte[] key = Base64Codec.decode(hexKey), enc = Base64Codec.decode(""), iv = Base64Codec.decode("");
			return AKCEncryptWrapper.getInstance().NativeDecryptData(key, key.length, enc, iv);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Encrypts the password with the server's Base64 public key and returns the result
	 * Base64-encoded. Returns null when the password, server or key is missing, or when encryption
	 * throws.
	 */
	public String encryptPasswordByPublicKey(String password)
	{
		if (password == null)
			return null;
		byte[] contentEncode = password.getBytes();
		Server mServer = AppConfigManager.getInstance().getServer();
		if (mServer == null)
		{
			Log.w("AKeyManager", "server is null encrypt password failed");
			return null;
		}
		String publicKey = mServer.getPublicKey();
		if (TextUtils.isEmpty(publicKey))
		{
			Log.w("AKeyManager", "pub kye is null");
			return null;
		}
		try
		{
			byte[] pubB = Base64Codec.decode(publicKey);
			contentEncode = AKCEncryptWrapper.getInstance().NativeEncryptWithPublicKey(contentEncode, contentEncode.length, pubB);
			// base64 encode
			return Base64Codec.encodeBytes(contentEncode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns an index in 0..max-1. max must be positive, or Random.nextInt throws.
	 */
	private int randomIndex(int max)
	{
		int result = new Random().nextInt(max);
		if (result >= max)
			result = result % max;
		return result;
	}

	// 从abkey的绑定id中取出设备路径
	private static String parseABKeyPath(String bindingId)
	{
		// A split limit of 3 keeps underscores inside the path: "akey.bt_a_b_c" yields "b_c". An
		// id with fewer than two underscores throws ArrayIndexOutOfBoundsException.
		if (bindingId == null)
		{
			return null;
		}
		if (!bindingId.contains("akey.bt"))
		{
			return null;
		}
		return bindingId.split("_", 3)[2];
	}

	/**
	 * Encrypts the text sent with an attachment to a user without stepping the chain. A missing
	 * peer bundle is queried from the server. keyInfo and iv fill the original-text and box-head
	 * slots of encryptMessageContent.
	 */
	public String[] encryptAttachment(User user, String oriText, String keyInfo, byte[] iv, ChatMessage chatMessage)
	{
		E2EKeysPublicBundle oKey = user.getmPubKeyBundle();
		if (oKey == null)
		{
			Log.w("AKeyManager", "u key b is null");
			oKey = UserManager.getInstance().queryUserPublicKeyBundle(user.getName());
		}
		return encryptMessageContent(user.getName(), oKey, null, oriText, keyInfo, iv, false, null, chatMessage);
	}

	/**
	 * Uses the keys already in attachEncryptInfo. No bundle is passed, so the conversation entry
	 * must already exist, as getAttachEncryptInfo created or stepped it.
	 */
	public String[] encryptAttachment(AttachEncryptInfo attachEncryptInfo, String oriText, String keyInfo, byte[] iv, ChatMessage chatMessage)
	{
		return encryptMessageContent(attachEncryptInfo.name, null, null, oriText, keyInfo, iv, false, attachEncryptInfo, chatMessage);
	}

	/**
	 * Fetches the peer's bundle from the server when not loaded, and gives up with null when it is
	 * still missing.
	 */
	public AKeyManager.AttachEncryptInfo getSingleAttachEncryptInfo(User user, String localDir)
	{
		if (user == null || TextUtils.isEmpty(localDir))
		{
			Log.w("AKeyManager", "user or file path is null get attach info failed:" + localDir);
			return null;
		}
		String name = user.getName();
		E2EKeysPublicBundle oKey = user.getmPubKeyBundle();
		if (oKey == null)
		{
			Log.w("AKeyManager", "key b is null query it");
			oKey = UserManager.getInstance().queryUserPublicKeyBundle(user.getName());
		}
		if (oKey == null)
		{
			Log.w("AKeyManager", "k b still is null give up");
			return null;
		}
		return getAttachEncryptInfo(name, oKey, null, localDir);
	}

	/**
	 * Fetches the group's private bundle from the server when not loaded. That bundle serves as
	 * both sides of the root derivation.
	 */
	public AKeyManager.AttachEncryptInfo getGroupAttachEncryptInfo(Group group, String localDir)
	{
		if (group == null)
		{
			Log.w("AKeyManager", "group is null get attach info failed");
			return null;
		}
		String name = group.getSimpleName();
		E2EKeysPrivateBundle e2EMessage = group.getmKeyBundle();
		if (e2EMessage == null)
		{
			Log.w("AKeyManager", "g kb is null get it from server");
			e2EMessage = GroupManager.getInstance().queryGroupPrivateKeyBundle(group.getSimpleName());
		}
		if (e2EMessage == null)
		{
			Log.w("AKeyManager", "group kb still is null give up");
			return null;
		}
		return getAttachEncryptInfo(name, null, e2EMessage, localDir);
	}

	/**
	 * Each akeyType selects a set of field numbers for updateUserPublicInfo, and any other type
	 * sends an empty list. Success means only that a response came back.
	 */
	public static boolean updateUserAkeyRelatedInfo(final int akeyType)
	{
		List<Integer> attention = new ArrayList<Integer>();

		switch (akeyType)
		{
			case 0:
				attention.add(6);
				attention.add(7);
				attention.add(18);
				break;
			case 1:
				attention.add(6);
				attention.add(18);
				break;
			case 2:
				attention.add(18);
				break;
			case 3:
				attention.add(6);
				break;
		}

		Akeychat.UserPublicSetResponse responseUser = UserManager.getInstance().updateUserPublicInfo(UserManager.getInstance().getUserMe(), attention, null);

		if (responseUser == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Every text steps the chain (addInc true). keyInfo and boxHead fill the original-text and
	 * box-head slots.
	 */
	public String[] encryptSingleText(User user, String oriEncryptedText, String keyInfo, byte[] boxHead)
	{
		E2EKeysPublicBundle identityKeyPublic = user.getmPubKeyBundle();
		if (identityKeyPublic == null)
		{
			Log.w("AKeyManager", "u key b is null");
			identityKeyPublic = UserManager.getInstance().queryUserPublicKeyBundle(user.getName());
		}
		return encryptMessageContent(user.getName(), identityKeyPublic, null, oriEncryptedText, keyInfo, boxHead, true, null, null);
	}

	/**
	 * Group text: the group's private bundle supplies both sides, and every text steps the chain.
	 */
	public String[] encryptGroupText(Group group, String oriEncryptedText, String keyInfo, byte[] iv)
	{
		E2EKeysPrivateBundle mKeyBundle = group.getmKeyBundle();
		if (mKeyBundle == null)
		{
			Log.w("AKeyManager", "g kb is null");
			mKeyBundle = GroupManager.getInstance().queryGroupPrivateKeyBundle(group.getSimpleName());
		}
		return encryptMessageContent(group.getSimpleName(), null, mKeyBundle, oriEncryptedText, keyInfo, iv, true, null, null);
	}

	/**
	 * Group attachment text: no chain step, so the keys match those used for the file.
	 */
	public String[] encryptAttachment(Group group, String oriText, String keyInfo, byte[] iv, ChatMessage chatMessage)
	{
		E2EKeysPrivateBundle mKeyBundle = group.getmKeyBundle();
		if (mKeyBundle == null)
		{
			Log.w("AKeyManager", "g kb is null");
			mKeyBundle = GroupManager.getInstance().queryGroupPrivateKeyBundle(group.getSimpleName());
		}
		return encryptMessageContent(group.getSimpleName(), null, mKeyBundle, oriText, keyInfo, iv, false, null, chatMessage);
	}

	/**
	 * Decrypts a group message with the group's private bundle, fetched from the server when not
	 * loaded. keyInfo and iv fill the two extra-text slots. On failure a ValueHolder carrying the
	 * group is posted.
	 */
	public String[] decryptGroup(Group g, ChatMessage ChatMessage, String keyInfo, String iv)
	{
		if (g == null)
		{
			Log.w("AKeyManager", "g or u is null do not decrypt g msg");
			return null;
		}
		E2EKeysPrivateBundle key = g.getmKeyBundle();
		if (key == null)
		{
			Log.w("AKeyManager", "key b is null we get it from server:" + g.getSimpleName());
			key = GroupManager.getInstance().queryGroupPrivateKeyBundle(g.getSimpleName());
		}
		if (key == null)
		{
			Log.w("AKeyManager", "key bundle still is null");
			AKCCheckPoint.reportException(AKCReportException.AKCReportExceptionKeyBundle.getValue(), "key bundle ERR:" + g.getSimpleName());
			return null;
		}
		String[] result = decryptReceivedMessage(null, key, ChatMessage, keyInfo, iv);
		if (result == null)
			EventBusUtils.sendEvent(new ValueHolder(g));
		return result;
	}

	/**
	 * Single chat: the peer's public bundle and this user's private bundle. On failure a
	 * ValueHolder carrying the user is posted.
	 */
	public String[] decryptSingle(User user, ChatMessage chatMessage, String keyInfo, String iv)
	{
		if (user == null)
		{
			Log.w("AKeyManager", "u is null  do not decrypt single msg");
			return null;
		}
		E2EKeysPublicBundle key = user.getmPubKeyBundle();
		if (key == null)
		{
			Log.w("AKeyManager", "key b is null we get it from server:" + user.getName());
			key = UserManager.getInstance().queryUserPublicKeyBundle(user.getName());
		}
		if (key == null)
		{
			Log.w("AKeyManager", "key bundle still is null");
			AKCCheckPoint.reportException(AKCReportException.AKCReportExceptionKeyBundle.getValue(), "key bundle ERR:" + user.getName());
			return null;
		}
		String[] result = decryptReceivedMessage(key, getMyKeyBundle(), chatMessage, keyInfo, iv);
		if (result == null)
			EventBusUtils.sendEvent(new ValueHolder(user));
		return result;
	}

	/**
	 * Content only, with no extra texts.
	 */
	public String[] decryptSingleOriginal(User user, ChatMessage chatMessage)
	{
		if (user == null)
		{
			Log.w("AKeyManager", "u is null  do not decrypt single msg");
			return null;
		}
		E2EKeysPublicBundle key = user.getmPubKeyBundle();
		if (key == null)
		{
			Log.w("AKeyManager", "key b is null we get it from server:" + user.getName());
			key = UserManager.getInstance().queryUserPublicKeyBundle(user.getName());
		}
		if (key == null)
		{
			Log.w("AKeyManager", "key bundle still is null");
			AKCCheckPoint.reportException(AKCReportException.AKCReportExceptionKeyBundle.getValue(), "key bundle ERR:" + user.getName());
			return null;
		}
		String[] result = decryptReceivedMessage(key, getMyKeyBundle(), chatMessage, null, null);
		if (result == null)
			EventBusUtils.sendEvent(new ValueHolder(user));
		return result;
	}

	/**
	 * Group content only, with no extra texts.
	 */
	public String[] decryptGroupOriginal(Group g, ChatMessage ChatMessage)
	{
		if (g == null)
		{
			Log.w("AKeyManager", "g or u is null do not decrypt g msg");
			return null;
		}
		E2EKeysPrivateBundle key = g.getmKeyBundle();
		if (key == null)
		{
			Log.w("AKeyManager", "key b is null we get it from server:" + g.getSimpleName());
			key = GroupManager.getInstance().queryGroupPrivateKeyBundle(g.getSimpleName());
		}
		if (key == null)
		{
			Log.w("AKeyManager", "key bundle still is null");
			AKCCheckPoint.reportException(AKCReportException.AKCReportExceptionKeyBundle.getValue(), "key bundle ERR:" + g.getSimpleName());
			return null;
		}
		String[] result = decryptReceivedMessage(null, key, ChatMessage, null, null);
		if (result == null)
			EventBusUtils.sendEvent(new ValueHolder(g));
		return result;
	}

	/**
	 * Same steps as decryptGroupOriginal.
	 */
	public String[] decryptOriginalContent(Group g, ChatMessage chatMessage)
	{
		if (g == null)
		{
			Log.w("AKeyManager", "g or u is null do not decrypt g msg");
			return null;
		}
		E2EKeysPrivateBundle key = g.getmKeyBundle();
		if (key == null)
		{
			Log.w("AKeyManager", "key b is null we get it from server:" + g.getSimpleName());
			key = GroupManager.getInstance().queryGroupPrivateKeyBundle(g.getSimpleName());
		}
		if (key == null)
		{
			Log.w("AKeyManager", "key bundle still is null");
			AKCCheckPoint.reportException(AKCReportException.AKCReportExceptionKeyBundle.getValue(), "key bundle ERR:" + g.getSimpleName());
			return null;
		}
		String[] result = decryptReceivedMessage(null, key, chatMessage, null, null);
		if (result == null)
			EventBusUtils.sendEvent(new ValueHolder(g));
		return result;
	}

	/**
	 * Encryption versions 1 and 2 use the symmetric file path. Key and IV come from the
	 * attachment's file key, the message, or a fresh derivation, and vault paths use the
	 * vault-aware decrypt. Any other version goes to the legacy decryptFile on the working key.
	 */
	public boolean decryptNewAndOldEncryptedFile(User user, long originLen, String ePath, String pPath, ChatMessage message) throws NoWorkingAKey, NoUser
	{
		if (isIncluded(message.getEncryptVer()))
		{
			byte[] messageKey = null, messageIV = null;
			if (message.getAttachment() != null && !TextUtils.isEmpty(message.getAttachment().getFileKeyBase64()))
			{
				String fileKeyBase64 = message.getAttachment().getFileKeyBase64();
				byte[] raw = null;
				try
				{
					raw = Base64Codec.decode(fileKeyBase64);
					int eK = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
					int eIV = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
					int kp = Math.max(eK, eIV);
					// The key is the first eK bytes of the decoded file key and the IV its last
					// eIV bytes. A decoded key shorter than the larger of the two falls back to
					// the keys stored on the message.
					if (raw.length >= kp)
					{
						messageKey = new byte[eK];
						messageIV = new byte[eIV];
						System.arraycopy(raw, 0, messageKey, 0, eK);
						System.arraycopy(raw, raw.length - eIV, messageIV, 0, eIV);
					}
					else
					{
						messageKey = message.getMessageKey();
						messageIV = message.getMessageIV();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					messageKey = message.getMessageKey();
					messageIV = message.getMessageIV();
				}

			}
			else
			{
				messageKey = message.getMessageKey();
				messageIV = message.getMessageIV();
			}
			if (messageKey == null || messageIV == null)
			{
				// A message without its parsed head is reloaded by unique id, because derivation
				// needs the head's index, count and MF.
				if (message.getE2EHead() == null)
				{
					Log.w("AKeyManager", "msg e2e head is null," + message);
					String uniqueId = message.getUniqueId();
					message = MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
				}
				calculateDecryptInfoForChatMessage(message);
				messageKey = message.getMessageKey();
				messageIV = message.getMessageIV();
			}
			if (messageKey != null && messageIV != null)
			{
				if (FileUtil.isVaultPath(ePath))
				{
					return newDecryptFileWithCrypto(ePath, pPath, messageKey, messageIV);
				}
				return newDecryptFile(ePath, pPath, messageKey, messageIV);
			}
			Log.w("AKeyManager", "message key or message iv still is null ignore and stop it");
			return false;
		}
		else
		{
			return decryptFile(user, originLen, ePath, pPath, message.getAKeyType());
		}
	}

	/**
	 * Uses only the attachment's own file key, with no fallback to message keys. Without a usable
	 * file key it returns false.
	 */
	public boolean decryptNewAndOldEncryptedFileForRef(long originLen, String ePath, String pPath, Attachment attach) throws NoUser
	{
		byte[] messageKey = null, messageIV = null;
		if (attach != null && !TextUtils.isEmpty(attach.getFileKeyBase64()))
		{
			String fileKeyBase64 = attach.getFileKeyBase64();
			byte[] raw = null;
			try
			{
				raw = Base64Codec.decode(fileKeyBase64);
				int eK = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
				int eIV = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
				int kp = Math.max(eK, eIV);
				if (raw.length >= kp)
				{
					messageKey = new byte[eK];
					messageIV = new byte[eIV];
					System.arraycopy(raw, 0, messageKey, 0, eK);
					System.arraycopy(raw, raw.length - eIV, messageIV, 0, eIV);
				}
				else
				{
					messageKey = null;
					messageIV = null;
				}
			}
			catch (Exception e)
			{
				messageKey = null;
				messageIV = null;
				e.printStackTrace();
			}

		}
		else
		{
			messageKey = null;
			messageIV = null;
		}
		if (messageKey != null && messageIV != null)
		{
			if (FileUtil.isVaultPath(ePath))
			{
				return newDecryptFileWithCrypto(ePath, pPath, messageKey, messageIV);
			}
			return newDecryptFile(ePath, pPath, messageKey, messageIV);
		}
		Log.w("AKeyManager", "message key or message iv still is null ignore and stop it");
		return false;
	}

	/**
	 * True only for encryption versions 1 and 2.
	 */
	public boolean isIncluded(long encryptVer)
	{
		// 兼容新旧模式
		return encryptVer == 2L || encryptVer == 1L;
	}

	/**
	 * Finds bundles from the message's "with" JID: the group's private bundle, or the peer's
	 * public bundle together with this user's own. It then runs deriveMessageKeys, which stores
	 * key, IV and MAC key on the message. Returns null when any bundle is missing.
	 */
	public ChatMessage calculateDecryptInfoForChatMessage(ChatMessage message)
	{
		E2EKeysPrivateBundle myKeyBundle;
		E2EKeysPublicBundle theirPublicKeys = null;
		if (message == null)
		{
			Log.w("AKeyManager", "illegal chat-message");
			return null;
		}
		if ("group".equals(message.getChatType()))
		{
			Group g = GroupManager.getInstance().getGroupBySimpleName(message.getWith().split("@")[0]);
			if (g == null)
			{
				Log.w("AKeyManager", "g is null calculate decrypt info failed");
				return null;
			}
			else
			{
				myKeyBundle = g.getmKeyBundle();
				if (myKeyBundle == null)
				{
					Log.w("AKeyManager", "g key b is null get it from server:" + g.getSimpleName());
					myKeyBundle = GroupManager.getInstance().queryGroupPrivateKeyBundle(g.getSimpleName());
				}
				if (myKeyBundle == null)
				{
					Log.w("AKeyManager", "illegal g-key info calculate decrypt info failed");
					return null;
				}
			}
		}
		else
		{
			String uN = message.getWith().split("@")[0];
			User user = UserManager.getInstance().getUserInfoByName(uN, true, false);
			if (user == null)
			{
				Log.w("AKeyManager", "user is null calculate s-decrypt info failed");
				return null;
			}
			else
			{
				theirPublicKeys = user.getmPubKeyBundle();
				myKeyBundle = getMyKeyBundle();
				if (theirPublicKeys == null)
				{
					Log.w("AKeyManager", "u key b is null get it from server:" + user.getName());
					theirPublicKeys = UserManager.getInstance().queryUserPublicKeyBundle(user.getName());
				}
				if (theirPublicKeys == null || myKeyBundle == null)
				{
					Log.w("AKeyManager", "illegal key info calculate decrypt info failed");
					return null;
				}
			}
		}
		deriveMessageKeys(theirPublicKeys, myKeyBundle, message);
		return message;
	}

	/**
	 * @param akeyType 为null时匹配任意akey类型
	 * @param user 为null时使用当前用户
	 */
	public boolean isBindAKeyTypeSame(String akeyType, User user)
	{
		// Substring match on the binding id. The default "akey." matches every key type, and
		// "akey.bt" matches only Bluetooth.
		boolean b = false;
		akeyType = akeyType == null ? "akey." : akeyType;
		user = user == null ? UserManager.getInstance().getUserMe() : user;
		if (user != null)
		{
			String bindingID = user.getBindingID();
			b = (bindingID != null && bindingID.length() != 0 && bindingID.contains(akeyType));
		}
		return b;
	}

	/**
	 * Yes dismisses the dialog and runs BindAKeyTask; No dismisses it and reports false. Auto-size
	 * is cancelled for activities before showing.
	 */
	public synchronized void showBindingAlertDialog(final Context context, final AKey akey, final ResultCallback abKeyBindingCallback)
	{
		final AKeyDialog dialog = new AKeyDialog(context);
		dialog.setTitle(LocalizedStringUtil.getString(context, StringIds.akey_status));
		dialog.setMessage(LocalizedStringUtil.getString(context, StringIds.akey_binding_notify));
		dialog.setCanceledOnTouchOutside(false);

		dialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.yes), (view) ->
				AKeyManager.onBindingConfirmed(dialog, context, akey, abKeyBindingCallback, view));
		dialog.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.no), (view) ->
				AKeyManager.onBindingCancelled(dialog, abKeyBindingCallback, view));

		if (context instanceof Activity)
			AutoSizeUtils2.cancelAutoSize(((Activity) context));
		dialog.show();
	}

	private static void onBindingConfirmed(AKeyDialog dialog, Context context, AKey akey, ResultCallback abKeyBindingCallback, View v)
	{
		dialog.dismiss();
		new BindAKeyTask(context, akey, abKeyBindingCallback).exec();
	}

	private static void onBindingCancelled(AKeyDialog dialog, ResultCallback abKeyBindingCallback, View v)
	{
		dialog.dismiss();
		if (abKeyBindingCallback != null)
		{
			abKeyBindingCallback.onResult(false);
		}
	}

	/**
	 * Mode 1 selects the other-key message. On Yes, when a safety-card key is bound, the card is
	 * checked asynchronously first: the unbind runs only if it matches, otherwise a toast is
	 * shown. Without a card key, UnbindAKeyTask runs at once. No reports false.
	 */
	public synchronized AlertDialog showUnbindingAlertDialog(final Context context, final String bindingId, final ResultCallback unbindCallback, final int mode)
	{
		String content;
		if (mode == 1)
			content = LocalizedStringUtil.getString(context, StringIds.akey_unbinding_other_notify);
		else
			content = LocalizedStringUtil.getString(context, StringIds.akey_unbinding_notify);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(LocalizedStringUtil.getString(context, StringIds.akey_status));
		builder.setMessage(content);
		builder.setCancelable(false);
		builder.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				ASCKey.Companion companion = ASCKey.Companion;
				if (companion.isBindingASCKey())
				{
					companion.newInstance().checkSafetyCard().compose(RxTransformers.applyObservableAsync())
							.subscribe((Boolean v) -> onUnbindingSafetyCardChecked(context, unbindCallback, bindingId, v), this::onUnbindingSafetyCardFailed);
				}
				else
				{
					new UnbindAKeyTask(context, unbindCallback).exec(bindingId);
				}
			}

			private void onUnbindingSafetyCardChecked(Context context, ResultCallback unbindCallback, String bindingId, Boolean isSuccess) throws Exception
			{
				if (isSuccess)
				{
					new UnbindAKeyTask(context, unbindCallback).exec(bindingId);
				}
				else
				{
					EventBusUtils.sendEvent(ToastEvent
							.newToastEvent(LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.asck_safetycard_different)));
				}
			}

			private void onUnbindingSafetyCardFailed(Throwable throwable) throws Exception
			{
				EventBusUtils.sendEvent(ToastEvent.newToastEvent(throwable.getMessage()));
			}
		});
		builder.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.no), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				if (unbindCallback != null)
				{
					unbindCallback.onResult(false);
				}
			}
		});
		AlertDialog dialog = builder.create();
		if (context instanceof Activity)
			AutoSizeUtils2.cancelAutoSize(((Activity) context));
		dialog.show();
		return dialog;
	}
}
