package net.jalnero.smgt.sae.accounting;

/**
 * This class defines a convenient holder for accounting counters.
 * Counters for packets and byte transmitted in both directions.
 *
 */
public class AccountingCounters {

  /**
   * Counters are int, so they cannot hold values above Integer.MAX_VALUE. Setters store values as
   * given, with no range check.
   */
  private int packetsFromUser;
  private int packetsToUser;
  private int bytesFromUser;
  private int bytesToUser;

  /**
   * Set the number of packets from the user.
   * 
   * @param i the counter value to set.
   */
  public void setPacketsFromUser(int i) {
    packetsFromUser = i;
  }
    
  /**
   * Set the number of packets to user.
   * 
   * @param i the counter value to set.
   */
  public void setPacketsToUser(int i) {
    packetsToUser = i;
  }
    
  /**
   * Set the number of bytes from the user.
   * 
   * @param i the counter value to set.
   */
  public void setBytesFromUser(int i) {
    bytesFromUser = i;
  }
    
  /**
   * Set the number of bytes to the user.
   * 
   * @param i the counter value to set.
   */
  public void setBytesToUser(int i) {
    bytesToUser = i;
  }
    
  /**
   * Get the number of packets from the user.
   * 
   * @return the counter value.
   */
  public int getPacketsFromUser() {
    return packetsFromUser;
  }
    
  /**
   * Get the number of packets to user.
   * 
   * @return the counter value.
   */
  public int getPacketsToUser() {
    return packetsToUser;
  }
    
  /**
   * Get the number of bytes from the user.
   * 
   * @return the counter value.
   */
  public int getBytesFromUser() {
    return bytesFromUser;
  }
    
  /**
   * Get the number of bytes to the user.
   * 
   * @return the counter value.
   */
  public int getBytesToUser() {
    return bytesToUser;
  }
    
  /**
   * Create an accounting counters holder using specified counter values.
   * 
   * @param pkFU number of packets from the user.
   * @param pkTU number of packets to the user.
   * @param byFU number of bytes from the user.
   * @param byTU number of bytes to the user.
   */
  public AccountingCounters(int pkFU, int pkTU, int byFU, int byTU) {
    // Argument order is packets from, packets to, bytes from, bytes to the user.
    packetsFromUser = pkFU;
    packetsToUser = pkTU;
    bytesFromUser = byFU;
    bytesToUser = byTU;
  }

  /**
   * Create an empty accounting counters holder (no parameters).
   */
  public AccountingCounters() {
    // Every counter starts at zero.
    packetsFromUser = 0;
    packetsToUser = 0;
    bytesFromUser = 0;;
    bytesToUser = 0;
  }
    
};
