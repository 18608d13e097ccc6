/*
 * Runs each incoming message on a pool of entry threads. processing wraps the message in an
 * EntryData and posts it. post, called later on an entry thread, either echoes the contents back
 * when the feed.test property is set, or calls mainProcessing with a database connection and sends
 * any non-null result to the sender. Subclasses supply mainProcessing; the base version returns
 * null, so nothing is sent. databaseException clears the connected flag for configured SQL error
 * codes, and ensureEstablishConnection reconnects only while that flag is false.
 */
package com.fs.idm;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.post.PostDataInterface;
import com.fs.dom.DOMReader;
import com.fs.smarte.SmarteUtil;
import com.fs.smarte.im.IMThreadManager;
import com.fs.smarte.xml.MessageStd;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class JIDaemon extends IMDaemon implements EntryPostInterface {

	public JIDaemon() {
		this("IDaemon");
	}
	
	public JIDaemon(String dmnName) {
		super(dmnName);
		initialize();
	}
	
	public JIDaemon(ThreadGroup dmnGroup, String dmnName) {
		super(dmnGroup,dmnName);
		initialize();
	}
	
	private void initialize() {
		// Asks for as many entry threads as the JVM reports processors, e.g. 8 on an eight-core
		// machine.
		this.setThreadCount(Runtime.getRuntime().availableProcessors());
		// Each entry thread runs a new instance of this class (a subclass's own class) on its item.
		this.setProcessor(getClass());
	}
	
	/**
	 * Hands the message to the entry threads as an EntryData keyed by the sender, so one sender's
	 * messages keep their order; the reply is sent by post, so none is returned here.
	 */
	@Override
	protected String processing(String xmlmessage, String sender, String packageid) {
		try {
			DOMReader dom = new DOMReader();
			dom.loadXML(xmlmessage);
			EntryData data = new EntryData(MessageStd.isParaToHash(dom), sender, packageid, xmlmessage);
			data.setKeyable(sender);
			firedPost(data);
		} catch(Exception ex) {
			SmarteUtil.showLog(ex, "ERROR");
		}
		return null;
	}
	
	@Override
	protected void ensureEstablishConnection() {
		// Reconnects only when the connected flag is false, which databaseException clears for
		// matching error codes.
		if(!isDBConnected())
			isConnectionDB();
	}
	
	public void databaseException(SQLException ex) {
		if(ex == null)	return;
		// Codes come from the DATABASE_EXCEPTION_CODES global as a comma-separated list; when it
		// is unset, the built-in list below is used.
		Object codes = GlobalVariable.getVariable("DATABASE_EXCEPTION_CODES");
		if(codes == null)
			codes = "-908,-761,-79716,-208,-244";
		if(codes != null) {
			int sqlcode = ex.getErrorCode();
			// Blank and non-integer entries are skipped, so "-908, x,,-244" still matches -908 and
			// -244; the first match clears the connected flag and ends the scan, while a code such
			// as -1 leaves the flag as it was.
			String[] errcodes = codes.toString().split(",");
			for(String err:errcodes){
				if(err != null && err.trim().length() > 0){
					try{
						int code = Integer.parseInt(err.trim());
						if(code == sqlcode) {
							setDBConnected(false);
							break;
						}
					} catch(Exception er){
						// skip;
					}
				}
			}
		}
	}
	
	public void fixDatabaseWithSQLException(SQLException ex) {
		databaseException(ex);
	}

	/**
	 * Hook for subclasses: receives the connection from getConnection and the posted entry and
	 * returns the reply text; null means no reply is sent.
	 */
	public String mainProcessing(Connection connection, EntryData data) throws Exception {
		return null;
	}
	
	/**
	 * Takes over the section of the given daemon; a null daemon leaves the section unchanged.
	 */
	public void obtain(IMDaemon dmn) {
		if(dmn != null)
			this.setSection(dmn.getSection());
	}

	public String post(Map transientVar, PostDataInterface transientData) throws Exception {
		
		// Any value of the feed.test system property, even an empty one, turns on echo mode.
		boolean feedtest = (System.getProperty("feed.test") != null);
		
		// The owning daemon is looked up under the IMDaemon class name; it must be present
		// whenever a reply is sent, because its IM sends the reply.
		IMDaemon dmn = (IMDaemon)transientVar.get(IMDaemon.class.getName());
		
		Trace.info(this, this + "@" + this.hashCode() + ", daemon=" + dmn + ", feedtest=" + feedtest);
		
		if(transientData != null) {

			EntryData data = (EntryData)transientData;
			
			Trace.info(this, "feed data : "  + data + ", key=" + data.getKeyable() + "@" + data.getKeyable().hashCode());
			
			// Echo mode skips the database and sends the parsed parameters' text back to the
			// sender, without a package id.
			if(feedtest){
				IMThreadManager im = dmn.getIM();
				Trace.info(this, "response im=" + im + ", content=" + data.getContents());
				if(im != null)
					im.response(data.getSender(), data.getContents().toString());
			} else {
				Connection conn = getConnection();
				String response = mainProcessing(conn, data);
				if(response != null) {
					IMThreadManager im = dmn.getIM();
					if(im != null) {
						// A package id from the original message is passed back with the reply;
						// without one, the shorter response call is used.
						if(data.getPackageid() != null)
							im.response(data.getSender(), response, data.getPackageid());
						else
							im.response(data.getSender(), response);
					}
				}
			}
		}
		return null;
	}
}
