/*
 * Interface session that keeps accounting counters per firewall filter counter id and carries them
 * through externalization. Both constructors create the map, and callers fill it through put, get
 * and remove. After the superclass state, writeExternal appends a version number, a byte length,
 * and a blob holding the entry count followed by each counter id and four longs. readExternal must
 * consume the same layout in the same order.
 */
package net.jalnero.smgt.sae.router.junos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;

import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.junos.state.FirewallFilterCounterId;

public class JunosAccountingSession extends InterfaceSession {
    /**
     * Written before the blob; readExternal decodes entries only when the stored value is at least
     * 1.
     */
    private static final int FORMAT_VERSION = 1;
    private HashMap /* FirewallFilterCounterId -> AccountingData2 */ accountingByState;

    public void putAccounting(FirewallFilterCounterId statePlaceholder, AccountingData2 acct) {
        accountingByState.put(statePlaceholder, acct);
    }

    public AccountingData2 getAccounting(FirewallFilterCounterId statePlaceholder) {
        return (AccountingData2) accountingByState.get(statePlaceholder);
    }

    public AccountingData2 removeAccounting(FirewallFilterCounterId statePlaceholder) {
        return (AccountingData2) accountingByState.remove(statePlaceholder);
    }
    
    /**
     * Entries go into a separate buffer first so that its length can be written ahead of it,
     * letting readExternal read the whole blob with readFully before decoding. The stream is
     * closed before baos.size is taken, so all written data has reached the buffer.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutput oos = new OptimizedObjectOutputStream(baos);
        oos.writeInt(accountingByState.size());
        Iterator it = accountingByState.keySet().iterator();
        while (it.hasNext()) {
            FirewallFilterCounterId counterId = (FirewallFilterCounterId) it.next();
            AccountingData2 data = (AccountingData2) accountingByState.get(counterId);
            oos.writeObject(counterId);
            oos.writeLong(data.getBytesIn());
            oos.writeLong(data.getBytesOut());
            oos.writeLong(data.getPacketsIn());
            oos.writeLong(data.getPacketsOut());
        }
        oos.close();
        out.writeInt(FORMAT_VERSION);
        out.writeInt(baos.size());
        out.write(baos.toByteArray());
    }

    /**
     * The longs come back in the written order bytesIn, bytesOut, packetsIn, packetsOut, but
     * AccountingData2 takes them as bytesIn, packetsIn, bytesOut, packetsOut after a leading 0L;
     * both orders must change together.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        int v = in.readInt();
        byte[] accts = new byte[in.readInt()];
        in.readFully(accts);
        ObjectInput oin = new OptimizedObjectInputStream(new ByteArrayInputStream(accts));
        // A version below 1 still consumes the blob but leaves the existing map in place.
        if (v >= 1) {
            accountingByState = new HashMap();
            int sz = oin.readInt();
            for (int i = 0; i < sz; i++) {
                FirewallFilterCounterId counterId = (FirewallFilterCounterId) oin.readObject();
                long bytesIn = oin.readLong();
                long bytesOut = oin.readLong();
                long packetsIn = oin.readLong();
                long packetsOut = oin.readLong();
                AccountingData2 acct = new AccountingData2(0L, bytesIn, packetsIn, bytesOut, packetsOut);
                accountingByState.put(counterId, acct);
            }
        }
        oin.close();
    }

    /**
     * Shared by both constructors, so putAccounting never meets a null map.
     */
    private final void initFields() {
        accountingByState = new HashMap();
    }
    
    public JunosAccountingSession() {
        super();

        initFields();
    }

    public JunosAccountingSession(String sessionId) {
        super(sessionId);

        initFields();
    }
}
