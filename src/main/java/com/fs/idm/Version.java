/*
 * Reports this module's change log and revision through VersionDefinitionInterface.
 * fetchDefinition builds a multi-line text headed by the class name, with one line per change and
 * tab-indented sub-points; fetchVersion returns a single "class=$Revision...$" line.
 */
package com.fs.idm;

import com.fs.interfaces.VersionDefinitionInterface;

public class Version implements VersionDefinitionInterface {

	public String fetchDefinition(){
		StringBuilder buffer = new StringBuilder();
		buffer.append(Version.class + "\n");
		buffer.append("FS-20141216-103646 : Initialize definition.\n");
		buffer.append("FS-20160606-180000 : IMDaemon support processing with sender & packageid.\n");
		buffer.append("FS-20160627-125500 : New class EntryThread and EntryPostInterface in order to support multi post data entry on IMDaemon.\n");
		buffer.append("FS-20160908-171000 : New class EntryData adapter class for PostDataInterface.\n");
		buffer.append("\t- New class JIDaemon implements for EntryPostInterface in order to handle entry data as thread.\n");
		buffer.append("FS-20160909-123500 : Refactor classes .\n");
		buffer.append("\t- JIDaemon support method databaseException & fixDatabaseWithSQLException in order to custom error code via global variable by tag DATABASE_EXCEPTION_CODES.\n");
		return buffer.toString();
	}
	
	public String fetchVersion(){
		// The revision here is the one named in the last entry of fetchDefinition's list.
		return(Version.class+"=$Revision: FS-20160909-123500 $\n");
	}
}
