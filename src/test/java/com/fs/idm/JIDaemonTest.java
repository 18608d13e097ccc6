/*
 * Checks JIDaemon through DaemonHarness. With the feed.test property set, its entry threads echo
 * each parsed message back to the sender. A subclass's mainProcessing result goes back with the
 * package id. Database errors with the listed vendor codes clear the connected flag.
 * DivideKeyAdapter maps equal keys to one thread index.
 */
package com.fs.idm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.dev.post.DivideKeyAdapter;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class JIDaemonTest {

    /** Answers from its database connection, as a daemon built on JIDaemon does. */
    public static class Replier extends JIDaemon {
        /**
         * A null result sends no reply, and neither does a thrown exception; isValid(1) shows that
         * a live connection was handed in.
         */
        public String mainProcessing(Connection connection, EntryData data) throws Exception {
            if ("X".equals(data.getCode()))
                throw new SQLException("no answer to X");
            return data.getCode() == null ? null : "reply:" + data.getCode() + ":" + connection.isValid(1);
        }
    }

    @Test
    void withFeedTestEachMessageIsEchoedToItsSenderByTheEntryThreads() throws Exception {
        DaemonHarness harness = DaemonHarness.get();
        // Cleared in finally so the property does not reach tests that run later in the same JVM.
        System.setProperty("feed.test", "true");
        try {
            String name = harness.start(new JIDaemon(), "-tc", "2");
            harness.send(name, "0|alice||<message><code>A1</code></message>");
            harness.send(name, "0|bob||<message><code>B1</code></message>");
            harness.send(name, "0|alice||<message><code>A2</code></message>");
            // Two entry threads may answer in any order, so the replies are joined and only the
            // order within one sender is checked: A1 before A2.
            String replies = harness.next(name, "RESPONSE|") + harness.next(name, "RESPONSE|") + harness.next(name, "RESPONSE|");
            assertTrue(replies.indexOf("RESPONSE|alice||{code=A1}") < replies.indexOf("RESPONSE|alice||{code=A2}"), replies);
            assertTrue(replies.contains("RESPONSE|bob||{code=B1}"), replies);
            // The entry thread logs the sender, an empty package and the parsed fields of each
            // message it takes.
            assertTrue(harness.output().contains("take data : EntryData{sender=bob,package=,contents={code=B1}}"));
        } finally {
            System.clearProperty("feed.test");
        }
    }

    @Test
    void aSubclassReplyReachesTheSenderWithItsPackageId() throws Exception {
        DaemonHarness harness = DaemonHarness.get();
        String name = harness.startConnected(new Replier(), "-tc", "1");
        harness.send(name, "0|carol|P9|<message><code>C1</code></message>");
        harness.next(name, "RESPONSE|carol|P9|reply:C1:true");
        // A message with no code makes mainProcessing return null, and code X makes it throw.
        // Neither may be answered, which the next expected reply, to C2, proves.
        harness.send(name, "0|carol|P10|<message><refer>no code, no reply</refer></message>");
        harness.send(name, "0|carol||<message><code>X</code></message>");
        // Type 2, a request, is answered like type 0; this one has no package id.
        harness.send(name, "2|carol||<message><code>C2</code></message>");
        harness.next(name, "RESPONSE|carol||reply:C2:true");
    }

    @Test
    void databaseExceptionMarksTheDaemonDisconnectedForAListedCode() {
        JIDaemon daemon = new JIDaemon();
        // The flag is set again before each listed code, so each code is shown to clear it on its
        // own.
        for (int code : new int[] { -908, -244 }) {
            daemon.setDBConnected(true);
            daemon.databaseException(new SQLException("lost", "08000", code));
            assertFalse(daemon.isDBConnected());
        }
        daemon.setDBConnected(true);
        // An unlisted vendor code and a null exception both leave the flag set.
        daemon.databaseException(new SQLException("other", "42000", -79716));
        daemon.databaseException(null);
        assertTrue(daemon.isDBConnected());
    }

    @Test
    void equalKeysGoToTheSameThreadAndANullKeyToNone() {
        DivideKeyAdapter divider = new DivideKeyAdapter();
        int index = divider.divideKey(new EntryData("alice"), 4);
        assertTrue(index >= 0 && index < 4);
        assertEquals(index, divider.divideKey(new EntryData("alice"), 4));
        // An EntryData without a key gets a negative index, so no thread.
        assertTrue(divider.divideKey(new EntryData(), 4) < 0);
    }
}
