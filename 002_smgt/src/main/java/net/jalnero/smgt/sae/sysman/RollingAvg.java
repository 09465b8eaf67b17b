/*
 * Keeps a fixed-size circular buffer of long samples with a running sum, giving the mean of the
 * most recent samples plus a lifetime count and total. add overwrites the oldest slot and adjusts
 * the sum, and the getters divide by the number of slots filled so far. The long add and every
 * getter are synchronized, and the short and int overloads delegate to that add.
 */
package net.jalnero.smgt.sae.sysman;

public class RollingAvg
{
    public RollingAvg(int size)
    {
        init();
        this.samples = new long[size];
    }

    public void add(short value)
    {
        add((long)value);
    }

    public void add(int value)
    {
        add((long)value);
    }

    /**
     * Subtracting the old slot before storing keeps sum equal to the buffer contents; unused slots
     * hold 0, so the first pass subtracts nothing.
     */
    public synchronized void add(long value)
    {
        //subtract current value
        sum -= samples[index];

        //insert
        samples[index] = value;
                
        //add current value
        sum += samples[index];

        ++index;
        // After the last slot the index wraps to 0 and filled stays true; with size 3, the fourth
        // add overwrites the first sample.
        if (index == samples.length)
        {
            index = 0;
            filled = true;
        }
        // counter and total cover every sample ever added, not just those still in the buffer.
        ++counter;
        total += value;
    }
    
    public synchronized long getAvg()
    {
        // Before the first wrap only index slots hold samples: with size 5 after adding 4 and 8, n
        // is 2 and the average is 6. Division truncates.
        int n = filled ? samples.length : index;
        if (n == 0) return 0;
        else return sum / n;
    }

    public synchronized float getAvgFloat()
    {
        int n = filled ? samples.length : index;
        if (n == 0) return 0;
        else return (float)sum / (float)n;
    }
    
    public synchronized int getCounter()
    {
        return counter;
    }
    
    public synchronized long getTotal()
    {
        return total;
    }
    
    private long[] samples;
    private int index;
    private boolean filled;
    private long sum;
    private int counter;
    private long total;
    
    private final void init()
    {
        this.index = 0;
        this.filled = false;
        this.sum = 0;
        this.counter = 0;
        this.total = 0;
    }
}
