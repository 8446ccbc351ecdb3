/*
 * Checks whether a host answers, resolves host names and tests TCP connections. Checks report a
 * ConnectivityResult holding a flag and, when an exception ended the check, its message.
 * checkReachable first tries InetAddress.isReachable, then falls back to running the system ping
 * command once with options chosen by OsUtil.isWindows.
 */
package com.brabevex.common.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import lombok.AllArgsConstructor;
import lombok.Getter;

public final class NetworkUtil {

    @Getter
    @AllArgsConstructor
    public static final class ConnectivityResult {
        private final boolean reachable;
        /**
         * Null on success, and also when the host is simply not reached without an exception.
         */
        private final String message;

        public boolean getReachable() {
            return reachable;
        }
    }

    public static ConnectivityResult checkReachable(String target, int timeoutMs) {
        try {
            InetAddress address = InetAddress.getByName(target);
            boolean reached = address.isReachable(timeoutMs);
            if (!reached) {
                reached = pingHost(target, timeoutMs);
            }
            return new ConnectivityResult(reached, null);
        } catch (IOException e) {
            return new ConnectivityResult(false, e.getMessage());
        }
    }

    public static String resolveHostAddress(String target) {
        try {
            return InetAddress.getByName(target).getHostAddress();
        } catch (IOException e) {
            // An unknown host name ends up here, since UnknownHostException is an IOException.
            return null;
        }
    }

    private static boolean pingHost(String host, int timeoutMs) {
        try {
            Process process;
            if (OsUtil.isWindows()) {
                process = new ProcessBuilder("ping", "-n", "1", "-w", String.valueOf(timeoutMs), host).start();
            } else {
                // Rounds the milliseconds up to whole seconds because -W takes seconds on this
                // branch: 1500 ms gives 2499 / 1000 = 2, then 2000 / 1000 = 2.
                long timeoutSeconds = (timeoutMs + 999L) / 1000L * 1000L / 1000L;
                process = new ProcessBuilder("ping", "-c", "1", "-W", String.valueOf(timeoutSeconds), host).start();
            }
            // Blocks until ping exits, and exit code 0 counts as a reply.
            int exitCode = process.waitFor();
            return exitCode == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static ConnectivityResult checkTcpConnect(String host, int port, int timeoutMs) {
        try (Socket socket = new Socket()) {
            // The timeout is in milliseconds, and zero means wait without limit.
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            return new ConnectivityResult(true, null);
        } catch (IOException e) {
            return new ConnectivityResult(false, e.getMessage());
        }
    }
}
