/*
 * Exercises a DES directory context from the command line through JNDI: a set of provider
 * properties is built when the object is created, connect opens desCtx from them, and each test
 * method then searches, binds, modifies, unbinds or registers listeners against that shared
 * context. Only main is wired to run; it calls the static logging setup before connecting, runs a
 * nested subtree search, and then blocks forever. The inner listener class writes each received
 * directory event as a semicolon-separated line to its own log writer.
 */
package net.jalnero.smgt.lib.des.test;

import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;

import net.jalnero.smgt.lib.des.DESContext;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.logging.LoggerMgrFactory;

/**
 * A test class for the DES directory context
 */

public class DESTest
{
  /**
   * Set once by setUp; main calls setUp before any context is opened.
   */
  private static LoggerMgrFactory logFactory;

  /**
   * Target of the scripted changes in doOneChange; no method shown assigns it.
   */
  DirContext masterCtx;
  /**
   * Opened by connect and used by every test method except sslTest, which builds a context of its
   * own.
   */
  DirContext desCtx;

  /**
   * Filled in the field initializer, so the properties are ready before connect runs.
   */
  Properties  env = setDesProps(new Properties());

  LogWriter eventLogger;

  /**
   * Adds the DES provider settings to p and returns the same object, which lets the call sit in a
   * field initializer: the initial context factory class, eventing and blacklist switches, a
   * backup provider URL, sysman off, and the base DN for events.
   */
  private final Properties setDesProps(Properties p) {

    p.put(Context.SECURITY_CREDENTIALS, "<password>");
    p.put(Context.SECURITY_PRINCIPAL, "cn=umcadmin,o=umc");

    p.put(Context.INITIAL_CONTEXT_FACTORY, "net.jalnero.smgt.lib.des.DESInitialContextFactory");
    p.put("net.jalnero.smgt.des.enable_eventing", "true");
    p.put("net.jalnero.smgt.des.connection_manager_id", "SSP");
    p.put("net.jalnero.smgt.des.signatureDN", "o=UMC");
    p.put("net.jalnero.smgt.des.enable_blacklist", "true");

    p.put(Context.PROVIDER_URL, "ldap://10.227.6.242:389");
    p.put("net.jalnero.smgt.des.backup_provider_urls", "ldap://10.227.6.242:489");

    p.put("net.jalnero.smgt.des.enable_sysman", "false");
    p.put("net.jalnero.smgt.des.event_baseDN", "o=umc");

    return p;
  }

  private final void connect() throws NamingException {
    desCtx = new InitialDirContext(env);
  }

  /**
   * Print all the results from the NamingEnumeration
   */
  private static final void printResults(DirContext base, NamingEnumeration results) throws NamingException {
    // The count covers only entries actually read, so an empty enumeration prints a total of 0.
    int total=0;
    while (results.hasMore()) {
      SearchResult sr = (SearchResult)results.next();
      System.out.println(sr);
      total++;
    }
    System.out.println("Total Entries in The Results: " +total);
  }

  /**
   * Print the details of an Entry
   */
  private static final void printEntry(DirContext base, String name) throws NamingException {
    try {
      // In LDAP "*" returns only user attributes, so the two operational timestamps have to be
      // requested by name.
      String[] attrs={"*", "modifytimestamp", "createTimestamp"};
      Attributes entryAttributes = base.getAttributes(name, attrs);
      System.out.println(entryAttributes.toString());

    } catch (NameNotFoundException nne) {
      // A missing entry is reported on the console instead of being thrown; any other
      // NamingException still reaches the caller.
      System.out.println("Object " + name + " not found");
    }
  }

  private final void addPolicyGroup(String name, String fullName) throws NamingException {
    // The true flag makes attribute ids case-insensitive, so "objectClass" and "objectclass" name
    // the same attribute.
    Attributes attr = new BasicAttributes(true);
    Attribute objClass = new BasicAttribute("objectClass");

    objClass.add("top");
    objClass.add("dlm1ManagedElement");
    objClass.add("policy");
    objClass.add("policyGroup");

    attr.put(objClass);
    attr.put(new BasicAttribute("PolicyGroupName", fullName));
    attr.put(new BasicAttribute("keywords", "ping"));
    attr.put(new BasicAttribute("description", "policy group is fake deletable"));
    // Binding with a null object creates the entry from the attributes alone.
    desCtx.bind(name ,null, attr);
    printEntry(desCtx, name);
  }

  /**
   * Builds the DN of a node in a tree numbered like a binary heap, where node n has parent
   * (n+1)/2-1. For offset 4 the parent is 5/2-1=1, then 2/2-1=0, so the result is
   * "policyGroupName=treenode4,policyGroupName=treenode1,policyGroupName=treenode0," followed by
   * base. Offset 0 skips the loop and yields only the root RDN plus base.
   */
  private final String getDn(String base, int offset) {
    StringBuffer sb = new StringBuffer();
    sb.append("policyGroupName=treenode");
    sb.append(offset);
    int currentNode = offset;
    while (currentNode > 0) {
      // Integer division rounds down, so nodes 1 and 2 both map to 0, and nodes 3 and 4 both map
      // to 1.
      currentNode = ((currentNode + 1) /2) - 1;
      sb.append(',');
      sb.append("policyGroupName=treenode").append(currentNode);
    }
    sb.append(',').append(base);
    return sb.toString();
  }
  /**
   *  The test for creating and deleting tree.
   */
  private final void fakeDeleteTree() throws NamingException {
    // Ascending order creates every parent before its children, since a heap parent always has a
    // smaller index than its child.
    int[] addList = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    // Descending order removes leaves before their parents, so no entry is destroyed while it
    // still has children.
    int[] deleteList = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
    String name, fullName;


    for (int i = 0; i < addList.length; i++) {
      name = getDn("o=HSPolicies,o=umc", addList[i]);
      fullName = new StringBuffer("treenode").append(addList[i]).toString();
      addPolicyGroup(name, fullName);
    }

    for (int i = 0; i < deleteList.length; i++) {
      name = getDn("o=HSPolicies,o=umc", deleteList[i]);
      desCtx.destroySubcontext(name);
    }

    // After the whole tree is gone, the root is created and destroyed once more on its own.
    name = getDn("o=HSPolicies,o=umc", 0);
    fullName = "treenode0";
    addPolicyGroup(name, fullName);

    name = getDn("o=HSPolicies,o=umc", 0);

    desCtx.destroySubcontext(name);
  }

  private final void accessTest() throws NamingException {
    SearchControls sc = new SearchControls();
    String name;

    // The returned name is discarded; the call only has to succeed.
    desCtx.getNameInNamespace();

    sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
    NamingEnumeration ne = desCtx.search("o=users, o=umc",
                                         "(&(retailername=*)(objectclass=umcretailer))",
                                         sc);
    printResults(desCtx, ne);

    // The RDN and its parent match the PolicyGroupName value and the base that is searched further
    // down.
    name = "PolicyGroupName=destest, o=HSPolicies, o=umc";

    Attributes attr = new BasicAttributes(true);
    Attribute objClass = new BasicAttribute("objectClass");
    objClass.add("top");
    objClass.add("dlm1ManagedElement");
    objClass.add("policy");
    objClass.add("policyGroup");


    attr.put(objClass);
    attr.put(new BasicAttribute("PolicyGroupName", "destest"));
    attr.put(new BasicAttribute("keywords", "ping"));
    attr.put(new BasicAttribute("description", "policy group is fake deletable"));

    // clean if the entry exists
    desCtx.unbind(name);

    // Under JNDI rules the unbind just above succeeds even when nothing is bound, so this bind
    // starts from an empty slot.
    desCtx.bind(name ,null, attr);
    printEntry(desCtx, name);

    // REPLACE_ATTRIBUTE swaps every value of keywords, so "ping" becomes "pang".
    Attributes modAttr = new BasicAttributes(true);
    modAttr.put(new BasicAttribute("keywords", "pang"));
    desCtx.modifyAttributes(name, DirContext.REPLACE_ATTRIBUTE, modAttr);
    printEntry(desCtx, name);


    desCtx.unbind(name);
    // Once the entry is unbound, printEntry is expected to report it as not found.
    printEntry(desCtx, name);


    ne = desCtx.search("o=HSPolicies, o=umc",
                       "objectclass=policygroup",
                       sc);
    printResults(desCtx, ne);

    // The entry is bound again at the end, so it is left in place when the method returns.
    desCtx.bind(name ,null, attr);
    printEntry(desCtx, name);
  }

  /**
   * Loops until the process is stopped, waiting for a key press before the listing and again
   * before the reads. A NamingException from either step is printed, and the next pass tries again
   * on the same context.
   */
  private final void failoverTest()
    throws Exception
  {
    String newDN;

    for(;;) {
      try {
        System.out.println ("Press any key when ready to list bindings");
        System.in.read();
        NamingEnumeration e = desCtx.listBindings("o=HSPolicies");

        System.out.println ("Press any key when ready to read entries");
        System.in.read();

        while (e.hasMore()) {
          Binding b = (Binding) e.next();
          if (b.isRelative()) {
            // A relative binding name is relative to the listed context, so the parent RDN is
            // appended before the entry is read.
            newDN = new StringBuffer().append(b.getName()).append(", o=HSPolicies").toString();
            printEntry(desCtx, newDN);
          } else {
            printEntry(desCtx, b.getName());
          }
        }
      }
      catch (NamingException e) {
        e.printStackTrace();
      }
    }
  }

  private final void eventTest(String dn)
    throws Exception
  {
    DESListener listener1 =
      new DESListener("SubscriberListener");

    // Looking up the empty name returns the context itself, cast here so listeners can be added to
    // it.
    EventDirContext eventContext = (EventDirContext)desCtx.lookup("");

      SearchControls ctls = new SearchControls();

    ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
    // Five seconds, given in milliseconds.
    ctls.setTimeLimit(5000);
    // Events then carry only the two timestamps and no other attributes.
    ctls.setReturningAttributes(new String[] { "createtimestamp",
                                               "modifytimestamp" });

    eventContext.addNamingListener("o=users,o=umc",
      "(objectclass=umcSubscriber)", ctls, listener1);

    DESListener listener2 = new DESListener("SubscriptionListener");

    // Same base and controls as the first listener; only the object class filter differs, so each
    // listener sees a separate set of entries.
    eventContext.addNamingListener("o=users,o=umc",
      "(objectclass=sspServiceProfile)", ctls, listener2);
  }

  /**
   * Applies one change written as "type;sleepMillis;dn;attr=v1,v2;..." to masterCtx. For
   * "mod;500;cn=a,o=umc;keywords=ping,pong" it replaces keywords with ping and pong and then
   * pauses for 500 ms. Empty lines and lines starting with '#' are skipped. A type other than add,
   * mod or rem changes nothing but still pauses.
   */
  private final void doOneChange(String inS) throws NamingException {
    if (inS == null || inS.length() == 0) {
      return;
    }
    if (inS.charAt(0) == '#') {
      return;
    }
    // The DN is split only on ';', so the commas inside it survive.
    StringTokenizer st = new StringTokenizer(inS, ";");

    long sleepTime = 0;
    String type = null, dn = null;

    int outer = 0;

    StringTokenizer stt;

    Attributes attr = new BasicAttributes(true);
    while (st.hasMoreTokens()) {
      String stStr = st.nextToken();

      switch (outer)
      {
        case 0: type = stStr;
        break;

        case 1: sleepTime = Long.parseLong(stStr);
        break;

        case 2: dn = stStr;
          break;

        default:
        // The id and its values are split on '=' and ','; the first token is the attribute id and
        // every later one is a value, so values cannot themselves contain either character.
        stt = new StringTokenizer(stStr, "=,");
        int inner = 0;
        Attribute a = null;
        while (stt.hasMoreTokens()) {
          String att = stt.nextToken();

          switch (inner)
          {
            case 0: a = new BasicAttribute(att);
              break;

            default: a.add(att);
              break;
          }
          inner++;
        }
        attr.put(a);
      }

      outer++;
    }

    if (type.equals("add")) {
      masterCtx.bind(dn, null, attr);
    } else if (type.equals("mod")) {
      masterCtx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, attr);
    } else if (type.equals("rem")) {
      masterCtx.unbind(dn);
    }

    // The pause follows the change, and an interrupt simply ends it early.
    try {
      Thread.currentThread().sleep(sleepTime);
    } catch (InterruptedException ie) {
    }
  }

  /**
   * Changes an entry through the context, then calls objectChanged on the DES context directly. It
   * passes code 3 before destroySubcontext and code 1 after it. The object classes sent include
   * sspServiceProfile, the class the second listener in eventTest filters on.
   */
  private final void shortcutEvent() throws NamingException {
    String bindDN;
    DESContext eventContext = (DESContext) desCtx.lookup("");

    bindDN = "servicename=bronzemetered,enterprisename=unsp,ou=local,retailername=default,o=users,o=umc";

    BasicAttribute mod0 = new BasicAttribute("description",
                                             "shortcut event");
    ModificationItem de =
      new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod0);
    // ModificationItem is the array form of modifyAttributes; here it replaces description.
    desCtx.modifyAttributes(bindDN, new ModificationItem[] {
                            de});

    BasicAttributes attr = new BasicAttributes(true);

    BasicAttribute objClass = new BasicAttribute("objectclass");
    objClass.add("umcServiceProfile");
    objClass.add("top");
    objClass.add("sspServiceProfile");

    attr.put(objClass);

    // notify listeners directly through the DES context
    eventContext.objectChanged(bindDN, 3, attr, true);
    desCtx.destroySubcontext(bindDN);
    eventContext.objectChanged(bindDN, 1, attr, true);
  }

  private final void testForKen() throws Exception {
    DESListener listener1 =
      new DESListener("SubscriberListener");

    EventDirContext eventContext = (EventDirContext)desCtx.lookup("");

    // In the SearchControls arguments, count and time limits of 0 mean no limit, only sspLicense
    // is returned, returnObj is true and links are not dereferenced.
    eventContext.addNamingListener("ou=licenses,o=management,o=umc",
      "(objectclass=umcLicense)", new SearchControls(
          SearchControls.SUBTREE_SCOPE,
          0,
          0,
          new String[]{"sspLicense"},
          true,
          false
          ), listener1);
  }

  /**
   * Configures a single file logger and creates the factory instance; the filter value is passed
   * through unread.
   */
  private static final void setUp()throws Exception {
    logFactory = new LoggerMgrFactory();
    Properties props = new Properties();
    props.setProperty("ILogger.factory.class.name", "net.jalnero.smgt.lib.logging.LoggerMgrFactory");
    props.setProperty("Logger.file-1.class", "file");
    props.setProperty("Logger.file-1.filename", "c:\\des.log");
    props.setProperty("Logger.file-1.filter", "/9-");
    logFactory.initialize(props);
    logFactory.createInstance();
  }


  /**
   * Opens a separate SSL context with its own Hashtable instead of the shared env, and runs a
   * one-level search of the context's root. It prints a marker line, then every entry name, and
   * closes the context in finally even after a failure.
   */
  private final void sslTest() throws Exception {
    // These properties are set before the context is created, because the JSSE stack reads them
    // when SSL is first set up.
    System.setProperty("javax.net.ssl.trustStore", "/opt/UMC/ssp/etc/trustcerts");
    System.setProperty("javax.net.debug", "all,record,plaintext");

    Hashtable env = new Hashtable(11);
    env.put(Context.INITIAL_CONTEXT_FACTORY, "net.jalnero.smgt.lib.des.DESInitialContextFactory");
    env.put(Context.PROVIDER_URL, "ldap://10.227.6.242:636");
    env.put(Context.SECURITY_PROTOCOL, "ssl");

    env.put("com.unispherenetworks.des.enable_eventing", "true");
    env.put("com.unispherenetworks.des.connection_manager_id", "SSL");

    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL, "cn=umcadmin,o=umc");
    env.put(Context.SECURITY_CREDENTIALS, "<password>");

    env.put("net.jalnero.smgt.des.enable_sysman", "false");
    env.put("net.jalnero.smgt.des.event_baseDN", "o=umc");

    DirContext ctx = null;
    try {
      // Create the initial context
      ctx = new InitialDirContext(env);

      SearchControls constraints = new SearchControls();
      constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);

      String    name = "";              // Use current context
      String    filter = "(objectclass=*)";    // list of all objects
      NamingEnumeration answer = ctx.search(name, filter, constraints);
      // The marker tells an empty result apart from a failure, which goes to the catch block
      // instead.
      if (answer.hasMore() == false) {
        System.out.println("###############################################no results###############");
      } else {
        System.out.println("###############################################has results###############");
      }

      while (answer.hasMore()) {
        SearchResult sr = (SearchResult)answer.next();
        System.out.println("Entry name: " + sr.getName());
      }
    }
    catch (NamingException e) {
      e.printStackTrace();
    }
    finally {
      if (ctx != null) {
        try {
          ctx.close();
        }
        catch (NamingException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void queryGuardTest() throws Exception {
    SearchControls controls = new SearchControls();
    // A time limit of 0 means the search waits without limit.
    controls.setTimeLimit(0);
    controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
    NamingEnumeration ne =
      desCtx.search("o=umc", "createtimestamp>=20040526174029Z",
      controls);
    System.out.println("Search returned " + (ne.hasMore() ? " with results" :
      " without results"));
  }

  /**
   * Searches every 5 seconds until a search fails. It then retries every 5 seconds and returns as
   * soon as one retry succeeds, so the method ends after the first outage clears.
   */
  private final void testReconnectOnRequest()
    throws Exception
  {
    for(;;) {
      try {
        desCtx.search("o=umc", "objectclass=*",
                      new SearchControls());
      }
      catch (NamingException e) {
        e.printStackTrace();

        for(;;) {
          try {
            desCtx.search("o=umc", "objectclass=*",
                          new SearchControls());
            return;
          }
          catch (NamingException e1) {
            e1.printStackTrace();
            Thread.sleep(5000);
          }
        }
      }

      Thread.sleep(5000);
    }
  }

  public static void main(String args[]) throws Exception {

    setUp();
    DESTest x = new DESTest();
    x.connect();

    String startDN = "ou=test,retailername=default,o=users,o=umc";

    SearchControls constraints = new SearchControls();
    constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
    NamingEnumeration answer = x.desCtx.search(startDN, "(objectclass=*)", constraints);

    while (answer.hasMore()) {
      try {
        SearchResult sr = (SearchResult)answer.next();
        // The empty name is the search base entry itself, which is skipped.
        if (sr.getName().length() == 0) {
          continue;
        }
        System.out.println("Searching " + sr.getName());
        // Search result names are relative to startDN, so the base is appended to get a full DN.
        String fullDN = sr.getName() + ',' + startDN;
        Name name = x.desCtx.getNameParser("").parse(fullDN);
        String dn = name.toString();
        String reversedDN = name.get(0);
        for (int i = 1; i < name.size(); i++) {
          reversedDN = name.get(i) + ',' + reversedDN;
        }
        // Each entry's whole subtree is searched again, so an entry at depth d is printed once by
        // each of its d ancestors as well as by the outer search.
        NamingEnumeration subAnswer = x.desCtx.search(dn, "(objectclass=*)", constraints);
        while (subAnswer.hasMore()) {
          SearchResult subResult = (SearchResult)subAnswer.next();
          System.out.println(subResult.getName());
        }
      } catch (Exception e) {
        // An error on one entry is printed, and the outer loop goes on with the next one.
        e.printStackTrace();
      }
    }

    // keep the process alive
    Thread.currentThread().join();
  }

  public DESTest() throws Exception {
  }

  /**
   * Receives namespace and object-change events and logs each one as "kind;name;attributes". The
   * event kinds are add, rem and mod, and an "exp" line records exceptions.
   */
  class DESListener
    implements NamespaceChangeListener, ObjectChangeListener
  {

    LogWriter eventLogger;
    public void objectAdded(NamingEvent evt) {
      // The cast expects the provider to deliver bindings as SearchResult, which carries the
      // attributes that get logged.
      SearchResult newBinding  =  (SearchResult)(evt.getNewBinding());
      eventLogger.println("add" + ';' + newBinding.getName() + ';' +
        newBinding.getAttributes().toString());
    }

    public void objectRemoved(NamingEvent evt) {
      SearchResult oldBinding = (SearchResult)evt.getOldBinding();
      eventLogger.println("rem" + ';' + oldBinding.getName() + ';' +
        oldBinding.getAttributes().toString());
    }

    public void objectRenamed(NamingEvent evt) {
      eventLogger.println("Receiving renaming event");
    }

    public void objectChanged(NamingEvent evt) {
      SearchResult newBinding  =  (SearchResult)(evt.getNewBinding());
      eventLogger.println("mod" + ';' + newBinding.getName() + ';' +
        newBinding.getAttributes().toString());
    }

    public void namingExceptionThrown(NamingExceptionEvent evt) {
      eventLogger.println("exp" + ';' + evt.getException());
    }

    DESListener(String name) {
      // Each listener gets a log writer under its own name, so the two eventTest listeners write
      // to separate logs.
      eventLogger = LogWriter.getLogWriter(name, (byte)20);
    }
  }
}
