package net.jalnero.smgt.policy.eng.telnetDevice;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.dcom.session.TelnetSession;
import net.jalnero.smgt.lib.logging.LogWriter;

public class NetScreenFiveGtDevice
      extends TelnetDevice
{

   private static LogWriter debug = LogWriter.getLogWriter("NetScreenFiveGtDevice", (byte) 10);
   private static LogWriter logger = LogWriter.getLogWriter("NetScreenFiveGtDevice", (byte) 20);
   private static LogWriter error = LogWriter.getLogWriter("NetScreenFiveGtDevice", (byte) 50);

   Map policies;

   /**
    *
    * @param serviceName the name of the service
    * @param protocol the layer 4 protocol
    * @param srcPortTo the end of the src port range
    * @param srcPortFrom the start of the src port range
    * @param destPortTo the end of the destination port range
    * @param destPortFrom the start of the destination port range
    * @return The result from the command
    */
   public String defineService(String serviceName, String protocol, String srcPortTo, String srcPortFrom, String destPortTo, String destPortFrom)
   {

      String cmd =
         new StringBuffer("set service ").
         append(singleLine(serviceName)).
         append(" protocol ").
         append(singleLine(protocol)).
         append(" src-port ").
         append(singleLine(srcPortFrom)).
         append('-').
         append(singleLine(srcPortTo)).
         append(" dst-port ").
         append(singleLine(destPortFrom)).
         append('-').
         append(singleLine(destPortTo)).toString();
      return command(cmd);
   }

   private static String singleLine(String value)
   {
      if (value != null && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0))
      {
         throw new IllegalArgumentException("Command argument must not contain line breaks");
      }
      return value;
   }

   /**
    *
    * @param policyName The name of the policy
    * @param fromZone The source zone
    * @param toZone The destination zone
    * @param serviceName The name of the service to apply this policy to
    * @param permit If this policy is permitting or denying
    * @param guaranteedBw The guaranteed bandwidth
    * @param priority The priority of the traffic
    * @param maxBw The maximum bandwidth
    * @return The result from the command
    */
   public String defineTopPolicy(String policyName, String fromZone, String toZone
      , String serviceName, boolean permit, String guaranteedBw, String priority, String maxBw)
   {

      String action = null;

      if (permit)
      {
         action = "permit";
      }
      else
      {
         action = "deny";
      }

      String cmd =
         new StringBuffer("set policy top ").
         append("name ").
         append(singleLine(policyName)).
         append(" from ").
         append(singleLine(fromZone)).
         append(" to ").
         append(singleLine(toZone)).
         append(" Any Any ").
         append(singleLine(serviceName)).
         append(' ').
         append(action).
         append(" count traffic ").
         append("gbw ").
         append(singleLine(guaranteedBw)).
         append(" priority ").
         append(singleLine(priority)).
         append(" mbw ").
         append(singleLine(maxBw)).toString();
      String result = command(cmd);

      if (result == null)
      {
         return null;
      }

      int idIndex = result.indexOf("policy id = ");

      if (idIndex < 0)
      {
         return result;
      }

      int idEnd = idIndex + 12;
      while (idEnd < result.length() && Character.isDigit(result.charAt(idEnd)))
      {
         idEnd++;
      }

      String id = result.substring(idIndex + 12, idEnd);

      id = id.trim();

      policies.put(policyName, id);

      return result;
   }

   /**
    *
    * @param policyName The policy that will be removed
    * @return The result of this command
    */
   public String removePolicy(String policyName)
   {

      Object removedId = policies.remove(policyName);

      if (removedId == null)
      {
         return null;
      }

      String policyId = removedId.toString().trim();

      String cmd =
         new StringBuffer("unset policy id ").
         append(policyId).toString();

      String result = command(cmd);

      System.out.println(new StringBuffer(" THE RESULT WAS: ").append(result).toString());

      return result;

   }

   /**
    * Don't muck around much with this unless you really know what you are doing
    * @param policyName Name of the policy to take off disabled
    * @return The result from this command
    */
   public String enablePolicy(String policyName)
   {

      Object storedId = policies.get(policyName);

      if (storedId == null)
      {
         return null;
      }

      String policyId = storedId.toString();

      String cmd =
         new StringBuffer("unset policy id ").
         append(policyId).
         append(" disable").toString();

      return command(cmd);
   }

   /**
    *
    * @return a new NetScreenFiveGtDevice
    */
   public static TelnetDevice deviceFactory()
   {
      return new NetScreenFiveGtDevice();
   }

   /**
    * @param args the command line arguments
    */
   public static void main(String[] args)
   {
   }
   
   private void initPolicies(){
    this.policies = new HashMap();
   }

   public NetScreenFiveGtDevice()
   {
       initPolicies();
   }

   public NetScreenFiveGtDevice(TelnetSession ts)
   {
      super(ts);
       initPolicies();
   }
}
