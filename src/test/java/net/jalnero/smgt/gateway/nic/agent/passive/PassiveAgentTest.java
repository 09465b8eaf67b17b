package net.jalnero.smgt.gateway.nic.agent.passive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.PushHandler;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.protocol.ProtocolFactory;
import net.jalnero.smgt.lib.config.ConfigEvent;

import org.junit.Test;

/**
 * The passive agent's request queue: solicitations whose endpoint is not yet there are deferred.
 * A configuration change of its data types or servers sends CLEAR and INIT events to its servers.
 */
public class PassiveAgentTest {

    /** Deferred tasks that fail again once due wait for a new deadline; a new request gets through. */
    @Test(timeout = 10000)
    public void redeferredTasksLetNewRequestsThrough() throws Exception {
        PassiveAgent.RequestLagger lagger = new PassiveAgent.RequestLagger();
        PassiveAgent.AgentTask request = task();
        lagger.defer(task());
        lagger.defer(task());
        Field deadline = PassiveAgent.RequestLagger.class.getDeclaredField("deferralTime");
        deadline.setAccessible(true);
        deadline.setLong(lagger, 1);
        lagger.addRequest(request);
        for (int i = 0; i < 3; i++) {
            PassiveAgent.AgentTask next = lagger.getNext();
            if (next == request)
                return;
            // as the run loop does when the endpoint is still unavailable
            lagger.defer(next);
        }
        fail("the new request waits behind the re-deferred tasks");
    }

    /** With only the data types changed, the agent's servers drop the old type and get the new one. */
    @Test
    public void dataTypesChangeReachesUnchangedServers() throws Exception {
        List<String> s1 = server("/pa/a1");
        PassiveAgent agent = agent("/pa/a1");
        agent.configChanged(change(agent, "networkDataTypes=Ip,Vr"));
        assertEquals("[CLEAR SaeId, CLEAR Vr, INIT_DONE Vr]", s1.toString());
    }

    /** With data types and servers changed, a kept server gets the new type too, a dropped one only the CLEAR. */
    @Test
    public void dataTypesChangeReachesKeptServers() throws Exception {
        List<String> s1 = server("/pa/b1"), s2 = server("/pa/b2"), s3 = server("/pa/b3");
        PassiveAgent agent = agent("/pa/b1,/pa/b2");
        agent.configChanged(change(agent, "networkDataTypes=Ip,Vr", "pushtoServer=/pa/b2,/pa/b3"));
        assertEquals("[CLEAR SaeId]", s1.toString());
        assertEquals("[CLEAR SaeId, CLEAR Vr, INIT_DONE Vr]", s2.toString());
        assertEquals("[CLEAR Vr, INIT_DONE Vr]", s3.toString());
    }

    /** A solicitation after the data types changed is answered with the new type. */
    @Test
    public void solicitationAfterDataTypesChangeGetsNewType() throws Exception {
        List<String> s1 = server("/pa/c1");
        PassiveAgent agent = agent(null);
        agent.configChanged(change(agent, "networkDataTypes=Ip,Vr"));
        agent.requestUpdate(new net.jalnero.smgt.gateway.nic.NicServerInfo("/pa/c1", "/pa/c1"), null);
        agent.theLagger.getNext().performTask();
        assertEquals("[CLEAR Vr, INIT_DONE Vr]", s1.toString());
    }

    /** An agent of data types Ip,SaeId pushing to the servers listed, or to none. */
    private static PassiveAgent agent(String pushto) {
        NetworkDataFactory.initialize();
        Properties p = new Properties();
        p.setProperty("networkDataTypes", "Ip,SaeId");
        if (pushto != null)
            p.setProperty("pushtoServer", pushto);
        PassiveAgent agent = new PassiveAgent() {
            protected DataPair[] resolveKey(DataPair key) { return null; }
        };
        agent.initialize(null, "/agents/pa", p, null);
        return agent;
    }

    /** Binds a server whose list records each event it gets as type and value type. */
    private static List<String> server(String name) {
        List<String> got = new ArrayList<>();
        ProtocolFactory.getInstance().bindLocalPushEndpoint(name, new PushHandler() {
            public void notify(NicEvent ev) { notify(new NicEvent[] {ev}); }
            public void notify(NicEvent[] evs) {
                for (NicEvent ev : evs)
                    got.add(NicEvent.getTypeAsString(ev.getType()) + " " + ev.getPairType().getValue().getTypeName());
            }
        });
        return got;
    }

    /** The event of the agent's configuration changed to the given properties. */
    private static ConfigEvent change(PassiveAgent agent, String... props) {
        Properties old = agent.configProps, now = new Properties();
        now.putAll(old);
        Set<String> added = new HashSet<>(), modified = new HashSet<>();
        for (String p : props) {
            String[] kv = p.split("=", 2);
            (old.containsKey(kv[0]) ? modified : added).add(kv[0]);
            now.setProperty(kv[0], kv[1]);
        }
        return new ConfigEvent() {
            public String getConfigNamespace() { return agent.getName(); }
            public Properties getConfig() { return now; }
            public Properties getPreviousConfig() { return old; }
            public Set getAddedProps() { return added; }
            public Set getModifiedProps() { return modified; }
            public Set getDeletedProps() { return new HashSet<>(); }
        };
    }

    private static PassiveAgent.AgentTask task() {
        return new PassiveAgent.AgentTask() {
            public boolean performTask() { return false; }
            public void init(Object obj) { }
        };
    }
}
