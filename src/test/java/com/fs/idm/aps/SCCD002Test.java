/*
 * Checks SCCD002's 0WSRQCT152 status lookup. It first opens card 2001 through SCCD001 so that
 * mapwf holds status N. It then expects one reply row per requested card, in request order, with
 * "Status not found" for an unknown card and none of an earlier reply's rows. A missing code or a
 * closed database connection is answered with result N.
 */
package com.fs.idm.aps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.idm.DaemonHarness;
import com.fs.smarte.xml.MessageList;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class SCCD002Test {

    @Test
    void aCT152MessageIsAnsweredWithTheStatusOfEachCard() throws Exception {
        // Card 2001 must exist before the lookup; its status N comes from the mapwf row SCCD001
        // writes.
        assertEquals("000", SCCD001Test.open(SCCD001Test.ct151("2001", "02", "")).get("errorcode"));

        Hashtable reply = DaemonHarness.get().request(new SCCD002(), "<message><code>0WSRQCT152</code><refer>R2</refer><list>"
                + "<row><mapwf_cardid>2001</mapwf_cardid></row><row><mapwf_cardid>9999</mapwf_cardid></row></list></message>");

        assertEquals("0WSRPCT152", reply.get("code"));
        assertEquals("R2", reply.get("refer"));
        assertEquals("000", reply.get("errorcode"));
        // The list field comes back as a MessageList whose child nodes compare equal to Hashtables
        // of cardid and status.
        Vector rows = ((MessageList) reply.get("list")).getListChildNode();
        assertEquals(2, rows.size());
        assertEquals(row("2001", "N"), rows.get(0));
        assertEquals(row("9999", "Status not found"), rows.get(1));

        // The reply to a second message lists its own card alone, not the rows of the first.
        reply = DaemonHarness.get().request(new SCCD002(), "<message><code>0WSRQCT152</code><refer>R3</refer><list>"
                + "<row><mapwf_cardid>2001</mapwf_cardid></row></list></message>");
        assertEquals(List.of(row("2001", "N")), ((MessageList) reply.get("list")).getListChildNode());
    }

    /** A daemon of its own, whose database connection the test can close. */
    static class LostConnection extends SCCD002 {
    }

    @Test
    void aMessageWithoutCodeOrAFailedLookupIsAnsweredWithResultN() throws Exception {
        assertEquals("N", DaemonHarness.get().request(new SCCD002(), "<message><refer>R6</refer></message>").get("result"));

        LostConnection daemon = new LostConnection();
        // A class name of its own gives a separate daemon, so closing its connection leaves the
        // shared SCCD002 daemon working.
        DaemonHarness.get().startConnected(daemon);
        daemon.getConnection().close();
        Hashtable reply = DaemonHarness.get().request(daemon, "<message><code>0WSRQCT152</code><refer>R7</refer><list>"
                + "<row><mapwf_cardid>2001</mapwf_cardid></row></list></message>");
        assertEquals("N", reply.get("result"));
        // The reason carries the database error text, which mentions the closed connection.
        assertTrue(reply.get("reason").toString().contains("closed"), reply.toString());
    }

    static Hashtable row(String cardid, String status) {
        Hashtable row = new Hashtable();
        row.put("cardid", cardid);
        row.put("status", status);
        return row;
    }
}
