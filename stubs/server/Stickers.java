/*
 * Stand-in server: the stickers part (the app's favourite images, see Handlers). Each account keeps its
 * stickers (a stored file's key each): the add and the batch delete IQs change them, each change raising
 * the account's sticker version, and allinfosync's favourite images section (SignIn) answers the stickers
 * added and deleted since the version the app names. Not the real server: data in memory.
 */
package server;

import com.asim.protobuf.Akeychat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Stickers {
    private Stickers() {}

    /** Account data: its stickers by id, Map<String, Sticker> (deleted ones stay, marked); the version of the last change, AtomicLong. */
    static final String KEPT = "stickers.kept", VERSION = "stickers.version";

    /** One sticker as kept: its info, the version that added or deleted it, whether it is deleted. */
    private record Sticker(Akeychat.FavouriteImageInfo info, long version, boolean deleted) {}

    public static void register() {
        Handlers.iq("favouriteimages", "http://akey.im/protocol/xmpp/iq/favouriteimages#add", c -> {
            keep(c.account(), Akeychat.FavouriteImageAddRequest.parseFrom(c.req()).getSourcekey());
            return IqCall.result(Akeychat.FavouriteImageAddResponse.newBuilder().setResult(ok()).build());
        });
        // the namespace the app's FavouriteImageDeleteIQ sends and reads
        Handlers.iq("favouriteimages", "http://im-vendor.example/protocol/xmpp/iq/favouriteimages#delete", c -> {
            for (String id : Akeychat.FavouriteImageBatchDeleteRequest.parseFrom(c.req()).getFavouriteImageIdsList()) delete(c.account(), id);
            return IqCall.result(Akeychat.FavouriteImageBatchDeleteResponse.newBuilder().setResult(ok()).build());
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Sticker> kept(Account account) {
        return (Map<String, Sticker>) account.data.computeIfAbsent(KEPT, k -> new ConcurrentHashMap<String, Sticker>());
    }

    private static AtomicLong version(Account account) {
        return (AtomicLong) account.data.computeIfAbsent(VERSION, k -> new AtomicLong());
    }

    /** Keeps a sticker of the stored file's key for the account; its id. */
    public static synchronized String keep(Account account, String sourcekey) {
        String id = UUID.randomUUID().toString().replace("-", "");
        kept(account).put(id, new Sticker(Akeychat.FavouriteImageInfo.newBuilder().setId(id)
                .setSaveTimestamp(System.currentTimeMillis()).setSourcekey(sourcekey).build(), version(account).incrementAndGet(), false));
        return id;
    }

    private static synchronized void delete(Account account, String id) {
        Sticker sticker = kept(account).get(id);
        if (sticker != null && !sticker.deleted()) kept(account).put(id, new Sticker(sticker.info(), version(account).incrementAndGet(), true));
    }

    /** allinfosync's section: the account's version, the stickers added and those deleted past the app's version. */
    static synchronized Akeychat.FavouriteImagesSyncResponse sync(Account account, long since) {
        Akeychat.FavouriteImagesSyncResponse.Builder answer = Akeychat.FavouriteImagesSyncResponse.newBuilder().setVersioncode(version(account).get());
        for (Sticker sticker : kept(account).values()) {
            if (sticker.version() <= since) continue;
            if (sticker.deleted()) answer.addDeleteImages(sticker.info());
            else answer.addAddImages(sticker.info());
        }
        return answer.build();
    }

    private static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok").build();
    }
}
