package net.jalnero.smgt.sae.sessionStore;

/** 
 * Where a session's store op lies in the store files, together with the
 * op's timestamp and session data size.
 * 
 */
class DiskRef {

  /**
   * Positions are held as int: the constructor and setter narrow a long position, which must fit
   * in an int.
   */
  private int 
    fileNumber, 
    filePosition, 
    dataSize;
  
  private long 
    timestamp;

  private Long // Long b/c used as a map key
    sessionKey;


  // **** Setters

  void setFileNumber(int to) {
    this.fileNumber = to;
  }


  void setFilePosition(long to) {
    this.filePosition = (int)to;
  }


  // **** Getters

  int getFileNumber() {
    return this.fileNumber;
  }


  int getFilePosition() {
    return this.filePosition;
  }


  Long getSessionKey() {
    return this.sessionKey;
  }

  int getDataSize() {
    return dataSize;
  }

  long getTimestamp() {
    return this.timestamp;
  }


  /**
   * Example: 100 bytes of session data give a record size of 121.
   */
  int getRecordSize() {
    // fixed 21-byte record part plus the session data
    return 21 + dataSize;
  }


  public String toString() {
    return new StringBuffer().append("{")
      .append("fileNumber=").append(fileNumber)
      .append(", filePosition=").append(filePosition)
      .append(", sessionKey=").append(sessionKey)
      .append(", timestamp=").append(timestamp)
      .append(", sessionDataSize=").append(dataSize)
      .append('}').toString();
  }

  
  // **** init

  DiskRef(int fileNumber, long filePosition, StoreOp store) {
    this.fileNumber = fileNumber;
    this.filePosition = (int)filePosition;
    dataSize = store.getDataSize();
    // The timestamp is the op's creation time.
    timestamp = store.getCreationTime();
    sessionKey = store.getSessionKey();
  }

}
