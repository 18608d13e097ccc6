/*
 * Runs a message daemon that takes events from an IM connection and hands keyed data to a fixed
 * pool of EntryThread workers. startApplication fixes the call order: read arguments, start the
 * workers, load and show the configuration, register the shutdown hook, open the IM link, then
 * loop forever connecting to the database and waiting while the connection flag stays up.
 * notifyMessage sorts incoming events by type and sends them to the processing hooks that
 * subclasses override. firedPost picks a worker for each item through the divider, and every
 * worker creates the same processor class for each item it runs.
 */
package com.fs.idm;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.post.DivideKeyAdapter;
import com.fs.dev.post.DivideKeyInterface;
import com.fs.dev.post.PostDataInterface;
import com.fs.dev.smart.SmartLinkEvent;
import com.fs.dev.smart.SmartLinkListener;
import com.fs.smarte.SmarteUtil;
import com.fs.smarte.im.IMThreadManager;
import com.fs.smarte.xml.MessageStd;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

/**
 * Thread ที่ ต่อ IM โดยใน 1 class จะมีการแจก thread ตาม config
 * @see com.fs.idm.EntryPostInterface
 */
public class IMDaemon extends JDaemon implements SmartLinkListener {

    /** Thread Count */
    private int threadCount = 0;

    /** Class Thread Manage File */
    private Class<? extends EntryThread> threadClass = EntryThread.class;

    /** Thread Process */
    private EntryThread[] entryThreads = null;

    /** Option มันแบ่ง Thread ไป */
    private DivideKeyInterface divider = null;

    /** Option มัน Post() */
    private Class<? extends EntryPostInterface> processor = null;

    /** ค่า -mxtw และ -mxdbq ที่คืนให้ ทุกครั้งที่ต่อ Database ใหม่ */
    private int timeWait = G_MAXWAIT, dbQuery = G_MAXDBQUERY;

    /**
     * Created in setUpImConfig, replaced in setImClearReConnect and set to null in onExit, so it
     * is null before startup and after exit.
     */
    protected IMThreadManager im = null;

    /**
     * Constructor
     */
    public IMDaemon() {
        this("IMDaemon");
    }

    /**
     * Constructor
     * @param name Name
     */
    public IMDaemon(String name) {
        super(name);
        initialize();
    }

    /**
     * Constructor
     * @param group Group
     * @param name Name
     */
    public IMDaemon(ThreadGroup group, String name) {
        super(group, name);
        initialize();
    }

    /**
     * Main
     * @param args
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            try {
                // args[0] is the daemon class, and the whole array, class name included, is later
                // passed to readArguments, which skips any entry that is not a known option.
                String classname = args[0];

                // โหลด Class
                Class clazz = Class.forName(classname);
                // The class needs a public no-argument constructor; any failure, including a
                // missing class, is printed and main returns.
                Object object = clazz.newInstance();

                // A class that is not an IMDaemon is loaded and built but nothing is started.
                if (object instanceof IMDaemon) {
                    ((IMDaemon) object).startApplication(args);
                }

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } else {
            System.out.println("USAGE : " + IMDaemon.class + " daemon-class-name");
        }
    }

    public static void usage(Class clazz) {
        System.out.println("USAGE : " + clazz);
        System.out.println("\t-ms main db section (from global_config.xml)");
        System.out.println("\t-mxtw max time wait");
        System.out.println("\t-mxdbq max db query");
        System.out.println("\t-tc thread count");
    }

    /**
     * เริ่ม IMDaemon
     */
    private void initialize() {
        // CTDB is the default section; a "-ms" argument replaces it later in readArguments.
        setSection("CTDB");
    }

    /**
     * ตรวจสอบ Query
     */
    protected void checkDBCount() {
        // Uses up one query from the budget; with a budget of 1 this stores 0 and takes the branch
        // below.
        int maxDBQuery = getMaxDBQuery();
        setMaxDBQuery(--maxDBQuery);

        // A time wait of 0 makes the next waitDBError return at once, and dropping the flag ends
        // the wait loop in startApplication, which then closes and reconnects.
        if (maxDBQuery <= 0) {
            // เพื่อ force ให้ Connection ใหม่
            setMaxTimeWait(0);
            setDBConnected(false);
        }
    }

    /**
     * ปิดการเชื่อมต่อ Database
     */
    protected void closeDBConnection() {
        // Resets the budget to -mxdbq (30 by default) before the flag drops, so the next connection
        // starts with a full query count.
        setMaxDBQuery(dbQuery); // Reset Query ให้ทำงานต่อ
        setDBConnected(false);
        closeConnections();
    }

    /**
     * @param index
     * @throws Exception
     * @return
     */
    protected EntryThread createEntryThread(int index) throws Exception {
        EntryThread result = null;

        // A null thread class gives a null worker, which startThreads leaves unstarted in its
        // slot.
        if (getThreadClass() != null) {

            // getConstructor finds only public constructors, so a subclass set through
            // setThreadClass must declare a public (IMDaemon, int) constructor or this throws.
            result = getThreadClass().getConstructor(IMDaemon.class, int.class).newInstance(this, index);
            // Each worker keeps the processor class it gets here, so setProcessor must be called
            // before startThreads.
            result.setProcessor(getProcessor());
        }

        return result;
    }

    protected void displayConfigurations() {
        StringBuffer display = new StringBuffer(200);
        display.append("\n-------------------------------------------------------------------------");
        display.append("\n| Program : " + getProgramname());
        display.append("\n| Release Version : " + fetchVersion());
        display.append("\n-------------------------------------------------------------------------");
        display.append("\n| Start Date : " + new Date());
        display.append("\n-------------------------------------------------------------------------");

        Trace.info(display);

        String G_DRIVER = null;
        String G_URL = null;
        String G_USER = null;
        String NAME_COMPANY = null;

        try {

            // ------------- Database ------------------------------------
            G_DRIVER = (String) GlobalVariable.getVariable(getSection() + "_DRIVER");
            // Keys carry the section as a prefix, so with section CTDB this reads "CTDB_URL".
            G_URL = (String) GlobalVariable.getVariable(getSection() + "_URL");
            G_USER = (String) GlobalVariable.getVariable(getSection() + "_USER");

            // The unprefixed keys are used only when both the prefixed URL and USER are missing.
            if (G_URL == null && G_USER == null) {
                G_DRIVER = (String) GlobalVariable.getVariable("DRIVER");
                G_URL = (String) GlobalVariable.getVariable("URL");
                G_USER = (String) GlobalVariable.getVariable("USER");
            }

            NAME_COMPANY = (String) GlobalVariable.getVariable("NAME_COMPANY");

        } catch (Exception ex) {
            // On failure the log shows "null" for every value that was not read yet.
            SmarteUtil.showLog(ex, SmarteUtil.WARN);
        }

        StringBuffer displayConfig = new StringBuffer();
        displayConfig.append("\n| Config Global Config ");
        displayConfig.append("\n| Company Name : " + NAME_COMPANY);
        displayConfig.append("\n-------------------------------------------------------------------------");
        displayConfig.append("\n| Database Config");
        displayConfig.append("\n| Connection Driver : " + G_DRIVER);
        displayConfig.append("\n| Connection User : " + G_USER);
        displayConfig.append("\n| Connection URL : " + G_URL);

        displayConfig.append("\n-------------------------------------------------------------------------");
        displayConfig.append("\n| Encrypt Config");
        displayConfig.append("\n-------------------------------------------------------------------------");

        Trace.info(displayConfig);
    }

    /**
     * Override เพื่อโหลดตัวแปร
     */
    protected void initConfig() {
    }

    protected boolean isCheckDBConnected() {
        // ต่อ Database ใหม่
        if (!(isDBConnected())) {

            // Waits once for 3 seconds, then reports whatever the flag holds; it does not try to
            // connect.
            SmarteUtil.isDelay(3000); // รอ 3 วินาทีแล้วตรวจสอบ ว่าต่อ Database แล้วหรือยัง
            if (isDBConnected()) {
                // ถ้ามีการ Connect อยู่
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * ต่อ Database
     * @return
     */
    protected boolean isConnectionDB() {
        boolean isconnected = false;
        try {

            Trace.info(" Connection to Database Server .... ");
            // Restores the time wait from arguments, undoing the 0 that checkDBCount may have set,
            // so a later failure waits the full time again.
            setMaxTimeWait(timeWait);

            String G_REF_URL = (String) GlobalVariable.getVariable(getSection() + "_URL");

            // Without a "<section>_URL" entry the default connection is used; otherwise the one
            // named by the section.
            if (G_REF_URL == null) {
                setConnection(DBConnection.getConnection());
            } else {
                setConnection(DBConnection.getConnection(getSection()));
            }

            isconnected = true;
            // The flag rises only after a connection was obtained; any exception leaves it false
            // and returns false.
            setDBConnected(true);
            Trace.info("  [ Connect Database " + getSection() + " Ok ]");

        } catch (Exception ex) {
            SmarteUtil.showLog(ex, "ERROR");
        }

        return isconnected;
    }

    protected void loadConfigData() {
        // Override เพื่อเรียกข้อมูลที่ต้องการ ก่อนจะทำงาน prosess
    }

    /**
     * ตอบกลับ Approve ของ IMDaemon
     * @param xmlmessage
     * @param sender
     * @param packageid
     */
    protected void processApprove(String xmlmessage, String sender, String packageid) throws Exception {

        // ตรวจสอบว่า Query Database ได้หรือไม่
        if (reCheckQuery()) {
            // add ที่ sender
            im.accept(sender, getResponseMsg("AC"));
        } else {
            // The sender is rejected when the check query cannot run, including when no connection
            // is held.
            im.reject(sender, getResponseMsg("RJ"));
        }
    }

    /**
     * Override เพื่อทำงาน Process ข้อความ {code} {xmlmessage} ประมวลผลข้อความ message รับเข้า
     * และ แปลง
     * @param xmlmessage
     */
    protected String processing(String xmlmessage) {

        // A null result makes notifyMessage send no response.
        return null;
    }

    /**
     * Override เพื่อทำงาน Process ข้อความ {code} {xmlmessage} ประมวลผลข้อความ message รับเข้า
     * และ แปลง
     * @param xmlmessage
     */
    protected String processing(String xmlmessage, String sender, String packageid) {
        // Ovrride Method นี้ก่อน...
        return processing(xmlmessage);
    }

    // #### Process ####

    protected String processMessage(String xmlmessage) {
        return processing(xmlmessage);
    }

    protected String processMessage(String xmlmessage, String sender, String packageid) {
        // Message and request events both reach the same three-argument processing hook, which by
        // default falls back to the one-argument one.
        return processing(xmlmessage, sender, packageid);
    }

    // ### Protected ####

    protected String processRequest(String xmlmessage) {
        return processing(xmlmessage);
    }

    protected String processRequest(String xmlmessage, String sender, String packageid) {
        return processing(xmlmessage, sender, packageid);
    }

    /**
     * ปิด IM เดิมแล้วต่อ IM ใหม่
     * @throws Exception
     */
    protected void setImClearReConnect() throws Exception {

        // Teardown goes destroy, close, clear, then waits for the manager's run to end before the
        // reference is dropped and a new manager is built.
        im.imDestroy();
        im.imCloseConnection();
        im.imClearToNull(); // สั่ง interrupt เพือนหยุด while ออก แล้ว clear ต่างๆ
        im.waitIMError(); // Wait จนมัน run() ออก
        im = null;

        setUpImConfig();
    }

    /**
     * Connection IMServer
     * @throws Exception
     */
    protected void setUpImConfig() throws Exception {

        // The listener is added before start so that events from the new manager reach
        // notifyMessage.
        im = new IMThreadManager(); // Create Thread
        im.setName("IMThreadManager-" + getClassName());
        im.setConfigName(getClassName());
        im.addSmartLinkListener(this);
        im.start(); // Run Thread
        // Blocks the caller until the new manager reports a status accepted by waitImConnected.
        waitImConnected();
    }

    protected void waitDBError() {
        int maxtimewait = getMaxTimeWait();
        Trace.info("  ");
        Trace.info(" wait " + maxtimewait + " second for connect Database again .... ");

        // Prints a countdown one second at a time; with a time wait of 5 it shows 5, 4, 3, 2, 1,
        // and with 0 it returns at once.
        for (int i = 0; i < maxtimewait; i++) {
            Trace.info(" [ " + (maxtimewait - i) + " ]");
            SmarteUtil.isDelay(1000);
        }
    }

    /**
     * รอจนสถานะการเชื่อมต่อ IM เป็น 1, 2 หรือ 7
     */
    protected void waitImConnected() {
        while (true) {

            // Polls every 2 seconds with no time limit, so the caller stays here until one of
            // these statuses appears.
            if (im.getStatusConnection() == 1
                    || im.getStatusConnection() == 2
                    || im.getStatusConnection() == 7) {
                break;
            }

            SmarteUtil.isDelay(2000);
        }
    }

    public String fetchVersion() {
        StringBuilder ret = new StringBuilder();
        ret.append(IMDaemon.class);
        ret.append("=").append("$Revision$");
        return ret.toString();
    }

    /**
     * Abstraction Post ให้ EntryThread ทำงาน
     * @param data
     * @throws Exception
     */
    public void firedPost(PostDataInterface data) throws Exception {
        // A null item is dropped quietly rather than raising an error.
        if (data == null) // ไม่มีข้อมูล
            return;

        EntryThread[] threads = getEntryThreads();
        if (threads != null && threads.length > 0) {
            // The index must fall within 0 to length - 1; a negative value means the divider could
            // not place the item.
            int idx = getDivider().divideKey(data, threads.length);
            // Put blocks the caller while the chosen worker already holds 1000 items.
            if (idx >= 0) {
                threads[idx].post(data);
            } else {
                throw new Exception("Keyable is null or can not divide into threads length (" + threads.length + ")");
            }
        } else {
            // Also reached when -tc was not given, since a thread count of 0 leaves the array
            // unset.
            throw new Exception("Thread null or threads does not start");
        }
    }

    /**
     * ส่งคืน DataDivider
     * @return
     */
    public DivideKeyInterface getDivider() {
        // A DivideKeyAdapter is created on first use unless setDivider provided another divider.
        if (this.divider == null) {
            divider = new DivideKeyAdapter();
        }

        return divider;
    }

    public EntryThread[] getEntryThreads() {
        return entryThreads;
    }

    public IMThreadManager getIM() {
        return im;
    }

    // DataProcess

    public Class<? extends EntryPostInterface> getProcessor() {
        return processor;
    }

    /**
     * ส่งคืน ResponeMsg
     * @return
     */
    public String getResponseMsg(String head) {
        // With head "AC" the code becomes "0URACCK002"; the message carries the current date and
        // an empty table.
        String msgcode = "0UR" + head + "CK002";
        return MessageStd.createMessageStd(msgcode, new Date().toString(), new Hashtable());
    }

    /**
     * Class Thread Manage
     * @return
     */
    public Class<? extends EntryThread> getThreadClass() {
        return threadClass;
    }

    /**
     * ส่งคืน ThreadCount
     * @return
     */
    public int getThreadCount() {
        return threadCount;
    }

    // *********** Imthread
    public void notifyMessage(SmartLinkEvent event) {
        // Events are ignored while the disconnect or shutdown flag is set, so after the shutdown
        // hook sets its flag no new work starts.
        if (event == null)
            return;

        // Disconnect Return
        if (isDisconnect()) {
            return;
        }

        // Shutdown Return
        if (isShutdown()) {
            return;
        }

        String response = null;

        try {
            // Types 0 and 2 reply to the sender only when processing returns non-null, 1 runs the
            // database check, 3, 4 and 5 set state on the manager, and any other type is ignored.
            if (event.getType() == 0) { // Message
                Trace.debug("Message : " + event.getSource().toString());

                response = processMessage(event.getSource().toString(), event.getSender(), event.getPackageid());

                Trace.debug("Response : " + response);

                if (response != null) {
                    im.response(event.getSender(), response);
                }

            } else if (event.getType() == 2) { // Request ต้องตอบกลับ
                Trace.debug("Request : " + event.getSource().toString());

                // Process ข้อความ Request
                response = processRequest(event.getSource().toString(), event.getSender(), event.getPackageid());

                Trace.debug("Response : " + response);

                if (response != null) {
                    im.response(event.getSender(), response);
                }

            } else if (event.getType() == 1) { // Approve
                Trace.debug("Approve : " + event.getSource().toString());
                // ยืนยันการรับข้อความ ถ้ารับไม่ไว้สั่ง reject(sender)
                processApprove(event.getSource().toString(), event.getSender(), event.getPackageid());

            } else if (event.getType() == 3) { // Closed
                Trace.debug("Closed : " + event.getSource().toString());
                im.setIsClosed(true);

            } else if (event.getType() == 5) { // Critical
                Trace.debug("Critical : " + event.getSource().toString());
                // ให้ reset IM ใหม่
                im.setIsCritical(true);
                // The full reconnect runs on the thread that delivered the event and blocks it
                // until the new manager is connected.
                setImClearReConnect();

            } else if (event.getType() == 4) { // Error
                Trace.debug("Error : " + event.getSource().toString());
                // Force ให้ตรวจสอบสถานะเป็น IMERROR
                im.setIsImError(true);
            }
        } catch (Exception ex) {
            // Failures from processing or replies are logged here and never reach the IM manager.
            SmarteUtil.showLog(ex, "ERROR");
        }
    }

    /**
     * สั่ง force ให้ thread run ออกนอกลูป while(run) แล้วสั่ง im.DisConnect();
     * @see com.fs.dev.smart.SmartLinkListener#onExit()
     */
    public void onExit() {
        try {

            // The flag is set before destroy so the manager's loop can stop, and join then waits
            // for its thread to end.
            im.setIsInterrupted(true);
            im.imDestroy();

            System.out.println("DisConnected All...");

            im.join(); // รอ imThread ตาย

        } catch (Exception ex) {
            SmarteUtil.showLog(ex, "ERROR");
        } finally {
            // Cleared even when teardown fails, so later calls see no manager.
            im = null;
        }
    }

    public void readArguments(String[] args) throws Exception {
        if (args == null)
            return;

        if (args.length > 0) {
            // แสกน
            int sz = args.length;
            for (int i = 0; i < sz; i++) {

                String para = args[i];
                // The option value is taken only when it is not empty and does not start with '-';
                // a non-number throws NumberFormatException.
                if (para.equalsIgnoreCase("-tc")) { // threadcount

                    if (args.length > i + 1 && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')
                        setThreadCount(Integer.parseInt(args[i + 1]));

                } // end if
            } // end for
        } // end if

        // The parent reads -ms, -mxtw and -mxdbq; only after that are the values copied below.
        super.readArguments(args);
        // These copies keep the values from arguments, which closeDBConnection and isConnectionDB
        // later restore after checkDBCount has changed them.
        timeWait = getMaxTimeWait();
        dbQuery = getMaxDBQuery();
    }

    public boolean reCheckQuery() {
        boolean canQuery = false;
        ResultSet rs = null;
        try {

            Connection connection = getConnection();
            // A missing connection returns false without touching the connected flag.
            if (connection == null)
                return false;

            StringBuffer sql = new StringBuffer(100);
            sql.append(" select checkflag from chkdb ");

            Statement stmt = connection.createStatement();
            rs = stmt.executeQuery(sql.toString());
            // Success means the statement ran; the returned rows are never read.
            canQuery = true;

        } catch (Exception ex) {
            SmarteUtil.showLog(ex, "ERROR");
            canQuery = false;
            // Dropping the flag makes startApplication leave its wait loop, close the connection
            // and reconnect.
            setDBConnected(false);// ให้มัน Reconnect

        } finally {
            // close also closes the statement behind the result set, which is why the statement
            // needs no separate close here.
            close(rs);
            rs = null;
        }
        return canQuery;
    }

    public void run() {
        // Shutdown is flagged first so notifyMessage ignores events while the database and IM link
        // are closed.
        setShutdown(true);
        closeDBConnection();
        onExit();
    }

    /**
     * ตั้งค่า DataDivider
     * @param d
     */
    public void setDivider(DivideKeyInterface d) {
        this.divider = d;
    }

    public void setProcessor(Class<? extends EntryPostInterface> c) {
        this.processor = c;
    }

    /**
     * Override เพื่อ set ShutdownHook
     */
    public void setShutDownHook() {

        // ต้อง set ให้ รัน onExit() ในกรณี ที่ Batch Terminate
        Runtime.getRuntime().addShutdownHook(new Thread(this));
    }

    public void setThreadClass(Class<? extends EntryThread> threadClass) {
        this.threadClass = threadClass;
    }

    /**
     * ตั้งค่า ThreadCount
     * @param s
     */
    public void setThreadCount(int s) {
        this.threadCount = s;
    }

    public void startApplication() throws Exception {
        startApplication(null);
    }

    /**
     * สั่งเริ่ม IMDaemon Application
     * @param args ตัวแปรผ่านทางพารามิเตอร์
     */
    public void startApplication(String[] args) throws Exception {
        try {
            // อ่านพารามิเตอร์
            readArguments(args);
            // Workers start before the IM link exists, so items posted from the first events
            // already have a worker pool.
            startThreads();

            initConfig();
            displayConfigurations();

            setShutDownHook();
            // Returns only after the IM status is accepted, so the database loop starts after the
            // IM link is up.
            setUpImConfig();

            while (true) {

                // Each pass that connects loads configuration again, then polls once a second
                // until something clears the flag.
                if (isConnectionDB()) {
                    loadConfigData(); // Load Config ต่างๆ จาก ใน db

                    do {
                        SmarteUtil.isDelay(1000);

                    } while (isDBConnected());
                }

                // Runs after both a lost connection and a failed attempt, resetting the query
                // budget before the wait.
                closeDBConnection();
                waitDBError();
            }

        } catch (Throwable ex) {
            // Any failure, including a bad number in the arguments, ends startApplication here
            // after logging.
            SmarteUtil.showLog(ex, "ERROR");
        }
    }

    public void startThreads() {
        if (getThreadClass() == null)
            return;

        // Old workers are only interrupted, not joined, so they may still be ending when the new
        // ones start.
        stopThreads();

        int tc = getThreadCount();

        // With a count of 0 or less the array is not replaced and no worker starts.
        if (tc > 0) {
            entryThreads = new EntryThread[tc];
        } // end if

        for (int i = 0; i < tc; i++) {
            try {
                // A worker that fails to build is printed and leaves its slot null while the rest
                // still start.
                entryThreads[i] = createEntryThread(i);
                if (entryThreads[i] != null) {
                    entryThreads[i].start();
                } // end if
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } // end for
    }

    /**
     * หยุดการทำงานของ Thread
     */
    public void stopThreads() {
        EntryThread[] threads = getEntryThreads();

        if (threads != null && threads.length > 0) {
            for (int i = 0, isz = threads.length; i < isz; i++) {
                // An interrupt ends the worker's loop whether it is waiting on its queue or
                // running an item.
                threads[i].interrupt();
            }
        }
    }
}
