/*
 * Answers CT151 request messages by writing their fields to database tables. processing converts
 * the text to native encoding, parses it into a hashtable, keeps its code and refer, and picks the
 * handler from the code after its fifth character. isModuleCodeCT151 fills the beans through
 * setValueForInsert, inserts repeated rows through listInsert and the remaining tables through
 * insertProcess, then builds a reply with errorcode 000 or 999. Parse failures get fixed error
 * codes; other failures get a reply whose code getAwsMSGCode turns into the reject form.
 */
package com.fs.idm.aps;

import com.fs.bean.JFATCAData;
import com.fs.bean.JTACCPAYMENTData;
import com.fs.bean.JTACCSTATUSData;
import com.fs.bean.JTCUSTADDRData;
import com.fs.bean.JTCUSTBRKData;
import com.fs.bean.JTCUSTCODEData;
import com.fs.bean.JTCUSTDETAILData;
import com.fs.bean.JTCUSTData;
import com.fs.bean.JTCUSTINFO2Data;
import com.fs.bean.JTCUSTINFOData;
import com.fs.bean.JTCUSTINVESTData;
import com.fs.bean.JTCUSTPSNData;
import com.fs.bean.JTCUSTXMKTData;
import com.fs.bean.MAPAData;
import com.fs.bean.MAPData;
import com.fs.bean.MKYCData;
import com.fs.bean.TCUSTSCOREDETAILData;
import com.fs.bean.TCUSTSCOREData;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.customer.process.ProcessPreOpenAccount;
import com.fs.customer.util.CustLibrary;
import com.fs.dom.DOMReader;
import com.fs.idm.IMDaemon;
import com.fs.smarte.SmarteUtil;
import com.fs.smarte.xml.MessageList;
import com.fs.smarte.xml.MessageStd;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles CT151 messages: fields named table_column are copied into one bean per table, then each
 * table with data is inserted. The beans and G_ fields are instance state, emptied at the start of
 * each message, so one instance must not process two messages at once.
 */
public class SCCD001 extends IMDaemon {
	
	/**
	 * Returned by getProgramname; the text is an RCS keyword string.
	 */
	private final String programname	= "$RCSfile: SCCD001.java,v $";
	/**
	 * Message code and reference of the message being handled; processing sets them, and every
	 * reply is built from them.
	 */
	private String G_code		= "";
	private String G_refer		= "";
	/**
	 * Card id of the last table inserted; it is sent back in the reply, and it is empty when no
	 * table set it.
	 */
	private String G_cardid		= "";
	/**
	 * Set only by the map insert: the map bean's branch and the application id generated for it.
	 */
	private String G_branch		= "";
	private String G_applicationid = "";
	private JTACCPAYMENTData	jtaccpayment			= new JTACCPAYMENTData();
	private JTCUSTADDRData		jtcustaddr 				= new JTCUSTADDRData();
	private JTCUSTData			jtcust					= new JTCUSTData();	
	private JTCUSTCODEData		jtcustcode				= new JTCUSTCODEData();
	private JTCUSTINFOData		jtcustinfo				= new JTCUSTINFOData();
	private JTCUSTINFO2Data 	jtcustinfo2 			= new JTCUSTINFO2Data();
	private JTCUSTINVESTData	jtcustinvest 			= new JTCUSTINVESTData();
	private JTCUSTPSNData		jtcustpsn				= new JTCUSTPSNData();
	private MKYCData			mkyc 					= new MKYCData();
	private JTCUSTXMKTData		jtcustxmkt				= new JTCUSTXMKTData();
	private JTCUSTBRKData 		jtcustbrk 				= new JTCUSTBRKData();
	private TCUSTSCOREDETAILData tcustscoredetail		= new TCUSTSCOREDETAILData();	
	private TCUSTSCOREData		tcustscore				= new TCUSTSCOREData();
	private MAPData				map						= new MAPData();
	private JTACCSTATUSData		jtaccstatus 			= new JTACCSTATUSData();
	private JTCUSTDETAILData	jtcustdetail 			= new JTCUSTDETAILData();
	private MAPAData			mapa                    = new MAPAData();
	private JFATCAData jfatca = new JFATCAData();
	/**
	 * Reply fields, cleared and refilled for each CT151 reply.
	 */
	private Hashtable G_hash		= new Hashtable();
	/**
	 * Message of the last insert exception; it is put in a failed reply and then emptied, so a
	 * failure without an exception reports "unknown" at first and an empty text after any earlier
	 * failed reply.
	 */
	private String error		= "unknown";
	
	
	
	public SCCD001()
	{
		super("SCCD001");
	}
	
	/**
	 * main for execute directly
	 * @param args
	 */
	public static void main(String[] args)
	{
		try
		{
			// Runs as a stand-alone daemon: startApplication receives the command-line arguments,
			// and any exception is only printed.
			SCCD001 daemon = new SCCD001();	
			daemon.startApplication(args);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	/**
	 * For a 10-character code, drops the first character, keeps sender and receiver, and maps the
	 * type RQ to RP and AP to AC or RJ by iscomplete; other lengths and null are returned unchanged.
	 * Example: "0ABRQCT151" becomes "0ABRPCT151".
	 */
	public static String getAwsMSGCode(String _code,boolean iscomplete){
		
		if(_code != null && _code.length() == 10){
			  String sendfrom = _code.substring(1,2);
			  String sendto = _code.substring(2,3);
			  String messagetype = _code.substring(3,5);
			  String subcode = _code.substring(5);
			  
			  if(messagetype.equals("RQ"))
				  messagetype = "RP";
			  else if(messagetype.equals("SD"))
				  messagetype = "SD";
			  else if(messagetype.equals("AP")){
				  if(iscomplete)
					  messagetype = "AC";
				  else
					  messagetype = "RJ";
			  }

			  // Types other than RQ and AP, e.g. SD or an unknown pair, pass through unchanged.
			  _code = "0"+sendfrom+sendto+messagetype+subcode;
		}
		
		return _code;
	}
	/**
	 * Inserts the bean for one table name on the connection from getConnection and returns the row
	 * count its insert reports; callers treat 0 as failure. An unknown name inserts nothing and
	 * also yields 0. Exceptions are caught, printed and kept in error, so only throwables that are
	 * not Exceptions escape.
	 */
	private int insertProcess(String tablename) throws Throwable
	{
		
		//TODO Create Global Variable
		GlobalBean fsGlobalBean = new GlobalBean();
		// The global bean is used only by ProcessPreOpenAccount in the map branch; the other
		// branches ignore it.
		fsGlobalBean.setFsSection("CTDB");
		fsGlobalBean.setFsProg("SCCD001");
		BeanFormat bformat = new BeanFormat();
		fsGlobalBean.setFsVar("fsSystemDate",bformat.formatDate(CustLibrary.getSystemDate(),"yyyy/MM/dd"));
		
		System.out.println("\n::::::: insert into = " + tablename + " :::::::\n");
		int result = 0;
		Connection connection = getConnection();
		try{
			if(tablename.equals("jtcust"))
			{  
				G_cardid = jtcust.getCardid();
				
				// Both counts are added, so a customer row and its code row give 1 + 1 = 2;
				// jtcustcode was filled from jtcust by setValueForInsert.
				result += jtcust.insert(connection);
				result += jtcustcode.insert(connection);
				System.out.println(" \n\n\n ***************** KSE ");
			}
			else if(tablename.equals("jtcustinfo"))
			{
				G_cardid = jtcustinfo.getCardid();
				result = jtcustinfo.insert(connection);
			}
			else if(tablename.equals("jtcustinfo2"))
			{
				G_cardid = jtcustinfo2.getCardid();
				result = jtcustinfo2.insert(connection);
			}
			else if(tablename.equals("jtcustaddr"))
			{
				G_cardid = jtcustaddr.getCardid();
				result = jtcustaddr.insert(connection);
			}
			else if(tablename.equals("jtcustinvest"))
			{
				G_cardid = jtcustinvest.getCardid();
				result = jtcustinvest.insert(connection);
			}
			else if(tablename.equals("mkyc"))
			{
				G_cardid = mkyc.getCardid();
				result = mkyc.insert(connection);
			}
			else if(tablename.equals("jtcustpsn"))
			{
				G_cardid = jtcustpsn.getCardid();
				result = jtcustpsn.insert(connection);
			}
			else if(tablename.equals("jtaccpayment"))
			{
				G_cardid = jtaccpayment.getCardid();
				result = jtaccpayment.insert(connection);
			}
			else if(tablename.equals("jtcustxmkt"))
			{
				G_cardid = jtcustxmkt.getCardid();
				result = jtcustxmkt.insert(connection);
			}
			else if(tablename.equals("jtcustbrk"))
			{
				G_cardid = jtcustbrk.getCardid();
				result = jtcustbrk.insert(connection);
			}
			else if(tablename.equals("tcustscoredetail"))
			{
				// This branch leaves G_cardid as an earlier table set it.
				result = tcustscoredetail.insert(connection);
			}
			else if(tablename.equals("tcustscore"))
			{
				G_cardid = tcustscore.getCardid();
				result = tcustscore.insert(connection);
			}
			else if(tablename.equals("jtaccstatus"))
			{
				G_cardid = jtaccstatus.getCardid();
				result = jtaccstatus.insert(connection);
			}
			else if(tablename.equals("jtcustdetail"))
			{
				G_cardid = jtcustdetail.getCardid();
				result = jtcustdetail.insert(connection);
			}
			else if(tablename.equals("map"))
			{
				
				G_cardid = map.getCardid();
				G_branch = map.getBranch();
				
				// The application id is generated for the map bean's branch before any account row
				// is written, because each row carries it.
				ProcessPreOpenAccount aprocess = new ProcessPreOpenAccount(fsGlobalBean,connection,map.getCustacct(),map.getMktid(),"");
				aprocess.genApplicationid(G_branch);
				G_applicationid = aprocess.getApplicationid();
				
				// Accounts may be separated by | or by a comma: "A1|A2,A3" gives three rows, A1,
				// A2 and A3, all with the same application id and market.
				String _custacct = map.getCustacct().replace("|", ","); 
				String[] custacct_cut = _custacct.split(",");
				for(int i=0; i<custacct_cut.length; i++){
				mapa.setApplicationid(G_applicationid);
				mapa.setAcctcode(custacct_cut[i]);
				mapa.setFrontname("O");
				mapa.setMktid(map.getMktid());
				// result keeps only the last row's count, not the sum over all rows.
				result = mapa.insert(connection);
				}
				//update ออนไลน์
				aprocess.doMainPreApp(G_cardid,G_branch, BigDecimal.ZERO);
				
				aprocess.destroy();
				
			}
			else if(tablename.equals("jfatca"))
			{
				G_cardid = jfatca.getCardid();
				result = jfatca.insert(connection);
			}
			
			System.out.println("\n\n  =======AAAA======== ");
		}catch(Exception ex)
		{
			// The first exception ends the insert; result 0 makes the callers stop and reply with
			// errorcode 999.
			ex.printStackTrace();
			result = 0;
			error = String.valueOf(ex.getMessage());
		}
		
		return result;
	}
	/**
	 * Builds the CT151 reply from the parameter hashtable. Plain table_column keys are copied into
	 * beans and their table names gathered; the list entry holds repeated rows, which are inserted
	 * as soon as it is reached, group by group. After all keys, each gathered table is inserted in
	 * first-seen order. Keys are visited in the hashtable's order, not the message's, so list rows
	 * may be inserted before or after the plain fields are copied.
	 */
	private String isModuleCodeCT151(Hashtable hash)throws SQLException,Throwable 	
	{
		
		Enumeration hkey = hash.keys();
		
		// Starts at -1 so that a message without a list still goes on to the table inserts; a
		// message with neither list nor tables keeps -1 and gets a success reply with errorcode
		// 000 and an empty card id.
		int result = -1;
		// Gathered table names, each held once, in the order first seen.
		Vector tbnvect = new Vector();
		// Each message starts with empty beans, so no value of an earlier message is inserted.
		jtaccpayment = new JTACCPAYMENTData();	jtcustaddr = new JTCUSTADDRData();	jtcust = new JTCUSTData();
		jtcustcode = new JTCUSTCODEData();	jtcustinfo = new JTCUSTINFOData();	jtcustinfo2 = new JTCUSTINFO2Data();
		jtcustinvest = new JTCUSTINVESTData();	jtcustpsn = new JTCUSTPSNData();	mkyc = new MKYCData();
		jtcustxmkt = new JTCUSTXMKTData();	jtcustbrk = new JTCUSTBRKData();	tcustscoredetail = new TCUSTSCOREDETAILData();
		tcustscore = new TCUSTSCOREData();	map = new MAPData();	jtaccstatus = new JTACCSTATUSData();
		jtcustdetail = new JTCUSTDETAILData();	mapa = new MAPAData();	jfatca = new JFATCAData();	G_cardid = "";
		while(hkey.hasMoreElements())
		{	
			String key = (String) hkey.nextElement();
			// Keys without an underscore, such as code and refer, make setValueForInsert return
			// null, so they are not gathered.
			if(!key.equalsIgnoreCase("list"))
			{
				String tbn = setValueForInsert(key,hash);
				if(tbn != null){
					if(tbnvect.isEmpty())
						tbnvect.add(tbn);
					if(!tbnvect.contains(tbn))
						tbnvect.add(tbn);
				}
			}
			else{
				// Groups are read in the fixed order jtcustaddr, jtcustpsn, jtcustbrk, jtcustxmkt,
				// jtaccpayment, jtaccstatus, tcustscoredetail; other child names under list are
				// not read.
				MessageList list = (MessageList)hash.get("list");
			
				Vector vlist = list.getListChildNode("jtcustaddr");
				if(vlist.size() > 0)
				{
					result = listInsert(vlist);
					// A zero result stops the message: no further list group or table is inserted.
					if(result == 0)
						break;
				}
				vlist = list.getListChildNode("jtcustpsn");
				if(vlist.size() > 0)
				{
					result = listInsert(vlist);
					if(result == 0)
						break;
				}
				vlist = list.getListChildNode("jtcustbrk");
				if(vlist.size() > 0)
				{
					result = listInsert(vlist);
					if(result == 0)
						break;
				}
				vlist = list.getListChildNode("jtcustxmkt");
				if(vlist.size() > 0)
				{
					result = listInsert(vlist);
					if(result == 0)
						break;
				}
				vlist = list.getListChildNode("jtaccpayment");
				if(vlist.size() > 0)
				{
					result = listInsert(vlist);
					if(result == 0)
						break;
				}
				vlist = list.getListChildNode("jtaccstatus");
				if(vlist.size() > 0)
				{
					result = listInsert(vlist);
					if(result == 0)
						break;
				}
				vlist = list.getListChildNode("tcustscoredetail");
				if(vlist.size() > 0)
				{
					result = listInsert(vlist);
					if(result == 0)
						break;
				}
								
						
			}
		}
		Enumeration tbnenum = tbnvect.elements();
		// Stops at the first table whose insert returns 0, so later tables are not written.
		while (result != 0 && tbnenum.hasMoreElements()) {
			String tablename = (String) tbnenum.nextElement();
			result = insertProcess(tablename);
			
			System.out.println(" \n\n\n ************* CCC  " + result);
			
			if(result == 0)
				break;
		}
		
		System.out.println("::::::: result = " + result + " :::::::");
		
		// Any nonzero result counts as success, including 2 from a jtcust insert and the initial
		// -1.
		if(result !=0)
		{
			G_hash.clear();
			G_hash.put("cardid",G_cardid);
			G_hash.put("errorcode","000");
		}
		else
		{
			G_hash.clear();
			G_hash.put("cardid",G_cardid);
			G_hash.put("error",error);
			G_hash.put("errorcode","999");
			error = "";
		}
			
		// The reply code comes from genMsgResponsecode applied to the request code, and the
		// request's refer is echoed back.
		return(MessageStd.createMessageStd(MessageStd.genMsgResponsecode(G_code,MessageStd.RP),G_refer,G_hash));
		
		
	}
	
	
	/**
	 * Inserts each row of one list group: a row is a hashtable of table_column keys copied into
	 * that table's bean, which is then inserted. Returns 0 at the first failed row, otherwise the
	 * last row's count. A row's table name comes from its last enumerated key, so every key in a
	 * row should name the same table; a last key that names none gives null, and insertProcess
	 * then returns 0.
	 */
	private int listInsert(Vector vlist) throws Throwable
	{
		int result = 0;
		for(int i = 0; i <= vlist.size()-1; i++)
		{
			Hashtable hashkeylist = (Hashtable) vlist.elementAt(i);
			Enumeration listkey = hashkeylist.keys();
			String tablename = "";
			while(listkey.hasMoreElements()) 
			{
				String key = (String) listkey.nextElement();
				tablename = setValueForInsert(key, hashkeylist);
				
			}
			result = insertProcess(tablename);
			System.out.println(" \n\n\n ************* BBBB  "+ result);
			
			if(result == 0){
				System.out.println(" result=0");
				return result;
				}
		}
		return result;
	}
	
	/**
	 * Copies one table_column parameter into the matching bean and returns the table name, or null
	 * when the key has no underscore or names no known table.
	 */
	private String setValueForInsert(String key, Hashtable hash)
	{
		

		if(key.contains("_"))
		{
			
			// Only the first two parts are used: "jtcust_cardid" sets column cardid of jtcust,
			// while "jtcust_card_id" would set column card.
			String[] splitKey = key.split("_");
			String tablename = splitKey[0];
			String columnname = splitKey[1];
			
			String value = (String) hash.get(key);
			
			
			// Converts the value back from native encoding, undoing the unicodeToNative that
			// processing applies to the whole message.
			value = BeanUtility.nativeToUnicode(value);
			
			System.out.println("::::::: key = " + value + " :::::::");
		
			if(tablename.equals("jtcust"))
			{
				jtcust.setValue(columnname, value);
				
				// jtcustcode is rebuilt from jtcust after every jtcust field, so it ends with the
				// final values whatever order the fields arrive in; names are joined as getEtitle
				// + getEname + " " + getEsurname, e.g. "A" + "B" + " " + "C" gives "AB C".
				jtcustcode.setCardid(jtcust.getCardid());
				jtcustcode.setBranch(jtcust.getBranch());				
				jtcustcode.setEfullname(jtcust.getEtitle()+jtcust.getEname()+" "+jtcust.getEsurname());
				jtcustcode.setLfullname(jtcust.getTtitle()+jtcust.getTname()+" "+jtcust.getTsurname());
				jtcustcode.setMktid(jtcust.getMktid());
				jtcustcode.setAppcreditline(BigDecimal.ZERO);
			}
			else if(tablename.equals("jtcustinfo"))
			{
				jtcustinfo.setValue(columnname, value);
			}
			else if(tablename.equals("jtcustinfo2"))
			{
				jtcustinfo2.setValue(columnname, value);
			}
			else if(tablename.equals("jtcustaddr"))
			{
				jtcustaddr.setValue(columnname,value);
			}
			else if(tablename.equals("jtcustinvest"))
			{
				jtcustinvest.setValue(columnname,value);
			}
			else if(tablename.equals("mkyc"))
			{
				mkyc.setValue(columnname,value);
			}
			else if(tablename.equals("jtcustpsn"))
			{
				jtcustpsn.setValue(columnname,value);
			}
			else if(tablename.equals("jtaccpayment"))
			{
				jtaccpayment.setValue(columnname,value);
			}
			else if(tablename.equals("jtcustxmkt"))
			{
				jtcustxmkt.setValue(columnname, value);
			}
			else if(tablename.equals("jtcustbrk"))
			{
				jtcustbrk.setValue(columnname, value);
			}
			else if(tablename.equals("tcustscoredetail"))
			{
				tcustscoredetail.setValue(columnname, value);
				
			}
			else if(tablename.equals("tcustscore"))
			{
				tcustscore.setValue(columnname, value);
			}
			else if(tablename.equals("map"))
			{
				map.setValue(columnname, value);
			}
			else if(tablename.equals("jtaccstatus"))
			{
				jtaccstatus.setValue(columnname, value);
			}
			else if(tablename.equals("jtcustdetail"))
			{
				jtcustdetail.setValue(columnname, value);
			}
			else if(tablename.equals("jfatca"))
			{
				jfatca.setValue(columnname, value);
			}
				
			else{
				
				System.out.println("\n\n ===========key PSPS==============" + key +"\n\n");
				// An unknown table prefix returns null, so that field's table is neither gathered
				// nor inserted.
				tablename = null;
				System.out.println(tablename + "\n\n");
			}
			return tablename;
		}
		return null;
	}
	@Override
	public String fetchVersion() 
	{

		// Appends this class's revision line to the one from IMDaemon.
		return(super.fetchVersion()+SCCD001.class+"=$Revision: FS-20140402-160606 $");
	}
	
	@Override
	public String getProgramname() 
	{
		return programname;
	}
	@Override
	public String processing(String xmlmessage)
	{
		String msgresponse = "";
		Hashtable hresult = new Hashtable();
		
		DOMReader dom = new DOMReader();
		try
		{
			
			// The message is converted to native encoding before parsing; setValueForInsert
			// converts each value back.
			xmlmessage = BeanUtility.unicodeToNative(xmlmessage);
			dom.loadXML(xmlmessage);
		}
		catch(Exception ex)
		{
			SmarteUtil.showLog(ex,"WARNING");
			hresult.put("result","N");
			hresult.put("reason",ex.getMessage());
			// XML that cannot be loaded gets a fixed error code and the current time as reference,
			// since no refer could be read.
			return(MessageStd.createMessageStd("0DARPER001",new Date().toString(),hresult));
		}
		Hashtable Hash = new Hashtable();
		try
		{
			// Every message parameter, including code, refer and any list entry, ends up in this
			// hashtable.
			Hash = MessageStd.isParaToHash(dom);
		
				G_code = (String)Hash.get("code");
				G_refer = (String)Hash.get("refer");
		}
		catch(Exception ex)
		{
			SmarteUtil.showLog(ex,"WARNING");
			hresult.put("result","N");
			hresult.put("reason",ex.getMessage());
			return(MessageStd.createMessageStd("0DARPER002",new Date().toString(),hresult));
		}
		Trace.debug("===========================================================================");
		Trace.debug("|   Message Code ["+G_code+"]");
		Trace.debug("===========================================================================");
		// When isCheckDBConnected reports false, a note is put in hresult and handling goes on;
		// the note reaches the reply only on the paths that send hresult.
		if(!isCheckDBConnected()){
			hresult.put("result","N");
			hresult.put("reason",SmarteUtil.showLog("Sorry Database isn't Connected","WARNING"));
		}
		try{
		
			// The module code is what follows the first five characters: "0ABRQCT151" gives
			// "CT151"; a null code or one shorter than five characters throws here and ends in the
			// Throwable reply.
			String modulecode = G_code.substring(5);
			System.out.println("::::::: " + modulecode + " :::::::");
			if(modulecode.equals("CT151"))
			{
				msgresponse = isModuleCodeCT151(Hash);
			}
			else 
			{
				hresult.put("result","N");
				hresult.put("reason",SmarteUtil.showLog("Sorry Message not found messagetype","WARNING"));
				msgresponse = MessageStd.createMessageStd(getAwsMSGCode(G_code,false),G_refer,hresult);
			}
		}catch(SQLException exSql){
			// These error codes clear the connected flag; the list is JIDaemon's default list
			// without -761.
			if(exSql.getErrorCode()==-908)
				setDBConnected(false);
			else if(exSql.getErrorCode()==-79716)
				setDBConnected(false);
			else if(exSql.getErrorCode()==-208)
				setDBConnected(false);
			else if(exSql.getErrorCode()==-244)
				setDBConnected(false);
			hresult.put("result","N");
			hresult.put("reason",exSql.getMessage());
			msgresponse = MessageStd.createMessageStd(getAwsMSGCode(G_code,false),G_refer,hresult);
		}catch(Throwable thw){
			hresult.put("result","N");
			hresult.put("reason",thw.getMessage());
			msgresponse = MessageStd.createMessageStd(getAwsMSGCode(G_code,false),G_refer,hresult);
		}
		// Runs after every message that gets this far, whatever its outcome, but not after the two
		// early parse-error returns.
		checkDBCount();
		return(msgresponse);
	}

}
