/*
 * Reports process-wide figures for system management: uptime, thread count, heap sizes, license
 * limits, and login and session counters. Most values are read on demand from static counters or
 * singletons in other classes, and only the start time is held here. Times are reported in seconds
 * and memory in kilobytes, each narrowed to int.
 */
package net.jalnero.smgt.sae.sysman;

import net.jalnero.smgt.sae.plugin.RadiusPluginEventListener;
import net.jalnero.smgt.sae.radius.RadiusSocket;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.SessionTimeoutJob;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.LicenseUtil;
import net.jalnero.smgt.sysman.mi.SspMIPOA;

public class SspMIData extends SspMIPOA {


        public String getClassName() { return "Ssp"; }


        /**
         * Set when the object is constructed, so uptime runs from the creation of this instance
         * rather than from JVM start.
         */
        private long startTime = System.currentTimeMillis();

        public int upTime() {

                // Milliseconds are divided by 1000 and truncated: 90500 ms elapsed gives 90.
                return (int) ((System.currentTimeMillis() - this.startTime) / 1000);
        }

        public int numberThreads() {

                int numberThreads = 0;

                ThreadGroup currentThreadGroup = Thread.currentThread().getThreadGroup();
                ThreadGroup parentThreadGroups = currentThreadGroup.getParent();

                // Climbs parent groups until it reaches one named main or a group with no parent,
                // so the count falls back to the root group when none is named main.
                while (!currentThreadGroup.getName().equals("main") && parentThreadGroups != null) {

                        currentThreadGroup = parentThreadGroups;
                        parentThreadGroups = parentThreadGroups.getParent();
                }

                // activeCount is an estimate and includes threads in all subgroups of the chosen
                // group.
                numberThreads = currentThreadGroup.activeCount();

                return numberThreads;
        }

        public int heapLimit() {

                // Bytes to kilobytes: a 512 MiB maximum gives 524288.
                return (int) (Runtime.getRuntime().maxMemory() / 1024);

        }

        public int heapUsed() {

                // Used heap is committed memory minus free memory, in kilobytes.
                return (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);

        }

        public int numberUserLicenses() {
		int numberUserLicenses = LicenseUtil.getLimitOfNumOfUserSession();
		return numberUserLicenses;
	}

        public int licenseExpiryTime() {

                // The long from LicenseUtil is narrowed by a cast, which keeps only its low 32
                // bits.
                int licenseExpiryTime = (int) LicenseUtil.getLicenseExpiryTime();

                return licenseExpiryTime;
        }

        public int numberLogins() {

                return UserManager.getInstance().getNumberUserLogins();
        }

        public int numberLogouts() {

                return UserManager.getInstance().getNumberUserLogouts();
        }

        public int numberUserSessions() {

                return UserManager.getInstance().getNumberCurrentUsers();
        }

        public int numberServiceSessions() {

                return UserSession.getNumberServiceSessions();
        }

        public int numberServiceActivations() {

                return UserSession.getNumberServiceActivations();
        }

        public int numberServiceDeactivations() {

                return UserSession.getNumberServiceDeactivations();
        }

        public int numberServiceSessionTimeout() {

                return SessionTimeoutJob.getFinishedCount();

        }

        public int numberServiceIdleTimeout() {

                return ServiceSession.getNumberServiceIdleTimeout();

	}

	public int radiusAuthClientInvalidServerAddresses() {
		return RadiusSocket.getAccessReplyCount();
	}

	public int radiusAccClientInvalidServerAddresses() {
		return RadiusSocket.getResponseCount();
	}

	public String radiusClientIdentifier() {

		String value = RadiusPluginEventListener.nasId;

		// Reports N/A when RadiusPluginEventListener.nasId is null, so the attribute is never
		// null.
		if (value == null)
			value = "N/A";

		return value;
	}


}
