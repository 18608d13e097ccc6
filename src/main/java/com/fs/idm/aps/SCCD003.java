/*
 * A daemon program, started from main, that takes one XML message at a time and returns a reply
 * XML. processing parses the message, stores the header's code and refer in fields and dispatches
 * on the part of the code after its fifth character. Only CT152 has a handler, which writes a
 * customer with its addresses and accounts as table rows. Any failure becomes a reply with result
 * "N" built by MessageStd. The handler copies top-level values into the G_ fields, and
 * getListValue fills the address or account fields for each list row and calls the insert methods,
 * which read those same fields; the top-level values must therefore be set before the lists are
 * walked. All inserts go through insertRow on the daemon's connection, and most G_ fields are
 * cleared at the start of each message or row.
 */
package com.fs.idm.aps;

import com.fs.bean.MAPWFData;
import com.fs.bean.TableData;
import com.fs.bean.misc.Trace;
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Uses IMDaemon's connection helpers (getConnection, isCheckDBConnected, setDBConnected,
 * checkDBCount); processing takes one XML message and returns the reply XML.
 */
public class SCCD003 extends IMDaemon {

	/**
	 * RCS keyword string, returned unchanged by getProgramname.
	 */
	private final String programname = "$RCSfile: SCCD003.java,v $";
	/**
	 * Message code and refer from the header of the current message; each call to processing
	 * overwrites them, and every reply built afterwards reuses them.
	 */
	private String G_code = "";
	private String G_refer = "";
        /**
         * Top-level customer fields, cleared at the start of isModuleCodeCT152 and read by
         * insertTcustomer; G_custcode is also written into every address and account row.
         */
        private String G_custcode = "";
        private String G_customer = "";
        private String G_cardid = "";
        private String G_cardidissuedate = "";
        private String G_cardexpiredate = "";
        private String G_birthday = "";
        private String G_sex = "";
        private String G_nationcode = "";
        private String G_titlecode = "";
        private String G_lname = "";
        private String G_lsurname = "";
        private String G_ename = "";
        private String G_esurname = "";
        private String G_email = "";
        /**
         * Address fields for one list_addr row; getListValue clears and refills them for each row
         * before insertTcustaddr reads them.
         */
        private String G_addrtype = "";
        private String G_addr1 = "";
        private String G_addr2 = "";
        private String G_addr3 = "";
        private String G_countrycode = "";
        private String G_telno = "";
        private String G_mobile = "";
        private String G_faxno = "";
        /**
         * Account fields for one list_account row, handled the same way and passed to
         * insertTcustaccstatus and insertTcustacct.
         */
        private String G_account = "";
        private String G_custacct = "";
        private String G_branch = "";
        private String G_xchgmkt = "";
        private String G_mktid = "";
        private String G_product = "";
        private String G_oldflag = "";

        /**
         * Shared by setValueForInsert, which sets its columns, and setMsgList, which retrieves
         * with it; nothing in this class resets it between messages.
         */
        private MAPWFData mapwf = new MAPWFData();
 
        /**
         * Passed into the CT152 reply together with G_hash.
         */
        private MessageList ms = new MessageList();
        /**
         * Body of the CT152 reply; cleared just before that reply is built.
         */
        private Hashtable G_hash = new Hashtable();


	public SCCD003() {
		super("SCCD003");
	}

	/**
	 * Builds the reply code from a request code. Only a code of exactly 10 characters is
	 * rewritten. Otherwise it comes back unchanged, a null code too.
	 */
	public static String getAwsMSGCode(String _code, boolean iscomplete) {
		// Example: "0ABRQCT152" splits into sendfrom A, sendto B, type RQ and subcode CT152, and
		// comes back as "0ABRPCT152"; in this branch the first character is always replaced by
		// "0".
		if (_code != null && _code.length() == 10) {
			String sendfrom = _code.substring(1, 2);
			String sendto = _code.substring(2, 3);
			String messagetype = _code.substring(3, 5);
			String subcode = _code.substring(5);
			// RQ becomes RP, SD stays SD, and AP becomes AC or RJ depending on iscomplete; any
			// other type passes through, so "1ABXYCT152" becomes "0ABXYCT152".
			if (messagetype.equals("RQ"))
				messagetype = "RP";
			else if (messagetype.equals("SD"))
				messagetype = "SD";
			else if (messagetype.equals("AP")) {
				if (iscomplete)
					messagetype = "AC";
				else
					messagetype = "RJ";
			}
			_code = "0" + sendfrom + sendto + messagetype + subcode;
		}
		return _code;
	}

	public static void main(String[] args) {
		try {
                        SCCD003 daemon = new SCCD003();
			// Any exception thrown during startup is only printed, and main then returns.
			daemon.startApplication(args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public String processing(String xmlmessage) {
              
             	String msgresponse = "";

               	// Collects result and reason for every error reply built in this method.
               	Hashtable hresult = new Hashtable();

		// gen DOMReader
		DOMReader dom = new DOMReader();
		dom.setEncoding("UTF-8");
		dom.setConverter(0);
		try {
			dom.loadXML(xmlmessage);
			dom.setEncoding("UTF-8");
		} catch (Exception ex) {
			SmarteUtil.showLog(ex, "WARNING");
			// No code or refer has been read yet, so the reply uses a fixed code and puts the
			// current time where the refer would go.
			hresult.put("result", "N");
			hresult.put("reason", ex.getMessage());
			return MessageStd.createMessageStd("0DARPER002",
					new Date().toString(), hresult);
		}

                // The same map is later handed to the CT152 handler, which reads the customer
                // fields and the list from it.
                Hashtable Hash = new Hashtable();

		// get Head
		try {
                       // The message code and refer taken from the header drive routing and every
                       // later reply. A missing code makes substring throw below, and the catch-all
                       // there replies with result "N" and no code.
                       Hash  = MessageStd.isParaToHash(dom);
                       G_code = (String) Hash.get("code");
                       G_refer = (String) Hash.get("refer");

		} catch (Exception ex) {
			// Same fixed reply as for a message that does not parse.
			SmarteUtil.showLog(ex, "WARNING");
			hresult.put("result", "N");
			hresult.put("reason", ex.getMessage());
			return MessageStd.createMessageStd("0DARPER002",
					new Date().toString(), hresult);
		}

		Trace
				.debug("===========================================================================");
		Trace.debug("|   Message Code ["
				+ G_code + "]");
		Trace
				.debug("===========================================================================");

		// The check does not return early: the handler below still runs, and any error reply later
		// in this method puts its own result and reason into hresult.
		if (!isCheckDBConnected()) {
			hresult.put("result", "N");
                        hresult.put("reason", SmarteUtil
					.showLog("Sorry Database isn't Connected", "WARNING"));
		}

                try {

                    // module code follows the first five characters of the message code
                    String modulecode = G_code.substring(5);
                    System.out.println("::::::: " + modulecode + " :::::::");

                    // Example: code "0ABRQCT152" gives module code "CT152". Every other module
                    // gets result "N" and the code rewritten by getAwsMSGCode with iscomplete
                    // false.
                    if (modulecode.equals("CT152"))
                        msgresponse = isModuleCodeCT152(Hash);
                    else {
                         // No definite message format handler, return error 
                         hresult.put("result", "N");
                         hresult.put("reason", SmarteUtil.showLog("Sorry Message not found messagetype", "WARNING"));
                         msgresponse = MessageStd.createMessageStd(getAwsMSGCode(
                             G_code, false), G_refer, hresult);
                    }
                }
                catch(SQLException exSql) {
				// Four SQL error codes clear the connected flag through setDBConnected(false).
				// Every SQL error, listed or not, then produces an error reply with the driver's
				// message as reason. A non-SQL failure wrapped by insertRow also lands here, with
				// error code 0, so it leaves the flag alone.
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
				msgresponse = MessageStd.createMessageStd(getAwsMSGCode(
								G_code, false), G_refer, hresult);
                }
                catch(Throwable thw) {
			// Any other failure, such as a header or list value that fails its cast, gets the same
			// error reply.
			hresult.put("result", "N");
			hresult.put("reason", thw.getMessage());
			msgresponse = MessageStd.createMessageStd(getAwsMSGCode(
							G_code, false), G_refer, hresult);
                }

		
		// Runs after the handler on success and on error; the two early returns for parse and
		// header failures skip it.
		checkDBCount();

		return msgresponse;
	}

         /**
          * Returns -1 for any custcode and looks nothing up.
          */
         public int chkCustcode(String custcode){
         
            int result = -1;
            System.out.println("\n--------------chkCustcode--------------");
           return result;
   
         }

         /**
          * Appends this class's name and revision string to the version text from IMDaemon.
          */
         public String fetchVersion() {
	  	return super.fetchVersion()
				+ SCCD003.class + "="
				+ "$Revision: FS-20140402-160606 $";
         }

         /**
          * Copies known keys from each row of a list into the instance fields, then writes the
          * row's records. Key matching ignores case. Unknown keys are skipped.
          */
         public int getListValue(Vector vlist,String tablename) throws SQLException {

             // Holds the count from the last row written; an empty list, or a table name other
             // than the two handled, returns 0.
             int result = 0;
             if (tablename.equalsIgnoreCase("list_addr")) {
                for (int i = 0; i <= vlist.size() - 1; i++) {

                    // Each element must be a Hashtable of String keys and values, or the cast
                    // throws ClassCastException.
                    Hashtable hashkeylist = (Hashtable) vlist.elementAt(i);
                    Enumeration listkey = hashkeylist.keys();
                    // Each row starts with its address fields empty.
                    G_addrtype = G_addr1 = G_addr2 = G_addr3 = G_countrycode = G_telno = G_mobile = G_faxno = "";

                    // loop for all module
                    while (listkey.hasMoreElements()) {

                        String key = (String) listkey.nextElement();
                        if (key.equalsIgnoreCase("addrtype")){
                             G_addrtype = (String) hashkeylist.get(key);
                             System.out.println("\n-------------addrtype-------------" + G_addrtype);
                        }
                        else if (key.equalsIgnoreCase("addr1")) {
                             G_addr1 = (String) hashkeylist.get(key);
                             System.out.println("\n-------------addr1-------------" + G_addr1);
                        }
                        else if (key.equalsIgnoreCase("addr2")) {
                             G_addr2 = (String) hashkeylist.get(key);
                             System.out.println("\n-------------addr2-------------" + G_addr2);
                        }
                        else if (key.equalsIgnoreCase("addr3")) {
                             G_addr3 = (String) hashkeylist.get(key);
                             System.out.println("\n-------------addr3-------------" + G_addr3);
                        }
                        else if (key.equalsIgnoreCase("countrycode")) {
                             G_countrycode = (String) hashkeylist.get(key);
                             System.out.println("\n-------------countrycode-------------" + G_countrycode);
                        }
                        else if (key.equalsIgnoreCase("telno")) {
                             G_telno = (String) hashkeylist.get(key);
                             System.out.println("\n-------------telno-------------" + G_telno);
                        }
                        else if (key.equalsIgnoreCase("mobile")) {
                             G_mobile = (String) hashkeylist.get(key);
                             System.out.println("\n-------------mobile-------------" + G_mobile);
                        }
                        else if (key.equalsIgnoreCase("faxno")) {
                             G_faxno = (String) hashkeylist.get(key);
                             System.out.println("\n-------------faxno-------------" + G_faxno);
                        }
                    }

                    // insertTcustaddr reads G_custcode itself, so the top-level fields must be
                    // read before this list is walked.
                    result = insertTcustaddr();
                }
             }
             else if (tablename.equalsIgnoreCase("list_account")){

                // Each row starts with its account fields empty, so a field that is missing from a
                // row is written empty.
                for (int i = 0; i <= vlist.size() - 1; i++) {

                    Hashtable hashkeylist = (Hashtable) vlist.elementAt(i);
                    Enumeration listkey = hashkeylist.keys();
                    G_account = G_custacct = G_branch = G_xchgmkt = G_mktid = G_product = G_oldflag = "";

                    // loop for all module
                    while (listkey.hasMoreElements()) {

                        String key = (String) listkey.nextElement();
                        if (key.equalsIgnoreCase("account")){
                             G_account = (String) hashkeylist.get(key);
                             System.out.println("\n-------------account-------------" + G_account);
                        }
                        else if (key.equalsIgnoreCase("custacct")) {
                             G_custacct = (String) hashkeylist.get(key);
                             System.out.println("\n-------------custacct-------------" + G_custacct);
                        }
                        else if (key.equalsIgnoreCase("branch")) {
                             G_branch = (String) hashkeylist.get(key);
                             System.out.println("\n-------------branch-------------" + G_branch);
                        }
                        else if (key.equalsIgnoreCase("xchgmkt")) {
                             G_xchgmkt = (String) hashkeylist.get(key);
                             System.out.println("\n-------------xchgmkt-------------" + G_xchgmkt);
                        }
                        else if (key.equalsIgnoreCase("mktid")) {
                             G_mktid = (String) hashkeylist.get(key);
                             System.out.println("\n-------------mktid-------------" + G_mktid);
                        }
                        else if (key.equalsIgnoreCase("product")) {
                             G_product = (String) hashkeylist.get(key);
                             System.out.println("\n-------------product-------------" + G_product);
                        }
                        else if (key.equalsIgnoreCase("oldflag")) {
                             G_oldflag = (String) hashkeylist.get(key);
                             System.out.println("\n-------------oldflag-------------" + G_oldflag);
                        }
                    }

                    // Called once per account row. Only the result of the second call is kept.
                    result = insertTcustaccstatus(G_account,G_xchgmkt,G_product,G_mktid,"N");
                    // G_custcode comes from the top-level message, not from the row; the lists are
                    // read after the top-level fields, so it is already set.
                    result = insertTcustacct(G_account,G_custcode,G_custacct,G_branch);
                }
             }

             return result;
         }

         public String getProgramname() {
                return programname;
	}

        /**
         * The insert methods below log their arguments, write one row with the daemon's
         * connection and return the update count; insertTuser only logs and returns 1.
         */
        public int insertTcustaccstatus(String account,String xchgmkt,String product,String mktid,String accstatus) throws SQLException {
         
            System.out.println("\n--------------insertTcustaccstatus--------------" + account + " " +xchgmkt + " " + product + " " +mktid + " " + accstatus);
           // The status comes from the caller; getListValue always passes "N".
           return insertRow("tcustaccstatus", "account,xchgmkt,product,mktid,accstatus", account, xchgmkt, product, mktid, accstatus);
   
         }

        public int insertTcustacct(String account,String custcode,String custacct,String branch) throws SQLException {
         
            System.out.println("\n--------------insertTcustacct--------------" + account + " " + custcode + " " +custacct + " " + branch);
           return insertRow("tcustacct", "account,custcode,custacct,branch", account, custcode, custacct, branch);
   
         }

        public int insertTcustaddr() throws SQLException {
         
            System.out.println("\n--------------insertTcustaddr--------------");
           // insertRow pairs column names with values by position, so both must stay in the same
           // order and count.
           return insertRow("tcustaddr", "custcode,addrtype,addr1,addr2,addr3,countrycode,telno,mobile,faxno", G_custcode,
                   G_addrtype, G_addr1, G_addr2, G_addr3, G_countrycode, G_telno, G_mobile, G_faxno);
   
         }

        public int insertTcustomer() throws SQLException {
         
            System.out.println("\n--------------insertTcustomer--------------");
           // Fourteen columns matched by fourteen values; a new column needs its value added at
           // the same position.
           return insertRow("tcustomer", "custcode,customer,cardid,cardidissuedate,cardexpiredate,birthday,sex,"
                   + "nationcode,titlecode,lname,lsurname,ename,esurname,email", G_custcode, G_customer, G_cardid,
                   G_cardidissuedate, G_cardexpiredate, G_birthday, G_sex, G_nationcode, G_titlecode, G_lname,
                   G_lsurname, G_ename, G_esurname, G_email);
   
         }

        /**
         * Writes one row of the table, values in the order of the comma-separated columns.
         */
        private int insertRow(String tablename, String columns, String... values) throws SQLException {
            // Example: columns "account,custcode" with values "A1","C9" set account=A1 and
            // custcode=C9. Extra values are ignored; fewer values than columns throws
            // ArrayIndexOutOfBoundsException before anything is written.
            TableData row = new TableData(tablename);
            String[] names = columns.split(",");
            for (int i = 0; i < names.length; i++)
                row.setValue(names[i], values[i]);
            // SQL errors pass through as they are, and any other exception is wrapped, so callers
            // and processing only see SQLException.
            try {
                return row.insert(getConnection());
            } catch (SQLException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new SQLException(ex);
            }
        }

        /**
         * Returns 1 without writing anything.
         */
        public int insertTuser(){
         
            int result = 1;
            System.out.println("\n--------------insertTuser--------------");
           return result;
   
         }

         /*
          *  Module code CT152
          */

         public String isModuleCodeCT152(Hashtable hash) throws SQLException {
      
                // Handles the CT152 customer message by copying the top-level fields and then
                // walking the address and account lists: "list" is taken last.
                Vector keys = new Vector(hash.keySet());
                // Only the exact lower-case key "list" is moved to the end, and the list branch
                // below reads its value with hash.get("list").
                if (keys.remove("list")) keys.addElement("list");
                Enumeration hkey = keys.elements();
                int result = -1;
                // Each message starts with its top-level fields empty.
                G_custcode = G_customer = G_cardid = G_cardidissuedate = G_cardexpiredate = G_birthday = G_sex = "";
                G_nationcode = G_titlecode = G_lname = G_lsurname = G_ename = G_esurname = G_email = "";

                // loop find List module value
                while (hkey.hasMoreElements()) { 

                       String key = (String) hkey.nextElement();                       
                       System.out.println("\n\n::::::: key = " + key + " :::::::");

                       // Keys match without regard to case, but each value is read with the key
                       // exactly as it appears in the map.
                       if (key.equalsIgnoreCase("custcode")) {
                          G_custcode = (String) hash.get(key);
                          System.out.println("\n-------------custcode-------------" + G_custcode);
                          // chk duplicate custcode
                          result = chkCustcode(G_custcode);
                       }
                       else if (key.equalsIgnoreCase("customer")) {
                          G_customer = (String) hash.get(key);
                          System.out.println("\n-------------customer-------------" + G_customer);
                       }
                       else if (key.equalsIgnoreCase("cardid")) {
                          G_cardid = (String) hash.get(key);
                          System.out.println("\n-------------cardid-------------" + G_cardid);
                       }
                       else if (key.equalsIgnoreCase("cardidissuedate")) {
                          G_cardidissuedate = (String) hash.get(key);
                          System.out.println("\n-------------cardidissuedate-------------" + G_cardidissuedate);
                       }
                       else if (key.equalsIgnoreCase("cardexpiredate")) {
                          G_cardexpiredate = (String) hash.get(key);
                          System.out.println("\n-------------cardexpiredate-------------" + G_cardexpiredate);
                       }
                       else if (key.equalsIgnoreCase("birthday")) {
                          G_birthday = (String) hash.get(key);
                          System.out.println("\n-------------birthday-------------" + G_birthday);
                       }
                       else if (key.equalsIgnoreCase("sex")) {
                          G_sex = (String) hash.get(key);
                          System.out.println("\n-------------sex-------------" + G_sex);
                       }
                       else if (key.equalsIgnoreCase("nationcode")) {
                          G_nationcode = (String) hash.get(key);
                          System.out.println("\n-------------nationcode-------------" + G_nationcode);
                       }
                       else if (key.equalsIgnoreCase("titlecode")) {
                          G_titlecode = (String) hash.get(key);
                          System.out.println("\n-------------titlecode-------------" + G_titlecode);
                       }
                       else if (key.equalsIgnoreCase("lname")) {
                          G_lname = (String) hash.get(key);
                          System.out.println("\n-------------lname-------------" + G_lname);
                       }
                       else if (key.equalsIgnoreCase("lsurname")) {
                          G_lsurname = (String) hash.get(key);
                          System.out.println("\n-------------lsurname-------------" + G_lsurname);
                       }
                       else if (key.equalsIgnoreCase("ename")) {
                          G_ename = (String) hash.get(key);
                          System.out.println("\n-------------ename-------------" + G_ename);
                       }
                       else if (key.equalsIgnoreCase("esurname")) {
                          G_esurname = (String) hash.get(key);
                          System.out.println("\n-------------esurname-------------" + G_esurname);
                       }
                       else if (key.equalsIgnoreCase("email")) {
                          G_email = (String) hash.get(key);
                          System.out.println("\n-------------email-------------" + G_email);
                       }
                       else if (key.equalsIgnoreCase("list")) { // is List module
                          // The value must be a MessageList. The address list is walked before the
                          // account list, so every address row is written before any account row.
                          MessageList list = (MessageList) hash.get("list");

                          // loop for all module
                          Vector vlist = list.getListChildNode("list_addr");
                          System.out.println("::::::: vlist.size = " + vlist.size() + " :::::::");

                          // check Message found
                          if (vlist.size() > 0) {
                             result = getListValue(vlist,"list_addr");
                             result = 1;
                             if (result == 0) break;
                          }

                          //getList Account
                          vlist = list.getListChildNode("list_account");
                          System.out.println("::::::: vlist.size = " + vlist.size() + " :::::::");

                          // check Message found
                          if (vlist.size() > 0) {
                             result = getListValue(vlist,"list_account");
                             result = 1;
                             if (result == 0) break;
                          }
                      } // is List module
                } // loop find List module value

               // The customer row is written after all address and account rows, and its count is
               // not checked; an SQL error here still reaches the SQL handler in processing.
               insertTcustomer();

               // Emptied for each message, so the CT152 reply carries nothing from G_hash; its
               // code comes from MessageStd.genMsgResponsecode rather than getAwsMSGCode.
               G_hash.clear();
               System.out.println("---------------ms-------------"+ms+"\n\n\n");

                return MessageStd.createMessageStd(MessageStd.genMsgResponsecode(G_code, MessageStd.RP), G_refer, G_hash, ms); 
         }

        /**
         * Only "mapwf" calls retrieveByCardid on the shared mapwf object and copies its card id
         * into G_cardid; any other name returns 0. A connection is fetched in both cases.
         */
        public int setMsgList(String tablename){
      
            System.out.println("\n::::::: retrieve from = " + tablename + " :::::::\n");
            int result = 0;
            try {
               Connection connection = getConnection();

               if ("mapwf".equals(tablename)) {
                  result = mapwf.retrieveByCardid(connection);
                  G_cardid = mapwf.getCardid();
                 
               }

            } catch (Exception ex) {
               // Any failure, including one from getConnection, is logged at SEVERE and reported
               // as 0.
               result = 0;
               Logger.getLogger(SCCD003.class.getName()).log(Level.SEVERE, null, ex);
            }

            return result;
        }

        public String setValueForInsert(String key,Hashtable hash){

  		// Example: "mapwf_cardid" sets column cardid on mapwf and returns "mapwf"; "other_cardid"
  		// sets nothing and returns null, as does any key without an underscore.
  		if (key.contains("_")) {
                   String[] splitKey = key.split("_");
                   String tablename = splitKey[0];
                   // Only the second part is used, so "mapwf_card_id" sets column "card". A key
                   // such as "mapwf_" splits into one part, and this index throws
                   // ArrayIndexOutOfBoundsException.
                   String columnname = splitKey[1];
                   String value = (String) hash.get(key);

                   System.out.println("::::::: tablename = " + tablename + " :::::::");
                   System.out.println("::::::: columnname = " + columnname + " :::::::");

                   if (tablename.equals("mapwf")) {
                       mapwf.setValue(columnname, value);
                   }
                   else {
                         tablename = null;
                   }

                   return tablename;
            }
            else return null;
       }

   } // -- class SCCD003 --//
