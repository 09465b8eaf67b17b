package net.jalnero.smgt.gateway.nic.data;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * The IpPool type defines an IP address pool consisting of one or more ranges
 * or exclusion ranges.
 */
public class IpPool implements NetworkData {

    
    /** A BigInteger representing an undefined value -- instances with poolStart and
     *  poolEnd values equal to this represent UNDEFINED values.
     */
    private static final java.math.BigInteger UNDEFINED_VAL = new java.math.BigInteger("-1");

    /**
     * Internal class to represent a single range of IP addresses.
     */
    private static class IpRange implements Comparable {

        /** All IPv4 network addresses */
        private static java.math.BigInteger ALL_IPV4 = new java.math.BigInteger(1, new byte[]{-1, -1, -1, -1});

        /** All IPv6 network addresses */
        private static java.math.BigInteger ALL_IPV6 = new java.math.BigInteger(1, new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});

        /**
         * Bracket ranges fill beginIp and endIp; brace ranges fill baseIp, netMask and
         * exclusionIps. A non-null rangeExclusions marks the brace form, and toString relies on it
         * to pick the syntax.
         */
        String beginIp;
        String endIp;
        String baseIp;
        String netMask;
        String[] exclusionIps;
        /**
         * Range bounds as unsigned address values with start <= end; both ends belong to the
         * range.
         */
        java.math.BigInteger rangeStart;
        java.math.BigInteger rangeEnd;
        /**
         * Excluded addresses as BigIntegers in ascending order, which normalize relies on.
         */
        SortedSet rangeExclusions;
        private final void validateRange() {
            if (this.rangeStart.compareTo(this.rangeEnd) > 0) {
                throw new IllegalArgumentException(new StringBuffer("Range ").append(toString()).append(" is invalid. Range start must be smaller than range end.").toString());
            }
        }

        /**
         * Returns 0 whenever the two ranges share any address, so this is an overlap test rather
         * than a total order: [5..10] against [8..12] gives 0. A TreeSet of ranges therefore
         * treats overlapping ranges as duplicates and drops the second one on add.
         */
        public int compareTo(Object o) {
            IpRange orange = (IpRange) o;
            if (this.rangeEnd.compareTo(orange.rangeStart) < 0)
                return -1;
            if (this.rangeStart.compareTo(orange.rangeEnd) > 0)
                return 1;
            return 0;
        }

        /**
         * Compares the contents of the given range. This method will only
         * return true if the ranges in question are exactly the same. This is
         * different from the compareTo(Object) method, since the latter only
         * indicates whether the two ranges overlap.
         */
        public boolean equals(Object o) {
            if (o == null)
                return false;
            try {
                IpRange orange = (IpRange) o;
                return this.rangeStart.equals(orange.rangeStart)
                        && this.rangeEnd.equals(orange.rangeEnd);
            }
            catch (ClassCastException x) {
            }
            return false;
        }

        /**
         * Tests whether the given range is contained within this one.
         * @param aRange  The contained range.
         * @return <code>true</code> if the given range is contained within this one.
         * @throws IllegalArgumentException  One of the tested ranges contains
         *                                   reference to exclusions.
         */
        public boolean contains(IpRange aRange) {
            // The plain start/end test would be wrong for ranges with holes in them, so ranges
            // still holding exclusions are refused.
            if (aRange.rangeExclusions != null && !aRange.rangeExclusions.isEmpty())
                throw new IllegalArgumentException(new StringBuffer("Could not check inclusion; the given range defines exclusions ").append(aRange).toString());
            if (this.rangeExclusions != null && !this.rangeExclusions.isEmpty())
                throw new IllegalArgumentException(new StringBuffer("Could not check inclusion; this range defines exclusions ").append(this.toString()).toString());

            return this.rangeStart.compareTo(aRange.rangeStart) <= 0
                    && this.rangeEnd.compareTo(aRange.rangeEnd) >= 0;
        }

        /**
         * Brace ranges print their base, mask and exclusion strings as stored; bracket ranges
         * print the formatted begin and end addresses.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            if (this.rangeExclusions != null) {
                buf.append('{').append(this.baseIp).append('/').append(this.netMask);
                for (int i = 0; i < this.exclusionIps.length; i++) {
                    buf.append(',').append(this.exclusionIps[i]);
                }
                buf.append('}');
            }
            else
                buf.append('[').append(this.beginIp).append(' ').append(this.endIp).append(']');

            return buf.toString();
        }

        /**
         * Creates a normalized form of this range. A normalized range is
         * derived from the set of exclusions defined by this range by
         * creating the complementary form of the range with respect to the
         * set of exclusions.<p>
         *
         * If the instance's exclusions set is null, the resulting list
         * will contain a single instance -- this one.
         * If the instance's exclusions set contains no IPs, the resulting
         * list will also contain a single instance spanning the entire
         * IP range for this instance.
         * Otherwise, a list is created containing the computed
         * ranges, which may span a single range or multiple ranges
         * according to the exclusion set.
         *
         * @return The list of normalized ranges.
         */
        public List normalize() {
            List ret = new ArrayList();
            // A null set means a bracket range, returned as it is; an empty set gives a fresh
            // bracket range with the same bounds.
            if (this.rangeExclusions == null)
                ret.add(this);
            else if (this.rangeExclusions.isEmpty())
                ret.add(new IpRange(this.rangeStart, this.rangeEnd));
            else {
                // Worked example: range 100..103 with exclusions 100 and 102. 100 equals the
                // current start, so the start moves to 101; 102 closes [101..101] and moves the
                // start to 103; after the loop [103..103] remains. An exclusion below the current
                // start makes the IpRange constructor throw; ones above the range end are ignored.
                Iterator it = this.rangeExclusions.iterator();
                java.math.BigInteger nextrangestart = this.rangeStart;
                while (it.hasNext()) {
                    java.math.BigInteger excl = (java.math.BigInteger) it.next();
                    if (excl.compareTo(this.rangeEnd) > 0)
                        break;
                    if (excl.equals(nextrangestart)) {
                        // exclusion is on the beginning part of this range which is not implied
                        // by the previous exclusion -- just shift the range beginning
                        nextrangestart = nextrangestart.add(java.math.BigInteger.ONE);
                        continue;
                    }

                    // The new piece stops just before the exclusion, and the next one starts just
                    // after it.
                    java.math.BigInteger end = excl.subtract(java.math.BigInteger.ONE);
                    ret.add(new IpRange(nextrangestart, end));

                    nextrangestart = excl.add(java.math.BigInteger.ONE);
                }
                // be sure that there is something left out...
                if (nextrangestart.compareTo(this.rangeEnd) <= 0) {
                    ret.add(new IpRange(nextrangestart, this.rangeEnd));
                }
            }

            return ret;
        }

        /**
         * Tests whether this range collapses with the given range, i.e. if the two
         * ranges are contiguous.
         *
         * @param aRange  The range against which to test this one.
         * @return <code>true</code> if the two ranges collapse; <code>false</code>
         *         otherwise.
         * @throws IllegalArgumentException  thrown if the given range defines
         *                                   exclusions OR the two ranges
         *                                   overlap.
         */
        public boolean collapse(IpRange aRange) {
            if (aRange.rangeExclusions != null && !aRange.rangeExclusions.isEmpty())
                throw new IllegalArgumentException(new StringBuffer("Could not collapse; the given range defines exclusions ").append(aRange).toString());

            // check for overlap
            int comp = compareTo(aRange);
            if (comp == 0)
                throw new IllegalArgumentException(new StringBuffer("Ranges overlap: ").append(this).append(" and ").append(aRange).toString());

            if (comp < 0) {
                // this range is placed to the left in the numbering scheme
                if (!this.rangeEnd.add(java.math.BigInteger.ONE).equals(aRange.rangeStart))
                    return false;

                // ok, the ranges should collapse
                this.rangeEnd = aRange.rangeEnd;
                try {
                    // ensureSize turns the minimal BigInteger bytes back into the 4 or 16 bytes
                    // getByAddress accepts.
                    this.endIp = InetAddress.getByAddress(ensureSize(this.rangeEnd.toByteArray())).getHostAddress();
                }
                catch (UnknownHostException x) {
                }

                if (this.rangeExclusions != null) {
                    if (!this.rangeExclusions.isEmpty()) {
                        throw new IllegalArgumentException(new StringBuffer("Could not collapse; this range defines exclusions ").append(this.toString()).toString());
                    }
                    else {
                        // clear out the exclusions
                        this.rangeExclusions = null;
                        // Without exclusions the range now prints in bracket form, so its begin
                        // text is taken from the base address.
                        this.beginIp = this.baseIp;
                    }
                }

                // collapsed; return true
                return true;
            }
            return false;
        }

        /** If the address 's size is different than 4 or 16 bytes then it is formated to be 4 or 16 bytes. */
        private static final byte[] ensureSize(byte aIpAddress[]) {
            if (aIpAddress.length == 4 || aIpAddress.length == 16)
                return aIpAddress;
            byte[] ret;
            int start = 0;
            int length = aIpAddress.length;
            if (aIpAddress.length == 5 && aIpAddress[0] == 0) { // because of sign need to chop off first 0
                length = 4;
                start = 1;
            } else if (aIpAddress.length == 17 && aIpAddress[0] == 0) {
                length = 16;
                start = 1;
            }

            if (length <= 4)
                ret = new byte[4];
            else
                ret = new byte[16];
            // right-align the significant bytes, leaving leading zeros
            System.arraycopy(aIpAddress, start, ret, ret.length - length, length);
            return ret;
        }

        /**
         * Constructor to create a single IP entry. The begin and end of the
         * range are set to be equal to each other.
         *
         * @param aAddress  The single IP address in the range as a BigInteger.
         */
        private IpRange(java.math.BigInteger aAddress) {
            this.rangeStart = aAddress;
            this.rangeEnd = aAddress;

        }

        /**
         * Built from numeric bounds, as normalize does. The text forms are derived, and with no
         * exclusions the range prints in bracket form. A start above the end throws.
         */
        private IpRange(java.math.BigInteger aBegin, java.math.BigInteger aEnd) {
            try {
                this.rangeStart = aBegin;
                this.rangeEnd = aEnd;
                this.beginIp = InetAddress.getByAddress(ensureSize(aBegin.toByteArray())).getHostAddress();
                this.endIp = InetAddress.getByAddress(ensureSize(aEnd.toByteArray())).getHostAddress();
            }
            catch (UnknownHostException x) {
            }
            validateRange();
        }

        /**
         * Bracket form from two address strings. Host names are resolved by getByName, the bytes
         * are read unsigned, and a start above the end throws.
         */
        IpRange(String aBegin, String aEnd) {
            if (aBegin == null || aEnd == null) {
                throw new IllegalArgumentException(new StringBuffer("Range [").append(aBegin).append(' ').append(aEnd).append("] is invalid. Range must not contain null values.").toString());
            }
            try {
                InetAddress add = InetAddress.getByName(aBegin);
                this.beginIp = add.getHostAddress();
                this.rangeStart = new java.math.BigInteger(1, add.getAddress());

                add = InetAddress.getByName(aEnd);
                this.endIp = add.getHostAddress();
                this.rangeEnd = new java.math.BigInteger(1, add.getAddress());
            }
            catch (UnknownHostException x) {
                throw new IllegalArgumentException(new StringBuffer("Ill-formatted IP address in range [").append(aBegin).append(' ').append(aEnd).append("].").toString());
            }
            validateRange();

        }

        IpRange(String aBase, String aMask, String[] aExclusions) {
            try {
                // create start value
                InetAddress add = InetAddress.getByName(aBase);
                this.baseIp = add.getHostAddress();
                // Read signed here, so addresses with the top bit set start out negative; this is
                // corrected once the mask has been applied.
                this.rangeStart = new java.math.BigInteger(add.getAddress());

                // the second parameter of a range could either be an IP address
                // mask OR a number of bits. We'll first try to create a single
                // int from the string parameter. If that fails, then we create
                // an InetAddress instance from the string. If THAT fails, the
                // given string is an invalid mask and an exception is thrown.
                int nbits;
                try {
                    nbits = Integer.parseInt(aMask);
                    this.netMask = aMask;
                    // if this IP is an IPv6 address, then we base ourselves
                    // on 128 bits. Otherwise we assume an IPv4 address and
                    // work by 32 bits.
                    int total = this.rangeStart.bitLength() > 32 ? 128 : 32;
                    // if the bit computation is 0, take the maximum
                    // bits possible depending on the IP address type.
                    if (nbits == 0)
                        nbits = total;
                    java.math.BigInteger mask = java.math.BigInteger.ONE.shiftLeft(total - nbits).subtract(java.math.BigInteger.ONE);
                    this.rangeEnd = mask.or(this.rangeStart);
                    this.rangeStart = this.rangeStart.and(mask.not());
                }
                catch (NumberFormatException x) {
                    if (aMask == null)
                        throw new IllegalArgumentException(new StringBuffer("Network {").append(aBase).append("} is invalid. Network must specify a mask.").toString());
                    // the mask value is presented as an IP address.
                    add = InetAddress.getByName(aMask);
                    this.netMask = add.getHostAddress();
                    java.math.BigInteger mask = new java.math.BigInteger(add.getAddress());
                    if (mask.equals(java.math.BigInteger.ZERO)) {
                        // the given range has no mask. Therefore we must assume
                        // that this is an IP range consisting of a single address.
                        // therefore rangeStart == rangeEnd.
                        if (this.rangeStart.signum() < 0)
                            this.rangeStart = new java.math.BigInteger(1, this.rangeStart.toByteArray());

                        // This early return leaves rangeExclusions null, so the range behaves as a
                        // bracket range of one address and any listed exclusions are not recorded.
                        this.rangeEnd = new java.math.BigInteger(1, this.rangeStart.toByteArray());
                        this.beginIp = InetAddress.getByAddress(ensureSize(this.rangeStart.toByteArray())).getHostAddress();

                        this.endIp = this.beginIp;
                        this.baseIp = null;
                        this.netMask = null;

                        return;
                    }
                    this.rangeEnd = mask.not().or(this.rangeStart);
                    this.rangeStart = this.rangeStart.and(mask);
                }
                // RangeEnd is all ones which is not BigInteger representation, need to map to one more than the others. 255.255.255.255 is 1 0000 0000
                if (this.rangeStart.signum() < 0)
                    this.rangeStart = new java.math.BigInteger(1, this.rangeStart.toByteArray());
                if (this.rangeEnd.signum() < 0) {
                    // this depends on whether we are dealing with an IPV4 address
                    // or an IPV6 address. The best way to check would be to base
                    // it on the start IP of the range
                    if (this.rangeStart.bitLength() <= 32)
                        this.rangeEnd = ALL_IPV4.add(this.rangeEnd).add(java.math.BigInteger.ONE);
                    else
                        this.rangeEnd = ALL_IPV6.add(this.rangeEnd).add(java.math.BigInteger.ONE);
                }
                // by the way, we also have to fill out the range's base IP address, i.e.
                // the start of the range broken down into network address/netmask.
                this.baseIp = InetAddress.getByAddress(ensureSize(this.rangeStart.toByteArray())).getHostAddress();

                // for existing exclusions... Not a very important step for
                // performance, since exclusions aren't created in massive
                // numbers, but something we have to do as a matter of strict
                // course.
                this.rangeExclusions = new TreeSet();
                // The raw exclusion strings are kept only for toString. The TreeSet filled below
                // sorts the values ascending and drops duplicates, which normalize depends on.
                this.exclusionIps = aExclusions;
                // aExclusions must not be null; fromString always passes an array, which is empty
                // when no exclusions were listed.
                for (int i = 0; i < aExclusions.length; i++) {
                    add = InetAddress.getByName(aExclusions[i]);
                    this.rangeExclusions.add(new java.math.BigInteger(1, add.getAddress()));
                }
            }
            catch (UnknownHostException x) {
                throw new IllegalArgumentException(new StringBuffer("Ill-formatted IP address in network {").append(aBase).append('/').append(aMask).append("}.").toString());
            }
            validateRange();

        }
    }

    /**
     * Shared undefined pool returned for null or empty input; it is never given a qualifier.
     */
    private static final IpPool _UNDEFOBJ = new IpPool();

    static final long serialVersionUID = -4490215706041376775L;
    // instance fields
    private String qualifier;
    /**
     * Lowest and highest address of the whole pool. For an undefined pool both hold the shared
     * UNDEFINED_VAL object.
     */
    private BigInteger poolStart;
    private BigInteger poolEnd;
    /**
     * Non-overlapping ranges in ascending order, kept so by addRangeToPool and by the collapse
     * pass in fromString.
     */
    private SortedSet ranges;

    // constructors
    public IpPool() {
        initFields();
    }

    /**
     * Internal metholdology of IpPool creation by string parsing. Input
     * strings are assumed to contain a parenthesis pair enclosing one or
     * more ranges. A range is either a begin and end address within square
     * brackets, or a network base address and mask within braces, optionally
     * followed by a comma-separated list of excluded addresses.<p>
     *
     * String provided in this way can parsed directly in order to determine
     * and load internal data elements pertaining to range start and end.
     *
     * @param aInitValue String representing a pool range.
     * @return An IpPool object loaded according to the rules governing range
     *         specification outlined above.
     */
    private static final IpPool fromString(String aInitValue) {
        // Null value is referenced by the empty string.
        if (aInitValue == null || aInitValue.length() == 0)
            return _UNDEFOBJ;

        StringTokenizer stk = new StringTokenizer(aInitValue, "()[]{}/, ", true);
        // start with no exclusions
        boolean inpool = false;
        boolean inrange = false;
        boolean inxrange = false;
        boolean inxlist = false;
        IpPool pool = new IpPool();
        String temp = null;
        String temp2 = null;
        ArrayList exclusions = new ArrayList(10);
        while (stk.hasMoreTokens()) {
            boolean isvalue = true;
            String tk = stk.nextToken();
            // A one-character token that is not a delimiter, such as "5", falls to the default
            // case and is still handled as a value.
            if (tk.length() == 1) {
                isvalue = false;
                char del = tk.charAt(0);
                switch (del) {
                case '(':
                    if (inpool)
                        return null;
                    inpool = true;
                    break;

                case ')':
                    if (!inpool)
                        return null;
                    inpool = false;
                    break;

                case '[':
                    if (inrange || inxrange)
                        return null;
                    if (!inpool)
                        return null;
                    inrange = true;
                    break;

                case ']':
                    if (!inrange)
                        return null;
                    // A bracket with fewer than two addresses leaves temp2 null, and the IpRange
                    // constructor throws IllegalArgumentException rather than returning null.
                    addRangeToPool(pool, new IpRange(temp, temp2), aInitValue);
                    inrange = false;
                    temp2 = temp = null;
                    break;

                case '{':
                    if (inxrange || inrange)
                        return null;
                    if (!inpool)
                        return null;
                    inxrange = true;
                    break;

                case '}': {
                    if (!inxrange)
                        return null;
                    String[] ex = new String[exclusions.size()];
                    exclusions.toArray(ex);
                    // The brace range is split around its exclusions, and each piece is added on
                    // its own.
                    List nranges = new IpRange(temp, temp2, ex).normalize();
                    for (Iterator it = nranges.iterator(); it.hasNext(); ) {
                        IpRange nrg = (IpRange) it.next();
                        addRangeToPool(pool, nrg, aInitValue);
                    }
                    inxrange = false;
                    temp2 = temp = null;
                    inxlist = false;
                    exclusions.clear();
                    break;
                }
                case ' ':
                    if (!inrange)
                        return null;
                    break;
                case '/':
                    if (!inxrange)
                        return null;
                    break;
                case ',':
                    if (!inxrange)
                        return null;
                    // Exclusion addresses are taken only after a comma, and only once the base and
                    // mask are set.
                    inxlist = true;
                    break;
                default:
                    isvalue = true;
                    break;
                }
            }
            if (isvalue) {
                // if we're in a range then figure which part we are in (start or end),
                if (inrange && temp == null && temp2 == null)
                    temp = tk;
                else if (inrange && temp != null && temp2 == null)
                    temp2 = tk;
                else if (inxrange && temp == null && temp2 == null)
                    temp = tk;
                else if (inxrange && temp != null && temp2 == null)
                    temp2 = tk;
                else if (inxrange && inxlist && temp2 != null)
                    exclusions.add(tk);
                else
                    return null;
            }
        } // endwhile stk.hasMoreTokens()
        // Unclosed parentheses, brackets or braces, or a dangling exclusion list, reject the
        // input.
        if (inpool || inrange || inxlist || inxrange)
            return null;
        // An empty pool such as "()" is rejected.
        if (pool.ranges.size() == 0)
            return null;

        // Computing these before collapsing is fine: a merge only extends a range into its right
        // neighbour, so the first start and last end do not change.
        pool.poolStart = ((IpRange) pool.ranges.first()).rangeStart;
        pool.poolEnd = ((IpRange) pool.ranges.last()).rangeEnd;
        // once we've completed the routine, we need to ensure that the list
        // is final and cleanly defined, i.e. ranges with no one IP slipping
        // through and ranges with one common IP get collapsed automatically.
        java.util.Iterator it = pool.ranges.iterator();
        IpRange prev = (IpRange) it.next();
        while (it.hasNext()) {
            IpRange cur = (IpRange) it.next();
            if (prev.collapse(cur)) {
                it.remove();
            }
            else
                prev = cur;
        }
        return pool;
    }

    /**
     * Adds the given range to the given pool for the specified string.
     *
     * @param aPool  The pool to which the range should be added.
     * @param aNewRange The range to be added to the given pool.
     * @param aInitValue Ther string defining the range and the pool in so far
     *                   the <code>IpPool</code> type is concerned.
     */
    private static final void addRangeToPool(IpPool aPool, IpRange aNewRange, String aInitValue) {
        IpRange toadd = aNewRange;
        // check for overlaps and adjust!
        for (Iterator it = aPool.ranges.iterator(); it.hasNext(); ) {
            IpRange org = (IpRange) it.next();
            int cmp = aNewRange.compareTo(org);
            if (cmp > 0)
                continue;
            if (cmp < 0) // since the set is ordered, the first encounter with a -1
                // ends the loop
                break;
            // at this point the new range OVERLAPS the current one, therefore
            // the following possibilities exists:
            // 1. new range contains the current: remove the latter
            if (aNewRange.contains(org)) {
                it.remove();
                continue;
            }
            // 2. current range contains the new one: just ignore the new one
            if (org.contains(aNewRange)) {
                toadd = null;
                break;
            }
            throw new IllegalArgumentException(new StringBuffer("IpPool specifies overlapping ranges ").append(aInitValue).toString());
        }
        if (toadd != null)
            aPool.ranges.add(toadd);
    }

    /**
     * This method is only used to defines objects of this type based on
     * user-level strings.
     *
     * @param aInitValue  A string from which this instance is to be defined.
     * @return A new instance of some <code>NetworkData</code> type corresponding to the given init value.
     */
    public NetworkData newInstance(String aInitValue) {
        return newInstance(aInitValue, this.qualifier);
    }

    /**
     * Creates and initializes a new instance of this type using the contents of the given
     * String in so far as the string contains a valid human readable representation of the
     * data held by this type.<p>
     *
     * If the String does not represent a valid value, an exception is raised. An empty value,
     * represented by the empty String or in some cases invalid String content may also define
     * an instance with a null value. Such instances will be marked as undefined.
     *
     * @param aInitValue    The string representation that serves as the seed for
     *                      this instance.
     * @param aQualifier  The type qualifier string associated to the object's type.
     * @return An instance of this type.
     */
    public NetworkData newInstance(String aInitValue, String aQualifier) {
        // Null from fromString means bad syntax and becomes an exception. With a qualifier and
        // empty input a fresh undefined pool is made, so the shared undefined instance never gets
        // a qualifier.
        IpPool nd = null;
        if (aQualifier == null) {
            nd = fromString(aInitValue);
        } else {
            nd = (aInitValue == null || aInitValue.length() <= 0) ? new IpPool() : fromString(aInitValue);
            if (nd != null) {
                nd.qualifier = aQualifier;
            }
        }
        if (nd == null) {
            throw new IllegalArgumentException(new StringBuffer("Bad IpPool format: ").append(aInitValue).toString());
        }
        return nd;
    }

    /**
     * Indicates whether this is a collective instance.
     *
     * @return true if this instance is collective; false otherwise.
     */
    public boolean isCollective() {
        return false;
    }

    /**
     * Indicates whether the given key type is compatible with this type;
     * only individual IP addresses are.
     *
     * @return <code>true</code> if the given key type is compatible; <code>false</code> otherwise.
     */
    public boolean isCompatibleType(NetworkData aKeyType) {
        return aKeyType instanceof Ip;
    }

    /**
     * Compares the contents of the given IP range pool object against the current.
     *
     * @param o The other IP pool object.
     * @return <code>true</code> if the two objects are identical;
     *         <code>false</code> otherwise.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        try {
            IpPool opool = (IpPool) o;
            // Two undefined pools are equal, and the qualifier is never compared. Ranges are
            // compared in order with IpRange.equals, not by the overlap-based compareTo.
            if (this.isUndefined())
                return opool.isUndefined();

            if (opool.isUndefined())
                return false;

            return this.poolStart.equals(opool.poolStart)
                    && this.poolEnd.equals(opool.poolEnd)
                    && new ArrayList(this.ranges).equals(new ArrayList(opool.ranges));
        }
        catch (ClassCastException x) {
        }
        return false;
    }

    /**
     * IP pool objects are not sortable at this time. Instances of this
     * type events involving other elements of ths type are not comparable.
     *
     * @return   Always false.
     */
    public boolean isSortable() {
        return false;
    }

    /**
     * Returns the generic type name by which this element is identified in the type
     * system.
     *
     * @return The generic name of this type.
     */
    public final String getTypeName() {
        return this.qualifier == null ? "IpPool"
                : new StringBuffer("IpPool(").append(this.qualifier).append(')').toString();
    }

    /**
     * Returns a hash code for this value. The hash code is computed by
     * xor'ing the two individual BigInteger addresses of this pool (start
     * and end) and taking the hash code of the result.
     *
     * @return The computed hash code.
     */
    public int hashCode() {
        return this.isUndefined() ? 3 : this.poolEnd.xor(this.poolStart).hashCode();
    }

    /**
     * Indicates whether this instance represents a specification that is
     * considered an implicit key of another instance of the same type.<p>
     *
     * For ranges, implicit key specifications are always single IP addresses
     * that i completely contained within this range.<p>
     *
     * It is not sufficient that two instances be of the same type to serve as keys
     * of one another. They must also satisfy a containment relationship. Therefore
     * 10.10.10.10 does not implicitly overlap with 20.0.0.1/24 even though both
     * are IP types (and even the same type). 10.10.10.10 represents an IP address and
     * 20.0.0.1/24 represents a network. However, if 20.0.0.1/24 were changed to
     * 10.0.0.1/24 then indeed 10.10.10.10 would represent a value whose identity
     * is implicitly linked to 10.0.0.1/24 on the basis of common network identity.
     *
     * @param aKey  The key value to check for implicit overlap.
     * @return <code>true</code> if the given value is contained within this
     *         range.
     */
    public boolean isImplicitKey(NetworkData aKey) {
        try {
            // A key that is not an Ip ends in the ClassCastException handler and returns false.
            // Range bounds are inclusive at both ends.
            if (aKey.isUndefined() || this.isUndefined())
                return false;
            java.math.BigInteger ip = ((Ip) aKey).getAddressAsBinary();
            for (Iterator it = this.ranges.iterator(); it.hasNext(); ) {
                IpRange r = (IpRange) it.next();
                if (ip.compareTo(r.rangeStart) >= 0
                        && ip.compareTo(r.rangeEnd) <= 0)
                    return true;
            }
        }
        catch (ClassCastException x) {
        }
        return false;
    }

    /**
     * Returns a boolean value indicating whether the current instance contains a
     * defined value. <code>NetworkData</code> objects are said to represent undefined
     * values whenever they represent null or non-existent values that are undefined
     * by the type system. An empty instance (such as one returned by a <code>newInstance</code>
     * call with a null argument) defines a null value and is always undefined. A NetworkData
     * object is also said to be undefined whenever the instance does not contain required
     * internal values with which to define its primary value.
     *
     * @return <code>true</code> if this value is undefined; <code>false</code> otherwise.
     */
    public boolean isUndefined() {
        // Reference comparison: only the shared UNDEFINED_VAL object set by initFields marks an
        // undefined pool.
        return this.poolStart == UNDEFINED_VAL || this.poolEnd == UNDEFINED_VAL;
    }

    /**
     * Returns the String representation of the type name along with any internal
     * data if available in order to construct a complete human-readable element
     * representation.
     *
     * @return This type's name with any corresponding data as a String.
     */
    public String toString() {
        return isUndefined() ? getTypeName() : getTypeName() + ':' + this.stringForm();
    }

    /**
     * Returns the String representation of this type.
     *
     * @return This value as a String.
     */
    public String stringForm() {
        if (this.isUndefined())
            return "";

        StringBuffer buf = new StringBuffer("(");
        for (Iterator it = this.ranges.iterator(); it.hasNext();) {
            IpRange r = (IpRange) it.next();
            buf.append(r.toString());
        }
        buf.append(')');
        return buf.toString();
    }

    /**
     * Returns the normalized String form of this element. The method returns an empty
     * String for undefined values.
     *
     * @return This value as a String.
     */
    public String normalizedStringForm() {

        return this.stringForm();
    }

    /**
     * Returns a value indicating how this IpPool compares to the given one in terms
     * of starting IP address (direct address mapping).
     *
     * @param opool  The pool against which to compare this one.
     * @return -1 if this pool starts at a higher address, 1 if it starts at a
     *         lower address; for equal starts, the comparison of the end
     *         addresses.
     */
    public int getOrder(IpPool opool) {
        // An undefined pool has start -1, below any address, so it returns 1 against any defined
        // pool.
        if (this.poolStart.compareTo(opool.poolStart) > 0)
            return -1;
        if (this.poolStart.compareTo(opool.poolStart) < 0)
            return 1;
        return this.poolEnd.compareTo(opool.poolEnd);
    }

    /**
     * Returns the type's logical qualifier.
     *
     * @return The qualifier associated to this object's type.
     */
    public String getQualifier() {
        return qualifier;
    }

    // private methods
    private final void initFields() {
        this.ranges = new TreeSet();
        // Both fields get the same UNDEFINED_VAL object, which isUndefined tests by reference.
        this.poolStart = this.poolEnd = UNDEFINED_VAL;
    }

    
}
