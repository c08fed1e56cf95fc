/*
 * Wraps one Akeychat.OpBaseResult protobuf message in a public field set at construction.
 */
package ak.im.event;

import com.asim.protobuf.Akeychat;

public class OpResultHolder {
    public Akeychat.OpBaseResult result;

    public OpResultHolder(Akeychat.OpBaseResult r) {
        this.result = r;
    }
}
