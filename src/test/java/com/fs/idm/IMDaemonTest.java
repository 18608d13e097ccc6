/*
 * Drives IMDaemon through DaemonHarness, which plays the IM server and captures standard output.
 * The tests cover main's usage text and how it hands on its arguments, the startup banner and
 * database login, a new connection once the -mxdbq query budget is spent, and retries while the
 * database is down. They also check the Version string. The tests that start a daemon each use a
 * subclass of their own, because the harness keys running daemons by class name and skips a name
 * that is already running.
 */
package com.fs.idm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class IMDaemonTest {

    /** Records the arguments that IMDaemon.main hands on. */
    public static class Recorder extends IMDaemon {
        /**
         * Static so the test can read it after IMDaemon.main, which is given only the class name
         * and not an instance; it stays null until startApplication runs.
         */
        static String[] args = null;

        /**
         * Replaces the real start-up, so no connection is made, and keeps the array as handed in
         * so the test can compare it whole, class name included.
         */
        public void startApplication(String[] args) {
            Recorder.args = args;
        }
    }

    /** Uses up one query of the budget for each message, as the SCCD daemons do. */
    public static class Counting extends IMDaemon {
        /**
         * Each message spends one query of the budget; with -mxdbq 2 the second message uses it
         * up.
         */
        protected String processing(String xmlmessage) {
            checkDBCount();
            return "done";
        }
    }

    /**
     * Has a name of its own so the harness starts it apart from the other daemons; the test runs
     * it with -ms DOWN, under which it never gets a database.
     */
    public static class DatabaseDown extends IMDaemon {
    }

    @Test
    void mainPrintsUsageOrStartsTheNamedDaemon() throws Exception {
        DaemonHarness harness = DaemonHarness.get();
        // With no arguments main prints its usage line and starts nothing; the harness has
        // captured that line on standard output.
        IMDaemon.main(new String[0]);
        assertTrue(harness.output().contains("USAGE : class com.fs.idm.IMDaemon daemon-class-name"));

        // The class name comes first and the daemon's options follow; main must pass on the same
        // array contents.
        String[] args = { Recorder.class.getName(), "-tc", "2" };
        IMDaemon.main(args);
        assertArrayEquals(args, Recorder.args);
    }

    @Test
    void startUpConnectsAndReconnectsOnceTheQueryBudgetIsUsedUp() throws Exception {
        DaemonHarness harness = DaemonHarness.get();
        Counting daemon = new Counting();
        // startConnected returns only once isDBConnected holds, so the banner checked below is
        // already printed.
        String name = harness.startConnected(daemon, "-mxdbq", "2", "-mxtw", "1");
        String out = harness.output();
        assertTrue(out.contains("| Program : IMDaemonTest$Counting"), out);
        assertTrue(out.contains("| Company Name : Test Company"));
        assertTrue(out.contains("| Connection User : sa"));
        assertTrue(out.contains("| Connection URL : jdbc:h2:mem:test"));
        assertTrue(out.contains("[ Connect Database CTDB Ok ]"));

        // The budget of 2 lasts two messages; a new connection follows with the budget of -mxdbq again.
        for (int round = 0; round < 2; round++) {
            Connection first = daemon.getConnection();
            harness.send(name, "0|s1||a");
            harness.next(name, "RESPONSE|s1||done");
            // After the first of two messages the budget is not spent, so the connection is
            // unchanged.
            assertEquals(first, daemon.getConnection());
            harness.send(name, "0|s1||b");
            harness.next(name, "RESPONSE|s1||done");
            // The daemon swaps connections after sending its reply, so the test polls. Requiring a
            // non-null value waits until the new connection is in place, not just until the old
            // one is gone. connection() wraps the checked exception so the lambda can call it.
            DaemonHarness.waitFor(() -> first != connection(daemon) && connection(daemon) != null);
            // The spent connection is closed; the second round shows the new connection got the
            // full budget of 2 again.
            assertTrue(first.isClosed());
            assertNotSame(first, daemon.getConnection());
        }
    }

    @Test
    void aDatabaseThatIsDownIsTriedAgainAfterMxtwSeconds() throws Exception {
        DaemonHarness harness = DaemonHarness.get();
        DatabaseDown daemon = new DatabaseDown();
        harness.start(daemon, "-ms", "DOWN", "-mxtw", "1");
        // Each failed attempt prints the wait line with the -mxtw value, so seeing it twice proves
        // at least one retry.
        DaemonHarness.waitFor(() -> count(harness.output(), " wait 1 second for connect Database again") >= 2);
        assertEquals(false, daemon.isDBConnected());
    }

    @Test
    void versionReportsTheNewestEntryOfItsChangeLog() {
        Version version = new Version();
        // Entries look like FS-, 8 digits, a dash, 6 digits, then " :"; the loop keeps the last
        // match as the newest.
        Matcher entries = Pattern.compile("(FS-\\d{8}-\\d{6}) :").matcher(version.fetchDefinition());
        String newest = null;
        while (entries.find())
            newest = entries.group(1);
        // Version.class prints as "class " plus the full class name, which is how the expected
        // string begins.
        assertEquals(Version.class + "=$Revision: " + newest + " $\n", version.fetchVersion());
    }

    static Connection connection(IMDaemon daemon) {
        try {
            return daemon.getConnection();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * A split with limit -1 keeps trailing empty pieces, so n occurrences give n+1 pieces: "a x b
     * x" split on " x" gives "a", " b", "" and a count of 2. Pattern.quote makes the part match
     * literally.
     */
    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
