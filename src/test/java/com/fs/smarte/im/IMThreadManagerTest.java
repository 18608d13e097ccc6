/*
 * Exercises IMThreadManager through IMDaemon subclasses run on DaemonHarness. The number before
 * the first "|" picks how a line is handled. Types 0 and 2 are answered through processing, and
 * type 1 is accepted or rejected depending on the database. Types 3 and 4 set the manager's
 * status, and type 5 or a dropped socket leads to a new IM connection. Each test uses an Echo
 * subclass of its own so that the harness, which keys daemons by class name, starts a separate
 * daemon for it.
 */
package com.fs.smarte.im;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fs.idm.DaemonHarness;
import com.fs.idm.IMDaemon;

import java.util.Set;

import org.junit.jupiter.api.Test;

class IMThreadManagerTest {

    static class Echo extends IMDaemon {
        protected String processing(String xmlmessage) {
            return "echo:" + xmlmessage;
        }
    }

    static class Approving extends Echo {
    }

    static class Flagged extends Echo {
    }

    static class Reconnecting extends Echo {
    }

    static class Exiting extends Echo {
    }

    @Test
    void messagesAndRequestsAreAnsweredToTheirSender() throws Exception {
        DaemonHarness harness = DaemonHarness.get();
        String name = harness.start(new Echo());
        // Only the first three bars split the line, so the text keeps its own "|"; the package id
        // P1 is not echoed back in the reply.
        harness.send(name, "0|alice|P1|hello|world");
        harness.next(name, "RESPONSE|alice||echo:hello|world");
        harness.send(name, "2|bob||question");
        harness.next(name, "RESPONSE|bob||echo:question");
    }

    @Test
    void approveIsAcceptedWhenTheCheckQueryRunsAndRejectedWithoutDatabase() throws Exception {
        DaemonHarness harness = DaemonHarness.get();
        Approving daemon = new Approving();
        String name = harness.startConnected(daemon);
        harness.send(name, "1|carol||approve");
        // With a database connection the check query runs and the approval is accepted with code
        // 0URACCK002.
        harness.next(name, "ACCEPT|carol||<message><code>0URACCK002</code>");

        // With no connection, the same approval is rejected with code 0URRJCK002.
        daemon.setConnection(null);
        harness.send(name, "1|carol||approve");
        harness.next(name, "REJECT|carol||<message><code>0URRJCK002</code>");
    }

    @Test
    void closedAndErrorSetTheManagersStatus() throws Exception {
        DaemonHarness harness = DaemonHarness.get();
        Flagged daemon = new Flagged();
        String name = harness.start(daemon);
        harness.send(name, "3|server||closed");
        // The status is set on the manager's thread, so the test polls: 3 after a closed line, 4
        // after an error line.
        DaemonHarness.waitFor(() -> daemon.getIM().getStatusConnection() == 3);
        harness.send(name, "4|server||error");
        DaemonHarness.waitFor(() -> daemon.getIM().getStatusConnection() == 4);
    }

    @Test
    void criticalOrALostConnectionLeadsToANewConnection() throws Exception {
        DaemonHarness harness = DaemonHarness.get();
        Reconnecting daemon = new Reconnecting();
        String name = harness.start(daemon);
        IMThreadManager first = daemon.getIM();

        harness.send(name, "5|server||critical");
        // The new connection may be seen before the old one is seen closed.
        assertEquals(Set.of("CLOSED", "CONNECTED"), Set.of(harness.next(name, "C"), harness.next(name, "C")));
        // Type 5 stops the old manager thread and puts a new one in its place.
        assertFalse(first.isAlive());
        assertNotSame(first, daemon.getIM());
        harness.send(name, "0|dave||again");
        harness.next(name, "RESPONSE|dave||echo:again");

        // drop closes the server's end itself, so CLOSED for the old connection is queued before
        // the daemon can notice and connect again; here the order is fixed.
        harness.drop(name);
        harness.next(name, "CLOSED");
        harness.next(name, "CONNECTED");
        harness.send(name, "0|dave||back");
        harness.next(name, "RESPONSE|dave||echo:back");
    }

    @Test
    void theShutdownHookClosesTheDatabaseAndTheImConnection() throws Exception {
        DaemonHarness harness = DaemonHarness.get();
        Exiting daemon = new Exiting();
        String name = harness.startConnected(daemon);
        IMThreadManager im = daemon.getIM();

        // Calls the shutdown hook's body directly so the JVM keeps running; afterwards the IM
        // connection, the manager and the database connection are all gone.
        daemon.run();
        harness.next(name, "CLOSED");
        assertFalse(im.isAlive());
        assertNull(daemon.getIM());
        assertFalse(daemon.isDBConnected());
        assertNull(daemon.getConnection());
    }
}
