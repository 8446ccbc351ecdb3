/*
 * Checks how the network tool turns the dialog's comma-separated text into host and port targets,
 * and that its TCP check tells a listening port from a closed one.
 */
package com.brabevex.kafkio.gui.networktool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.common.util.NetworkUtil;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The network tool's targets as the dialog's fields give them, and its TCP check.
 */
class NetworkToolTest {

    @Test
    void targetsComeFromBootstrapListsAndUrls() {
        // Hosts are lowercased and URL schemes and surrounding blanks are dropped; a missing or
        // non-numeric port becomes 80, and the trailing empty entry yields no target.
        List<HostPortTarget> targets = HostPortTarget.parseTargets(
                "Broker1:9092, https://sr.example:8081,http://connect , conn-host:abc,");

        assertEquals(List.of("broker1:9092", "sr.example:8081", "connect:80", "conn-host:80"),
                targets.stream().map(target -> target.getHost() + ":" + target.getPort()).toList());
    }

    @Test
    void tcpCheckTellsAnOpenFromAClosedPort() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
            assertTrue(NetworkUtil.checkTcpConnect("localhost", port, 2000).getReachable());
        }
        // Once the server socket has closed, the same port refuses connections.
        assertFalse(NetworkUtil.checkTcpConnect("localhost", port, 2000).getReachable());
    }
}
