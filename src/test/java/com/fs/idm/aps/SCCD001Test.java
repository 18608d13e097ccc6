/*
 * Runs SCCD001 as a live daemon through DaemonHarness.request and checks, in the tests' database,
 * what a 0WSRQCT151 message writes. It writes a jtcust row, a derived jtcustcode row, jtcustaddr
 * rows from the list, and a map application with one mapa row per account plus a mapwf row. It
 * also checks the reply fields and the errorcode 999 for failed inserts, with no values carried
 * into the next message. Text that is not XML, or that carries another code, gets result N. Each
 * test uses card ids of its own so that rows from other tests don't mix in.
 */
package com.fs.idm.aps;

import static com.fs.idm.DaemonHarness.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fs.idm.DaemonHarness;

import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class SCCD001Test {

    /** A CT151 message for the card: jtcust and map fields, and two jtcustaddr rows. */
    static String ct151(String cardid, String branch, String extra) {
        // Each field is named table_column, so its prefix picks the table. extra is spliced in
        // among the jtcust fields so a test can add a column. map_custacct uses both "|" and ","
        // as separators, and it yields three accounts.
        return "<message><code>0WSRQCT151</code><refer>R" + cardid + "</refer>"
                + "<jtcust_cardid>" + cardid + "</jtcust_cardid><jtcust_branch>" + branch + "</jtcust_branch>"
                + "<jtcust_etitle>Mr.</jtcust_etitle><jtcust_ename>Somchai</jtcust_ename><jtcust_esurname>Jaidee</jtcust_esurname>"
                + "<jtcust_ttitle>นาย</jtcust_ttitle><jtcust_tname>สมชาย</jtcust_tname><jtcust_tsurname>ใจดี</jtcust_tsurname>"
                + "<jtcust_mktid>M1</jtcust_mktid>" + extra
                + "<map_cardid>" + cardid + "</map_cardid><map_branch>" + branch + "</map_branch><map_mktid>M1</map_mktid>"
                + "<map_custacct>A1|A2,A3</map_custacct><list>"
                + "<jtcustaddr><jtcustaddr_cardid>" + cardid + "</jtcustaddr_cardid><jtcustaddr_addrtype>1</jtcustaddr_addrtype>"
                + "<jtcustaddr_addr1>กรุงเทพ</jtcustaddr_addr1></jtcustaddr>"
                + "<jtcustaddr><jtcustaddr_cardid>" + cardid + "</jtcustaddr_cardid><jtcustaddr_addrtype>2</jtcustaddr_addrtype>"
                + "<jtcustaddr_addr1>Chiang Mai</jtcustaddr_addr1></jtcustaddr></list></message>";
    }

    /**
     * Each call passes a new SCCD001 but reaches the one daemon already running, since the harness
     * starts only the first daemon of a class name.
     */
    static Hashtable open(String text) throws Exception {
        return DaemonHarness.get().request(new SCCD001(), text);
    }

    @Test
    void aCT151MessageOpensTheAccountInEachTable() throws Exception {
        Hashtable reply = open(ct151("1001", "01", ""));
        // The reply code is the request code with RQ turned to RP, and refer is echoed back.
        assertEquals("0WSRPCT151", reply.get("code"));
        assertEquals("R1001", reply.get("refer"));
        assertEquals("1001", reply.get("cardid"));
        assertEquals("000", reply.get("errorcode"));

        assertEquals(List.of("01,Mr.,Somchai,Jaidee,นาย,สมชาย,ใจดี,M1"),
                query("select branch, etitle, ename, esurname, ttitle, tname, tsurname, mktid from jtcust where cardid = ?", "1001"));
        // The full names are built as title and first name, a space, then surname, once in each
        // language; the credit line defaults to 0.00.
        assertEquals(List.of("01,Mr.Somchai Jaidee,นายสมชาย ใจดี,M1,0.00"),
                query("select branch, efullname, lfullname, mktid, appcreditline from jtcustcode where cardid = ?", "1001"));
        assertEquals(List.of("1,กรุงเทพ", "2,Chiang Mai"),
                query("select addrtype, addr1 from jtcustaddr where cardid = ? order by addrtype", "1001"));
        List<String> map = query("select applicationid, branch, custacct, mktid, creditline from map where cardid = ?", "1001");
        assertEquals(1, map.size());
        // The application id is generated, so it is read back and used to find the mapa and mapwf
        // rows.
        String applicationid = map.get(0).split(",")[0];
        // custacct is stored as sent, and its own comma adds a column break to the joined row
        // string.
        assertEquals(applicationid + ",01,A1|A2,A3,M1,0.00", map.get(0));
        // Each of A1, A2 and A3 gets a mapa row with frontname O and the map's mktid.
        assertEquals(List.of("A1,O,M1", "A2,O,M1", "A3,O,M1"),
                query("select acctcode, frontname, mktid from mapa where applicationid = ? order by acctcode", applicationid));
        // A new application starts its workflow with status N.
        assertEquals(List.of("1001,N"), query("select cardid, status from mapwf where applicationid = ?", applicationid));
    }

    @Test
    void eachApplicationOfABranchGetsItsOwnId() throws Exception {
        open(ct151("1101", "07", ""));
        // The second message drops map_mktid to show that nothing of the first message's value is
        // reused.
        open(ct151("1102", "07", "").replace("<map_mktid>M1</map_mktid>", ""));
        List<String> ids = query("select applicationid from map where branch = ? order by applicationid", "07");
        assertEquals(2, ids.size());
        assertNotEquals(ids.get(0), ids.get(1));
        // The '07%' pattern finds the same two ids in mapwf, so both ids begin with the branch 07.
        assertEquals(ids, query("select applicationid from mapwf where applicationid like ? order by applicationid", "07%"));

        // The second message has no map_mktid: its map and mapa rows keep none of the first's.
        assertEquals(List.of(""), query("select mktid from map where cardid = ?", "1102"));
        // The missing mktid is stored as an empty string in map and in each of the three mapa
        // rows; an SQL null would read back as "null".
        assertEquals(List.of("", "", ""),
                query("select a.mktid from mapa a join map m on m.applicationid = a.applicationid where m.cardid = ?", "1102"));
    }

    @Test
    void aColumnThatTheTableLacksIsAnsweredWithErrorcode999() throws Exception {
        // The unknown column makes the insert fail; the reply says 999 and the card has no jtcust
        // row.
        Hashtable reply = open(ct151("1201", "01", "<jtcust_nosuchcolumn>x</jtcust_nosuchcolumn>"));
        assertEquals("999", reply.get("errorcode"));
        assertEquals(List.of(), query("select cardid from jtcust where cardid = ?", "1201"));

        // The next message is not spoilt by the column of the one before.
        assertEquals("000", open(ct151("1202", "01", "")).get("errorcode"));

        // A list row that fails is answered 999 too, and the next message gets no value of this one.
        reply = open(ct151("1203", "01", "").replace("<jtcustaddr_addr1>Chiang Mai</jtcustaddr_addr1>", "<jtcustaddr_floor>9</jtcustaddr_floor>"));
        assertEquals("999", reply.get("errorcode"));
        open(ct151("1204", "01", "").replace("<jtcust_ename>Somchai</jtcust_ename>", ""));
        // Unlike the missing mktid, the missing ename is stored as SQL null, not as the earlier
        // message's value.
        assertEquals(List.of("null"), query("select ename from jtcust where cardid = ?", "1204"));
        // A message without any of the usual fields gets an empty cardid in the reply.
        assertEquals("", open("<message><code>0WSRQCT151</code><refer>R1205</refer><tcustscoredetail_cardid>1205</tcustscoredetail_cardid></message>").get("cardid"));
    }

    @Test
    void textThatIsNotXmlOrAnotherModuleIsAnsweredWithResultN() throws Exception {
        // Text that does not parse is answered with code 0DARPER001 and result N.
        Hashtable reply = open("not xml");
        assertEquals("0DARPER001", reply.get("code"));
        assertEquals("N", reply.get("result"));

        // Another module's code is answered with its own RP code, its refer and result N.
        reply = open("<message><code>0WSRQCT152</code><refer>R9</refer></message>");
        assertEquals("0WSRPCT152", reply.get("code"));
        assertEquals("R9", reply.get("refer"));
        assertEquals("N", reply.get("result"));

        // With no code at all, the reply still carries result N.
        assertEquals("N", open("<message><refer>R8</refer></message>").get("result"));
    }
}
