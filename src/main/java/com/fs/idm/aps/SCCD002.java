/*
 * A daemon that answers XML request messages. processing parses each message into a hashtable and
 * reads its code and refer. A code whose part from index 5 is CT152 goes to isModuleCodeCT152, and
 * any other code gets a rejection reply. There, keys of the form table_column with table mapwf set
 * fields on the shared MAPWFData, and retrieveProcess then looks up a status by card id. The
 * instance fields carry values between these steps; mapwf is never replaced, so values set for one
 * message stay until overwritten.
 */
package com.fs.idm.aps;

import com.fs.bean.MAPWFData;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.dom.DOMReader;
import com.fs.idm.IMDaemon;
import com.fs.smarte.SmarteUtil;
import com.fs.smarte.xml.MessageList;
import com.fs.smarte.xml.MessageStd;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs as an IMDaemon named SCCD002, and processing is the override that turns each incoming XML
 * message into a reply string.
 */
public class SCCD002 extends IMDaemon
{
  private final String programname = "$RCSfile: SCCD002.java,v $";
  /**
   * Set from the message's "code" entry and reused to build the reply code.
   */
  private String G_code = "";
  private String G_refer = "";
  private String G_cardid = "";
  /**
   * G_cardid and G_status hold the result of the most recent lookup, which listRetrieve copies
   * into each reply row.
   */
  private String G_status = "";
  private MAPWFData mapwf = new MAPWFData();
  /**
   * Reply header values, cleared and refilled for each CT152 message.
   */
  private Hashtable G_hash = new Hashtable();
  private MessageList ms = new MessageList();
  /**
   * Text of the last non-database failure in retrieveProcess; it starts as "unknown", so a failed
   * lookup with no exception reports that.
   */
  private String error = "unknown";

  public SCCD002()
  {
    super("SCCD002");
  }

  // Builds the answer code for a 10-character message code by swapping the message type.
  public static String getAwsMSGCode(String _code, boolean iscomplete)
  {
    // Codes of any other length, and null, are returned unchanged.
    if (_code != null && _code.length() == 10) {
      // Index 0 is dropped and replaced by "0"; 1 is sender, 2 receiver, 3-4 type, 5-9 subcode, so
      // "1ABRQCT152" becomes "0ABRPCT152".
      String sendfrom = _code.substring(1, 2);
      String sendto = _code.substring(2, 3);
      String messagetype = _code.substring(3, 5);
      String subcode = _code.substring(5);

      // RQ becomes RP, SD stays SD, and AP becomes AC or RJ by iscomplete; any other type is kept
      // as is.
      if (messagetype.equals("RQ"))
        messagetype = "RP";
      else if (messagetype.equals("SD"))
        messagetype = "SD";
      else if (messagetype.equals("AP")) {
        if (iscomplete)
          messagetype = "AC";
        else {
          messagetype = "RJ";
        }
      }
      _code = "0" + sendfrom + sendto + messagetype + subcode;
    }

    return _code;
  }

  public static void main(String[] args)
  {
    try
    {
      SCCD002 daemon = new SCCD002();
      daemon.startApplication(args);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Only "mapwf" does any work; any other name leaves result at 0, which callers treat as failure.
   */
  private int retrieveProcess(String tablename)
    throws Throwable
  {
    System.out.println("\n::::::: select from = " + tablename + " :::::::\n");
    int result = 0;

    Connection connection = getConnection();
    try
    {
      if (tablename.equals("mapwf")) {
        this.G_cardid = this.mapwf.getCardid();
        System.out.println("\n\n  =======G_cardid======== " + this.G_cardid + "\n\n");
        // Callers treat a nonzero result as success and zero as failure.
        result = this.mapwf.retrieveStatus(connection);

        // A null or empty status is reported as "Status not found" rather than left blank.
        if ((this.mapwf.getStatus() == null) || (this.mapwf.getStatus().equals(""))) {
          this.G_status = "Status not found";
        } else {
          this.G_status = this.mapwf.getStatus();
        }
        System.out.println("\n\n  =======G_status======== " + this.G_status + "\n\n");
      }
      System.out.println("\n\n  =======AAAA======== ");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // A database error goes on to processing, which marks a lost connection and replies with its
      // reason; any other error gives 0 and its text is the reply's error.
      if (ex instanceof SQLException)
        throw ex;
      result = 0;
      this.error = String.valueOf(ex.getMessage());
    }

    return result;
  }

  private String isModuleCodeCT152(Hashtable hash)
    throws SQLException, Throwable
  {
    // If no key yields a lookup, -1 stays and counts as success: a hash with only "code" and
    // "refer" has no underscore keys, so the reply gets errorcode 000.
    int result = -1;
    // Each message starts with an empty reply list.
    this.ms = new MessageList();

    Vector tbnvect = new Vector();

    // Hashtable key order is undefined, so a failing list can stop the loop before some plain keys
    // have set their values.
    Enumeration hkey = hash.keys();
    while (hkey.hasMoreElements()) {
      String key = (String)hkey.nextElement();
      if (key.equalsIgnoreCase("list")) {
        MessageList list = (MessageList)hash.get("list");
        Vector vlist = list.getListChildNode();
        if (vlist.size() <= 0)
        {
          continue;
        }

        result = listRetrieve(vlist);
        if (result == 0)
          break;
      }
      else
       {
        String tbn = setValueForRetrieve(key, hash);
        if (tbn == null) {
          continue;
        }
        // tbnvect ends up holding each table name once, so each table is queried once after all
        // its values are set.
        if (tbnvect.isEmpty()) {
          tbnvect.add(tbn);
        }
        if (!tbnvect.contains(tbn)) {
          tbnvect.add(tbn);
        }
      }
    }

    Enumeration tbnenum = tbnvect.elements();
    while (tbnenum.hasMoreElements()) {
      String tablename = (String)tbnenum.nextElement();
      result = retrieveProcess(tablename);
      System.out.println(" \n\n\n ************* CCC  " + result);
      if (result == 0)
        break;
    }
    System.out.println("::::::: result = " + result + " :::::::");

    // Nonzero gives errorcode 000; zero gives 999 with the error text, after which error is
    // cleared.
    if (result != 0) {
      this.G_hash.clear();
      this.G_hash.put("errorcode", "000");
    } else {
      this.G_hash.clear();
      this.G_hash.put("error", this.error);
      this.G_hash.put("errorcode", "999");
      this.error = "";
    }

    System.out.println("---------------ms-------------" + this.ms + "\n\n\n");

    // The reply carries the ms list of this message, with the rows that listRetrieve filled.
    return MessageStd.createMessageStd(MessageStd.genMsgResponsecode(this.G_code, MessageStd.RP), this.G_refer, this.G_hash, this.ms);
  }

  /**
   * Each list entry is a hashtable of table_column keys; a row is looked up, and its cardid and
   * status are written to ms at the same index.
   */
  private int listRetrieve(Vector vlist)
    throws Throwable
  {
    int result = 0;
    for (int i = 0; i <= vlist.size() - 1; i++) {
      Hashtable hashkeylist = (Hashtable)vlist.elementAt(i);
      Enumeration listkey = hashkeylist.keys();
      String tablename = "";
      while (listkey.hasMoreElements()) {
        String key = (String)listkey.nextElement();
        // The table name used is the one returned for the last key enumerated in the row.
        tablename = setValueForRetrieve(key, hashkeylist);
      }

      result = retrieveProcess(tablename);
      // The first failing row stops the loop, so later rows get no cardid or status.
      if (result == 0) {
        break;
      }
      this.ms.setField(i, "cardid", this.G_cardid);
      this.ms.setField(i, "status", this.G_status);
    }

    return result;
  }

  private String setValueForRetrieve(String key, Hashtable hash) {
    if (key.contains("_")) {
      // Only the first two parts are used: "mapwf_cardid" gives table mapwf, column cardid, and
      // "mapwf_card_id" gives column "card".
      String[] splitKey = key.split("_");
      String tablename = splitKey[0];
      String columnname = splitKey[1];
      String value = (String)hash.get(key);
      value = BeanUtility.nativeToUnicode(value);
      System.out.println("::::::: key = " + value + " :::::::");

      if (tablename.equals("mapwf")) {
        this.mapwf.setValue(columnname, value);
      } else {
        System.out.println("\n\n ===========key PSPS==============" + key + "\n\n");

        // Keys for any other table yield null, and the caller skips them.
        tablename = null;
        System.out.println(tablename + "\n\n");
      }

      return tablename;
    }

    return null;
  }

  @Override
  public String processing(String xmlmessage)
  {
    String msgresponse = "";

    Hashtable hresult = new Hashtable();

    DOMReader dom = new DOMReader();
    try
    {
      xmlmessage = BeanUtility.unicodeToNative(xmlmessage);

      dom.loadXML(xmlmessage);
    } catch (Exception ex) {
      SmarteUtil.showLog(ex, "WARNING");
      hresult.put("result", "N");
      hresult.put("reason", ex.getMessage());
      // A parse failure has no code or refer yet, so the reply uses a fixed code and the current
      // time as refer.
      return MessageStd.createMessageStd("0DARPER002", new Date().toString(), hresult);
    }

    Hashtable Hash = new Hashtable();
    try
    {
      Hash = MessageStd.isParaToHash(dom);
      this.G_code = (String)Hash.get("code");
      this.G_refer = (String)Hash.get("refer");
    } catch (Exception ex) {
      SmarteUtil.showLog(ex, "WARNING");
      hresult.put("result", "N");
      hresult.put("reason", ex.getMessage());
      return MessageStd.createMessageStd("0DARPER002", new Date().toString(), hresult);
    }
    Trace.debug("===========================================================================");
    Trace.debug("|   Message Code [" + this.G_code + "]");
    Trace.debug("===========================================================================");

    if (!isCheckDBConnected()) {
      hresult.put("result", "N");
      hresult.put("reason", SmarteUtil.showLog("Sorry Database isn't Connected", "WARNING"));
    }

    try
    {
      // For "1ABRQCT152" the module code is "CT152".
      String modulecode = this.G_code.substring(5);
      System.out.println("::::::: " + modulecode + " :::::::");
      if (modulecode.equals("CT152")) {
        msgresponse = isModuleCodeCT152(Hash);
      } else {
        hresult.put("result", "N");
        hresult.put("reason", SmarteUtil.showLog("Sorry Message not found messagetype", "WARNING"));
        msgresponse = MessageStd.createMessageStd(getAwsMSGCode(this.G_code, false), this.G_refer, hresult);
      }
    } catch (SQLException exSql) {
      // These four error codes clear the daemon's connected flag; any SQLException still gets a
      // rejection reply carrying its message.
      if (exSql.getErrorCode() == -908) {
        setDBConnected(false);
      } else if (exSql.getErrorCode() == -79716) {
        setDBConnected(false);
      } else if (exSql.getErrorCode() == -208) {
        setDBConnected(false);
      } else if (exSql.getErrorCode() == -244) {
        setDBConnected(false);
      }
      hresult.put("result", "N");
      hresult.put("reason", exSql.getMessage());
      msgresponse = MessageStd.createMessageStd(getAwsMSGCode(this.G_code, false), this.G_refer, hresult);
    } catch (Throwable thw) {
      hresult.put("result", "N");
      hresult.put("reason", thw.getMessage());
      msgresponse = MessageStd.createMessageStd(getAwsMSGCode(this.G_code, false), this.G_refer, hresult);
    }

    checkDBCount();
    return msgresponse;
  }

  @Override
  public String fetchVersion()
  {
    // Concatenating the Class object adds its toString, "class com.fs.idm.aps.SCCD002", to the
    // parent's version text.
    return super.fetchVersion() + SCCD002.class + "=$Revision: FS-20140402-160606 $";
  }

  @Override
  public String getProgramname()
  {
    return programname;
  }
}
