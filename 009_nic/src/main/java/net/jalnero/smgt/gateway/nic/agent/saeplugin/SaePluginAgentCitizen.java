/*
 * Takes part in a redundancy election through the Citizen callbacks. vote decides whether to back
 * a candidate from the up, down and unreachable sets, and announce updates leadership and binds
 * the SAE servant to "saePort" when this node wins. The leader, prepareToFail, prepareToFailEdge
 * and firstElection flags are shared between the two synchronized methods and carry state from one
 * election to the next.
 */
package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.redundancy.Citizen;

final class SaePluginAgentCitizen implements Citizen, SaePluginAgentConstants
{
   private static LogWriter debug = LogWriter.getLogWriter("SaePluginAgentCitizen", (byte) 10);
   private static LogWriter info = LogWriter.getLogWriter("SaePluginAgentCitizen", (byte) 20);
   private CorbaORBWrapper theORB;
   private NicSaeUserPlugin theSaeServant;
   private PluginRedundancyFeedback redFeedback;
   private String myId;
   private boolean leader;
   /**
    * prepareToFail marks failure recovery mode, and prepareToFailEdge lets the first winning
    * announcement after entering that mode leave it set.
    */
   private boolean prepareToFail = false;
   private boolean prepareToFailEdge = false;
   private boolean firstElection = true;

   public final String getId()
   {
      return this.myId;
   }

   /**
    * When this node wins, the edge flag absorbs one announcement and the next win exits recovery
    * mode. When this node loses, or another candidate wins, leadership and recovery mode are both
    * cleared.
    */
   public final synchronized void announce(String aCandidate, boolean isElected)
   {
      if (isElected && aCandidate.equals(this.myId))
      {
         if (this.prepareToFailEdge)
            this.prepareToFailEdge = false;
         else
         {
            this.prepareToFail = false;
            if (debug.isActive())
               debug.println("Exited failure recovery mode");
         }
         this.leader = true;
         this.theORB.bindServant("saePort", this.theSaeServant);
      }
      else if (!isElected && aCandidate.equals(this.myId) || isElected)
      {
         this.leader = false;
         this.prepareToFail = false;
      }
      if (isElected)
         info.println(new StringBuffer().append(aCandidate).append(" became the master").toString());
   }

   /**
    * Refreshes the mirror reference on each vote.
    */
   public final synchronized boolean vote(String aCandidate, Set aUp, Set aDown, Set aUnreachable)
   {
      if (debug.isActive())
         debug.println(new StringBuffer("Requested vote: candidate: ").append(aCandidate).append(", up:").append(aUp).append(", down:").append(aDown).append(", unreachable:").append(aUnreachable).append(", firstElection: ").append(this.firstElection).append(", prepareToFail: ").append(this.prepareToFail).append(", leader: ").append(this.leader).toString());
      this.redFeedback.conditionalUpdateMirrorReference();
      try
      {
         // In recovery mode every candidate gets a yes, and being alone again re-arms the edge
         // flag.
         if (this.prepareToFail)
         {
            if (aUp.size() == 1 && aUnreachable.isEmpty())
            {
               this.prepareToFail = true;
               this.prepareToFailEdge = true;
               if (debug.isActive())
                  debug.println("Entering failure recovery mode");
            }
            return true;
         }
         // With nobody down or unreachable, a leader only votes for itself and a non-leader votes
         // yes.
         if (aDown.isEmpty() && aUnreachable.isEmpty())
            return !this.leader || aCandidate.equals(this.getId());
         if (aDown.contains(aCandidate))
            return false;
         // When exactly one member is up and none are unreachable, every election after the first
         // enters recovery mode, and the vote goes only to this node's own id.
         if (aUp.size() == 1 && aUnreachable.isEmpty())
         {
            if (!this.firstElection)
            {
               this.prepareToFail = true;
               this.prepareToFailEdge = true;
               if (debug.isActive())
                  debug.println("Entering failure recovery mode");
            }
            return this.myId.equals(aCandidate);
         }
         else
            return aUnreachable.isEmpty() && this.leader && !aCandidate.equals(this.myId) ? false : true;
      }
      finally
      {
         // Cleared on every return path, so only the very first vote skips entering recovery mode.
         this.firstElection = false;
      }
   }
   
   private void initFields()
   {
      this.prepareToFail = false;
      this.prepareToFailEdge = false;
      this.firstElection = true;
   }

   public SaePluginAgentCitizen(CorbaORBWrapper aORB, NicSaeUserPlugin aSaePort, String aId, PluginRedundancyFeedback aFeedback)
   {
      initFields();
      this.theORB = aORB;
      this.theSaeServant = aSaePort;
      this.myId = aId;
      this.redFeedback = aFeedback;
   }
}
