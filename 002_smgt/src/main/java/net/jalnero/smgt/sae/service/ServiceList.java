/*
 * Wraps the list passed to the constructor and returns that same reference from getItems.
 */
package net.jalnero.smgt.sae.service;

import java.util.List;

public class ServiceList {
    
       private List items;
       
       public List getItems() {
           return items;
       }
       
       private final void initialize() {
           items = null;
       }
       
       public ServiceList(List items) {
           initialize();
           this.items = items;
       }
}
