/*
 * Backend stand-in (not the real service): a small JDK-only HTTP server on 127.0.0.1 that the app
 * reaches through the JVM's proxy settings, so the app's own URLs stay unchanged. This class is
 * the socket, proxy and TLS plumbing; BackendRoutes computes the answers from BackendState.
 *
 * A plain http request arrives in absolute form ("POST http://m.service.example/x HTTP/1.1"); an
 * https one as "CONNECT host:443", answered with 200 and then read as a TLS server on the same
 * socket. Every answer carries Content-Length and "Connection: close" (one request a connection).
 *
 * System properties (read by start()):
 *   backend.seed        the seed data file            [stubs/server/seed.json]
 *   backend.keystore    PKCS12 key store with the key  [target/backend/backend-keystore.p12]
 *   backend.truststore  PKCS12 trust store for clients [target/backend/backend-truststore.p12]
 *   backend.storepass   password of both stores        [changeit]
 *   backend.port        port for main()                [0 = a free port]
 * The stores are made by stubs/server/make-keystore.sh OUTDIR.
 */
package com.iss.yimi.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class BackendStandIn {

    public static final String SEED_PROPERTY = "backend.seed";
    public static final String KEYSTORE_PROPERTY = "backend.keystore";
    public static final String TRUSTSTORE_PROPERTY = "backend.truststore";
    public static final String STOREPASS_PROPERTY = "backend.storepass";
    public static final String PORT_PROPERTY = "backend.port";

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private static final int READ_TIMEOUT_MS = 60000;
    private static final int MAX_HEAD_BYTES = 64 * 1024;

    private final ServerSocket serverSocket;
    private final SSLSocketFactory tlsFactory;
    private final BackendState state;
    private final BackendRoutes routes;
    private final Set<Socket> openSockets =
            Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private volatile boolean running = true;

    private BackendStandIn(int port, BackendState state) throws IOException {
        this.state = state;
        this.routes = new BackendRoutes(state);
        this.tlsFactory = tlsContext().getSocketFactory();
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "backend-stand-in-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts on a free port with the state read from the seed file. */
    public static BackendStandIn start() throws IOException {
        return start(0, BackendState.fromSeedFile(seedFile()));
    }

    public static BackendStandIn start(int port, BackendState state) throws IOException {
        return new BackendStandIn(port, state);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public BackendState state() {
        return state;
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : openSockets) {
            closeQuietly(s);
        }
    }

    /**
     * Points this JVM's HTTP and HTTPS traffic at the server and makes it trust the stand-in's
     * certificate. Call it before the first HTTPS call in the JVM (the JDK keeps its default SSL
     * context once made).
     */
    public static void pointJvmAtIt(BackendStandIn server) {
        String port = String.valueOf(server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", storePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Runs the server standalone until the process is stopped. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, args.length > 0 ? args[0] : "0"));
        BackendStandIn server = start(port, BackendState.fromSeedFile(seedFile()));
        System.out.println("backend stand-in listening on 127.0.0.1:" + server.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    static File seedFile() {
        return new File(System.getProperty(SEED_PROPERTY, "stubs/server/seed.json"));
    }

    static File keyStoreFile() {
        return new File(System.getProperty(KEYSTORE_PROPERTY, "target/backend/backend-keystore.p12"));
    }

    static File trustStoreFile() {
        return new File(System.getProperty(TRUSTSTORE_PROPERTY, "target/backend/backend-truststore.p12"));
    }

    static String storePassword() {
        return System.getProperty(STOREPASS_PROPERTY, "changeit");
    }

    private static SSLContext tlsContext() throws IOException {
        File file = keyStoreFile();
        if (!file.isFile()) {
            throw new IOException("no key store at " + file.getAbsolutePath()
                    + " (make it with stubs/server/make-keystore.sh " + file.getParent() + ")");
        }
        try {
            char[] password = storePassword().toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(file);
            try {
                keyStore.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load the key store " + file + ": " + e, e);
        }
    }

    private void acceptLoop() {
        while (running) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
                return;
            }
            openSockets.add(socket);
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        serve(socket);
                    } finally {
                        openSockets.remove(socket);
                        closeQuietly(socket);
                    }
                }
            }, "backend-stand-in-conn");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(READ_TIMEOUT_MS);
            InputStream in = socket.getInputStream();
            // read byte by byte, so nothing after the head is consumed before a TLS switch
            String head = readHead(in);
            if (head == null) {
                return;
            }
            if (head.regionMatches(true, 0, "CONNECT ", 0, 8)) {
                String authority = head.substring(8, head.indexOf(' ', 8) > 0 ? head.indexOf(' ', 8) : head.length());
                int colon = authority.lastIndexOf(':');
                String host = colon > 0 ? authority.substring(0, colon) : authority;
                int port = colon > 0 ? Integer.parseInt(authority.substring(colon + 1).trim()) : 443;
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(LATIN1));
                out.flush();
                SSLSocket tls = (SSLSocket) tlsFactory.createSocket(socket, host, port, true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                InputStream tin = tls.getInputStream();
                String innerHead = readHead(tin);
                if (innerHead != null) {
                    exchange(innerHead, tin, tls.getOutputStream(), "https", host);
                }
                tls.close();
            } else {
                exchange(head, in, socket.getOutputStream(), "http", null);
            }
        } catch (SocketException e) {
            // the client went away
        } catch (IOException e) {
            if (running) {
                System.err.println("backend stand-in: " + e);
            }
        }
    }

    /** Reads one request after its head, answers it and flushes. */
    private void exchange(String head, InputStream in, OutputStream out, String scheme,
            String tunnelHost) throws IOException {
        String[] lines = head.split("\r\n");
        String[] requestLine = lines[0].split(" ");
        if (requestLine.length < 2) {
            write(out, "GET", Response.text(400, "bad request line"));
            return;
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        lines[i].substring(colon + 1).trim());
            }
        }
        String method = requestLine[0].toUpperCase(Locale.ROOT);
        String target = requestLine[1];
        String host;
        String pathAndQuery;
        int schemeEnd = target.indexOf("://");
        if (schemeEnd > 0) {
            // absolute form, as sent to a proxy
            scheme = target.substring(0, schemeEnd).toLowerCase(Locale.ROOT);
            int pathStart = target.indexOf('/', schemeEnd + 3);
            String authority = pathStart > 0 ? target.substring(schemeEnd + 3, pathStart) : target.substring(schemeEnd + 3);
            host = stripPort(authority);
            pathAndQuery = pathStart > 0 ? target.substring(pathStart) : "/";
        } else {
            host = headers.containsKey("host") ? stripPort(headers.get("host")) : tunnelHost;
            pathAndQuery = target;
        }
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(LATIN1));
            out.flush();
        }
        byte[] body = readBody(in, headers);
        int q = pathAndQuery.indexOf('?');
        String path = q >= 0 ? pathAndQuery.substring(0, q) : pathAndQuery;
        String query = q >= 0 ? pathAndQuery.substring(q + 1) : "";
        Request request = new Request(method, scheme, host == null ? "" : host.toLowerCase(Locale.ROOT),
                path, query, headers, body);
        Response response;
        try {
            response = routes.handle(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = Response.text(500, "backend stand-in failed: " + e);
        }
        write(out, method, response);
    }

    private static void write(OutputStream out, String method, Response response) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(LATIN1));
        if (!"HEAD".equals(method)) {
            out.write(response.body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Internal Server Error";
        }
    }

    private static String stripPort(String authority) {
        if (authority.startsWith("[")) {
            int end = authority.indexOf(']');
            return end > 0 ? authority.substring(1, end) : authority;
        }
        int colon = authority.lastIndexOf(':');
        return colon > 0 ? authority.substring(0, colon) : authority;
    }

    /** The request head up to the blank line, or null when the stream ends first. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int lastFour = 0;
        while (lastFour != 0x0D0A0D0A) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
            if (head.size() > MAX_HEAD_BYTES) {
                throw new IOException("request head too long");
            }
            lastFour = (lastFour << 8) | b;
        }
        String text = new String(head.toByteArray(), UTF8);
        return text.substring(0, text.length() - 4);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("content-length");
        if (length != null) {
            return readFully(in, Integer.parseInt(length.trim()));
        }
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                int semicolon = sizeLine.indexOf(';');
                int size = Integer.parseInt((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
                if (size == 0) {
                    // trailers up to the blank line
                    while (readLine(in).length() > 0) {
                    }
                    return body.toByteArray();
                }
                body.write(readFully(in, size));
                readLine(in);
            }
        }
        return new byte[0];
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), LATIN1);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int done = 0;
        while (done < length) {
            int n = in.read(data, done, length - done);
            if (n < 0) {
                throw new IOException("body ended after " + done + " of " + length + " bytes");
            }
            done += n;
        }
        return data;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * One request as the routes see it: the host the app addressed, the path, and the parameters
     * of the query, a form-urlencoded body or a multipart body (text parts as parameters, file
     * parts in files).
     */
    static final class Request {
        final String method;
        final String scheme;
        final String host;
        final String path;
        final String query;
        final Map<String, String> headers;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        Request(String method, String scheme, String host, String path, String query,
                Map<String, String> headers, byte[] body) {
            this.method = method;
            this.scheme = scheme;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            parseForm(query, params);
            String type = header("content-type").toLowerCase(Locale.ROOT);
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(type, header("content-type"));
            } else if (body.length > 0 && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(new String(body, UTF8), params);
            }
        }

        String header(String name) {
            String value = headers.get(name.toLowerCase(Locale.ROOT));
            return value == null ? "" : value;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        private static void parseForm(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq >= 0 ? pair.substring(0, eq) : pair;
                String value = eq >= 0 ? pair.substring(eq + 1) : "";
                into.put(decode(key), decode(value));
            }
        }

        /** URL decoding that keeps a "%" not followed by two hex digits (the app sends some values unencoded). */
        private static String decode(String s) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] raw = s.getBytes(UTF8);
            for (int i = 0; i < raw.length; i++) {
                byte b = raw[i];
                if (b == '+') {
                    out.write(' ');
                } else if (b == '%' && i + 2 < raw.length && hex(raw[i + 1]) >= 0 && hex(raw[i + 2]) >= 0) {
                    out.write(hex(raw[i + 1]) * 16 + hex(raw[i + 2]));
                    i += 2;
                } else {
                    out.write(b);
                }
            }
            return new String(out.toByteArray(), UTF8);
        }

        private static int hex(byte b) {
            return Character.digit((char) b, 16);
        }

        private void parseMultipart(String lowerType, String type) {
            int at = lowerType.indexOf("boundary=");
            if (at < 0) {
                return;
            }
            String boundary = type.substring(at + 9).trim();
            int semicolon = boundary.indexOf(';');
            if (semicolon >= 0) {
                boundary = boundary.substring(0, semicolon);
            }
            if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            byte[] delimiter = ("--" + boundary).getBytes(LATIN1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int partStart = pos + delimiter.length;
                if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                    return;
                }
                partStart = skipLineEnd(partStart);
                int next = indexOf(body, delimiter, partStart);
                if (next < 0) {
                    return;
                }
                int partEnd = next;
                if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                    partEnd -= 2;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), partStart);
                if (headEnd >= 0 && headEnd < partEnd) {
                    String partHead = new String(body, partStart, headEnd - partStart, UTF8);
                    byte[] content = new byte[partEnd - headEnd - 4];
                    System.arraycopy(body, headEnd + 4, content, 0, content.length);
                    String name = dispositionValue(partHead, "name");
                    String fileName = dispositionValue(partHead, "filename");
                    if (name != null) {
                        if (fileName != null) {
                            files.put(name, content);
                        } else {
                            params.put(name, new String(content, UTF8));
                        }
                    }
                }
                pos = next;
            }
        }

        private int skipLineEnd(int i) {
            if (i < body.length && body[i] == '\r') {
                i++;
            }
            if (i < body.length && body[i] == '\n') {
                i++;
            }
            return i;
        }

        private static String dispositionValue(String partHead, String key) {
            for (String line : partHead.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    continue;
                }
                for (String item : line.substring(line.indexOf(':') + 1).split(";")) {
                    item = item.trim();
                    if (item.toLowerCase(Locale.ROOT).startsWith(key + "=")) {
                        String value = item.substring(key.length() + 1);
                        if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                            value = value.substring(1, value.length() - 1);
                        }
                        return value;
                    }
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** One answer: status, content type and the exact body bytes. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(Object json) {
            return new Response(200, "application/json;charset=utf-8", json.toString().getBytes(UTF8));
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain;charset=utf-8", text.getBytes(UTF8));
        }

        static Response bytes(String contentType, byte[] data) {
            return new Response(200, contentType, data);
        }
    }
}
