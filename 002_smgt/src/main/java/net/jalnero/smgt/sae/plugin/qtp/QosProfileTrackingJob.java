/*
 * Recomputes and reapplies one subscriber's QoS profile through a hidden service. process reads
 * the distinct first attribute values of the subscriber's selected services, sorts and joins them
 * into a profile name with the plugin's prefix and separator, and compares that name with the
 * value already substituted into the hidden service session. When they differ, it deactivates the
 * hidden service and restarts it on the user session with the new profile as a substitution,
 * falling back to the configured default profile when nothing was read. All configuration comes
 * from the owning QosProfileTrackingPluginEventListener, and worker threads run these jobs after
 * taking them from QosProfileTrackingJobQueue.
 */
package net.jalnero.smgt.sae.plugin.qtp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.naming.InvalidNameException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.subst.SubstEngineFactory;
import net.jalnero.smgt.lib.subst.impl.SubstitutionImpl;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyList;
import net.jalnero.smgt.policy.om.PolicyRule;
import net.jalnero.smgt.policy.om.junose.PolicyQosAttachmentAction;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.sae.Attr;
import net.jalnero.smgt.sae.sae.IdxPair;
import net.jalnero.smgt.sae.sae.NonUniqueUserException;
import net.jalnero.smgt.sae.sae.ReadResult;
import net.jalnero.smgt.sae.sae.SAEException;
import net.jalnero.smgt.sae.sae.Subscriber;
import net.jalnero.smgt.sae.sae.UnknownUserException;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceSessionActionException;
import net.jalnero.smgt.sae.session.ServiceSessionAttributes;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;

public class QosProfileTrackingJob {
    
    /**
     * The three writers share one log name and differ only in the level byte passed to
     * getLogWriter.
     */
    private static LogWriter warnLog = 
        LogWriter.getLogWriter("QosProfileTrackingEntry", (byte) 20);
        private static LogWriter debugLog = 
            LogWriter.getLogWriter("QosProfileTrackingEntry", (byte) 10);
        private static LogWriter errorLog = 
            LogWriter.getLogWriter("QosProfileTrackingEntry", (byte) 50);
        
        
        /**
         * The subscriber is the handle the job reads services and the session id from, and
         * deactivates the hidden service on; pluginListener supplies every configuration value the
         * job uses.
         */
        private Subscriber subscriber;
        private QosProfileTrackingPluginEventListener pluginListener;

        /**
         * Runs the whole update and lets no Exception escape to the worker thread: each failure is
         * logged here, except QosProfileTrackingException, which readActiveProfiles has already
         * logged.
         */
        void process() {
            
            // Starts empty, so any failure message printed before a name is built shows an empty
            // profile; the empty value also triggers the default-profile fallback below.
            String assumedProfile = "";
            
            try {
            	
                // Profiles are read first; a read failure arrives as QosProfileTrackingException
                // and ends the job at the matching catch.
                List activeProfiles = readActiveProfiles();
                
                UserSession userSession = readUserSession();
                
                // Without a user session there is nowhere to start the hidden service, so the job
                // stops after a debug message.
                if(userSession == null) {
                    debugLog.println ("Could not activate " +
                            pluginListener.getHiddenService() + " hidden service with QoSProfile = " +
                            assumedProfile + " due to: " +
                    "user session is not available.");
                    return;
                }
                
                if (!activeProfiles.isEmpty()) {
                    
                    assumedProfile = buildProfileName(activeProfiles,pluginListener.getSeparator());
                            
                    // Example: if the hidden session already carries qpName = "qos-gold-video" and
                    // the rebuilt name is the same, the job ends here without touching the
                    // service, so repeated events for an unchanged set of services cause no
                    // restart.
                    if (hasProfileSubstitution(userSession, assumedProfile)) {
                            return;
                    }
                }
                
                try {
                    
                    // The hidden service is deactivated before the fallback is chosen; if both the
                    // built and the default profile are empty, the job returns at the check below
                    // and leaves the service deactivated.
                    subscriber.deactivateService(pluginListener.getHiddenService(), "");
                    
                    // Empty here when no profile was read or the built name came out empty, so the
                    // configured noServiceQosProfile value is used instead.
                    if ("".equals(assumedProfile)) {
                        assumedProfile = pluginListener.getDefQosProfile();
                    }

                    if (assumedProfile == null || "".equals(assumedProfile)) {
                        return;
                    }
                	// Builds one substitution text of the form parameter= "profile", for example
                	// qpName= "qos-gold-video" with the default parameter name.
                	String sub = pluginListener.getQosParameter()+"= \"" + assumedProfile +'"';
                    String []subs = new String[1];
                    subs[0] = sub;
                    
                    ServiceSessionAttributes attrs = new ServiceSessionAttributes();
                    
                    attrs.setSubstitutions(SubstEngineFactory.anInstance().createSubstitutions(subs));
                    
                    Service svc = ServiceManager.getLoadedServiceManager().getService(pluginListener.getHiddenService());
                    
                    // The policy group resolved for the hidden service on this session decides the
                    // last startService argument: a group that fails isValidPolicyGroup makes it
                    // true, which the warning below ties to needing a license.
                    boolean validPG = isValidPolicyGroup(Main.getPolicyEngine().getPolicyGroupUsingServiceName(svc,userSession));
                    
                    if(!validPG) {
                        warnLog.println("PolicyGroup for invisible service is invalid, therefore " +
                                "the license will be required for this service activation. " + 
                                "Please ensure that the policy has only one egress rule " + 
                                "with only QosAttachment action.");
                    }
                    
                    // Starts the service under the session name "default", the same name
                    // hasProfileSubstitution looks up, so a later job finds the substitution set
                    // here.
                    userSession.startService(pluginListener.getHiddenService(),
                            "default",
                            attrs, 0, !validPG);
                    
                    if (debugLog.isActive()) {
                        debugLog.println ("Activated " +
                                pluginListener.getHiddenService() + " service with QosProfile = \"" +
                                assumedProfile + '"');
                    }
                } catch (ServiceSessionActionException ex) {
                    // Failures from deactivation or activation are logged at a level chosen by
                    // exception type; an unknown user gives only a debug message.
                    errorLog.println ("Could not activate " +
                            pluginListener.getHiddenService() + " hidden service with QoSProfile = " +
                            assumedProfile + " due to: " +
                            ex);
                } catch (SAEException ex) {
                    warnLog.println ("Could not activate " +
                            pluginListener.getHiddenService() + " hidden service with QoSProfile = " +
                            assumedProfile + " due to: " +
                            ex);
                } catch (UnknownUserException ex) {
                    debugLog.println ("Could not activate " +
                            pluginListener.getHiddenService() + " hidden service with QoSProfile = " +
                            assumedProfile + " due to: " +
                            ex);
                }
            } catch (NonUniqueUserException ex) {
                // NonUniqueUserException here can come from readUserSession, which sits outside
                // the inner try.
                warnLog.println ("Could not activate " +
                        pluginListener.getHiddenService() + " hidden service with QoSProfile = " +
                        assumedProfile + " due to: " +
                        ex);
            } catch (QosProfileTrackingException qtpe) {
                //Tracking exception was already logged, so just eat it  
            } catch (Exception e) {
            	
                // Anything else, such as an exception from hasProfileSubstitution, which declares
                // Exception, is logged as an error.
                errorLog.println("Could not activate " 
                		+ pluginListener.getHiddenService() + " hidden service with QoSProfile = " 
                		+ assumedProfile + " due to: " + e);
            }

        }

        /**
         * Collects the first value of every returned attribute across the subscriber's matching
         * services, keeping read order and dropping repeats; for example, two services reporting
         * "gold" and one reporting "video" give [gold, video]. Each failure is logged here and
         * rethrown wrapped, so process can drop it without logging it twice.
         */
        private final List readActiveProfiles() throws QosProfileTrackingException {
            
            ArrayList profiles = new ArrayList();
            
            try {
                // Uses the subscriber and service selections that the listener's init built; each
                // entry of rr.result carries svcIdx, which indexes rr.service to get one attribute
                // array per matched service.
                ReadResult rr = subscriber.read(pluginListener.getSubSelect(), pluginListener.getServiceSelect(),
                        pluginListener.getUserAttributes());
                for (int i = 0; i < rr.result.length; i++) {
                    IdxPair idxPair = rr.result[i];
                    Attr[] arraySWPs = rr.service[idxPair.svcIdx];
                    for(int j=0;j<arraySWPs.length;j++){
                        final Attr attr = arraySWPs[j];
                        // Only the first value of each attribute is used, so an attribute with
                        // several values contributes one profile.
                        String value = attr.values[0];
                        if(!profiles.contains(value)) {
                            profiles.add(value);
                        }
                    }
                }
            } catch (SAEException ex) {
                errorLog.println ("Could not read active QoS services due to: " + ex);
                throw new QosProfileTrackingException(ex);
            } catch (UnknownUserException ex) {
                if(debugLog.isActive()){
                    debugLog.println ("Could not read active QoS services due to: unknown user " + ex);
                }
                throw new QosProfileTrackingException(ex);
            } catch (NonUniqueUserException ex) {
                warnLog.println ("Could not read active QoS services due to: " + ex);
                throw new QosProfileTrackingException(ex);
            }
            return profiles;
        }

        /**
         * Sorts the list in place so the name does not depend on the order services were read.
         * With prefix "qos" and separator "-", [video, gold] becomes "qos-gold-video"; with an
         * empty prefix it becomes "gold-video". No separator follows the last profile.
         */
        private final String buildProfileName(List profiles, String separator) {
            Collections.sort(profiles);
            
            StringBuffer value = new StringBuffer();
            
            Iterator vit = profiles.iterator();
            String pref=pluginListener.getQosPrefix();
            // An empty prefix adds nothing, not even a separator.
            if (!"".equals(pref)) {
                value.append(pref).append(separator);
            }

            while (vit.hasNext()) {
                value.append(vit.next());
                
                if (vit.hasNext()) {
                    value.append(separator);
                }
            }
            
            return value.toString();
        }
        
        /**
         * QosProfileTrackingJobQueue.removeJobsOf matches queued jobs by this name.
         */
        public String getPluginName() {
            return pluginListener.getPluginName();
        }
        
        /**
         * Reads only the sessionId attribute and takes the first value of the first attribute
         * whose name matches case-insensitively; if none matches, the lookup is made with an empty
         * id. process treats a null result as no session.
         */
        private final UserSession readUserSession() 
            throws UnknownUserException, NonUniqueUserException, SAEException,
                InvalidNameException {
            
         String []attrNames = new String[1];
         attrNames[0] = "sessionId";
            
         Attr[] subReadResult = subscriber.readSubscriber(attrNames);
            
            String ssId="";

            for (int i=0;i<subReadResult.length;i++)
            {
                Attr attr = subReadResult[i];
                if (attr.name.equalsIgnoreCase("sessionId")) {
                    ssId = attr.values[0];
                    break;
                }
            }
            return UserManager.getInstance().getBySessionId(ssId);
        }

        /**
         * Returns true only for exactly one egress policy list holding exactly one rule with
         * exactly one action, that action being a PolicyQosAttachmentAction, and no ingress lists
         * (null or empty). Any other shape, including an empty rule list, gives false.
         */
        private final boolean isValidPolicyGroup(PolicyGroup pg)
        {
            List egressPolicyLists = pg.getEgressPolicyLists();
            if (egressPolicyLists != null && egressPolicyLists.size() == 1) {
               PolicyList pl = (PolicyList) egressPolicyLists.get(0);
               Iterator iter = pl.rulesIt();
               if (!iter.hasNext()) {
                   return false;
               }
               PolicyRule pr = (PolicyRule) iter.next();
               // Checking hasNext again after the first rule rejects lists with two or more rules.
               if(!iter.hasNext()) {
                   List actions = pr.getActions();
                   if(actions != null && actions.size() == 1) {
                      if(actions.get(0) instanceof PolicyQosAttachmentAction) {
                          List ingressPolicyLists = pg.getIngressPolicyLists();
                          if(ingressPolicyLists == null || ingressPolicyLists.size()==0) {
                              return true;
                          }
                      }
                   }
               }                                   
            } 
            return false;            
        }
        
        /**
         * Looks up the hidden service session named "default" and returns whether the first
         * substitution whose variable is the configured QoS parameter has a string value equal to
         * assumed. No session, no substitutions, or no matching variable all give false, which
         * makes process restart the service.
         */
        private final boolean hasProfileSubstitution(UserSession userSession,
                String assumed) throws Exception {
            
            ServiceSession hiddenSession = 
                userSession.getServiceSession(
                        pluginListener.getHiddenService(), "default");

            if(hiddenSession != null) {
                List oldSubs =
                    hiddenSession.getAttr().getSubstitutions();
                if(oldSubs != null) {
                    for (Iterator osit = oldSubs.iterator(); osit.hasNext(); ) {
                        SubstitutionImpl ssi = (SubstitutionImpl)osit.next();
                        if (pluginListener.getQosParameter().equals(ssi.getVar())) {
                            return ssi.getExpr().stringValue().equals(assumed);
                        }
                    }
                }
            }
            
            return false;
        }

        /**
         * The listener creates one job per service event; the listener passed here also supplies
         * the plugin name that removeJobsOf compares.
         */
        public QosProfileTrackingJob(Subscriber sub, QosProfileTrackingPluginEventListener pel) {
            this.subscriber = sub;
            this.pluginListener = pel;
        }
    }
