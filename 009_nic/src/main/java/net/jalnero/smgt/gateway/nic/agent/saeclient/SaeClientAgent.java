/*
 * Resolves a subscriber key by asking every known SAE in parallel through a pooled executor, and
 * returns one pair per SAE that answered. An inner processor, chosen from the subscriberId
 * property, turns the key into a SubscriberId. Queries run on daemon pool threads made by this
 * class's own newThread, and a PullContext in ALL mode gathers the answers. Configuration changes
 * are wrapped in queued tasks and applied under the connection's write lock, rebuilding the
 * processor and reloading connection data when needed.
 */
package net.jalnero.smgt.gateway.nic.agent.saeclient;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.agent.passive.PassiveAgent;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.Interface;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.NotSupportedException;
import net.jalnero.smgt.gateway.nic.exception.SourceNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.gateway.nic.host.AgentHost;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.sae.sae.InterfaceName;
import net.jalnero.smgt.sae.sae.NonUniqueUserException;
import net.jalnero.smgt.sae.sae.SAEAccess;
import net.jalnero.smgt.sae.sae.Subscriber;
import net.jalnero.smgt.sae.sae.SubscriberId;
import net.jalnero.smgt.sae.sae.SubscriberIdType;
import net.jalnero.smgt.sae.sae.TimedAddress;

import org.omg.CORBA.SystemException;

public final class SaeClientAgent extends PassiveAgent implements
					  ThreadFactory, SaeClientConstants {

    private int pool_size;

    private int threadNum;

    private PooledExecutor theExecutor;

    private SaeSubscriberProcessor processor;

    protected SaeClientConnection dirConnection;

    /**
     * Factory method to construct threads.
     */
    @Override
    public final Thread newThread(Runnable cmd) {
	// Names threads SaeClientAgent-1, SaeClientAgent-2 and so on; as daemon threads they do not
	// keep the JVM alive.
	Thread t = new Thread(cmd, "SaeClientAgent-" + (++threadNum));

	t.setDaemon(true);
	t.setPriority(Thread.NORM_PRIORITY);

	return t;
    }

    private final void initProps(Properties aConfig, String curSubscriberType) {
	String poolSizeStr = aConfig.getProperty("threadPoolSize");
	// With the unbounded LinkedQueue set up in the constructor, the executor does not grow past
	// its minimum size, so this value sets the worker count.
	pool_size = (poolSizeStr == null) ? AG_POOL_SIZE_DEFAULT : Integer.parseInt(poolSizeStr);
	theExecutor.setMinimumPoolSize(pool_size);

	String subscriberType = aConfig.getProperty("subscriberId");

	if (subscriberType == null) {
	    throw new RuntimeException("Missing mandatory attribute "
				       + "subscriberId" + ".");
	}

	// The processor is rebuilt only when the subscriber id type name changes; initialize passes
	// null, so the first call always builds one, while a config that repeats the same name keeps
	// the existing processor.
	if (!subscriberType.equals(curSubscriberType)) {
	    processor = new SaeSubscriberProcessor(subscriberType);
	}
    }

    @Override
    public final void initialize(AgentHost aHost, String aAgentName,
				 Properties aConfig, ConfigMgr aConfigMan) {
	super.initialize(aHost, aAgentName, aConfig, aConfigMan);
	// initProps relies on theExecutor, which the constructor has already created.
	initProps(aConfig, null);

	dirConnection.init(this, aConfig);
	dirConnection.loadData();
    }

    private class SaeSubscriberProcessor {
	private int discriminator;

	private String subIdTypeName;

	private SubscriberId getSubscriberId(NetworkData nd) {
	    SubscriberId sid = new SubscriberId();

	    // Fills exactly one branch of the SubscriberId union, chosen by the discriminator read in
	    // the constructor; an unmatched value returns the id with no branch set.
	    switch (discriminator) {
	    case SubscriberIdType._SIT_ADDRESS:
		long time = System.currentTimeMillis();
		sid.address(new TimedAddress(nd.stringForm(), time));
		break;
	    case SubscriberIdType._SIT_DN:
		sid.dn(nd.stringForm());
		break;
	    case SubscriberIdType._SIT_LOGIN_NAME:
		sid.login_name(nd.stringForm());
		break;
	    case SubscriberIdType._SIT_IF_NAME:
		// Interface-name ids need the key to be an Interface, so both the interface name and the
		// virtual router name can be passed.
		Interface intf = (Interface) nd;
		String intName = intf.getInterfaceName();
		String vrName = intf.getVirtualRouterName();
		sid.if_name(new InterfaceName(intName, vrName));
		break;
	    case SubscriberIdType._SIT_PRIMARY_USER_NAME:
		sid.primary_user_name(nd.stringForm());
		break;
	    default:
	    }

	    return sid;
	}

	private NetworkData getResult(SaeClientConnection.SaeReference sae, Subscriber sub) {
	    try {
		// The answer is the SAE's own IOR wrapped as SaeId data, not anything read from the
		// subscriber; a DataCorruptedException yields null, which PullContext records as no pair
		// for that SAE.
		return NetworkDataFactory.instantiate("SaeId", sae.getIor());
	    } catch (DataCorruptedException ignore) {
	    }

	    return null;
	}

	public String getSubIdTypeName() {
	    return subIdTypeName;
	}

	private SaeSubscriberProcessor(String sidTypeName)
	    throws IllegalArgumentException {
	    try {
		subIdTypeName = sidTypeName;

		// The SubscriberIdType class is loaded once through its array type name, reduced to the
		// component type, and cached in the static field.
		Class c = subscriberIdTypeClass;

		if (c == null) {
		    c = SaeClientAgent.classForName(
			    "[Lnet.jalnero.smgt.sae.sae.SubscriberIdType;",
			    false);
		    subscriberIdTypeClass = c;
		}

		// Reads the static field named by the configured type and keeps its integer value as the
		// switch discriminator; an unknown name becomes IllegalArgumentException.
		Field f = c.getDeclaredField(sidTypeName);
		SubscriberIdType sidType = (SubscriberIdType) f.get(null);
		discriminator = sidType.value();
	    } catch (NoSuchFieldException e) {
		throw new IllegalArgumentException("Invalid subscriber id type "
						   + sidTypeName);
	    } catch (IllegalAccessException ignore) {
	    }
	}
    }

    @Override
    protected final DataPair[] resolveKey(DataPair input)
	throws SourceNotFoundException, UnavailableException,
	DataCorruptedException, NotSupportedException {

	boolean acquiredLock = false;

	try {
	    Collection saes = dirConnection.getSaes();

	    if (saes == null) {
		return null;
	    }

	    if (debug.isActive()) {
		debug.println("Sending request " + input
			      + " to the following saes " + saes);
	    }

	    // Set only after getSaes returned a non-null collection, so releaseSaes in the finally
	    // block runs only in that case.
	    acquiredLock = true;

	    final SubscriberId sid = processor.getSubscriberId(input.getKey());
	    final PullContext pc = new PullContext(input, saes,
						   PullContext.ALL);
	    Iterator it = saes.iterator();

	    while (it.hasNext()) {
		final SaeClientConnection.SaeReference server = (SaeClientConnection.SaeReference) it.next();

		// Each SAE is queried on a pool thread, and each path through run ends in one PullContext
		// call; without that call getResultAll would keep waiting on that SAE.
		theExecutor.execute(new Runnable() {
		    public final void run() {
			try {
			    SAEAccess access = server.getAccessFeature();

			    if (access != null) {
				Subscriber sub = access.getSubscriber(sid);
				pc.requestDone(server.getKey(),
					       processor.getResult(server,
								   sub));
			    } else {
				/*
				 * We did not get access to the sae
				 */
				pc.requestFailed(server.getKey());
			    }
			} catch (NonUniqueUserException x) {
			    // A non-unique subscriber still counts as a found match for that SAE.
			    pc.requestDone(server.getKey(),
					   processor.getResult(server, null));
			} catch (SystemException x) {
			    // CORBA system errors also stamp the SAE's last failure time before the request is
			    // counted as failed.
			    server.updateLastFailure(System.currentTimeMillis());
			    pc.requestFailed(server.getKey());
			} catch (Exception x) {
			    pc.requestFailed(server.getKey());
			}
		    }
		});
	    }

	    // Blocks until every SAE has answered or failed; the array holds one pair per SAE that
	    // returned a value and may be empty.
	    Collection all = pc.getResultAll();

	    DataPair[] results = new DataPair[all.size()];

	    all.toArray(results);

	    return results;
	} catch (InterruptedException e) {
	    Thread.currentThread().interrupt();
	} finally {
	    if (acquiredLock) {
		dirConnection.releaseSaes();
	    }
	}

	return null;
    }

    /**
     * Processes configuration events
     * 
     * @param e
     *                the configuration change event
     */
    @Override
    public final void configChanged(ConfigEvent e) {
	// Wraps the handling in an AgentTask queued on theLagger; performTask applies the stored event
	// through configChangedInternal and returns true.
	AgentTask task = new AgentTask() {
	    private ConfigEvent event;

	    @Override
	    public final void init(Object obj) {
		event = (ConfigEvent) obj;
	    }

	    @Override
	    public final boolean performTask() {
		if (debug.isActive()) {
		    debug.println("Handling " + "configuration change event.");
		}
		configChangedInternal(event);

		return true;
	    }
	};

	task.init(e);
	theLagger.addRequest(task);
    }

    private final void configChangedInternal(ConfigEvent e) {
	try {
	    // The connection's write lock is held across the whole update; if the thread is
	    // interrupted while waiting for it, the event is logged and dropped.
	    dirConnection.getLock().writeLock().acquire();
	} catch (InterruptedException ex) {
	    info.println("Agent " + getName()
			 + " was interrupted and failed to handle "
			 + "config changes.");
	    return;
	}
	try {
	    super.configChanged(e);

	    initProps(e.getConfig(),
		      (processor != null ? processor.getSubIdTypeName() : null));

	    // The connection decides whether its data must be reloaded, and the reload runs while the
	    // write lock is still held.
	    boolean reloadData = dirConnection.configChanged(e);

	    if (reloadData) {
		dirConnection.loadData();
	    }
	} finally {
	    dirConnection.getLock().writeLock().release();
	}
    }

    private static Class subscriberIdTypeClass;

    static Class classForName(String className, boolean keepArray) {
	try {
	    Class c;

	    try {
		c = Class.forName(className);
	    } catch (ClassNotFoundException e) {
		// A missing class is rethrown as NoClassDefFoundError carrying the original cause.
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	    }

	    if (!keepArray) {
		c = c.getComponentType();
	    }

	    return c;
	} catch (Throwable ex) {
	    // sneakyThrow rethrows any throwable unchanged without declaring it; its return value is
	    // never produced, and the throw form only lets this method end with throw.
	    throw sneakyThrow(ex);
	}
    }

    private final void initDefaults() {
	this.threadNum = 0;
	this.theExecutor = null;
    }

    public SaeClientAgent() {
	super();
	initDefaults();
	// The agent itself is the thread factory, so pool threads get their names and daemon flag from
	// newThread.
	theExecutor = new PooledExecutor(new LinkedQueue());
	theExecutor.setKeepAliveTime(-1);
	theExecutor.setThreadFactory(this);

	this.dirConnection = new SaeClientConnection();
    }

    // rethrows any throwable without declaring it

    private static <T extends Throwable> RuntimeException sneakyThrow(
							   Throwable thrown)
	throws T {
	throw (T) thrown;
    }
}
