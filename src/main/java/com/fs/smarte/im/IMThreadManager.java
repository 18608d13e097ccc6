/*
 * Runs the life of one IM connection. run retries the socket every two seconds until it opens,
 * then hands it to read for login and the line loop, and returns when that connection ends without
 * reconnecting. Caller threads use response, accept and reject, which write through the volatile
 * out writer that read sets and later clears. getStatusConnection reports flags set from outside
 * through the setIs methods; only connected is managed by read and imCloseConnection. configName
 * must be set before start, since read sends it as the first line; a null name goes out as the
 * text null.
 */
package com.fs.smarte.im;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.smart.SmartLinkEvent;
import com.fs.dev.smart.SmartLinkListener;
import com.fs.smarte.SmarteUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Client ของ IM Server ที่ IM_HOST:IM_PORT ใน global_config.xml; ข้อความละ 1 บรรทัด UTF-8
 * <ul>
 * <li>เข้า: type|sender|packageid|text ส่งเป็น SmartLinkEvent ให้ listener</li>
 * <li>ออก: RESPONSE|sender|packageid|text, ACCEPT|sender||text, REJECT|sender||text</li>
 * </ul>
 * บรรทัดแรกที่ส่ง คือ config name. เหตุการณ์ส่งตามลำดับ บน Thread ของตัวเอง ไม่ใช่ Thread ที่อ่าน
 * ดังนั้น listener แทนที่ manager นี้ได้ระหว่างรับเหตุการณ์. การเชื่อมต่อที่หลุดโดยไม่ได้ imDestroy
 * ส่งเป็นเหตุการณ์ critical (5) แล้ว run() จบ
 */
public class IMThreadManager extends Thread {

    /** ชื่อที่ใช้ login */
    private String configName = null;

    /** ผู้รับเหตุการณ์ */
    private Vector<SmartLinkListener> listeners = new Vector<SmartLinkListener>();

    /** Thread ส่งเหตุการณ์ */
    private ExecutorService delivery = Executors.newSingleThreadExecutor(r -> new Thread(r, getName() + "-Delivery"));

    private volatile Socket socket = null;
    /**
     * Volatile so that sender threads see the writer read publishes, and see null once read ends.
     */
    private volatile PrintWriter out = null;

    /** สถานะ */
    private volatile boolean connected = false, closed = false, critical = false, imError = false;

    /** สั่งหยุด */
    private volatile boolean interrupted = false, destroyed = false;

    public void run() {
        String host = (String) GlobalVariable.getVariable("IM_HOST");
        // If IM_PORT is missing or not a number, this throws NumberFormatException and the thread
        // ends.
        int port = Integer.parseInt((String) GlobalVariable.getVariable("IM_PORT"));

        // interrupted is the flag set by setIsInterrupted, not Thread.interrupt; it or destroyed
        // stops the retries before the next attempt.
        while (!interrupted && !destroyed) {
            try {
                socket = new Socket(host, port);
            } catch (IOException ex) {
                Trace.info(" IM Server " + host + ":" + port + " not ready, try again in 2 seconds");
                SmarteUtil.isDelay(2000);
                continue;
            }
            read(socket);
            // A stop through imDestroy or setIsInterrupted is a normal end, so it raises no
            // critical event.
            if (!destroyed && !interrupted)
                fire(new SmartLinkEvent("Connection to IM Server lost", 5, "", ""));
            // Returns after the first connection; a Thread cannot be started again, so
            // reconnecting needs a new manager.
            return;
        }
    }

    /**
     * Login แล้วอ่านทุกบรรทัด จนการเชื่อมต่อปิด
     */
    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            // Autoflush is on, so each println reaches the server at once.
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            out.println(configName);
            // Set only after the login line has been written.
            connected = true;
            Trace.info("  [ Connect IM Server Ok as " + configName + " ]");

            String line;
            while ((line = in.readLine()) != null) {
                // A limit of 4 keeps any '|' inside the text in field[3]; for example
                // "0|bob|P1|a|b" gives the text "a|b".
                String[] field = line.split("\\|", 4);
                try {
                    // A line with fewer than four fields, or with a non-numeric type, throws here;
                    // it is logged and skipped while reading goes on.
                    fire(new SmartLinkEvent(field[3], Integer.parseInt(field[0]), field[1], field[2]));
                } catch (RuntimeException ex) {
                    Trace.info(" IM line skipped, not type|sender|packageid|text : " + line);
                }
            }
        } catch (IOException ex) {
            Trace.info(" IM connection closed : " + ex.getMessage());
        } finally {
            // Cleared before closing, so sends made during shutdown are logged instead of written
            // to the closing socket.
            out = null;
            imCloseConnection();
        }
    }

    private void fire(SmartLinkEvent event) {
        try {
            // Events are queued on the single delivery thread, so they keep read order and a slow
            // listener does not hold up reading.
            delivery.execute(() -> {
                // Iterates over a snapshot, so listeners added, or removed by imClearToNull,
                // during delivery do not disturb the loop.
                for (SmartLinkListener listener : listeners.toArray(new SmartLinkListener[0]))
                    listener.notifyMessage(event);
            });
        } catch (RejectedExecutionException ex) {
            // imDestroy แล้ว ไม่ส่งต่อ
        }
    }

    private void send(String type, String sender, String packageid, String text) {
        // A null packageid becomes empty: response("u", "hi") sends "RESPONSE|u||hi".
        String line = type + "|" + sender + "|" + (packageid == null ? "" : packageid) + "|" + text;
        // Read once into a local, so read clearing the field cannot null it between the check and
        // the write.
        PrintWriter writer = out;
        if (writer == null)
            Trace.info(" IM Server not connected, not sent : " + line);
        else
            writer.println(line);
    }

    public void response(String sender, String text) {
        send("RESPONSE", sender, null, text);
    }

    public void response(String sender, String text, String packageid) {
        send("RESPONSE", sender, packageid, text);
    }

    public void accept(String sender, String text) {
        send("ACCEPT", sender, null, text);
    }

    public void reject(String sender, String text) {
        send("REJECT", sender, null, text);
    }

    /**
     * ส่งคืน สถานะ: 0 ยังไม่ต่อ, 1 ต่อแล้ว, 3 closed, 4 error, 5 critical
     * @return
     */
    public int getStatusConnection() {
        // Checked in priority order: error, then critical, then closed; with none set, connected
        // picks 1 or 0.
        if (imError)
            return 4;
        if (critical)
            return 5;
        if (closed)
            return 3;
        return connected ? 1 : 0;
    }

    public void setConfigName(String name) {
        this.configName = name;
    }

    public void addSmartLinkListener(SmartLinkListener listener) {
        listeners.addElement(listener);
    }

    /**
     * เลิกใช้ manager: ไม่ส่งเหตุการณ์ใหม่ และปิดการเชื่อมต่อ ให้ run() จบ
     */
    public void imDestroy() {
        destroyed = true;
        // shutdown still delivers events already queued; later fire calls are rejected and
        // dropped.
        delivery.shutdown();
        // Closing the socket makes readLine fail in read, which ends run.
        imCloseConnection();
    }

    /**
     * ปิด Socket
     */
    public void imCloseConnection() {
        connected = false;
        // Local copy, because imClearToNull may null the field at the same time.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ex) {
                // ปิดแล้ว
            }
        }
    }

    /**
     * สั่ง interrupt ให้ออกจากการรอ แล้วล้าง listener และ Socket
     */
    public void imClearToNull() {
        interrupt();
        listeners.removeAllElements();
        // Only drops the reference; the socket is not closed here.
        socket = null;
    }

    /**
     * รอจน run() จบ
     * @throws InterruptedException
     */
    public void waitIMError() throws InterruptedException {
        join();
    }

    public void setIsClosed(boolean b) {
        this.closed = b;
    }

    public void setIsCritical(boolean b) {
        this.critical = b;
    }

    public void setIsImError(boolean b) {
        this.imError = b;
    }

    public void setIsInterrupted(boolean b) {
        this.interrupted = b;
    }
}
