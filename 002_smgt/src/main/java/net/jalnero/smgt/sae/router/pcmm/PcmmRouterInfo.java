/*
 * Holds what a PCMM router reports for one identifier: a fixed identifier and kind, plus a
 * settable value set, label, index and address. The kind decides which of index and address is
 * exposed, and the getters hide the other one.
 */
package net.jalnero.smgt.sae.router.pcmm;

import java.util.Set;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.util.HostUtil;

class PcmmRouterInfo {
  
  static final int TYPE_NONE = 0;
  static final int TYPE_PORT = 1;
  static final int TYPE_ADDRESS = 2;
  /** An application manager group reports its AMID as the index. */
  static final int AMG_INFO = TYPE_PORT;
  /** A policy decision point reports its address. */
  static final int PDP_INFO = TYPE_ADDRESS;
  
  private final String identifier;
  private final int kind;
  private Set values;
  private String label;
  private int index;
  private String address;
  /*package protected*/
  String getIdentifier() {
    
    return identifier;
  }
  
  /*package protected*/
  int getKind() {
    
    return kind;
  }
  
  Set getValues() {
    
    return values;
  }
  
  void setValues (Set values) {
    
    this.values = values;
  }
  
  boolean hasValues() {

    // The result comes from HostUtil.containsLocalAddress over the value set, not from whether the
    // set is empty.
    return HostUtil.containsLocalAddress(values);
  }
  
  String getLabel() {
    
    return label;
  }
  
  void setLabel(String label) {
    
    this.label = label;
  }
  
  int getIndex() {
    
    // The index is reported only for TYPE_PORT, which AMG_INFO equals; for TYPE_NONE or
    // TYPE_ADDRESS this returns 0 even after setIndex.
    return kind == PcmmRouterInfo.TYPE_PORT ? index : 0;
  }
  
  void setIndex(int index) {
    
    this.index = index;     
  }
  
  String getAddress(){
      
      // Falls back to the host address of IpAddressUtil.UNKNOWN_INET_ADDRESS when the kind is not
      // TYPE_ADDRESS or the stored address is null or empty.
      return kind == PcmmRouterInfo.TYPE_ADDRESS ? ( address!=null ?
          (!address.equals("")? address:IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress())
          :IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress())
              : IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress();
  }
  void setAddress(String address){
      this.address = address;
  }
  
  PcmmRouterInfo(String identifier, int kind) {

    this.identifier = identifier;
    this.kind = kind;
  }

}
