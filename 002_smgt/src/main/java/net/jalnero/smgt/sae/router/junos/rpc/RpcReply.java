/*
 * Carries the parsed result of one RPC reply: an error flag with source, message, path, statement
 * and token details, and optionally a Configuration or an AccountingRecord.
 */
package net.jalnero.smgt.sae.router.junos.rpc;

public class RpcReply {
  protected boolean error;
  protected String source;
  protected String message;
  protected String path;
  protected String statement;
  protected String token;
  private Configuration configuration;
  private AccountingRecord accountingRecord;

  //
  // Getters and setters
  //
  public void setError() { this.error = true; }
  public boolean isError() { return( this.error); }
  
  public void setSource( String source) {
    this.source = source;
  }
  public String getSource() { return( this.source); }
  
  public void setMessage( String message) {
    this.message = message;
  }
  public String getMessage() { return( this.message); }
  
  public void setPath( String path) {
    this.path = path;
  }
  public String getPath() { return( this.path); }
  
  public void setStatement( String statement) {
    this.statement = statement;
  }
  public String getStatement() { return( this.statement); }
  
  public void setToken( String token) {
    this.token = token;
  }
  public String getToken() { return( this.token); }
  
  public void setConfiguration( Configuration config) {
    this.configuration = config;
  }
  public Configuration getConfiguration() { return( this.configuration); }

  public void setAccountingRecord( AccountingRecord acctRecord) {
    this.accountingRecord = acctRecord;
  }
  public AccountingRecord getAccountingRecord() { return( this.accountingRecord); }

  // Constructor and initialization
  private final void initialize() {
    // Strings start as "" and both payloads as null. The string getters therefore return non-null
    // until a setter stores null, and the payloads stay null until they are set.
    this.error = false;
    this.source = "";
    this.message = "";
    this.path = "";
    this.statement = "";
    this.token = "";
    this.configuration = null;
    this.accountingRecord = null;
  }
  public RpcReply() {
    this.initialize();
  }
}
