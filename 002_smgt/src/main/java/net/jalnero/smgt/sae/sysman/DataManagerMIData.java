/*
 * Reports LDAP data manager read and write counters to system management through the DataManagerMI
 * servant base. Each counter fetches the current services or user database from the AccessManager
 * singleton, casts it to the LDAP implementation and asks it for its count. Any exception on the
 * way, including a ClassCastException when the database is some other implementation, is logged as
 * NOT READY and the method returns 0. The constructor calls init, which creates the log writer
 * that every catch block uses.
 */
package net.jalnero.smgt.sae.sysman;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.datamgr.UserLDAPDataManager;
import net.jalnero.smgt.sysman.mi.DataManagerMIPOA;

public class DataManagerMIData extends DataManagerMIPOA {

	private LogWriter           log;

	public String getClassName() { return "DataManager"; }

	public int numberServicesRead() {

		// Starts at 0, so a failed lookup reports zero.
		int numServicesRead = 0;

		try {

			// The cast ties this counter to ServiceLDAPDataManager; any other implementation
			// throws ClassCastException, which the catch below turns into a zero result.
			ServiceLDAPDataManager tempServices =
				(ServiceLDAPDataManager)AccessManager.getAccessManager().getServicesDB();

			numServicesRead = tempServices.getNumberServicesRead();
		} 
		catch (Exception e) {

			// The message names the counter, so the failing query can be told apart in the log.
			log.println("numberServicesRead(): NOT READY");
		}

		return numServicesRead;

	} 

	public int numberServicesWritten() {

		int numberServicesWritten = 0;

		try {

			ServiceLDAPDataManager tempServices =
					(ServiceLDAPDataManager)AccessManager.getAccessManager().getServicesDB();

			numberServicesWritten = tempServices.getNumberServicesWritten();
		} 
		catch (Exception e) {

			log.println("numberServicesWritten(): NOT READY");
		}

		return numberServicesWritten;
	}

	public int numberUsersRead() {

		int numUsersRead = 0;

		try {

			UserLDAPDataManager tempUsers =
					(UserLDAPDataManager) AccessManager.getAccessManager().getUserDB();

			numUsersRead = tempUsers.getNumberUsersRead();
		} 
		catch (Exception e) {

			log.println("numberUsersRead(): NOT READY");
		}

		return numUsersRead;
	}

	public int numberUsersWritten() {

		int numUsersWritten = 0;

		try {

			UserLDAPDataManager tempUsers =
					(UserLDAPDataManager) AccessManager.getAccessManager().getUserDB();

			numUsersWritten = tempUsers.getNumberUsersWritten();
		} 
		catch (Exception e) {

			log.println("numberUsersWritten(): NOT READY");
		}

		return numUsersWritten;
	}

	public int numberServiceProfilesRead() {

		int numServiceProfilesRead = 0;

		try {

			// Service profile counts come from the user database, not the services database.
			UserLDAPDataManager tempUsers =
					(UserLDAPDataManager) AccessManager.getAccessManager().getUserDB();

			numServiceProfilesRead = tempUsers.getNumberServiceProfilesRead();
		} 
		catch (Exception e) {

			log.println("numberServiceProfilesRead(): NOT READY");
		}

		return numServiceProfilesRead;
	}

	public int numberServiceProfilesWritten() {

		int numServiceProfilesWritten = 0;

		try {

			UserLDAPDataManager tempUsers =
					(UserLDAPDataManager) AccessManager.getAccessManager().getUserDB();

			numServiceProfilesWritten = tempUsers.getNumberServiceProfilesWritten();
		} 
		catch (Exception e) {

			log.println("numberServiceProfilesWritten(): NOT READY");
		}

		return numServiceProfilesWritten;
	}

	private final void init() {

		// Creates the writer the counters log through; it must exist before any counter runs, or
		// log would be null inside the catch blocks.
		log = LogWriter.getLogWriter("DataManagerMIData", (byte) 50);
	}

	public DataManagerMIData() {

                init();
	}


}
