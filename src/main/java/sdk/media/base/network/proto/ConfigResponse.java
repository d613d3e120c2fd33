/*
 * A result code and config text, both printed by toString for LbsClient's log.
 */
package sdk.media.base.network.proto;

public class ConfigResponse {
    public int resCode;
    public String configData;

    @Override
    public String toString() {
        return "ConfigResponse{resCode=" + resCode + ", configData=" + configData + "}";
    }
}
