package net.jalnero.smgt.sae.util;

/**
* This is a synchronized Singleton class that generates a 16-bit counter and a 64-bit sequence,
* which are unique in this process. The first generated counter value is always 0.
*/
public class SequenceGenerator
{
    public static synchronized SequenceGenerator getInstance()
    {
        if(instance == null)
            instance = new SequenceGenerator();
        return instance;
    }

    /**
     * Only the low 16 bits are returned, so values run from 0 to 65535 and then start again at 0.
     */
    public synchronized int nextCounter()
    {
        return 0xffff & counter++;
    }

    public synchronized long nextSequence()
    {
        return sequence++;
    }

    public byte[] toBytes()
    {
        // Builds 12 bytes: the host id big-endian in bytes 0 to 3, then a newly taken sequence
        // big-endian in bytes 4 to 11.
        byte bytes[] = new byte[12];
        int host = hostId;
        for(int i = 3; i >= 0; i--)
        {
            bytes[i] = (byte)(host & 0xff);
            host >>>= 8;
        }

        long seqn = nextSequence();
        for(int i = 11; i >= 4; i--)
        {
            bytes[i] = (byte)(int)(seqn & 255L);
            seqn >>>= 8;
        }

        return bytes;
    }

    private final void initialize()
    {
        counter = 0;
        // Starts at the clock value shifted left 20 bits, which leaves 1,048,576 values per
        // millisecond of start time.
        sequence = System.currentTimeMillis() << 20;
        hostId = UniStd.getHostidInt();
    }

    private static SequenceGenerator instance = null;
    private int counter;
    private long sequence;
    private int hostId;

    private SequenceGenerator()
    {
        initialize();
    }
}
