/*
 * Receives numeric events from the EltaTro SDK, logs every event with its id in hex, and keeps two
 * pieces of state that other code reads: a node-online flag and a per-id network-ready map. Code
 * 201 sets the flag; 202 clears it, marks the application offline and drops the XMPP connection at
 * once. Codes 215 and 260 record an id as ready, clearNetwork forgets an id, and isNetworkReady
 * reports false for ids never recorded. All other codes are only logged.
 */
package eltatro;

import ak.application.AKApplication;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import com.eltatro.libzt.EltaTroEventListener;

import java.util.HashMap;

public class EltaTroEventHandler implements EltaTroEventListener{

    /**
     * Set true only by code 201, and false by code 202 and by the constructor.
     */
    public boolean nodeOnline = false;

    /**
     * Keyed by the id that came with the event; only TRUE is ever stored, so an absent key and a
     * removed key both read as not ready.
     */
    public HashMap<Long, Boolean> networkReady = new HashMap<>();

    public long lastNodeId = 0;

    public void clearNetwork(Long networkId) {
        networkReady.remove(networkId);
    }
    /**
     * Never returns null for an unknown id: an id never seen, or one removed by clearNetwork,
     * yields FALSE.
     */
    public Boolean isNetworkReady(Long networkId) {
        if(networkReady.containsKey(networkId)) {
            return networkReady.get(networkId);
        } else return Boolean.FALSE;
    }

    // event codes are the numeric ones reported by the EltaTro SDK
    @Override
    public void onEltaTroEvent(long id, int event) {
        Log.w("ZTSDK","receive ZT stack event " + event + ", id " + Long.toHexString(id));
        // The checks are separate ifs rather than else-if, but each compares against a distinct
        // code, so at most one branch runs per call; unlisted codes such as 217 get only the
        // generic log line.
        if (event == 200){
            Log.w("ZTSDK", "EVENT_NODE_UP, id " + Long.toHexString(id));
        }
        if (event == 201) {
            Log.w("ZTSDK", "EVENT_NODE_ONLINE: id " + Long.toHexString(id));
            nodeOnline = true;
        }
        if (event == 202) {
            Log.w("ZTSDK", "EVENT_NODE_OFFLINE: id " + Long.toHexString(id));
            // Code 202 is the only event whose effects reach outside this class, through the
            // application-wide offline flag and the immediate XMPP disconnect.
            nodeOnline = false;
            AKApplication.setBnOffLine(true);
            XMPPConnectionManager.ConnectionSingleton.getInstance().instantDisconnect();
        }
        if (event == 203){
            Log.w("ZTSDK", "EVENT_NODE_DOWN, id " + Long.toHexString(id));
        }
        if (event == 204) {
            Log.w("ZTSDK", "EVENT_NODE_IDENTITY_COLLISION");
        }
        if (event == 205){
            Log.w("ZTSDK", "EVENT_NODE_UNRECOVERABLE_ERROR");
        }
        if (event == 206){
            Log.w("ZTSDK", "EVENT_NODE_NORMAL_TERMINATION");
        }
        if (event == 210) {
            Log.w("ZTSDK", "EVENT_NETWORK_NOT_FOUND: nwid=" + Long.toHexString(id));
        }
        if (event == 211) {
            Log.w("ZTSDK", "EVENT_NETWORK_CLIENT_TOO_OLD: nwid=" + Long.toHexString(id));
        }
        if (event == 212) {
            Log.w("ZTSDK", "EVENT_NETWORK_REQUESTING_CONFIG: nwid=" + Long.toHexString(id));
        }
        if (event == 213) {
            Log.w("ZTSDK", "EVENT_NETWORK_OK: nwid=" + Long.toHexString(id));
        }
        if (event == 214) {
            Log.w("ZTSDK", "EVENT_NETWORK_ACCESS_DENIED: nwid=" + Long.toHexString(id));
        }
        if (event == 215) {
            Log.w("ZTSDK", "EVENT_NETWORK_READY_IP4: nwid=" + Long.toHexString(id));
            // Unlike code 260, this stores the id even when it is 0.
            networkReady.put(id, Boolean.TRUE);
        }
        if (event == 216) {
            Log.w("ZTSDK", "EVENT_NETWORK_READY_IP6: nwid=" + Long.toHexString(id));
        }
        if (event == 218) {
            Log.w("ZTSDK", "EVENT_NETWORK_DOWN: nwid=" + Long.toHexString(id));
        }
        if (event == 219) {
            Log.w("ZTSDK", "EVENT_NETWORK_UPDATE : id=" + Long.toHexString(id));
        }
        if (event == 220) {
            Log.w("ZTSDK", "EVENT_STACK_UP, id " + Long.toHexString(id));
        }
        if (event == 240){
            Log.w("ZTSDK", "EVENT_PEER_DIRECT, id " + Long.toHexString(id));
        }
        if (event == 241){
            Log.w("ZTSDK", "EVENT_PEER_RELAY: id=" + Long.toHexString(id));
        }
        if (event == 242) {
            Log.w("ZTSDK", "EVENT_PEER_UNREACHABLE : id=" + Long.toHexString(id));
        }
        if (event == 243) {
            Log.w("ZTSDK", "EVENT_PEER_PATH_DISCOVERED : id=" + Long.toHexString(id));
        }
        if (event == 244) {
            Log.w("ZTSDK", "EVENT_PEER_PATH_DEAD : id=" + Long.toHexString(id));
        }
        if (event == 260) {
            Log.w("ZTSDK", "EVENT_ADDR_ADDED_IP4 : id=" + Long.toHexString(id));
            // An id of 0 is skipped, so event 260 with id 0 leaves the map unchanged.
            if(id != 0) networkReady.put(id, Boolean.TRUE);
        }
    }

    public EltaTroEventHandler() {
        nodeOnline = false;
    }
}
