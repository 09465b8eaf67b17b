/*
 * Interactive console exerciser for the notification channel singleton. It registers or removes a
 * single TestListener with no filter and builds creation, modify and deletion events from
 * Properties on a fixed URI. It sends them through the channel's notify, which only enqueues them,
 * so the listener's own thread prints the results alongside the menu.
 */
package net.jalnero.smgt.notificationservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Properties;

import net.jalnero.smgt.notificationservice.events.ObjectCreationEvent;
import net.jalnero.smgt.notificationservice.events.ObjectDeletionEvent;
import net.jalnero.smgt.notificationservice.events.ObjectModifyEvent;

/**
 * A small test driver to test the notification service's
 * functionality through an interactive menu which registers
 * a listener and publishes object notification events to it
 */



public class TestDriver
{

    public NotificationChannel getNotifier()
    {
        return this.myNotifDispatcher;
    }

    public TestListener getListener()
    {
        return this.myListener;
    }

    public void testLoop()
    {
		String strLine = null;
		int nChoice = 0;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Properties attributes = null;
        Properties attributesNew = null;
        URI theURI = null;

        // Create the URI
        try
        {
            // Parsing as java.net.URI, this prints scheme "NameSpace", path "/index.html" and
            // authority "TestDriver". If parsing failed, theURI would stay null and every event
            // would carry null.
            theURI = new java.net.URI("NameSpace://TestDriver/index.html");
            System.out.println("Scheme:"+theURI.getScheme());
            System.out.println("Path:"+theURI.getRawPath());
            System.out.println("Authority:"+theURI.getAuthority());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
		    do
		    {
			    System.out.println("** Main Menu **");
			    System.out.println("1. AddListener");
			    System.out.println("2. RemoveListener");
                System.out.println("----------------------");
			    System.out.println("3. Send ObjectCreation");
			    System.out.println("4. Send ObjectModify");
			    System.out.println("5. Send ObjectDeletion");
                System.out.println("----------------------\n");
				System.out.println("99. Done");
				System.out.print("Choice:");
			    // readLine returns null at end of input, which ends the loop like choice 99.
			    strLine = in.readLine();
			    if (strLine == null)
			    {
			        break;
			    }
			    // Non-numeric input throws NumberFormatException, which is caught here so the
			    // menu is shown again.
			    try
			    {
			        // Surrounding whitespace is trimmed, so " 3 " becomes 3.
			        nChoice = new Integer(strLine.trim()).intValue();
			    }
			    catch(NumberFormatException nfe)
			    {
			        nChoice = 0;
			        continue;
			    }
			    // Numbers outside 1-5 and 99 match no case and fall through to the loop test,
			    // redisplaying the menu.
			    switch(nChoice)
			    {
				    case 1:					
					    // Add a Listener
					    myNotifDispatcher.addListener(this.getListener(), (NotificationFilter)null);
					    // The channel keeps a tuple list per listener, so the list is non-null
					    // once added. Choosing 1 twice appends a second tuple, and the listener
					    // then receives every later event twice.
					    if( myNotifDispatcher.getListenerList(myListener) != null)
					    {
						    System.out.println("Listener Successfully Registered");
					    }                        
					    continue;
				    case 2:
				        // Remove a Listener 
					    myNotifDispatcher.removeListener(this.getListener());
					    // The map entry is removed, so this finds null. It also prints success
					    // when the listener was never registered.
					    if( myNotifDispatcher.getListenerList(myListener) == null)
					    {
						    System.out.println("Listener Successfully Unregistered");
					    }					
					    continue;
				    case 3:
				        // Send an ObjectCreation notification
					    System.out.println("About to send an ObjectCreationEvent");
                        attributes = new Properties();
				        attributes.put("event", "ObjectCreation");
                        attributes.put("program", "TestDriver");
                        attributes.put("option", "3");
                        ObjectCreationEvent myNotif = new ObjectCreationEvent(theURI, null, null, attributes);
					    // notify is called directly rather than through push, so the event is not
					    // null-checked. It runs under the channel's lock and only queues the event
					    // for each registered listener. With no listener registered, nothing is
					    // printed.
					    this.myNotifDispatcher.notify(myNotif);                        
					    continue;
				    case 4:
				        // Send an ObjectModify notification
					    System.out.println("About to send an ObjectModifyEvent");
				        attributes = new Properties();
				        // The old-object properties repeat case 3's values while the new ones
				        // carry case 4's, so the printout shows two distinct states.
				        attributes.put("event", "ObjectCreation");
                        attributes.put("program", "TestDriver");
                        attributes.put("option", "3");
                        attributesNew = new Properties();
                        attributesNew.put("event", "ObjectModify");
				        attributesNew.put("program", "TestDriver");
				        attributesNew.put("option", "4");
                        ObjectModifyEvent myModifyNotif = new ObjectModifyEvent(theURI, null, null, attributes, attributesNew);
					    this.myNotifDispatcher.notify(myModifyNotif);                        
					    continue;
				    case 5:				
				        // Send an ObjectDeletion notification
					    System.out.println("About to send an ObjectDeletionEvent");
                        attributes = new Properties();
				        attributes.put("event", "ObjectDeletion");
                        attributes.put("program", "TestDriver");
                        attributes.put("option", "5");
                        ObjectDeletionEvent myDeletionNotif = new ObjectDeletionEvent(theURI, null, null, attributes);
					    this.myNotifDispatcher.notify(myDeletionNotif); 		    
					    continue;
			    }			
		    }
		    while(nChoice != 99);
		    System.out.println("Exiting testLoop...");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public static void main(String[] args)
    {
		TestDriver testDriver = new TestDriver();
		testDriver.testLoop();        
    }

    private NotificationChannel myNotifDispatcher;

    private TestListener myListener; 	

    private final void initFields()
    {
        this.myNotifDispatcher = null;
        this.myListener = null;
    }

    /**
     * The dispatcher is the per-VM singleton. The listener's thread does not start until choice 1
     * registers it.
     */
    public TestDriver()
    {
        this.initFields();        
        this.myNotifDispatcher = NotificationChannel.getInstance();
        this.myListener = new TestListener();
    }



}
