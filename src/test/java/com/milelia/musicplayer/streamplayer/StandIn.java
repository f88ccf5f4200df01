package com.milelia.musicplayer.streamplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/server) once for the test run, in its own process, unless one
 * already listens. The test JVM maps the app's hosts to it (pom.xml: surefire's argLine).
 */
public final class StandIn {
    private StandIn() {
    }

    public static synchronized void ensureRunning() throws IOException {
        if (listening()) {
            return;
        }
        Process process = new ProcessBuilder("java", "stubs/server/StandInServer.java", "--keystore", "target/stand-in.p12")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("ready")) {
            // the server prints "ready" once both ports listen
        }
        if (line == null) {
            throw new IOException("the stand-in server did not start");
        }
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
