/*
 * Stand-in IM server (the real IM message server can't be had): a small loopback server for the
 * daemons' IMThreadManager, one UTF-8 line per message. Run: java stubs/IMServer.java PORT
 *
 * The first line from each daemon is its name. Each line typed on standard input,
 * name|type|sender|packageid|text, goes to that daemon as type|sender|packageid|text
 * (type 0 message, 1 approve, 2 request, 3 closed, 4 error, 5 critical). Each line a daemon sends
 * (RESPONSE|sender|packageid|text, ACCEPT|sender||text, REJECT|sender||text) is printed as
 * name> line.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IMServer {

    /** Connected daemons by name */
    private static final Map<String, PrintWriter> daemons = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("IM server stand-in on " + server.getLocalSocketAddress());

        Thread input = new Thread(IMServer::readInput, "stdin");
        input.setDaemon(true);
        input.start();

        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    /** Sends each name|type|sender|packageid|text line of standard input to that daemon. */
    private static void readInput() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] part = line.split("\\|", 2);
                PrintWriter out = daemons.get(part[0]);
                if (out == null || part.length < 2)
                    System.out.println("no daemon named " + part[0] + " (connected: " + daemons.keySet() + ")");
                else
                    out.println(part[1]);
            }
        } catch (IOException ex) {
            System.out.println("standard input: " + ex);
        }
    }

    /** Reads the daemon's name, then prints each line it sends. */
    private static void serve(Socket socket) {
        String name = null;
        PrintWriter out = null;
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            name = in.readLine();
            if (name == null)
                return;
            daemons.put(name, out);
            System.out.println(name + " connected");
            String line;
            while ((line = in.readLine()) != null)
                System.out.println(name + "> " + line);
        } catch (IOException ex) {
            System.out.println(name + ": " + ex.getMessage());
        } finally {
            if (name != null && daemons.remove(name, out))
                System.out.println(name + " disconnected");
        }
    }
}
