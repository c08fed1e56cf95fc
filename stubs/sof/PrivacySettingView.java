/*
 * Stand-in for the application handle of the security-key library (SOF interface; this class
 * goes under a scrambled name). Handles only come from OrgUserSelectView.SOF_GetInstance over
 * a connected key, which this host never has: every call reports "invalid connection" (7).
 */
package sof;

import java.util.List;

public class PrivacySettingView {
    private int lastError = 0;

    private int noConnection() {
        lastError = OrgUserSelectView.ERROR_INVALID_CONNECTION;
        return lastError;
    }

    public int SOF_EnumContainers(List<String> containerList) {
        containerList.clear();
        return noConnection();
    }

    public int SOF_GetContainerInfo(String containerName, int[] pulContainerType, int[] pulSignKeyLen,
                                    int[] pulExchKeyLen, int[] pulSignCertLen, int[] pulExchCertLen) {
        return noConnection();
    }

    public int SOF_Login(String pin, int[] pulRetryCount) {
        return noConnection();
    }

    public int SOF_DigestData(int hashAlgo, byte[] src, int srcLen, byte[] pbHash, int[] pulHashLen) {
        pulHashLen[0] = 0;
        return noConnection();
    }

    public int SOF_SignData(String containerName, int signFlag, int hashAlgo, byte[] pbHash, int hashLen,
                            byte[] pbSignData, int[] pulSignDataLen) {
        pulSignDataLen[0] = 0;
        return noConnection();
    }

    public int SOF_ExportUserCert(String containerName, int certType, byte[] pbCert, int[] pulCertLen) {
        pulCertLen[0] = 0;
        return noConnection();
    }

    public int SOF_GetLastError() {
        return lastError;
    }
}
