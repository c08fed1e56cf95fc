package org.pjsip.pjsua2;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the SIP
 * stack's endpoint, owner of the sound and video device managers. It keeps its life cycle
 * (created, started, destroyed), the threads registered with it and its log writer, to which
 * utilLogWrite hands each entry.
 */
public class Endpoint {
    private final AudDevManager audDevManager = new AudDevManager();
    private final VidDevManager vidDevManager = new VidDevManager();
    private final Set<Thread> registeredThreads = new HashSet<>();
    private LogWriter logWriter;
    private boolean created, started;

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public VidDevManager vidDevManager() {
        return vidDevManager;
    }

    public void libCreate() throws Exception {
        if (created) {
            throw new Exception("library already created");
        }
        created = true;
        registeredThreads.add(Thread.currentThread());
    }

    public void libInit(LogWriter writer) throws Exception {
        if (!created) {
            throw new Exception("library not created");
        }
        // pjsua2's libInit takes an EpConfig whose log config carries the writer; this stub takes
        // the writer directly.
        logWriter = writer;
    }

    public void libStart() throws Exception {
        if (!created) {
            throw new Exception("library not created");
        }
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void libRegisterThread(String name) throws Exception {
        if (!created) {
            throw new Exception("library not created");
        }
        registeredThreads.add(Thread.currentThread());
    }

    public synchronized boolean libIsThreadRegistered() {
        return registeredThreads.contains(Thread.currentThread());
    }

    public void utilLogWrite(int level, String sender, String msg) {
        // This stub ignores level; pjsua2 drops entries above its configured log level.
        if (logWriter != null) {
            logWriter.write(new LogEntry(sender + " " + msg));
        }
    }

    public void libDestroy() {
        created = false;
        started = false;
        registeredThreads.clear();
        logWriter = null;
    }
}
