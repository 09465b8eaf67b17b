/*
 * Keeps an on-disk journal for each plugin of events that a ResendablePlugin could not deliver,
 * and redelivers them in order from a repeating timer. Callers record a failed tracking event or
 * restart notice through storeEvent. storeEvent serializes it as a StoredEvent record, appends it
 * to the FileQueue and makes sure the timer is running. Each tick runs resend, which replays
 * entries from the head of the journal through the plugin until one fails, deletes each delivered
 * entry, and cancels the timer once the journal is empty. The object lock guards the timer and the
 * appends, while a separate mutex keeps resend runs from overlapping.
 */
package net.jalnero.smgt.sae.plugin;

import EDU.oswego.cs.dl.util.concurrent.Mutex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.sspPlugin.AttributeUnion;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfo;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;
import net.jalnero.smgt.sae.util.FileQueue;

public class FailQueue {
    private static LogWriter errorLog = LogWriter.getLogWriter("FailQueue", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter("FailQueue", (byte) 10);

    /**
     * Journal path prefix; the plugin name is appended, giving one journal file per plugin,
     * resolved relative to the process working directory.
     */
    private static String fileNamePrefix = "var/run/FQ-";

    /**
     * Non-null while a repeating resend job is scheduled; startTimer only schedules when it is
     * null, and resend and stopTimer set it back to null after cancelling.
     */
    private TimerTask resendTimer;

    /**
     * Held for the whole of a resend run, so ticks that arrive while a run is still delivering are
     * skipped rather than run in parallel.
     */
    private Mutex resendMutex;

    private ResendablePlugin plugin;

    private FileQueue eventStore;

    /**
     * Head journal entry already deserialized; kept across runs after a failed delivery so it is
     * not decoded again, and cleared once it is deleted from the journal or by clear().
     */
    private StoredEvent pendingEvent;

    /**
     * One journal record, either a tracking event (eventType non-null, with values and holder) or
     * a restart notice (eventType null, with restartName and the two flags); eventType decides
     * which fields serialize, deserialize, toString and resend use.
     */
    private static class StoredEvent {

        static final NameValue[] EMPTY_VALUES = new NameValue[0];

        PluginEventType eventType;

        NameValue[] values;

        SubscriptionInfoHolder holder;

        String restartName;

        boolean restartComplete;

        boolean restartFlag;

        /**
         * Writes eventType first so deserialize can tell the two record kinds apart. Each value is
         * then written as name, discriminator and a payload chosen by it: int for 0, long for 1,
         * modified-UTF string for 2, byte count then bytes for 3. deserialize must read in exactly
         * this order. A string too long for writeUTF throws an IOException, which storeEvent logs.
         */
        byte[] serialize() throws IOException {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(eventType);
            if (eventType != null) {
                out.writeInt(values.length);
                for (int i = 0; i < values.length; i++) {
                    out.writeObject(values[i].name);
                    out.writeInt(values[i].value.discriminator().value());
                    switch (values[i].value.discriminator().value()) {
                    case 0:
                        out.writeInt(values[i].value.longVal());
                        break;
                    case 1:
                        out.writeLong(values[i].value.longLongVal());
                        break;
                    case 2:
                        out.writeUTF(values[i].value.stringVal());
                        break;
                    case 3:
                        out.writeInt(values[i].value.opaqueVal().length);
                        out.write(values[i].value.opaqueVal());
                        break;
                    }
                }
                // Only the holder's wrapped SubscriptionInfo is written; deserialize builds a
                // fresh holder around it.
                out.writeObject(holder.value);
            } else {
                out.writeUTF(restartName);
                out.writeBoolean(restartComplete);
                out.writeBoolean(restartFlag);
            }
            out.close();
            return bout.toByteArray();
        }

        /**
         * Mirror of serialize: reads the same fields in the same order and rebuilds each NameValue
         * and AttributeUnion, so a discriminator of 3 followed by a count of 4 reads a 4-byte
         * array with readFully.
         */
        static StoredEvent deserialize(byte[] data) throws IOException {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            ObjectInputStream in = new ObjectInputStream(bin);
            StoredEvent evt = new StoredEvent();
            try {
                evt.eventType = (PluginEventType)in.readObject();
                if (evt.eventType != null) {
                    int length = in.readInt();
                    evt.values = new NameValue[length];
                    for (int i = 0; i < length; i++) {
                        evt.values[i] = new NameValue();
                        evt.values[i].name = (PluginAttribute) in.readObject();
                        evt.values[i].value = new AttributeUnion();
                        switch (in.readInt()) {
                        case 0:
                            evt.values[i].value.longVal(in.readInt());
                            break;
                        case 1:
                            evt.values[i].value.longLongVal(in.readLong());
                            break;
                        case 2:
                            evt.values[i].value.stringVal(in.readUTF());
                            break;
                        case 3:
                            byte[] buf = new byte[in.readInt()];
                            in.readFully(buf);
                            evt.values[i].value.opaqueVal(buf);
                            break;
                        }
                    }

                    SubscriptionInfo subInfo = (SubscriptionInfo) in.readObject();
                    evt.holder = new SubscriptionInfoHolder(subInfo);
                } else {
                    evt.restartName = in.readUTF();
                    evt.restartComplete = in.readBoolean();
                    evt.restartFlag = in.readBoolean();
                }
                return evt;
            } catch (ClassNotFoundException ee) {
                throw new IOException(ee.getMessage());
            }
        }
            
        /**
         * Debug text: one discriminator:value line per value for tracking events, otherwise
         * restart or restartComplete with the name and flag.
         */
        public String toString() {
            StringBuffer s = new StringBuffer();
            if (eventType != null) {
                s.append("pet = ").append(eventType.value()).append("\n");
            
                s.append("nvl[").append(values.length).append("]\n");
                for (int i = 0; i < values.length; i++) {
                    s.append(values[i].value.discriminator().value()).append(":");
                    switch (values[i].value.discriminator().value()) {
                    case 0:
                        s.append(values[i].value.longVal());
                        break;
                    case 1:
                        s.append(values[i].value.longLongVal());
                        break;
                    case 2:
                        s.append(values[i].value.stringVal());
                        break;
                    }
                    s.append("\n");
                }
            } else if (restartComplete) {
                s.append("restartComplete(").append(restartName).append(", ").append(restartFlag).append(")");
            } else {
                s.append("restart(").append(restartName).append(")");
            }
            return s.toString();
        }
                
        StoredEvent(PluginEventType eventType, NameValue[] values, SubscriptionInfoHolder holder) {
            this.eventType = eventType;
            this.values = values;
            this.holder = holder;
            restartName = null;
        }

        /**
         * Restart notices get the shared zero-length values array rather than null.
         */
        StoredEvent(String restartName, boolean restartComplete, boolean restartFlag) {
            this.restartName = restartName;
            this.restartComplete = restartComplete;
            this.restartFlag = restartFlag;
            eventType = null;
            values = EMPTY_VALUES;
            this.holder = null;
        }

        /**
         * Used by deserialize, which fills the fields itself.
         */
        private StoredEvent() {
        }
    }

    /**
     * Serializes and appends a tracking event, then makes sure the resend timer runs with a first
     * delay of ResendablePlugin.TIMEOUT. If the journal could not be opened, the event is only
     * logged and dropped. A failed append is logged, but the timer is still started.
     */
    public synchronized void storeEvent(PluginEventType eventType, NameValue[] values, SubscriptionInfoHolder info) {
        if (debugLog.isActive()) {
        	debugLog.println(plugin.getName() + " storeEvent()");
        }

        StoredEvent evt = new StoredEvent(eventType, values, info);

        if (eventStore != null) {
            try {
                eventStore.append(evt.serialize());
            } catch (IOException ee) {
                errorLog.println("save of event failed: [" + ee + ']');
            }
            startTimer(ResendablePlugin.TIMEOUT);
        } else {
            errorLog.println("could not save event: eventStore does not exist");
        }
    }

    /**
     * Same flow as the tracking-event variant but records a restart notice; restartComplete later
     * selects resendRestartComplete instead of resendRestart.
     */
    public synchronized void storeEvent(String restartName, boolean restartComplete, boolean restartFlag) {
        if (debugLog.isActive()) {
        	debugLog.println(plugin.getName() + " storeEvent()");
        }

        StoredEvent evt = new StoredEvent(restartName, restartComplete, restartFlag);
        if (eventStore != null) {
            try {
                eventStore.append(evt.serialize());
            } catch (IOException ee) {
                errorLog.println("save of event failed: [" + ee + ']');
            }
            startTimer(ResendablePlugin.TIMEOUT);
        } else {
            errorLog.println("could not save event: eventStore does not exist");
        }
    }

    /**
     * Also reports empty when no journal exists, so a plugin whose journal failed to open never
     * shows pending events.
     */
    public boolean isEmpty() {
        return eventStore == null || eventStore.isEmpty();
    }

    /**
     * Drops every journal entry and the cached head so a later resend cannot deliver an entry that
     * was removed; errors from clean are ignored. A running timer stays scheduled and cancels
     * itself on its next tick when it finds the journal empty.
     */
    public synchronized void clear() {
        try {
            eventStore.clean();
        } catch (IOException ee) {
        }
        pendingEvent = null;
    }

    /**
     * Schedules resend after timerInterval and then every ResendablePlugin.TIMEOUT; calls made
     * while a job exists do nothing, so all stored events share one timer.
     */
    private final synchronized void startTimer(long timerInterval) {

        // is this plugin supposed to have an resend-journal?
        if (eventStore == null) {
            return;
        }

        // if timertask is already running, nothing needs to be done...
        if (resendTimer == null) {
            if (debugLog.isActive()) {
                debugLog.println(new StringBuffer().append(this.plugin.getName()).append(" startTimerTask(").append(timerInterval).append(')').toString());
            }

            // The scheduled TimerJob is given the plugin manager's executor and a Runnable that
            // calls resend.
            resendTimer = new TimerJob(PluginManager.getInstance().getExecutor(), new Runnable() {

                        public final void run() {
                            resend();
                        }
                    });
            Main.getSystemTimer().schedule(resendTimer, timerInterval, ResendablePlugin.TIMEOUT);
                                                  
        }
    }

    /**
     * Not synchronized, so storeEvent can keep appending while delivery runs; attempt(0) does not
     * wait, and a tick that finds the mutex held just returns. Delivery is strictly from the head:
     * a failed send ends the run with the entry still journaled and cached in pendingEvent, so
     * later entries never overtake it and the next tick retries it.
     */
    private final void resend() {

        try {
            // acquire mutex only if plugin is free...
            if (!resendMutex.attempt(0)) {
                return;
            }
        } catch (InterruptedException ee) {
            return;
        }
        try {

            if (debugLog.isActive()) {
            	debugLog.println(plugin.getName() + " resend()");
            }

            // try to resend until there are no more entries in the journal
            while (!eventStore.isEmpty()) {

                // get the first entry to be delivered
                try {
                    if (pendingEvent == null) {
                        pendingEvent = StoredEvent.deserialize(eventStore.getFirst());
                    }
                } catch (IOException ee) {
                    // eventqueue is corrupted! get rid of it to avoid endless loop...
                    errorLog.println("Event store corrupted! All stored events are lost!" + " (Root cause: getting first event failed: [" + ee + "])");
                    try {
                        // An unreadable head would fail on every tick, so the whole journal is
                        // dropped instead of being retried forever.
                        eventStore.clean();
                    } catch (IOException noWin) {
                    }
                    break;
                }

                // Dispatch by record kind; a false return from the plugin ends the run and leaves
                // the entry for the next tick.
                if (pendingEvent.eventType != null) {
                    if (!plugin.resendTrackingEvent(pendingEvent.eventType, pendingEvent.values, pendingEvent.holder)) {
                        if (debugLog.isActive()) {
                            debugLog.println(plugin.getName() + " resend failed");
                        }
                        break;
                    }
                } else if (pendingEvent.restartComplete) {
                    if (!plugin.resendRestartComplete(pendingEvent.restartName, pendingEvent.restartFlag)) {
                        if (debugLog.isActive()) {
                            debugLog.println(plugin.getName() + " resend failed");
                        }
                        break;
                    }
                } else if (!plugin.resendRestart(pendingEvent.restartName)) {
                    if (debugLog.isActive()) {
                        debugLog.println(plugin.getName() + " resend failed");
                    }
                    break;
                }

                // remove entry from journal
                try {
                    // Deletion only follows a successful delivery, so if the process stops in
                    // between, the entry is delivered again rather than lost.
                    eventStore.deleteFirst();
                } catch (IOException ee) {
                    // eventqueue is corrupted! get rid of it to avoid endless loop...
                    errorLog.println("Event store corrupted, all stored events are lost!" + " (Root cause: delete of event failed: [" + ee + "])");
                    try {
                        eventStore.clean();
                    } catch (IOException noWin) {
                    }
                    // The delivered event must not be sent again once the journal has been
                    // cleaned.
                    pendingEvent = null;
                    break;
                }
                pendingEvent = null;
            }

            // in case of empty journal, cancel the resend timer
            synchronized (this) {
                // Checked under the same lock storeEvent holds while appending and calling
                // startTimer. An event appended before this check keeps the timer alive. One
                // appended after it finds resendTimer null and schedules a new timer, so no stored
                // event is left without a timer.
                if (resendTimer != null && eventStore.isEmpty()) {
                    if (debugLog.isActive()) {
                        debugLog.println(new StringBuffer().append(plugin.getName()).append(" all events delivered, stopping timer").toString());
                    }
                    resendTimer.cancel();
                    resendTimer = null;
                }
            }
        } finally {
            // Released in finally so an exception thrown by the plugin does not block every later
            // run.
            resendMutex.release();
        }
    }

    /**
     * Cancels the repeating job but keeps the journal; the next storeEvent schedules a new timer.
     */
    synchronized void stopTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    /**
     * Runs before anything else in the constructor so the mutex exists before startTimer can
     * schedule a resend.
     */
    private final void initFields() {
        resendTimer = null;
        resendMutex = new Mutex();
        pendingEvent = null;
    }

    /**
     * create a new FailQueue
     */
    public FailQueue(ResendablePlugin plugin) {
        initFields();
        if (debugLog.isActive()) {
        	debugLog.println("new FailQueue " + plugin.getName());
        }
        this.plugin = plugin;

        // The file name depends only on the plugin name, so a plugin with the same name opens the
        // same journal again.
        File fileName = new File(fileNamePrefix + plugin.getName());

        // schedule currently pending events for this plugin
        try {
            eventStore = new FileQueue(fileName);
        } catch (IOException ee) {
            errorLog.println("opening of eventStore " + fileName + " failed [" + ee + ']');
            // On failure eventStore stays null: later events are logged and dropped, no timer is
            // ever scheduled, and isEmpty reports true.
            return;
        }
        if (!eventStore.isEmpty()) {
            // Entries already in the journal are resent at once instead of after the usual TIMEOUT
            // delay.
            startTimer(0L);
        }
    }
}
