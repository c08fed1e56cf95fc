/*
 * Stand-in server: the licence part (see Handlers). It keeps the licence orders the app sends (LicensePayIQ)
 * and takes no payment, so it never grants a licence: LicenseInfoIQ is answered "unlicensed", an order "unpaid".
 */
package server;

import com.asim.protobuf.Akeychat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Licence {
    private Licence() {}

    /** Return codes: the server holds no licence; an order waits for a payment that never comes. */
    static final int UNLICENSED = 1, UNPAID = 2;

    public static void register() {
        Handlers.iq("licenseinfo", "http://akey.im/protocol/xmpp/iq/getlicenseinfo", c ->
                IqCall.result(Akeychat.LicenseInfoResponse.newBuilder()
                        .setResult(result(UNLICENSED, "no licence: " + orders(c).size() + " order(s), none paid")).build()));
        Handlers.iq("licensepay", "http://akey.im/protocol/xmpp/iq/licenseorder", c -> {
            if (c.req() == null) throw new IqCall.Failure("bad-request", "no order");
            Akeychat.LicenseOrderCreateRequest order = Akeychat.LicenseOrderCreateRequest.parseFrom(c.req());
            List<Akeychat.LicenseOrderCreateRequest> orders = orders(c);
            orders.add(order);
            return IqCall.result(Akeychat.LicenseOrderCreateResponse.newBuilder()
                    .setResult(result(UNPAID, "order " + orders.size() + " for " + order.getCount() + " unpaid")).build());
        });
    }

    private static List<Akeychat.LicenseOrderCreateRequest> orders(IqCall c) {
        return c.server.state("licence.orders", CopyOnWriteArrayList::new);
    }

    private static Akeychat.OpBaseResult result(int code, String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(description).build();
    }
}
