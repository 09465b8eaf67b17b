package net.jalnero.smgt.gateway.nic.agent.saeclient;

/**
 * Holds a reference to its owning SaeClientAgent.
 */
final class SaeClientAgentHolder  {      
   /**
    * Set once by the constructor and never reassigned.
    */
   final SaeClientAgent owner;   
    
   SaeClientAgentHolder(SaeClientAgent theOwner){
      owner = theOwner;
   }              
}
