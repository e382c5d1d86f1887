package com.ixtarel;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the API stand-in (stubs/server/OfferhubServer.java) once per test JVM, in its own JVM:
 * an HttpsServer inside the Robolectric JVM breaks on Conscrypt. The host names point at it
 * through surefire's argLine (stubs/hosts, target/offerhub/offerhub.p12).
 */
public final class StandIn {
    private static Process server;

    public static synchronized void start() {
        if (server != null) return;
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            server = new ProcessBuilder(java, "stubs/server/OfferhubServer.java",
                    "target/offerhub/offerhub.p12", "offerhub", "443")
                    .redirectErrorStream(true).redirectOutput(new File("target/offerhub/server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 300; i++) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
                    return;
                } catch (Exception notYet) {
                    if (!server.isAlive()) break;
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException("stand-in did not start, see target/offerhub/server.log");
        } catch (Exception e) {
            if (server != null) server.destroy();
            server = null;
            throw e instanceof IllegalStateException ? (IllegalStateException) e : new IllegalStateException(e);
        }
    }
}
