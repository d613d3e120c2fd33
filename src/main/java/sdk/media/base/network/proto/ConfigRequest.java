/*
 * Public mutable fields. toString prints all four, clientParam included, and LbsClient logs it
 * alongside the answer.
 */
package sdk.media.base.network.proto;

import java.util.Map;

/** Asks the LBS for the server config of one flag. */
public class ConfigRequest {
    public String appId;
    public int sdkType;
    public short configFlag;
    public Map<String, String> clientParam;

    @Override
    public String toString() {
        return "ConfigRequest{appId=" + appId + ", sdkType=" + sdkType + ", configFlag=" + configFlag
                + ", clientParam=" + clientParam + "}";
    }
}
