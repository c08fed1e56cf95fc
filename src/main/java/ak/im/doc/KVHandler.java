package ak.im.doc;

/**
 * Receives the key/value pairs that reach this process over the IPC service
 * (see ak.comm.IPCTaskManager#handleKV).
 */
public interface KVHandler {
    void handleKV(String key, String value);
}
