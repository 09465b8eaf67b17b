package net.jalnero.smgt.gateway.nic.agent.saeplugin;

/**
 * This is an internal class that polls for the naming service and
 * notifies the redundancy feedback after a successful bind. There is no
 * maximum limit in regards to the number of retries.
 */
final class NamingServerMonitor
    extends Thread
{
    // data fields
    private static final long POLLING_INTERVAL = 15000L;
    private CorbaORBWrapper theORB;
    private PluginRedundancyFeedback redFeedback;
    // constructor

    NamingServerMonitor(final CorbaORBWrapper aORB)
    {
        this(aORB, null);
    }
    
    /**
     * The constructor starts the thread itself. As a daemon, it never keeps the JVM alive.
     */
    NamingServerMonitor(final CorbaORBWrapper aORB,
                        final PluginRedundancyFeedback aFeedback)
    {
        theORB = aORB;
        redFeedback = aFeedback;
        setName("NamingServerMonitor");
        setDaemon(true);
        start();
    }

    public final void run()
    {

        // Polls every 15 s until bindDelayed succeeds. An interrupt ends the thread without
        // notifying the feedback.
        while (true) {
            try {
                if (theORB.bindDelayed()) {
                    if (redFeedback != null) {
                        // The feedback is null when built with the one-argument constructor.
                        redFeedback.updateMirrorReference();
                    }
                    
                    return; 
                }
                sleep(POLLING_INTERVAL);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }
}
