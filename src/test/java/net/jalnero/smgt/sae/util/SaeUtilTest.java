package net.jalnero.smgt.sae.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalnero.smgt.sae.datamgr.DataManager;
import net.jalnero.smgt.sae.datamgr.LdapListenerThread;

import org.junit.Test;

/**
 * Rules the SAE's data managers and tools rest on: the stored-password cipher, the data
 * managers' guard, and the host tools' output.
 */
public class SaeUtilTest {

    /**
     * A stored password decrypts only with the id it was encrypted for; a value that was never
     * encrypted is refused, which is the data managers' cue to use the stored text as it is.
     */
    @Test
    public void passwordCipher() throws Exception {
        String stored = PasswordCipher.encrypt("joe", "s3cret");
        assertNotEquals("s3cret", stored);
        assertEquals("s3cret", PasswordCipher.decrypt("joe", stored));
        for (String[] bad : new String[][] { { "ann", stored }, { "joe", "plaintext" } }) {
            try {
                PasswordCipher.decrypt(bad[0], bad[1]);
                fail("decrypted " + bad[1] + " for " + bad[0]);
            } catch (CryptoException expected) {
            }
        }
    }

    /** acquire() is shared use: readers run together, a writer waits until the last release. */
    @Test(timeout = 10000)
    public void guardSharesAcquireAndExcludesWriter() throws Exception {
        final ReadWriteLock2 guard = new ReadWriteLock2();
        guard.acquire();
        guard.acquire();
        final CountDownLatch written = new CountDownLatch(1);
        Thread writer = new Thread(() -> {
            guard.acquireWrite();
            written.countDown();
            guard.releaseWrite();
        });
        writer.start();
        guard.release();
        assertFalse(written.await(300, TimeUnit.MILLISECONDS));
        guard.release();
        assertTrue(written.await(5, TimeUnit.SECONDS));
    }

    /** The directory connection thread ends once it has connected and started the listeners. */
    @Test(timeout = 10000)
    public void connectionThreadEndsOnceConnected() throws Exception {
        final AtomicInteger connects = new AtomicInteger();
        DataManager manager = (DataManager) Proxy.newProxyInstance(DataManager.class.getClassLoader(),
                new Class[] { DataManager.class }, (proxy, m, args) -> {
                    if (m.getName().equals("connect")) connects.incrementAndGet();
                    return m.getName().equals("init") ? Boolean.TRUE : null;
                });
        LdapListenerThread thread = new LdapListenerThread(manager, new Properties(), "SaeUtilTest");
        thread.start();
        thread.join(3000);
        assertFalse(thread.isAlive());
        assertEquals(1, connects.get());
    }

    /** A reopened queue file holds only the records not yet consumed. */
    @Test
    public void reopenedFileQueueResumesAfterTheConsumedRecords() throws Exception {
        java.io.File f = java.io.File.createTempFile("fileQueue", ".dat");
        f.delete();
        f.deleteOnExit();
        FileQueue queue = new FileQueue(f);
        queue.append(new byte[] { 1 });
        queue.append(new byte[] { 2 });
        queue.removeFirst();
        queue = new FileQueue(f);
        assertEquals(2, queue.removeFirst()[0]);
        assertTrue(queue.isEmpty());
    }

    /** GetHostname and HostInfo print the host's name (and id). */
    @Test(timeout = 10000)
    public void hostToolsPrint() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            GetHostname.main(new String[0]);
            HostInfo.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String out = buf.toString();
        String host = java.net.InetAddress.getLocalHost().getHostName();
        assertTrue(out, out.startsWith(host + System.lineSeparator()));
        assertTrue(out, out.contains("hostid="));
        assertTrue(out, out.contains("hostname="));
    }
}
