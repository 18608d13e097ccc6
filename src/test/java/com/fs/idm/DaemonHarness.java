package com.fs.idm;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.util.GlobalVariable;
import com.fs.dom.DOMReader;
import com.fs.smarte.xml.MessageStd;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the IM server for the tests on IM_PORT of the test global_config.xml, and keeps a copy of
 * standard output. What each daemon sends is queued under its name, with CONNECTED and CLOSED when
 * its connection opens and ends.
 */
public class DaemonHarness {

    /**
     * One harness serves every test in the JVM, because IM_PORT can be bound only once and
     * System.out should be wrapped only once.
     */
    private static DaemonHarness harness = null;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Map<String, BlockingQueue<String>> lines = new ConcurrentHashMap<>();
    private final Map<String, Socket> sockets = new ConcurrentHashMap<>();
    private final Map<String, IMDaemon> running = new ConcurrentHashMap<>();

    public static synchronized DaemonHarness get() throws IOException {
        if (harness == null)
            harness = new DaemonHarness();
        return harness;
    }

    private DaemonHarness() throws IOException {
        PrintStream original = System.out;
        // Each byte goes both to the real standard output and to the copy. Synchronizing keeps the
        // two streams in the same order when several threads print.
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                original.write(b);
                output.write(b);
            }

            public synchronized void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                output.write(b, off, len);
            }
        }, true));

        int port = Integer.parseInt((String) GlobalVariable.getVariable("IM_PORT"));
        // Listens on loopback only. If IM_PORT is already taken, the constructor throws and so
        // does get.
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // Each connection gets its own reader thread. The loop ends at the first IOException from
        // accept.
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException ex) {
                    return;
                }
            }
        });
        // A daemon thread, so a blocked accept never keeps the JVM alive.
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket socket) {
        String name = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            // The first line a daemon sends is its login name. Every line after it is queued under
            // that name.
            name = in.readLine();
            // A daemon that reconnects under the same name replaces its socket, so send and drop
            // reach the newest connection. Lines from both connections share one queue.
            sockets.put(name, socket);
            queue(name).add("CONNECTED");
            for (String line; (line = in.readLine()) != null;)
                queue(name).add(line);
        } catch (IOException ex) {
            // dropped
        } finally {
            // CLOSED is queued whether the stream ended or failed, but only once a name was read.
            if (name != null)
                queue(name).add("CLOSED");
        }
    }

    private BlockingQueue<String> queue(String name) {
        // The reader thread and a test waiting in next get the same queue, whichever of them asks
        // first.
        return lines.computeIfAbsent(name, n -> new LinkedBlockingQueue<>());
    }

    /**
     * Starts the daemon as its main does, unless one of that name runs already, and returns its
     * name once it has logged in.
     */
    public synchronized String start(IMDaemon daemon, String... args) throws Exception {
        String name = daemon.getClassName();
        // Only the first instance of a class is started. Later calls with another instance of that
        // class return at once, and startConnected then watches the first instance.
        if (running.putIfAbsent(name, daemon) != null)
            return name;
        Thread thread = new Thread(() -> {
            try {
                // startApplication may block while serving, so it runs on its own thread. Its
                // stack traces land in the copied output.
                daemon.startApplication(args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
        // Waits up to 20 seconds for the daemon's login.
        next(name, "CONNECTED");
        return name;
    }

    /** Starts the daemon as start does, and returns its name once it has its database too. */
    public String startConnected(IMDaemon daemon, String... args) throws Exception {
        String name = start(daemon, args);
        waitFor(running.get(name)::isDBConnected);
        return name;
    }

    /** Sends the text to the daemon, started as startConnected does, as a request; returns the reply's fields. */
    public Hashtable request(IMDaemon daemon, String text) throws Exception {
        String name = startConnected(daemon);
        // Type 2 from sender "client" with no package id, so the reply is expected as
        // "RESPONSE|client||...".
        send(name, "2|client||" + text);
        return message(next(name, "RESPONSE|client||"));
    }

    /** Sends type|sender|packageid|text to the daemon. */
    public void send(String name, String line) throws IOException {
        // Autoflush sends the line at once. The writer is left open, since closing it would close
        // the socket.
        new PrintWriter(new OutputStreamWriter(sockets.get(name).getOutputStream(), StandardCharsets.UTF_8), true).println(line);
    }

    /** The next line from the daemon, which must start with the prefix. */
    public String next(String name, String prefix) throws InterruptedException {
        // The line is taken from the queue even when an assertion on it then fails.
        String line = queue(name).poll(20, TimeUnit.SECONDS);
        assertNotNull(line, "nothing from " + name);
        assertTrue(line.startsWith(prefix), line);
        return line;
    }

    /** Closes the daemon's connection, as a stopped IM server would. */
    public void drop(String name) throws IOException {
        // Closing from the server side ends the daemon's stream, and the reader thread then queues
        // CLOSED.
        sockets.get(name).close();
    }

    public String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 100 ms give 20 seconds, with one last check before failing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean(), "condition not met in 20 seconds");
    }

    /** The fields of the message that a RESPONSE, ACCEPT or REJECT line carries. */
    public static Hashtable message(String line) throws Exception {
        DOMReader dom = new DOMReader();
        // A limit of 4 keeps any "|" inside the message text. For
        // "RESPONSE|client||<message>..|..</message>" the whole XML is the fourth part.
        dom.loadXML(line.split("\\|", 4)[3]);
        return MessageStd.isParaToHash(dom);
    }

    /** The rows of the query on the tests' database, each its columns joined by ",". */
    public static List<String> query(String sql, String parameter) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DBConnection.getConnection("CTDB");
                PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, parameter);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? "," : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
