// Stands in for the native media engine's LBS network config.
package com.polly.mobile.mediasdk;

import java.util.ArrayList;

public class RTCLbsNetworkConfig {
    public final ArrayList<String> backupips, ips, hostnames;
    public final ArrayList<Integer> ports;

    public RTCLbsNetworkConfig(ArrayList<String> backupips, ArrayList<String> ips, ArrayList<String> hostnames, ArrayList<Integer> ports) {
        this.backupips = backupips;
        this.ips = ips;
        this.hostnames = hostnames;
        this.ports = ports;
    }
}
