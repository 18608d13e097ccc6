/*
 * Checks how SCCD003 handles a 0WSRQCT152 customer message. The top-level fields fill tcustomer,
 * each list_addr row a tcustaddr row, and each list_account row both a tcustacct and a
 * tcustaccstatus row. Another module's code, a missing code and a failed insert are each answered
 * with result N.
 */
package com.fs.idm.aps;

import static com.fs.idm.DaemonHarness.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.idm.DaemonHarness;

import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class SCCD003Test {

    /**
     * Each call passes a new SCCD003 but reaches the daemon already running under that class name.
     */
    static Hashtable send(String text) throws Exception {
        return DaemonHarness.get().request(new SCCD003(), text);
    }

    @Test
    void aCT152CustomerMessageWritesTheCustomersRecords() throws Exception {
        // The second address has no telno and the second account no mktid; both are expected back
        // as empty.
        Hashtable reply = send("<message><code>0WSRQCT152</code><refer>R3</refer><list>"
                + "<list_addr><addrtype>1</addrtype><addr1>Bangkok</addr1><telno>021</telno></list_addr>"
                + "<list_addr><addrtype>2</addrtype><addr1>Chiang Mai</addr1></list_addr>"
                + "<list_account><account>AC1</account><custacct>A1</custacct><branch>01</branch><xchgmkt>SET</xchgmkt>"
                + "<mktid>M1</mktid><product>EQ</product></list_account>"
                + "<list_account><account>AC2</account><custacct>A2</custacct><branch>02</branch><xchgmkt>TFEX</xchgmkt>"
                + "<product>DE</product></list_account></list>"
                + "<custcode>C001</custcode><customer>Somchai Jaidee</customer><cardid>3001</cardid><sex>M</sex>"
                + "<ename>Somchai</ename><esurname>Jaidee</esurname><email>s@example.com</email></message>");
        assertEquals("0WSRPCT152", reply.get("code"));
        assertEquals("R3", reply.get("refer"));

        assertEquals(List.of("C001,Somchai Jaidee,3001,M,Somchai,Jaidee,s@example.com"),
                query("select custcode, customer, cardid, sex, ename, esurname, email from tcustomer where custcode = ?", "C001"));
        assertEquals(List.of("1,Bangkok,021", "2,Chiang Mai,"),
                query("select addrtype, addr1, telno from tcustaddr where custcode = ? order by addrtype", "C001"));
        assertEquals(List.of("AC1,A1,01", "AC2,A2,02"),
                query("select account, custacct, branch from tcustacct where custcode = ? order by account", "C001"));
        // Each account starts with accstatus N, and the mktid missing from AC2 reads back empty.
        assertEquals(List.of("AC1,SET,EQ,M1,N", "AC2,TFEX,DE,,N"),
                query("select account, xchgmkt, product, mktid, accstatus from tcustaccstatus where account like ? order by account", "AC%"));

        // A row or message without a field stores it empty, not the value of an earlier one.
        send("<message><code>0WSRQCT152</code><refer>R6</refer><custcode>C003</custcode><cardid>3003</cardid></message>");
        // Only custcode and cardid are given; the other columns read back empty, which also shows
        // that nothing of C001's values remains.
        assertEquals(List.of("C003,,3003,,,,"),
                query("select custcode, customer, cardid, sex, ename, esurname, email from tcustomer where custcode = ?", "C003"));
    }

    @Test
    void anotherModuleCodeOrAFailedInsertIsAnsweredWithResultN() throws Exception {
        Hashtable reply = send("<message><code>0WSRQCT151</code><refer>R4</refer></message>");
        assertEquals("0WSRPCT151", reply.get("code"));
        assertEquals("N", reply.get("result"));

        // A 300-character sex value makes the insert fail, and the database error in the reason
        // names the SEX column.
        reply = send("<message><code>0WSRQCT152</code><refer>R5</refer><custcode>C002</custcode><sex>" + "M".repeat(300)
                + "</sex></message>");
        assertEquals("0WSRPCT152", reply.get("code"));
        assertEquals("N", reply.get("result"));
        assertTrue(reply.get("reason").toString().contains("SEX"), reply.toString());

        // A message with no code also gets result N.
        assertEquals("N", send("<message><refer>R7</refer><custcode>C009</custcode></message>").get("result"));
    }
}
