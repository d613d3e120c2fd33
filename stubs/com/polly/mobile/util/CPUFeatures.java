// Stands in for the native media engine's CPU probe: reads the machine.
package com.polly.mobile.util;

import java.io.File;
import java.nio.file.Files;

public final class CPUFeatures {
    // the cpuN/cpufreq/cpuinfo_max_freq files are read under this dir
    public static String cpuDir = "/sys/devices/system/cpu";

    /** Highest max frequency of any core in kHz, -1 when none can be read. */
    public static int z() {
        int max = -1;
        File[] cpus = new File(cpuDir).listFiles((d, n) -> n.matches("cpu\\d+"));
        if (cpus == null) return -1;
        for (File cpu : cpus) {
            try {
                max = Math.max(max, Integer.parseInt(new String(Files.readAllBytes(new File(cpu, "cpufreq/cpuinfo_max_freq").toPath())).trim()));
            } catch (Exception ignored) {
            }
        }
        return max;
    }

    public static int y() {
        return Runtime.getRuntime().availableProcessors();
    }
}
