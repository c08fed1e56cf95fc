/*
 * Builds the service with Robolectric and calls its binder directly in-process, with no real
 * binding. The KVHandler added to the IPCTaskManager singleton is removed in the finally block so
 * it cannot collect pairs during other tests.
 */
package ak.comm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.doc.IIpcService;
import ak.im.doc.KVHandler;
import ak.im.doc.ListenerCallback;

@RunWith(RobolectricTestRunner.class)
public class IPCServerTest {

    /** A client binds "ak.service.ipc": its pairs reach the app's KVHandlers, the app's reach its callback. */
    @Test
    public void boundClientAndAppExchangePairs() throws Exception {
        final List<String> inApp = new ArrayList<>();
        final List<String> inClient = new ArrayList<>();
        KVHandler handler = new KVHandler() {
            @Override
            public void handleKV(String key, String value) {
                inApp.add(key + "=" + value);
            }
        };
        IPCTaskManager.getInstance().configKVHandler(handler);
        try {
            IPCServer server = Robolectric.buildService(IPCServer.class).create().get();
            // asInterface on an in-process binder returns the service's own stub, so each call
            // below runs synchronously on this thread and the lists can be checked right
            // afterwards.
            IIpcService service = IIpcService.Stub.asInterface(server.onBind(new Intent("ak.service.ipc")));

            service.communicateKV("signature_info", "seal");
            service.registerCallBack("client", new ListenerCallback.Base() {
                @Override
                public void callback(String key, String value) {
                    inClient.add(key + "=" + value);
                }
            });
            // Sent while the callback is registered, so it reaches inClient; the second send,
            // after unregistering, should reach nobody.
            IPCTaskManager.getInstance().serverTalkToClient("submit_signature_result", "ok");
            service.unregisterCallBack("client");
            IPCTaskManager.getInstance().serverTalkToClient("submit_signature_result", "late");

            // Exact list equality also shows that nothing else arrived, including the late pair.
            assertEquals(List.of("signature_info=seal"), inApp);
            assertEquals(List.of("submit_signature_result=ok"), inClient);
        } finally {
            IPCTaskManager.getInstance().removeKVHandler(handler);
        }
    }
}
