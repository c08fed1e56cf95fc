/*
 * A singleton protocol layer over a bound BLE service: outgoing L2 packages are wrapped in L1
 * packets, queued, cut into 20-byte L0 frames and written by a background send thread. That thread
 * pings first, waits for an acknowledgement, and asks for a reconnection after repeated failures.
 * Incoming L0 frames are reassembled in handleFrame/addL0Frame and classified by receiveL1Package
 * as ack, error, ping/notify or data; data packets are acked, filtered by sequence id, stored in a
 * single receive slot and fanned out to L2 listeners. Callers block in waitSendSuccess or
 * obtainedResults on ThreadMechanism objects tied to sequence ids, while a handler thread
 * reconnects, re-authenticates and rewrites queued packages with a fresh access token. init must
 * run before sending so the send and handler threads exist; destroy and disconnectABKey wake
 * blocked waiters, and disconnectABKey also clears the shared queues.
 */
package ak.im.sdk.manager;

import ak.im.blue.intface.DisconnectedCallback;
import ak.im.blue.intface.ExceptionCallback;
import ak.im.blue.intface.KeyCallback;
import ak.im.blue.intface.L0L1PackageReceiver;
import ak.im.blue.intface.L2PackageReceiver;
import ak.im.blue.intface.OnBluetoothClosedListener;
import ak.im.blue.intface.OnConnectionDisconnectedListener;
import ak.im.blue.intface.OnConnectionSuccessListener;
import ak.im.blue.intface.OnReceiveLogListener;
import ak.im.blue.intface.PackageSender;
import ak.im.blue.intface.ScanCallback;
import ak.im.blue.service.BluetoothBleService;
import ak.im.module.BaseABKey;
import ak.im.module.ConnectionDisconnectedException;
import ak.im.utils.ByteConvertUtils;
import ak.im.utils.ConditionWaiter;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.ThreadMechanism;

import ak.bluetooth.ble.IBluetoothBleService;
import ak.crypto.AbKeyAuthenticator;
import app.res.AppContextHolder;

import device.keyheader.KeyPackage;
import device.keyheader.L1Header;
import device.keyheader.L2Header;
import device.keyheader.L2Package;
import device.keyheader.L2Payload;
import device.keyheader.Packet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single instance obtained through getInstance; the state below is shared by caller threads, the
 * send thread, the reconnection handler thread, the short-lived ack sender threads and the receive
 * timeout threads.
 */
public class BleProtocolStack {
    /**
     * Notified from the disconnect listener's worker thread after disconnectABKey(true) has reset
     * the protocol state.
     */
    private DisconnectedCallback abKeyDisconnectedListener;
    private KeyCallback onKeyListener;
    /**
     * Called when the handler's reconnection or re-authentication fails, just before the stack
     * disconnects.
     */
    private ExceptionCallback reconnectionExceptionListener;
    /**
     * 接收日志回调
     */
    private OnReceiveLogListener receiveLogListener;

    //通讯层
    private IBluetoothBleService bleBinder;

    /**
     * Thread whose looper runs ReconnectionHandler; created lazily by startHandlerThread and
     * dropped by quitHandlerThread, so handler is null between those calls.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Kept so that releaseConnection can unbind the same connection object that was bound.
     */
    private ServiceConnection serviceConnection;

    private OnBluetoothClosedListener bluetoothClosedListener;

    /**
     * Created on first use by getInstance and never replaced afterwards.
     */
    private static BleProtocolStack instance;

    //等待接收的缓冲区
    private ReceiveBuffer receivingBuffer;
    //即将接收到的L1包缓冲区
    private Packet receivedL1Package;

    //recv
    private L0L1PackageReceiver receiveListener;
    //send
    private PackageSender sendListener;

    //包含在接受bytes数组转换成packgat后的回调
    private List<L2PackageReceiver> l2Listeners;

    /**
     * FIFO of packages for the send thread; the head stays queued until it is acked, dropped or
     * polled, so peek() identifies the package currently in flight.
     */
    private ConcurrentLinkedQueue<PreparedPackage> sendQueue = new ConcurrentLinkedQueue<>();
    /**
     * Sent packages still awaiting an ack, guarded by synchronizing on the list itself; removing
     * an entry is what tells waiters that its ack arrived.
     */
    private List<PendingAckPackage> notReceiveAckPackages = new ArrayList<>();
    /**
     * Single slot for the most recent ping/notify packet, guarded by pingLock; ping() clears it
     * before a first attempt and obtainedPingOrNotify consumes it.
     */
    private Packet pingOrNotifyL1Package;
    //send
    private SendThread sendThread;
    /**
     * Used only during re-authentication to send the impact request outside sendQueue while the
     * send thread is blocked in triggerReconnection.
     */
    private SeparateSendThread separateSendThread;

    /**
     * Lets addL0Frame wake a ReceivePackageTimeoutThread early once the buffer it watches is
     * complete.
     */
    private ThreadMechanism receiveTimeoutMechanism;

    /**
     * obtainedResults waiters keyed by sequence id; receiveL1Package wakes the one with the
     * smallest key when a data packet is stored. Guarded by threadMechanismsLock.
     */
    private Map<Short, ThreadMechanism> threadMechanisms = new HashMap<>();

    /**
     * Package being sent by SeparateSendThread during re-authentication; receiveL1Package consults
     * it to decide whether an ack that does not match the queue head should still wake its waiter.
     */
    private PreparedPackage currentPackage;

    /**
     * Set when an error reply arrives for the queue head; the next ack check counts it as an error
     * and clears it instead of waiting for an ack.
     */
    private Packet errorL1Package;

    private AbKeyAuthenticator accessAuthenticator;

    /**
     * Sequence id of the last accepted data packet, -1 meaning none yet; incoming data with an id
     * at or below it is dropped.
     */
    private short lastSequenceId;
    /**
     * Outgoing counter advanced by nextSequenceId.
     */
    private short sequenceId;

    /**
     * True while ReconnectionHandler is working; guarded by reconnectLock.
     */
    private boolean reconnecting;
    /**
     * Checked by the send loops and send paths to stop work after destroy; init sets it back to
     * false.
     */
    private boolean destroyed;

    /**
     * Wakes a thread waiting in obtainedPingOrNotify when a ping/notify packet lands in the slot.
     */
    private ThreadMechanism pingMechanism;

    /**
     * Threads in waitReconnection block here until ReconnectionHandler finishes or fails, or
     * destroy/disconnectABKey wakes them.
     */
    private ThreadMechanism reconnectMechanism;

    /**
     * Separate monitors let the ping slot, reconnect flag, outgoing id, last received id, waiter
     * map and receive slot each be used without holding the others.
     */
    private Object pingLock;
    private Object reconnectLock;
    private Object sequenceLock;
    private Object lastSequenceLock;
    private Object threadMechanismsLock;
    private Object receiveLock;

    /**
     * Private so only getInstance builds the stack; the outgoing counter starts at 0 so the first
     * nextSequenceId returns 1, and lastSequenceId -1 lets any first data packet through.
     */
    private BleProtocolStack() {
        accessAuthenticator = new AbKeyAuthenticator();
        sequenceId = 0;
        lastSequenceId = -1;
        reconnecting = false;
        destroyed = false;

        pingMechanism = new ThreadMechanism();
        receiveTimeoutMechanism = new ThreadMechanism();
        reconnectMechanism = new ThreadMechanism();

        pingLock = new Object();
        reconnectLock = new Object();

        sequenceLock = new Object();
        lastSequenceLock = new Object();
        threadMechanismsLock = new Object();
        receiveLock = new Object();

        sendQueue = new ConcurrentLinkedQueue<PreparedPackage>();
        notReceiveAckPackages = new ArrayList<PendingAckPackage>();
        threadMechanisms = new HashMap<>();

        // Wrapped as synchronized because listeners are added, removed and iterated from different
        // threads; dispatchL2Package still locks it explicitly while iterating.
        l2Listeners = Collections.synchronizedList(new ArrayList<L2PackageReceiver>());
    }

    /**
     * Quits the reconnection looper and forgets both thread and handler, so the next
     * startHandlerThread builds a new pair; exceptions from the looper are ignored.
     */
    private void quitHandlerThread() {
        if (handlerThread != null) {
            try {
                handlerThread.getLooper().quit();
            } catch (Exception e) {
            }
        }
        handlerThread = null;
        handler = null;
    }

    /**
     * Runs on the handler thread after the link reconnects: sends the authenticator's impact
     * request through SeparateSendThread, waits up to 10 s for its ack, then blocks for the reply
     * and lets the authenticator parse it. Returns false if the request cannot be built, the ack
     * never comes, the reply check fails or the link drops.
     */
    private boolean reauthenticate() {
        Packet package_ = null;
        try {
            package_ = Packet.createPackage(accessAuthenticator.createImpactRequest());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Registered as awaiting an ack before the thread starts, so waitSendSuccess below finds
        // an entry to wait on.
        addNotReceiveAckPackage(package_);
        currentPackage = new PreparedPackage(package_);

        // Bypasses sendQueue because the send thread that drains it is the one waiting for this
        // reconnection to finish.
        separateSendThread = new SeparateSendThread(currentPackage);
        separateSendThread.start();

        byte[] sequenceId = package_.getHeader().getSequenceId();

        boolean acked;
        try {
            // Passing false keeps waitSendSuccess from waiting on the reconnection, which only
            // this handler thread can end.
            acked = BleProtocolStack.getInstance().waitSendSuccess(sequenceId, 10000L, false);
            if (!acked) {
                // Wakes threads parked in waitReconnection at once; the handler still reports the
                // failure and disconnects afterwards.
                notifyReconnectionWaiters();
                Log.d("BlePackageManager", "runReconnectionMechanism accessAuthentication not ack!");
                return false;
            }
        } catch (ConnectionDisconnectedException e1) {
            e1.printStackTrace();
            return false;
        }

        // Cleared so later acks for this id are no longer matched through currentPackage in
        // receiveL1Package.
        currentPackage = null;
        try {
            // Blocks up to 3.5 s for the data packet answering the impact request.
            L2Package recPack = BleProtocolStack.getInstance().obtainedResults(sequenceId);
            return accessAuthenticator.parseKn(recPack);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records a sent packet as awaiting an ack; nothing is recorded for null, after destroy, or
     * while disconnected, so waiters for such a packet find no entry and treat the send as
     * finished.
     */
    private void addNotReceiveAckPackage(Packet package_) {
        if (package_ == null)
            return;

        if (destroyed)
            return;

        if (!BleProtocolStack.getInstance().isConnected()) {
            return;
        }

        PendingAckPackage pack = new PendingAckPackage(package_);
        synchronized (notReceiveAckPackages) {
            Log.i("BlePackageManager", "notReceiveAckPackage sq is" + Arrays.toString(pack.l1Package.getHeader().getSequenceId()));
            notReceiveAckPackages.add(pack);
        }
    }

    /**
     * Interrupts only the re-authentication sender; the main send thread is stopped through the
     * destroyed flag and the notifications in destroy.
     */
    private void interruptSendThread() {
        {
            if (separateSendThread != null) {
                try {
                    separateSendThread.interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

    private void sendPackage(PreparedPackage preparedL1Package) {
        sendPackageAndWait(preparedL1Package, false);
    }

    /**
     * Queues a package for the send thread. For data (isAck false) it registers the ack entry
     * first, then blocks the caller up to 10 s on the package's own mechanism, which sendL1Package
     * signals once all frames are written; if the ack entry is already gone it returns at once.
     * Ack and error replies are only queued and the send thread is nudged twice, with no waiting.
     */
    private void sendPackageAndWait(PreparedPackage preparedL1Package, boolean isAck) {
        if (!destroyed && BleProtocolStack.getInstance().isConnected()) {
            if (!isAck) {
                addNotReceiveAckPackage(preparedL1Package.l1Package);
            }
            sendQueue.add(preparedL1Package);
            notifySendThread();

            if (isAck) {
                try {
                    // Yields before the second nudge, so a send thread that was not yet waiting at
                    // the first notify still gets woken.
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                notifySendThread();
            }

            // An ack can arrive before this point; its entry is then already removed and waiting
            // would only run into the timeout.
            if (!isAck && findAckPackage(preparedL1Package.l1Package) == null) {
                Log.i("BlePackageManager", "rec ack not wait!");
                return;
            }

            if (!isAck) {
                Log.e("BlePackageManager", "preparedL1Package.mThreadMechanism" + preparedL1Package.getThreadMechanism());
                preparedL1Package.getThreadMechanism().threadWait(10000L);
                Log.e("BlePackageManager", "isWait 2");
            }
        }
    }

    /**
     * Picks the obtainedResults waiter with the lowest sequence id, so the oldest request is
     * served first; Short keys sort numerically, e.g. keys {5, 3, 12} yield the waiter for 3.
     * Throws when nobody is waiting.
     */
    private ThreadMechanism obtainFirstThreadMechanism() throws NoSendObtainedResultsException {
        synchronized (threadMechanismsLock) {

            if (threadMechanisms.isEmpty()) {
                throw new NoSendObtainedResultsException();
            }

            Object[] keys = threadMechanisms.keySet().toArray();
            Arrays.sort(keys);

            Log.i("BlePackageManager", "ThreadMechanism is " + keys[0]);

            return threadMechanisms.get(keys[0]);
        }

    }

    private short getLastSequenceId() {
        synchronized (lastSequenceLock) {
            return lastSequenceId;
        }
    }

    /**
     * Matches by Packet.equals against the stored packet, unlike findAckPackageBySequenceId, which
     * compares the header id bytes.
     */
    private PendingAckPackage findAckPackage(Packet l1Package) {
        if (l1Package == null)
            return null;

        synchronized (notReceiveAckPackages) {
            for (int i = 0, n = notReceiveAckPackages.size(); i < n; i++) {
                PendingAckPackage pack = notReceiveAckPackages.get(i);
                if (pack.l1Package.equals(l1Package)) {
                    return pack;
                }
            }

        }

        return null;
    }

    private PendingAckPackage findAckPackageBySequenceId(byte[] sequenceId) {
        if (sequenceId == null)
            return null;

        synchronized (notReceiveAckPackages) {
            for (int i = 0, n = notReceiveAckPackages.size(); i < n; i++) {
                PendingAckPackage pack = notReceiveAckPackages.get(i);
                if (Arrays.equals(pack.l1Package.getHeader().getSequenceId(), sequenceId)) {
                    return pack;
                }
            }
            return null;
        }
    }

    /**
     * Default 12 s wait that may also wait out a running reconnection.
     */
    public boolean waitSendSuccess(byte[] sequenceId) throws ConnectionDisconnectedException {
        return waitSendSuccess(sequenceId, 12000L, true);
    }

    /**
     * Blocks until the ack entry for sequenceId disappears or the timeout passes. A null id or an
     * already-acked id returns true at once. After a timeout it either waits for a running
     * reconnection and retries once for 6 s, or gives up: it removes the entry, drops the package
     * if it still heads the queue, and returns false, throwing when the link is gone. Example: a
     * 12 s wait that times out during a reconnection leads to at most one further 6 s wait.
     */
    public boolean waitSendSuccess(byte[] sequenceId, long timeout, boolean isInvokeReconnectionWaiter) throws ConnectionDisconnectedException {
        if (sequenceId == null)
            return true;

        PendingAckPackage pack = findAckPackageBySequenceId(sequenceId);
        if (pack == null) {
            // Wakes the send thread's ack wait so it sees the entry is gone without sitting out
            // its 2 s timeout.
            wakeSendWaiters();
            Log.d("BlePackageManager", "waitSendSuccess ok");
            return true;
        }

        Log.d("BlePackageManager", "waitSendSuccess wait");
        pack.getThreadMechanism().threadWait(timeout);

        if (findAckPackageBySequenceId(sequenceId) == null) {
            PreparedPackage nextPackage = sendQueue.peek();
            // The send thread is woken only if the acked package still heads the queue; otherwise
            // another package is in flight and its own wait should continue.
            if (nextPackage != null && Packet.isL1PackageSequenceIdSame(nextPackage.l1Package, pack.l1Package)) {
                wakeSendWaiters();
            } else {
                Log.d("BlePackageManager", "waitSendSuccess end ok no notify!" + nextPackage);
            }
            return true;
        } else if (isInvokeReconnectionWaiter && isReconnecting()) {
            Log.i("BlePackageManager", "wait reconing end !");

            waitReconnection();
            if (!isConnected()) {
                throw new ConnectionDisconnectedException();
            }
            // The retry passes false, so each call waits for a reconnection at most once.
            return waitSendSuccess(sequenceId, 6000L, false);
        } else {
            PreparedPackage nextPackage = sendQueue.peek();
            if (nextPackage != null) {
                // Reference comparison: the head is removed only when it is this exact packet
                // instance.
                if (nextPackage.l1Package == pack.l1Package) {
                    sendQueue.poll();
                    wakeSendWaiters();
                }
            }

            synchronized (notReceiveAckPackages) {
                // Without the entry, later lookups treat this id as settled, so a late ack for it
                // finds nothing to release.
                notReceiveAckPackages.remove(pack);
            }

            Log.d("BlePackageManager", "waitSendSuccess err end " + pack.getThreadMechanism());
            if (!BleProtocolStack.getInstance().isConnected()) {
                throw new ConnectionDisconnectedException();
            }
            return false;
        }

    }

    /**
     * Creates and starts the reconnection thread once; while the thread is running further calls
     * have no effect, and handler is assigned only when the thread is started.
     */
    private void startHandlerThread() {
        if (handlerThread == null)
            handlerThread = new HandlerThread("BleProtocolStack HandlerThread");
        if (handlerThread != null && handlerThread.getState() == Thread.State.NEW) {
            handlerThread.start();
            handler = new ReconnectionHandler(handlerThread.getLooper());
        }
    }

    /**
     * True when no received data packet is waiting to be taken by obtainedResults.
     */
    private boolean isReceiveSlotFree() {
        synchronized (receiveLock) {
            return receivedL1Package == null;
        }
    }

    private boolean isReceiveListenerNull() {
        return receiveListener == null;
    }

    private boolean isReconnecting() {
        synchronized (reconnectLock) {
            return reconnecting;
        }
    }

    private boolean isSendListenerNull() {
        return sendListener == null;
    }

    /**
     * Wakes the send thread when it is parked on an empty queue.
     */
    private void notifySendThread() {
        if (sendThread != null) {
            sendThread.sendMechanism.notifyThread();
        }
    }

    /**
     * Ignores packages that are null or lack an L1 packet, and sends only while connected and not
     * destroyed.
     */
    private void sendPackageIfConnected(PreparedPackage preparedL1Package) {
        if (preparedL1Package == null) {
            return;
        }
        if (preparedL1Package.l1Package == null) {
            return;
        }

        if (!destroyed && BleProtocolStack.getInstance().isConnected()) {
            sendPackage(preparedL1Package);
        }
    }

    /**
     * Binds the BLE service and, once it connects, installs the disconnect, success and
     * Bluetooth-closed listeners on the binder. With isAsync true the caller waits up to 1 s for
     * onServiceConnected to signal the local condition, so bleBinder can still be null afterwards
     * if binding is slower or fails. Returns at once when a binder already exists.
     */
    private void bindBleService(boolean isAsync) {
        if (bleBinder != null)
            return;

        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();

        Intent intent = new Intent(AppContextHolder.get(),
                BluetoothBleService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder iservice) {
                bleBinder = IBluetoothBleService.Stub
                        .asInterface(iservice);
                try {
                    bleBinder.setOnDisconnectedListener(disconnectedListener);
                    bleBinder.setOnConnectionSuccessListener(connectionSuccessListener);
                    // The closed listener is handed over at bind time, so
                    // setOnBluetoothClosedListener has to be called before binding for the service
                    // to receive it.
                    bleBinder.setOnBluetoothClosedListener(bluetoothClosedListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (isAsync) {
                    ConditionWaiter.notifyThread(lock, condition);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        boolean bound = AppContextHolder.get().bindService(intent,
                serviceConnection, Context.BIND_AUTO_CREATE);

        if (isAsync && bound) {
            ConditionWaiter.waitThread(lock, condition, 1000L);
        }

    }

    /**
     * Places a newly created ping package in the ping/notify slot and wakes anyone in
     * obtainedPingOrNotify; no frame is written to the binder here.
     */
    private void sendPingPackage() {
        synchronized (pingLock) {
            setPingOrNotifyL1Package(Packet.createPingPackage());
            sureNotifyAllThread(pingMechanism);
        }
    }

    /**
     * Runs when the send loop ends: detaches the disconnect listener, unbinds the service and
     * forgets the send thread so that a later init starts a new one.
     */
    private void releaseConnection() {
        if (bleBinder != null) {
            try {
                bleBinder.setOnDisconnectedListener(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            bleBinder = null;
        }

        if (serviceConnection != null) {
            AppContextHolder.get().unbindService(serviceConnection);
            serviceConnection = null;
        }

        if (handlerThread != null) {
            try {
                handlerThread.interrupt();
            } catch (Exception e) {
            }
        }

        sendThread = null;
    }

    private void setReconnecting(boolean v) {
        synchronized (reconnectLock) {
            reconnecting = v;
        }
    }

    /**
     * Asks the service to reconnect up to four times back to back, returning on the first success;
     * a RemoteException counts as a failed attempt.
     */
    private boolean tryReconnection() {
        Log.e("BluetoothBleService", "ReconnectionHandler reconnection");

        for (int i = 0; i < 4; i++) {
            try {
                if (bleBinder.reconnection()) {
                    return true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * An id of 32767 or more is stored as 0 through a recursive call; -1 is stored as is and means
     * nothing has been received. Example: accepting id 32767 stores 0, so the next id 1 passes the
     * duplicate check.
     */
    private void updateLastSequenceId(short lastSequenceId) {
        synchronized (lastSequenceLock) {
            if (32767 <= lastSequenceId) {
                updateLastSequenceId((short) 0);
            } else {
                this.lastSequenceId = lastSequenceId;
            }

        }
    }

    /**
     * After re-authentication, rewrites each queued data package in place: its L1 payload is
     * parsed as L2, the new access token key package is added to the L2 payload, and both layers
     * are serialised again. Ack and error packages are skipped, a package that fails to parse
     * keeps its old bytes, and nothing changes if no token can be created.
     */
    private void appendAccessTokenToQueue() {
        KeyPackage accessTokenKeyPackage = null;
        try {
            accessTokenKeyPackage = createAccessTokenKeyPackage();
        } catch (BaseABKey.NotAccessException e) {
            e.printStackTrace();
            return;
        }

        for (PreparedPackage prepackage : sendQueue) {
            try {
                if (!Packet.isL1AckPackage(prepackage.l1Package)
                    && !Packet.isL1ErrPackage(prepackage.l1Package)
                    ) {
                    L2Package l2Package = L2Package.parseL2Package(prepackage.l1Package.getPayload());
                    L2Payload payload = L2Payload.parseL2Payload(l2Package.getPayload());
                    payload.addKeyPackage(accessTokenKeyPackage);
                    l2Package.setPayload(payload.toByteArray());
                    prepackage.l1Package.setPayload(l2Package.toByteArray());
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Blocks until ReconnectionHandler, destroy or disconnectABKey notifies reconnectMechanism.
     */
    private void waitReconnection() {
        reconnectMechanism.threadWait();
    }

    /**
     * Success callback handed to the service; it takes no action.
     */
    private final OnConnectionSuccessListener connectionSuccessListener = new OnConnectionSuccessListener() {
        @Override
        public void onSuccess() {

        }
    };


    /**
     * Runs teardown on a new thread rather than in the service callback: resets protocol state
     * without asking the service to disconnect again, informs the app, and when key scanning is
     * enabled rebuilds the key manager's thread and handler after a 2 s pause.
     */
    private final OnConnectionDisconnectedListener disconnectedListener = new OnConnectionDisconnectedListener() {
        @Override
        public void onDisconnected() {
            Log.e("BlePackageManager", "onDisconnected");
            new Thread() {
                @Override
                public void run() {
                    disconnectABKey(true);
                    if (abKeyDisconnectedListener != null) {
                        abKeyDisconnectedListener.onDisconnected();
                    }

                    if (AppConfigManager.getInstance().isScanABKey()) {
                        AKeyManager.getInstance().destroyABKeyThreadAndHandler();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        AKeyManager.getInstance().initABKeyThreadAndHandler();
                    }
                }
            }.start();
        }
    };

    /**
     * Wakes whoever waits in waitAckTimeout, cutting the send thread's 2 s ack wait short.
     */
    private void wakeSendWaiters() {
        if (sendThread != null)
            sendThread.ackMechanism.notifyAllThread();
    }

    private void notifyReconnectionWaiters() {
        reconnectMechanism.notifyAllThread();
    }

    /**
     * Writes a single one-byte L0 frame straight to the binder, outside the queue and the 20-byte
     * framing of sendL1Package; returns false when no binder can be obtained.
     */
    private boolean sendPingFrame(byte b) {
        if (!checkBluetoothBleBinder())
            return false;

        try {
            return bleBinder.sendL0Frame(new byte[]{b});
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Thrown by obtainFirstThreadMechanism when no obtainedResults call is waiting.
     */
    public static class NoSendObtainedResultsException extends Exception {
        public NoSendObtainedResultsException() {
            super("NoSendObtainedResultsException");
        }

    }

    /**
     * Resets the send thread's send, ping-failure and error counters, as done after a successful
     * reconnection.
     */
    private void resetSendCounters() {
        if (sendThread != null) {
            sendThread.retset();
        }
    }

    /**
     * Parks the calling thread on the send thread's queue mechanism; the send thread calls it on
     * itself when the queue is empty.
     */
    private void waitForSendQueue() {
        if (sendThread != null) {
            sendThread.sendMechanism.threadWait();
        }
    }

    /**
     * Single consumer of sendQueue. For each head package it may ping the key first, writes the
     * frames, then waits for the ack; three failed pings, three sends of one package without a
     * settled ack, or three error replies trigger a reconnection, which blocks this thread until
     * the handler reports back.
     */
    private class SendThread extends Thread {
        private ThreadMechanism sendMechanism;
        private ThreadMechanism ackMechanism;

        /**
         * Attempts on the current head package; reset when the package is dropped, so a value
         * above 0 means the next send is a resend.
         */
        private int sendCount = 0; // 发送包次数
        /**
         * Consecutive ping timeouts; also lengthens the next ping wait.
         */
        private int pingFailCount = 0; // ping次数
        private int errorCount = 0; //错误
        /**
         * Cleared by a successful ping or an incoming error reply so the next send skips pinging;
         * set again after every send attempt.
         */
        private boolean pingEnabled = true;

        public SendThread() {
            super("Ble SendThread");
            setPriority(Thread.MIN_PRIORITY);
            sendMechanism = new ThreadMechanism();
            ackMechanism = new ThreadMechanism();
        }

        private boolean isPingEnabled() {
            synchronized (this) {
                return pingEnabled;
            }
        }

        public void disablePing() {
            synchronized (this) {
                pingEnabled = false;
            }
        }

        public void enablePing() {
            synchronized (this) {
                pingEnabled = true;
            }
        }

        @Override
        public void run() {
            while (!destroyed) {
                // An empty queue parks the thread; peek may still return null after waking, which
                // simply restarts the loop.
                if (sendQueue.isEmpty() && !destroyed) {
                    Log.i("BlePackageManager", "SendThread wait");
                    waitForSendQueue();
                }
                Log.i("BlePackageManager", "OutTime mechanism ");

                PreparedPackage preparedL1Package = sendQueue.peek();

                if (preparedL1Package == null) {
                    continue;
                }

                boolean needNoWaitAck = false;
                // Ack and error replies leave the queue at once because nothing acknowledges them,
                // and they skip both the ping and the ack wait.
                if (Packet.isL1AckPackage(preparedL1Package.l1Package)) {
                    sendQueue.poll();
                    needNoWaitAck = true;
                }

                if (Packet.isL1ErrPackage(preparedL1Package.l1Package)) {
                    sendQueue.poll();
                    Log.i("BlePackageManager", "send ther Package is Err Package");
                    needNoWaitAck = true;
                }

                // 先ping
                if (isPingEnabled() && needNoWaitAck == false) {
                    // Pings until one is answered; each failure is counted, checkPingReconnection
                    // reconnects after three, and the retry stops once the link is down.
                    while (!destroyed && !ping(pingFailCount)) {
                        if (!checkPingReconnection())
                            break;
                    }
                }

                Log.i("BlePackageManager", "send number is" + sendCount);

                // 如果这个对象不是包含在队列里的，跳过
                if (sendCount > 0 && findAckPackage(preparedL1Package.l1Package) == null) {
                    dropCurrentPackage();
                    continue;
                }

                // 发送失败，跳过
                boolean sendSuccess = false;
                try {
                    // The second argument makes sendL1Package release the caller blocked in
                    // sendPackageAndWait once data frames are out; replies have no such caller.
                    sendSuccess = sendL1Package(preparedL1Package, !needNoWaitAck);
                } catch (ConnectInterruptException e) {
                    Log.i("BlePackageManager", e.getMessage());
                    if (!isReconnecting()) {
                        // 主动关闭的断开！
                        disconnectABKey(false);
                    }
                    continue;
                }

                sendCount++; // 发送包处理 （累加）

                // Re-arms pinging so the next package starts with a ping unless an incoming error
                // reply turns it off again.
                enablePing();

                if (needNoWaitAck) {
                    retset();
                    continue;
                }

                if (!sendSuccess)
                    continue;

                // true means the package was acked or answered with an error, and error replies
                // can trigger reconnection through errorCount; false means no ack came, and
                // sendCount decides whether to reconnect before the package is resent.
                if (waitAckForPackage(preparedL1Package)) {
                    checkErrorReconnection();
                } else {
                    checkSendReconnection();
                }
            }

            // Reached only after destroy sets the flag.
            releaseConnection();
        }

        /**
         * Reconnects once three pings have failed; the return value tells the ping loop whether to
         * keep trying.
         */
        private boolean checkPingReconnection() {
            if (pingFailCount >= 3) {
                triggerReconnection();
                Log.i("BlePackageManager", "ping  recon end");
            }

            return isConnected();
        }

        /**
         * Posts message 15, the only one ReconnectionHandler acts on, and blocks this thread until
         * the reconnection waiters are notified, so no other package is sent meanwhile.
         */
        private void triggerReconnection() {
            startHandlerThread();
            handler.sendEmptyMessage(15);
            waitReconnection();
        }

        /**
         * Returns true when the package is settled: acked, or answered with an error for its id,
         * and false when the ack is still missing after 2 s. An acked package is removed from the
         * queue; an error-answered one stays at the head and is resent on the next loop.
         */
        private boolean waitAckForPackage(PreparedPackage preparedL1Package) {
            PendingAckPackage pack = findAckPackage(preparedL1Package.l1Package);
            if (pack != null) {
                if (Packet.isL1PackageSequenceIdSame(errorL1Package, pack.l1Package)) {
                    errorCount++;
                    errorL1Package = null;
                    return true;
                }

                waitAckTimeout(2000L);

                pack = findAckPackage(preparedL1Package.l1Package);
                if (pack == null) {
                    dropCurrentPackage();
                    return true;
                } else {
                    Log.i("BlePackageManager", "send no receive to ack!");
                    return false;
                }
            } else { // 已经收到ack
                dropCurrentPackage();
                return true;
            }
        }

        private void checkErrorReconnection() {
            if (errorCount >= 3) {
                triggerReconnection();
                Log.i("BlePackageManager", "err  recon end");
            }
        }

        private void checkSendReconnection() {
            if (sendCount >= 3 && !destroyed) {
                triggerReconnection();
                Log.i("BlePackageManager", "send  recon end");
            }
        }

        /**
         * Removes the head package and resets the counters so the next package starts fresh.
         */
        private void dropCurrentPackage() {
            sendQueue.poll();
            retset();
        }

        /**
         * Sends the one-byte ping frame and waits 600 ms plus 600 ms per earlier failure for a
         * ping/notify reply, e.g. 1800 ms after two failures. A first attempt clears any stale
         * reply, while a retry counts a reply already in the slot as success without sending.
         * Returns true when disconnected, which ends the ping loop.
         */
        public boolean ping(int errorNumber) {
            Log.i("BlePackageManager", "ping start");
            // 没有连上蓝牙
            if (!isConnected()) {
                Log.i("BlePackageManager", "ping in,no is connectioned!");
                return true;
            }

            if (errorNumber == 0) {                                                                                  //如果错误次数=0
                setPingOrNotifyL1Package(null);
            } else {
                if (getPingOrNotifyL1Package() != null) {
                    return true;
                }
            }

            sendPingFrame((byte) -81);

            L2Package recvL2Package = obtainedPingOrNotify(600 + 600 * errorNumber);

            if (recvL2Package == null || !L2Header.isPingOrNotifyL2Header(recvL2Package.getHeader())) {
                pingFailCount++;
                Log.i("BlePackageManager", "Ping error!");
                return false;
            }
            disablePing();//如果ping成功则关闭ping等待已有接收
            pingFailCount = 0;
            return true;
        }

        /**
         * Zeroes all three counters; called after a drop, after sending an ack or error reply, and
         * after reconnection.
         */
        public void retset() {
            sendCount = 0;
            pingFailCount = 0;
            errorCount = 0;
        }


    }

    /**
     * Sleeps on the send thread's ack mechanism for at most the given time; receiveL1Package and
     * waitSendSuccess cut it short through wakeSendWaiters.
     */
    private void waitAckTimeout(long time) {
        if (sendThread != null)
            sendThread.ackMechanism.threadWait(time);
    }


    /**
     * Assembly area for one incoming L1 packet: the parsed header plus a payload array sized from
     * the header's length field, filled from position onward by addL0Frame.
     */
    private class ReceiveBuffer {
        private int position;
        private L1Header header;
        private byte[] data;

        /**
         * Complete once position reaches the declared payload length; a zero-length payload counts
         * as complete as soon as its header frame is added.
         */
        private synchronized boolean isFull() {
            return position == data.length;
        }

        /**
         * Builds a packet from whatever has arrived; after a timeout the unfilled tail of the
         * payload stays zero.
         */
        Packet buildPackage() {
            Packet package_ = Packet.createPackage();
            package_.setHeader(header);
            package_.setPayload(data);
            return package_;
        }
    }

    /**
     * Entry of notReceiveAckPackages; waitSendSuccess blocks on its mechanism and an incoming ack
     * signals it.
     */
    public static class PendingAckPackage {
        private Packet l1Package;
        private ThreadMechanism threadMechanism;

        public PendingAckPackage(Packet l1Package) {
            this.l1Package = l1Package;
            threadMechanism = new ThreadMechanism();
        }

        public ThreadMechanism getThreadMechanism() {
            return threadMechanism;
        }

    }

    /**
     * Queue entry; its mechanism lets sendPackageAndWait block until sendL1Package has written the
     * frames.
     */
    private class PreparedPackage {
        private Packet l1Package;
        private ThreadMechanism threadMechanism;

        public PreparedPackage(Packet l1Package) {
            this.l1Package = l1Package;
            threadMechanism = new ThreadMechanism();
        }

        public ThreadMechanism getThreadMechanism() {
            return threadMechanism;
        }

        @Override
        public String toString() {
            return l1Package != null ?
                    Arrays.toString(l1Package.getHeader().getSequenceId())
                    : "";
        }

    }

    /**
     * Resend loop used only for the re-authentication request: after a 500 ms pause it sends the
     * package up to four times (sendCount 0 to 3), stopping once handleAckWait finds the ack.
     */
    private class SeparateSendThread extends Thread {
        private int sendCount = 0;
        private PreparedPackage currentPackage;

        public SeparateSendThread(PreparedPackage currentPackage) {
            super("SeparateSendThread");
            this.currentPackage = currentPackage;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            while (!destroyed && currentPackage != null && sendCount <= 3) {

                Log.i("BlePackageManager", "SeparateSendThread send number is" + sendCount);

                boolean sendSuccess = false;
                try {
                    sendSuccess = sendL1Package(currentPackage, false);
                } catch (ConnectInterruptException e) {
                    e.printStackTrace();
                }

                sendCount++;
                if (!sendSuccess) {
                    continue;
                }

                handleAckWait(currentPackage);
            }
        }

        /**
         * Same decision as SendThread.waitAckForPackage, without counters: an error reply for this
         * id or a missing ack keeps the package for another attempt, while an ack clears it and
         * ends the loop.
         */
        private boolean handleAckWait(PreparedPackage currentPackage)//
        {
            PendingAckPackage pack = findAckPackage(currentPackage.l1Package);
            if (pack != null) {
                if (Packet.isL1PackageSequenceIdSame(errorL1Package, pack.l1Package)) {
                    errorL1Package = null;
                    return true;
                }

                waitAckTimeout(2000L);

                pack = findAckPackage(currentPackage.l1Package);                        //再次接受信息，超时后还能收到

                if (pack == null) {
                    clearCurrentPackage();
                    return true;
                } else {
                    Log.i("BlePackageManager", "send no receive to ack!");
                    return false;
                }
            } else {
                clearCurrentPackage();
                return true;
            }
        }

        private void clearCurrentPackage() {
            this.currentPackage = null;

        }
    }

    /**
     * Queues an ack or error reply from a new thread so the receive path does not wait on the send
     * queue.
     */
    private void sendAckPackage(Packet ackPackage) {
        new Thread() {
            @Override
            public void run() {
                PreparedPackage preparedL1Package = new PreparedPackage(ackPackage);
                sendPackageAndWait(preparedL1Package, true);
            }
        }.start();
    }

    /**
     * Serialises the packet and writes it as consecutive 20-byte L0 frames, zero-padding the last
     * one. Example: a 45-byte packet becomes bytes 0-19, bytes 20-39, and bytes 40-44 followed by
     * 15 zeros. A frame the binder refuses stops the send with false and the remaining frames are
     * not sent; null input or a destroyed stack returns true, which callers treat as done.
     */
    private boolean sendL1Package(PreparedPackage preparedL1Package, boolean isWait) throws ConnectInterruptException {
        if (preparedL1Package == null || preparedL1Package.l1Package == null || destroyed) {
            Log.e("BlePackageManager", "sendL1Package is null! ");
            return true;
        }

        byte[] bytes = preparedL1Package.l1Package.toByteArray();

        Log.e("BlePackageManager", "send L1 package:" +
                StringUtils2.printableBytes(bytes));

        int frameCount = bytes.length / 20;

        // Checked after serialising but before the first frame, so a lost link shows up as an
        // exception rather than as a failed write.
        if (!isConnected()) {
            throw new ConnectInterruptException();
        }

        for (int i = 0; i < frameCount; i++) {
            byte[] frame = new byte[20];
            System.arraycopy(bytes, i * 20, frame, 0, 20);

            boolean sent = false;
            try {
                sent = bleBinder.sendL0Frame(frame);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (!sent)
                return false;
            if (!isSendListenerNull()) {
                sendListener.onSendL0Package(frame);
            }
        }
        int fillInByteLength = bytes.length % 20;
        if (fillInByteLength != 0) {
            byte[] frame = new byte[20];
            System.arraycopy(bytes, bytes.length - fillInByteLength, frame, 0, fillInByteLength);

            boolean sent = false;
            try {
                sent = bleBinder.sendL0Frame(frame);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (!sent)
                return false;
            if (!isSendListenerNull()) {
                sendListener.onSendL0Package(frame);
            }
        }
        if (!isSendListenerNull()) {
            sendListener.onSendL1Package(preparedL1Package.l1Package);
        }
        // Releases a caller blocked in sendPackageAndWait once every frame is out.
        if (isWait) {
            sureNotifyAllThread(preparedL1Package.getThreadMechanism());
            Log.e("BlePackageManager", "preparedL1Package.mThreadMechanism notify" + preparedL1Package.getThreadMechanism());

        }
        return true;
    }

    /**
     * Performs reconnection on the handler thread: marks reconnecting, retries the link, resets
     * receive state and re-authenticates. On success it adds the new access token to queued
     * packages and resets counters; otherwise it reports the exception and disconnects. The early
     * exit and both end paths clear the flag and wake waiters, and the end paths also drop any
     * further queued reconnection requests.
     */
    private class ReconnectionHandler extends Handler {
        public ReconnectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (15 == msg.what) {
                setReconnecting(true);
                // Nothing to reconnect when the link is already down; waiters are released and
                // find the disconnected state.
                if (!isConnected()) {
                    setReconnecting(false);
                    notifyReconnectionWaiters();
                    return;
                }
                boolean isConnection = tryReconnection();
                if (isConnection) {
                    // Resetting to -1 lets the next data packet through whatever its id, and any
                    // half-assembled packet is discarded.
                    updateLastSequenceId((short) -1);
                    receivingBuffer = null;
                    cleanUpReceiveL1Package();
                    errorL1Package = null;

                    boolean connection = reauthenticate();        //身份验证

                    if (connection) {
                        appendAccessTokenToQueue();
                        resetSendCounters();
                        setReconnecting(false);
                        notifyReconnectionWaiters();
                        removeMessages(15);
                        Log.i("BlePackageManager", "recon succ!");
                        return;
                    }
                }
                Log.i("BlePackageManager", "runReconnectionMechanism reconnection error!");
                if (reconnectionExceptionListener != null) {
                    reconnectionExceptionListener.onException();
                }
                BleProtocolStack.getInstance().disconnectABKey(false);

                setReconnecting(false);
                notifyReconnectionWaiters();
                removeMessages(15);
            }
        }
    }

    /**
     * Thrown by sendL1Package when the link is down before the first frame is written.
     */
    public static class ConnectInterruptException extends Exception {
        public ConnectInterruptException() {
            super("ConnectInterruptException");
        }
    }

    /**
     * Handles feedback L2 packages: reads the key package with tag 16 and reports the first byte
     * of its value to onKeyListener. It empties the receive slot on each of these packages, so
     * they are not left for obtainedResults.
     */
    private final L2PackageReceiver l2KeyListener = new L2PackageReceiver() {
        @Override
        public void onReceiveL2Package(L2Package l2Package) {
            if (l2Package == null || !L2Header.isFeedbackL2Header(l2Package.getHeader()))
                return;


            L2Payload l2Payload = L2Payload.parseL2Payload(l2Package.getPayload());
            KeyPackage keyPackage = l2Payload.getKeyPackage((byte) 16);
            if (keyPackage == null) {
                cleanUpReceiveL1Package();
                return;
            }

            // 没有点击键值
            if (KeyPackage.isKeyPackageValueNull(keyPackage)) {
                Log.e("BlePackageManager", "onKey KeyPackageValueNull!");
                cleanUpReceiveL1Package();
                return;
            }

            if (onKeyListener != null) {
                Log.e("BlePackageManager", "onKey is  dwon!");
                onKeyListener.onKey(keyPackage.getKeyValue()[0]);
            }
            cleanUpReceiveL1Package();
        }
    };

    /**
     * Same pattern for maintenance/test packages: the value of the key package with tag 18 goes to
     * receiveLogListener, and the receive slot is emptied.
     */
    private final L2PackageReceiver l2LogListener = new L2PackageReceiver() {

        @Override
        public void onReceiveL2Package(L2Package l2Package) {
            if (l2Package == null || !L2Header.isMaintenanceOrTestL2Header(l2Package.getHeader()))
                return;
            L2Payload l2Payload = L2Payload.parseL2Payload(l2Package.getPayload());
            KeyPackage keyPackage = l2Payload.getKeyPackage((byte) 18);

            if (keyPackage == null) {
                cleanUpReceiveL1Package();
                return;
            }


            if (KeyPackage.isKeyPackageValueNull(keyPackage)) {
                cleanUpReceiveL1Package();
                return;
            }

            if (receiveLogListener != null) {
                Log.e("BlePackageManager", "onReceiveLog KeyPackageValueNull!");
                byte[] receiveLogResult = keyPackage.getKeyValue();
                receiveLogListener.onReceiveLog(receiveLogResult);
            }
            cleanUpReceiveL1Package();
        }
    };

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized BleProtocolStack getInstance() {
        if (instance == null) {
            instance = new BleProtocolStack();
        }
        return instance;
    }

    /**
     * Binds on demand and forwards the request to the service; a remote failure is only logged.
     */
    public void permissionSupport() {
        try {
            checkBluetoothBleBinder();
            if (bleBinder != null)
                bleBinder.permissionSupport();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets destroyed so the send loops stop, quits the handler looper, interrupts the
     * re-authentication sender, wakes reconnect, ack and queue waiters, and removes every L2
     * listener including the built-in key and log listeners. sendQueue and the ack list are left
     * as they are; disconnectABKey clears those.
     */
    public void destroy() {
        Log.i("BlePackageManager", "destroy");

        destroyed = true;
        quitHandlerThread();
        interruptSendThread();
        notifyReconnectionWaiters();
        wakeSendWaiters();
        notifySendThread();
        l2Listeners.clear();

    }

    /**
     * Null is ignored; a listener added twice is called twice.
     */
    public void addOnReceiveL2PackageListener(L2PackageReceiver listener) {
        synchronized (l2Listeners) {
            if (listener == null)
                return;

            l2Listeners.add(listener);
        }

    }

    public KeyPackage createAccessTokenKeyPackage() throws BaseABKey.NotAccessException {
        return accessAuthenticator.createAccessTokenKeyPackage();
    }

    /**
     * Overload for callers without a sequence id of their own; the bytes of -1 are passed as the
     * key.
     */
    public L2Package obtainedResults() throws ConnectionDisconnectedException {
        return obtainedResults(ByteConvertUtils.intToByteArray(-1));
    }

    /**
     * Reports whether a binder is available, first trying a bind with up to 1 s of waiting when
     * there is none.
     */
    public boolean checkBluetoothBleBinder() {
        if (bleBinder == null) {
            bindBleService(true);
        }
        return bleBinder != null;
    }

    /**
     * Parses the L2 layer only when a listener exists, and each listener gets the same parsed
     * object in registration order.
     */
    private void dispatchL2Package(Packet recPack) {
        synchronized (l2Listeners) {
            if (!l2Listeners.isEmpty()) {
                L2Package recL2Pack = L2Package.parseL2Package(recPack.getPayload());
                for (L2PackageReceiver l2Listener : l2Listeners) {
                    l2Listener.onReceiveL2Package(recL2Pack);
                }
            }
        }
    }

    public void setPingOrNotifyL1Package(Packet l1Pack) {
        synchronized (pingLock) {
            pingOrNotifyL1Package = l1Pack;
        }
    }

    /**
     * Empties the single receive slot; called after a result is taken and by the built-in
     * listeners.
     */
    public void cleanUpReceiveL1Package() {
        synchronized (receiveLock) {
            receivedL1Package = null;
        }
    }

    /**
     * Drains the queue while waking each package's own waiter, so callers in sendPackageAndWait
     * return instead of waiting out 10 s.
     */
    private void clearSendQueue() {
        while (true) {
            PreparedPackage preparedL1Package = sendQueue.poll();
            if (preparedL1Package == null) {
                break;
            }
            preparedL1Package.getThreadMechanism().notifyThread();
        }
        sendQueue.clear();
    }

    /**
     * Wakes each waitSendSuccess caller before clearing; they then find no entry and return true.
     */
    private void clearAckPackages() {
        synchronized (notReceiveAckPackages) {
            for (int i = 0, n = notReceiveAckPackages.size(); i < n; i++) {
                notReceiveAckPackages.get(i).getThreadMechanism().notifyAllThread();
            }
            notReceiveAckPackages.clear();
        }
    }

    /**
     * Releases obtainedResults callers, who then find an empty slot and throw if the link is down.
     */
    private void clearThreadMechanisms() {
        synchronized (threadMechanismsLock) {
            for (ThreadMechanism threadMechanism : threadMechanisms.values()) {
                threadMechanism.notifyThread();
            }
            threadMechanisms.clear();
        }
    }

    public void enablePing() {
        if (sendThread != null) {
            sendThread.enablePing();
        }
    }

    public void disablePing() {
        if (sendThread != null) {
            sendThread.disablePing();
        }
    }


    public void removeOnReceiveL2PackageListener(L2PackageReceiver l2Listener) {
        synchronized (l2Listeners) {
            if (l2Listener == null)
                return;

            l2Listeners.remove(l2Listener);
        }
    }

    /**
     * Returns ids 1 through 32767 in turn and wraps after 32767, e.g. 32766, 32767, 1, 2; 0 is
     * never returned.
     */
    public short nextSequenceId() {
        synchronized (sequenceLock) {
            if (32767 == sequenceId) {
                sequenceId = 0;
            }
            return ++sequenceId;
        }

    }

    public void setOnKeyListener(KeyCallback onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    public KeyCallback getOnKeyListener() {
        return onKeyListener;
    }

    public Packet getPingOrNotifyL1Package() {
        synchronized (pingLock) {
            return pingOrNotifyL1Package;
        }
    }

    /**
     * Returns the stored ping/notify packet parsed as L2, waiting up to timeout when the slot is
     * empty, and empties the slot so each packet is used once. Returns null when nothing arrived.
     */
    public L2Package obtainedPingOrNotify(long timeout) {
        Packet l1Package;
        if (getPingOrNotifyL1Package() == null) {
            pingMechanism.threadWait(timeout);
            l1Package = getPingOrNotifyL1Package();
        } else {
            l1Package = getPingOrNotifyL1Package();
        }
        L2Package l2Package = null;
        if (l1Package != null) {
            l2Package = L2Package.parseL2Package(l1Package.getPayload());
            setPingOrNotifyL1Package(null);
        } else {
            Log.e("BlePackageManager", "obtainedPingOrNotify error");
        }
        return l2Package;
    }

    public void setOnReceiveLogListener(OnReceiveLogListener receiveLogListener) {
        this.receiveLogListener = receiveLogListener;
    }

    /**
     * Wraps an L2 package in a new L1 packet and queues it, possibly blocking up to 10 s until its
     * frames are written; returns the packet's sequence id for waitSendSuccess or obtainedResults,
     * or null when the payload length check fails, the stack is destroyed or the link is down.
     */
    public byte[] sendL2Package(L2Package l2Package) {
        if (!Packet.checkPayloadLength(l2Package)
                || destroyed || !BleProtocolStack.getInstance().isConnected()) {
            return null;
        }
        Packet l1Package = Packet.createPackage(l2Package);
        PreparedPackage preparedL1Package = new PreparedPackage(l1Package);
        sendPackageIfConnected(preparedL1Package);

        return l1Package.getHeader().getSequenceId();
    }


    /**
     * Returns the protocol to an idle, unauthenticated state: quits the handler looper, asks the
     * service to disconnect unless the service itself reported the disconnect, releases all send,
     * ack, result and reconnect waiters, and resets counters, authentication and both sequence
     * ids.
     */
    public void disconnectABKey(boolean isOnDisconnected) {
        Log.i("BlePackageManager", "disconnectABKey");

        // 主动断开的情况，不应该随蓝牙状态去等待重连
        quitHandlerThread();
        if (bleBinder != null && !isOnDisconnected) {
            try {
                Log.e("BluetoothBleService", "disconnectABKey");
                bleBinder.disconnectConnection();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        clearSendQueue();
        clearAckPackages();
        clearThreadMechanisms();
        notifyReconnectionWaiters();
        resetSendCounters();

        this.accessAuthenticator.invalidation();
        this.sequenceId = 0;
        cleanUpReceiveL1Package();
        this.errorL1Package = null;
        this.currentPackage = null;
        updateLastSequenceId((short) -1);
    }

    /**
     * Binds if needed, then asks the service to connect to the given address; false when no binder
     * exists or the remote call fails.
     */
    public boolean openConnection(String macAddress) {
        if (!checkBluetoothBleBinder())
            return false;

        try {
            return bleBinder.openConnection(macAddress);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * May trigger a bind; a RemoteException is reported as disconnected.
     */
    public boolean isConnected() {
        if (!checkBluetoothBleBinder())
            return false;

        try {
            return bleBinder.isConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isConnecting() {
        if (!checkBluetoothBleBinder())
            return false;

        try {
            return bleBinder.isConnecting();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isReconnectioning() {
        return isReconnecting();
    }

    /**
     * Runs the send thread's ping with an error count of 1: a reply already in the slot counts as
     * success, otherwise it sends and waits 1200 ms. False when no send thread exists.
     */
    public boolean ping() {
        if (sendThread != null) {
            return sendThread.ping(1);
        }
        return false;
    }

    public boolean accessAuthentication() {
        return accessAuthenticator.accessAuthentication();
    }

    /**
     * Empty string when no binder is available or the remote call fails.
     */
    public String getLastConnectionMacAddress() {
        if (!checkBluetoothBleBinder()) {
            return "";
        }
        try {
            return bleBinder.getLastConnectionMacAddress();
        } catch (RemoteException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Notifies twice with a 1 ms pause so a waiter that had not yet begun waiting at the first
     * notify is still released.
     */
    public void sureNotifyAllThread(ThreadMechanism threadMechanism) {
        threadMechanism.notifyAllThread();

        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        threadMechanism.notifyAllThread();
    }


    /**
     * Registers a waiter under the id and blocks up to 3.5 s for receiveL1Package to store a data
     * packet, unless one is already stored. Whatever sits in the single receive slot is taken and
     * cleared, whichever request it answers. Returns null after a timeout while connected and
     * throws when disconnected.
     */
    public L2Package obtainedResults(byte[] sequenceId)
            throws ConnectionDisconnectedException {
        ThreadMechanism threadMechanism = new ThreadMechanism();
        short sequenceIdInt = ByteConvertUtils.ByteArrayToshort(sequenceId);
        synchronized (threadMechanismsLock) {
            threadMechanisms.put(sequenceIdInt, threadMechanism);                    //将反馈存入repences的map里面。
        }
        Log.i("BlePackageManager", "mThreadMechanisms key is " + sequenceIdInt);

        if (isReceiveSlotFree())
        {
            threadMechanism.threadWait(3500L);
        } else {
            Log.i("BlePackageManager", "mReceiveL1Package not null wait end!");
        }

        Packet recL1Package;
        synchronized (receiveLock) {
            recL1Package = receivedL1Package;
        }

        synchronized (threadMechanismsLock) {
            threadMechanisms.remove(sequenceIdInt);
        }

        L2Package recL2Package = null;
        if (recL1Package != null) {                                                                                    //判断L1pack是否为空
            cleanUpReceiveL1Package();
            recL2Package = L2Package.parseL2Package(recL1Package.getPayload());                                     //解析L1中的 L2 数据
        } else if (!isConnected()) {
            throw new ConnectionDisconnectedException();
        }

        Log.i("BlePackageManager", "obtainedResults  end");
        return recL2Package;
    }

    /**
     * Entry point for each incoming L0 frame. With no packet in progress, only a frame that
     * validates as an L1 header starts a buffer sized from its payload length field, and other
     * frames are discarded; while a packet is in progress every frame is taken as continuation
     * data.
     */
    public void handleFrame(byte[] frame) {                                                     //获取单帧L0
        if (frame == null)
            return;

        if (receivingBuffer == null)                 //检测缓冲区是否有内容
        {
            if (L1Header.ValidationL1Header(frame))     //判断此包是否为l1的包
            {
                L1Header header = L1Header.parseL1Header(frame);
                short length = ByteConvertUtils.ByteArrayToshort(header
                        .getPayloadLength());
                // A signed short above 32767 reads as negative; such a header is dropped instead
                // of sizing an array from it.
                if (length < 0) {
                    Log.e("BlePackageManager", "invalid L1 payload length:" + length);
                    return;
                }
                receivingBuffer = new ReceiveBuffer();                                        //获取缓冲区
                receivingBuffer.header = header;
                receivingBuffer.data = new byte[length];
                receivingBuffer.position = 0;
                addL0Frame(frame, true);                                                      //存储单帧L0到缓冲区L1
            }
        } else {
            addL0Frame(frame, false);
        }
    }

    /**
     * Classifies a reassembled packet. Invalid or timed-out packets get an error reply; acks
     * release the matching sender, error replies mark the queue head for resend, packets with id
     * -32767 fill the ping slot, and other data is acked, filtered by sequence id, stored for
     * obtainedResults and dispatched to L2 listeners.
     */
    public void receiveL1Package(final Packet recL1Pack, boolean isTimeOut) {
        Log.i("BlePackageManager", " receive 11 " + StringUtils2.getHexString(recL1Pack.toByteArray()));

        // 检测包的合法性
        if (isTimeOut || !Packet.validationL1Package(recL1Pack)) {                          //判断数据包是否合法
            // 回复
            sendAckPackage(Packet.createErrPackage(
                    recL1Pack.getHeader().getSequenceId()));
            Log.e("BlePackageManager", "problem package:"
                    + StringUtils2.getHexString(recL1Pack.toByteArray()));
            return;
        }

        // 数据包回调
        if (!isReceiveListenerNull()) {
            // Observers see every valid packet, including acks and error replies.
            receiveListener.onReceiveL1Package(recL1Pack);
        }

        // Ack的包
        if (Packet.isL1AckPackage(recL1Pack)) {                                                //如果此包是返回的ACK
            PendingAckPackage pack = findAckPackageBySequenceId(recL1Pack
                    .getHeader().getSequenceId());                                      //查找此确认包是否存在
            if (pack != null) {
                Log.i("BlePackageManager", "isL1AckPackage 1");

                // Peeked to tell whether the ack belongs to the package the send thread is waiting
                // on.
                PreparedPackage nextPackage = sendQueue.peek();
                synchronized (notReceiveAckPackages) {
                    notReceiveAckPackages.remove(pack);                                  //将收到的ack包从为收到里面删除
                }
                Log.i("BlePackageManager", "isL1AckPackage 2");

                // For an ack that does not match the queue head, the waiter is woken only if it
                // belongs to the re-authentication package; otherwise removing the entry is enough
                // and the waiter notices at its timeout.
                if (nextPackage == null
                        || !Packet.isL1PackageSequenceIdSame(
                        nextPackage.l1Package, pack.l1Package)
                        )
                {
                    if (currentPackage != null
                            && Packet.isL1PackageSequenceIdSame(
                            currentPackage.l1Package, pack.l1Package)
                            ) {
                        Log.i("BlePackageManager", "isL1AckPackage 3");

                        sureNotifyAllThread(pack.getThreadMechanism());
                        Log.i("BlePackageManager", "isL1AckPackage 4");

                        return;
                    } else {
                        Log.i("BlePackageManager", "peek iq is"
                                + nextPackage);


                        return;
                    }

                }
                Log.i("BlePackageManager", "isL1AckPackage 3");
                // 唤醒
                sureNotifyAllThread(pack.getThreadMechanism());                     //如果该标识与发出包的标识相同，则解开阻碍线程
                Log.i("BlePackageManager", "isL1AckPackage 4");

            }
            return;
        }

        // 错误包
        if (Packet.isL1ErrPackage(recL1Pack)) {
            PendingAckPackage pack = findAckPackageBySequenceId(recL1Pack
                    .getHeader().getSequenceId());
            // During a reconnection an error reply only cuts the current ack wait short.
            if (isReconnecting()) {
                wakeSendWaiters();
            } else if (pack != null) {
                PreparedPackage nextPackage = sendQueue.peek();
                if (nextPackage != null && Packet.isL1PackageSequenceIdSame(pack.l1Package,
                        nextPackage.l1Package)
                        ) {
                    // Only an error for the queue head is recorded; waitAckForPackage then counts
                    // it and the head is resent.
                    errorL1Package = pack.l1Package;
                    wakeSendWaiters();
                    if (nextPackage != null)          // 有err包来了
                    {
                        disablePing();//那么不ping，同时还唤醒发包线程去处理错误
                    }
                } else {
                    Log.e("BlePackageManager",
                            "pack.mL1Package "
                                    + Arrays.toString(pack.l1Package
                                    .getHeader().getSequenceId()));
                }
            }

            return;
        }

        // 数据包
        short sequenceId = ByteConvertUtils.ByteArrayToshort(recL1Pack
                .getHeader().getSequenceId());  //数据包的sequenceId
        Log.e("BlePackageManager", " shortSequenceId is " + sequenceId);
        Log.e("BlePackageManager", " last seq is " + getLastSequenceId());
        byte[] recL2PackageBytes = recL1Pack.getPayload();                                            //L2内容存入 recL2PackageBytes
        // Packets with this id get no ack and leave lastSequenceId unchanged; only one with a
        // ping/notify L2 header fills the ping slot.
        if (sequenceId == -32767) {                        //如果数据包的ID为ping的ID
            L2Package recL2Pack = L2Package
                    .parseL2Package(recL2PackageBytes);                                 //解析为L2的包
            if (L2Header.isPingOrNotifyL2Header(recL2Pack.getHeader()))
            // 如果是ping包，即心跳包
            {
                synchronized (pingLock) {
                    setPingOrNotifyL1Package(recL1Pack);
                    sureNotifyAllThread(pingMechanism);
                }
            }
            return;
        }

        // 发送回复包
        sendAckPackage(Packet.createAckPackage(recL1Pack.getHeader()
                .getSequenceId()));

        // 是否是消息的顺序
        if (getLastSequenceId() >= sequenceId && getLastSequenceId() != -1)
        {
            // A repeated or older id has just been acked again but is not delivered twice; -1
            // means nothing has been accepted since the last reset. Example: with last id 7,
            // incoming 7 or 5 stops here and 8 goes on.
            return;
        }

        // 存放到接收缓冲区
        synchronized (receiveLock) {
            // Single slot: a newer packet overwrites one that no obtainedResults call has taken
            // yet.
            receivedL1Package = recL1Pack;
        }

        // 更新最后序号
        updateLastSequenceId(sequenceId);

        // Listeners run before the slot check, and the built-in key and log listeners empty the
        // slot for the packets they handle.
        dispatchL2Package(recL1Pack);                                           /// l2收包
        boolean isFree = false;
        synchronized (receiveLock) {
            isFree = isReceiveSlotFree();

        }
        // An emptied slot means a listener handled the packet, so a ping package is placed in the
        // ping slot instead of waking a result waiter.
        if (isFree)                                 //检测现在收包的槽是否为空
        {
            sendPingPackage();                                                                   //如果为空
            Log.i("BlePackageManager", "right package.");
            return;
        }

        ThreadMechanism threadMechanism = null;
        try {
            // Only the waiter with the lowest id is woken; others keep waiting for later packets
            // or their timeout.
            threadMechanism = obtainFirstThreadMechanism();
        } catch (NoSendObtainedResultsException e) {
            Log.e("BlePackageManager", "" + e.getMessage());
        }
        if (threadMechanism != null) {
            threadMechanism.notifyThread();
        } else {
            Log.e("BlePackageManager", "mThreadMechanisms not mechanism .");
        }


        Log.i("BlePackageManager", "right package.");
    }

    /**
     * Copies frame bytes into the current buffer, skipping the first 8 bytes of a header frame and
     * clipping at the declared length so padding is ignored. Example: with payload length 30, a
     * 20-byte header frame supplies 12 bytes and the next frame 18. A full buffer is handed to
     * receiveL1Package and released; an incomplete header frame starts a 3 s timeout thread.
     */
    public void addL0Frame(byte[] frame, boolean isHeader) {                                      //传入L0的帧文件
        if (receivingBuffer == null) {
            return;
        }

        if (!isReceiveListenerNull()) {
            receiveListener.onReceiveL0Package(frame);
        }

        int begin = 0;
        int length = frame.length;
        if (isHeader) {
            begin = 8;
            length = frame.length - begin;
        }
        if (receivingBuffer.position + length > receivingBuffer.data.length) {
            length = receivingBuffer.data.length - receivingBuffer.position;
        }

        System.arraycopy(frame, begin, receivingBuffer.data,
                receivingBuffer.position, length);
        receivingBuffer.position += length;

        if (receivingBuffer.isFull()) {
            receiveL1Package(receivingBuffer.buildPackage(), false);                                    //创建L1的数据包并传入接收层处理
            receivingBuffer = null;
            // Lets a timeout thread waiting on this packet finish early.
            receiveTimeoutMechanism.notifyThread();
            Log.d("BlePackageManager", "L1 package recv succ!");
        } else {
            if (isHeader) {
                new ReceivePackageTimeoutThread(receivingBuffer).start();
            }
            Log.d("BlePackageManager", "L1 package recv more...");
        }
    }

    /**
     * If its buffer is still not full after 3 s, delivers the packet as timed out, which draws an
     * error reply, and clears receivingBuffer only when it still points to this buffer, so a newer
     * packet in progress is kept.
     */
    private class ReceivePackageTimeoutThread extends Thread {
        private ReceiveBuffer buffer;

        public ReceivePackageTimeoutThread(ReceiveBuffer buffer) {
            super("RecPackageOutTimeThread");
            this.buffer = buffer;
        }

        @Override
        public void run() {
            Log.i("BlePackageManager", "RecPackageOutTimeThread");

            if (buffer.isFull()) {
                return;
            }

            receiveTimeoutMechanism
                    .threadWait(3000L);

            if (!buffer.isFull()) {                                                  //3秒之内还是为满则创建包，并且传输
                receiveL1Package(
                        buffer.buildPackage(), true);

                if (receivingBuffer == buffer) {
                    receivingBuffer = null;
                }
                Log.e("BlePackageManager", "rec L1package outtime!");
            }

        }

    }

    public void setReceiveListener(L0L1PackageReceiver receiveListener) {
        this.receiveListener = receiveListener;
    }

    public void setSendListener(PackageSender sendListener) {
        this.sendListener = sendListener;
    }

    public void setOnABKeyDisconnectedListener(DisconnectedCallback disconnectedListener) {
        this.abKeyDisconnectedListener = disconnectedListener;
    }

    public DisconnectedCallback getOnABKeyDisconnectedListene() {
        return abKeyDisconnectedListener;
    }

    // set接口
    public void setOnReconnectionExceptionListener(
            ExceptionCallback reconnectionExceptionListener) {
        // The listener is stored only while a binder exists; before binding the call has no
        // effect.
        if (bleBinder != null) {
            this.reconnectionExceptionListener = reconnectionExceptionListener;
        }
    }

    public ExceptionCallback getOnReconnectionExceptionListener() {
        return reconnectionExceptionListener;
    }

    /**
     * Returns the value the authenticator holds from authentication.
     */
    public byte[] getAccessPassword() {
        return accessAuthenticator.getKn();
    }

    public void setOnBluetoothClosedListener(
            OnBluetoothClosedListener bluetoothClosedListener) {
        this.bluetoothClosedListener = bluetoothClosedListener;
    }

    /**
     * Binds if needed; without a binder the scan request is skipped.
     */
    public void startScan(ScanCallback scanCallback) {
        checkBluetoothBleBinder();
        if (bleBinder != null)
            try {
                bleBinder.startScan(scanCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public void stopScan() {
        checkBluetoothBleBinder();
        if (bleBinder != null)
            try {
                bleBinder.stopScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Prepares the stack for use: clears the destroyed flag and both sequence ids, registers the
     * key and log listeners, and starts the send thread and the reconnection handler thread when
     * they do not exist. Must run before sending, since without a send thread nothing drains
     * sendQueue.
     */
    public void init() {
        destroyed = false;
        updateLastSequenceId((short) -1);
        sequenceId = 0;
        addOnReceiveL2PackageListener(l2KeyListener);
        addOnReceiveL2PackageListener(l2LogListener);
        if (sendThread == null) {
            sendThread = new SendThread();
            sendThread.start();
        }
        startHandlerThread();
    }

    public boolean isCanAccess() {
        return accessAuthenticator != null && accessAuthenticator.isEffective();
    }

}
