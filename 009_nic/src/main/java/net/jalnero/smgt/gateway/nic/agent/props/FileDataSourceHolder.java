package net.jalnero.smgt.gateway.nic.agent.props;

/**
 * Holds a reference to its owning FileDataSource.
 */
final class FileDataSourceHolder  {      
   /**
    * Set once by the constructor and never reassigned.
    */
   final FileDataSource owner;   
    
   FileDataSourceHolder(FileDataSource theOwner){
      owner = theOwner;
   }              
}
