/*
 * Runs SignatureServer.loadStamp against an in-process HTTP server on the loopback address and
 * checks both the request it sends and how it reads the reply. In the first test the handler
 * decodes the request body with iMsgServer and records the option and key number. It then answers
 * with an iMsgServer message carrying the key owner and one seal. In the second test it answers
 * with a plain ERROR line. Results come back as a list of SignatureInfo, and failures are read
 * afterwards from SignatureServer's static error type and message.
 */
package com.almetix.signatureserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureServerTest {
    /**
     * The 64-character Base64 alphabet plus the padding sign. The seal field below puts it in
     * front of the encoded bytes, and the test still expects loadStamp to return the original
     * bytes.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    /** The seals of a key come back decoded, with the key owner's serial, user and company. */
    @Test
    public void loadStampDecodesTheSealsOfTheKey() throws Exception {
        // The bytes include 0xff to check that values above 127 survive encoding and decoding.
        final byte[] seal = {1, 2, 3, (byte) 0xff, 42};
        // A one-slot array lets the handler, which runs on the server's thread, hand the recorded
        // request back to the test.
        final String[] request = new String[1];
        // Port 0 asks for any free port; the port actually chosen is read back from getAddress
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sign", exchange -> {
            iMsgServer in = new iMsgServer();
            in.MsgVariant(exchange.getRequestBody().readAllBytes());
            request[0] = in.GetMsgByName("OPTION") + ":" + in.GetMsgByName("VIRTUALKEYNUMBER");
            iMsgServer out = new iMsgServer();
            out.SetMsgByName("haveKey", "1");
            out.SetMsgByName("USERINFO", "KEY-7,alice,Acme");
            // Fields are comma-separated in this order: seal serial, file name, extension, two
            // numeric fields not checked here, then the data. The file name is therefore expected
            // as seal plus .png.
            out.SetMsgByName("NETFILESIGNATURES",
                    "SN-1,seal,.png,0,0," + ALPHABET + Base64.getEncoder().encodeToString(seal));
            byte[] body = out.MsgVariant();
            // The body length is declared up front, and closing the stream ends the exchange, so
            // the client sees a complete reply.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            List<SignatureInfo> stamps = SignatureServer.loadStamp("KEY-7",
                    "http://localhost:" + server.getAddress().getPort() + "/sign");

            assertEquals("GETNETFILESIGNATURES:KEY-7", request[0]);
            assertEquals(1, stamps.size());
            SignatureInfo info = stamps.get(0);
            assertEquals("SN-1", info.getSignSN());
            assertEquals("seal.png", info.getFileName());
            // The three comma-separated parts of USERINFO map in order to key serial, user name
            // and company.
            assertEquals("KEY-7 alice Acme", info.getKeySN() + " " + info.getUserName() + " " + info.getCompName());
            assertArrayEquals(seal, info.getSignData());
        } finally {
            // Stopping the server in finally frees the port even if an assertion fails.
            server.stop(0);
        }
    }

    /** A reply carrying an error yields no seals and the server's message. */
    @Test
    public void serverErrorGivesNoSealsAndItsMessage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sign", exchange -> {
            // This reply is a raw ERROR line rather than an iMsgServer message, and its text is
            // expected back unchanged as the error message.
            byte[] body = "ERROR=no such key\r\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            List<SignatureInfo> stamps = SignatureServer.loadStamp("KEY-8",
                    "http://localhost:" + server.getAddress().getPort() + "/sign");
            assertEquals(0, stamps.size());
            assertEquals(SignatureServer.ERROR_SERVER_RUN_EXCEPTIONALLY, SignatureServer.getErrorType());
            assertEquals("no such key", SignatureServer.getErrorMsg());
        } finally {
            server.stop(0);
        }
    }
}
