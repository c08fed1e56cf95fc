package app.net2;

import java.util.Map;

public interface QrCodeApi {
    /**
     * All parameters go in the map; the result carries only the qrCode string.
     */
    @re.o_2("app/get_qr_code")
    ib.z<QrCodeResult> getQRCode(@re.u_2 Map<String, String> map);

    class QrCodeResult {
        @f7.c_2("qr_code")
        public String qrCode;
    }
}
