package com.ixderia.example;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs the ad server stand-in (stubs/, example.adserver.AdServer) in its own JVM on this machine
 * (HTTPS 127.0.0.1:18443, the hosts the manifest names; HTTP 127.0.0.1:18080) and speaks to its
 * admin API. Paths come from the system properties adserver.classpath, adserver.keystore and
 * adserver.config, set by the example's pom; adserver.https and adserver.http may move the ports.
 */
public final class AdServerProcess {

    /**
     * Both ports are read once when the class loads, so a property set later has no effect; with
     * the property absent or not a number, the ports are 18443 and 18080.
     */
    public static final int HTTPS_PORT = Integer.getInteger("adserver.https", 18443);
    public static final int HTTP_PORT = Integer.getInteger("adserver.http", 18080);

    /**
     * The child JVM, owned by this handle and ended through stop.
     */
    private final Process process;

    private AdServerProcess(Process process) {
        this.process = process;
    }

    public static AdServerProcess start() throws IOException, InterruptedException {
        // Uses the java launcher of the JVM running this code, so the child runs on the same Java
        // installation without relying on PATH.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Arguments go to AdServer by position: HTTPS port, HTTP port, keystore path, a fixed
        // literal, then the config path. If any of the three system properties is unset, its null
        // element makes builder.start throw NullPointerException.
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("adserver.classpath"),
                "example.adserver.AdServer", String.valueOf(HTTPS_PORT), String.valueOf(HTTP_PORT),
                System.getProperty("adserver.keystore"), "changeit", System.getProperty("adserver.config"));
        // Only stderr is inherited; stdout stays a pipe so the loop below can read the readiness
        // line.
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // readLine returns null only when the child closes its stdout, so a child that neither
        // prints READY nor closes its output keeps this loop waiting.
        while ((line = out.readLine()) != null) {
            if (line.contains("READY")) {
                return new AdServerProcess(process);
            }
        }
        // Reached when stdout ends without READY; destroy is still called so the child process
        // does not outlive the failed start.
        process.destroy();
        throw new IOException("ad server stand-in did not start");
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // waitFor makes stop return only after the child has exited, so the next start does not
        // overlap with it.
        process.waitFor();
    }

    /**
     * Calls the admin API over plain HTTP and returns the answer's body.
     */
    public static String admin(String method, String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + path).openConnection();
        conn.setRequestMethod(method);
        // With a null body no output stream is opened and the request is sent without a body.
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes(StandardCharsets.UTF_8));
            os.close();
        }
        // getResponseCode sends the request; for status 400 and above getInputStream throws, so
        // the error stream is read instead. That stream can be null, which the loop below checks.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read returns -1; a null stream yields an empty string.
        while (in != null && (n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        conn.disconnect();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
