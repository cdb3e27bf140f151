/*
 * Serves the same request handler over TLS on a loopback HttpsServer, and runs a small loopback
 * proxy that answers CONNECT by piping bytes to that server, so https URLs opened through
 * HttpsURLConnection reach the handler. start loads the bundled PKCS12 key and builds a server
 * context from it and a client context that trusts only its certificate. It then installs the
 * client context as the default HttpsURLConnection socket factory and sets the https proxy
 * properties. stop clears those properties, restores the earlier factory and closes both sockets.
 * Each accepted proxy connection runs on the shared executor, with one pipe per direction.
 */
package com.pelvelio.coolstart.stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The https side of the stand-in (the app's https URLs): an HttpsServer with the same routes, a
 * self-signed certificate for the app's hosts (stub-tls.p12, made once with keytool, password
 * "stubpass"), and a tiny proxy that answers CONNECT by
 * tunnelling to it. While running, https.proxyHost/https.proxyPort point at that proxy and the
 * default HttpsURLConnection socket factory trusts the certificate (and nothing else).
 */
class TlsTunnel {

    private static final String KEYSTORE = "stub-tls.p12";
    private static final char[] PASSWORD = "stubpass".toCharArray();

    private HttpsServer https;
    private ServerSocket proxy;
    private SSLSocketFactory previousFactory;

    static TlsTunnel start(HttpHandler handler, ExecutorService executor) throws IOException {
        TlsTunnel t = new TlsTunnel();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = TlsTunnel.class.getResourceAsStream(KEYSTORE)) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD);
            SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
            server.init(kmf.getKeyManagers(), null, null);

            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stub", ks.getCertificate("stub"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(trust);
            SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
            client.init(null, tmf.getTrustManagers(), null);
            setUpJsse(client);

            t.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            t.https.setHttpsConfigurator(new HttpsConfigurator(server));
            t.https.createContext("/", handler);
            t.https.setExecutor(executor);
            t.https.start();
            t.previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        t.proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(() -> t.accept(executor));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(t.proxy.getLocalPort()));
        return t;
    }

    /**
     * The JDK's TLS classes set up their named groups once per JVM, asking the first security
     * provider; under Robolectric that is Conscrypt, which refuses the binary-field curves, and
     * the JDK's TLS stays broken. So they are set up here with the JDK's own providers first.
     */
    private static void setUpJsse(SSLContext context) {
        Provider first = Security.getProviders()[0];
        boolean foreign = first.getClass().getName().startsWith("org.conscrypt.");
        if (foreign) {
            Security.removeProvider(first.getName());
        }
        try {
            context.createSSLEngine();
        } finally {
            if (foreign) {
                Security.insertProviderAt(first, 1);
            }
        }
    }

    void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        https.stop(0);
    }

    private void accept(ExecutorService executor) {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                executor.execute(() -> tunnel(client, executor));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads "CONNECT host:port HTTP/1.1" and its headers, then pipes both ways to the TLS port. */
    private void tunnel(Socket client, ExecutorService executor) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    client.close();
                    return;
                }
                head.append((char) c);
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.close();
                return;
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            executor.execute(() -> pipe(server, client));
            // Each pipe closes both sockets when its side ends, which also ends the other pipe's
            // blocking read.
            pipe(client, server);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }
}
