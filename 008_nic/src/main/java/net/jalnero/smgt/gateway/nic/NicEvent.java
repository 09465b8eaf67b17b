/*
 * A typed change notification (ADD, DELETE, MODIFY, CLEAR, INIT_DONE) from a source server,
 * optionally addressed to a soliciting server. An event carries either plain NetworkData items or
 * DataPair items, never both, and all items in it share one type. That type is recorded from the
 * first item as a template. Every constructor runs through the three-argument one, which first
 * sets the defaults: active agent, and a time to live of FOREVER.
 */
package net.jalnero.smgt.gateway.nic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;

public class NicEvent implements Cloneable {
    public static final int ADD = 0;

    public static final int DELETE = 1;

    public static final int MODIFY = 2;

    public static final int CLEAR = 3;

    public static final int INIT_DONE = 4;

    /**
     * Default time to live for new events; NicRequest copies this value into its own FOREVER when
     * that class initializes.
     */
    public static long FOREVER = Long.MAX_VALUE;

    private int type;

    private NicServerInfo source;

    /**
     * Template holding the key and value types of pairData, built from the first pair and compared
     * with isSameType on later adds.
     */
    private DataPair dataPairType;

    /**
     * At most one of pairData and data is non-null; the add methods throw if the other list is
     * already in use.
     */
    private List pairData;

    private List data;

    private NetworkData dataType;

    private NicServerInfo soliciter;

    private boolean activeAgent;

    private long timeToLive;

    /**
     * This is a utiltity method to map NicEvent types to a customer readable
     * string. When adding a new type make sure that you update this method.
     * 
     * @param type
     * @return returns the string conversion of a type.
     */
    public static String getTypeAsString(int type) {
        // Any value outside the five constants maps to "UNKNOWN".
        String result = null;
        switch (type) {
        case ADD:
            result = "ADD";
            break;
        case DELETE:
            result = "DELETE";
            break;
        case MODIFY:
            result = "MODIFY";
            break;
        case CLEAR:
            result = "CLEAR";
            break;
        case INIT_DONE:
            result = "INIT_DONE";
            break;
        default:
            result = "UNKNOWN";
        }
        return result;
    }

    /**
     * Returns a fresh array on each call; null for pair events and for events built without data.
     */
    public NetworkData[] getData() {
        if (data == null) {
            return null;
        } else {
            NetworkData[] dataAry = new NetworkData[data.size()];
            data.toArray(dataAry);
            return dataAry;
        }
    }

    public NetworkData getDataType() {
        return dataType;
    }

    public DataPair[] getPairData() {
        if (pairData == null) {
            return null;
        } else {
            DataPair[] pairDataAry = new DataPair[pairData.size()];
            pairData.toArray(pairDataAry);
            return pairDataAry;
        }
    }

    /**
     * Keys come back in the same order as getPairData, so index i of getPairKeys and getPairValues
     * belongs to the same pair.
     */
    public NetworkData[] getPairKeys() {
        if (pairData == null) {
            return null;
        } else {
            NetworkData[] keyAry = new NetworkData[pairData.size()];
            int i = 0;
            for (Iterator it = pairData.iterator(); it.hasNext();) {
                DataPair pair = (DataPair) it.next();
                keyAry[i++] = pair.getKey();
            }
            return keyAry;
        }
    }

    public NetworkData[] getPairValues() {
        if (pairData == null) {
            return null;
        } else {
            NetworkData[] valAry = new NetworkData[pairData.size()];
            int i = 0;
            for (Iterator it = pairData.iterator(); it.hasNext();) {
                DataPair pair = (DataPair) it.next();
                valAry[i++] = pair.getValue();
            }
            return valAry;
        }
    }

    public DataPair getPairType() {
        return dataPairType;
    }

    public int getType() {
        return type;
    }

    public boolean isPairEvent() {
	boolean result = false;
	if(pairData != null)
	    result = true;
        return result;
    }

    public boolean isSolicited() {
	boolean result = false;
	if(soliciter != null)
	    result = true;
        return result;
    }

    /**
     * An undefined pair is kept as it is; otherwise the template gets new key and value instances
     * from newInstance(null) rather than the first pair's own objects.
     */
    private final void setDataPairType(DataPair item) {
        if (item.isUndefined()) {
            dataPairType = item;
        } else {
            NetworkData keyType = item.getKey().newInstance(null);
            NetworkData valType = item.getValue().newInstance(null);

            dataPairType = new DataPair(keyType, valType);
        }
    }

    private final void setDataType(NetworkData item) {
        dataType = item.isUndefined() ? item : item.newInstance(null);
    }

    /**
     * The first call creates the list and records the item's type; each later item must have the
     * same getTypeName, or a RuntimeException is thrown and nothing is added.
     */
    public void addNetworkData(NetworkData item) {
        if (data == null) {
            if (pairData != null) {
                throw new RuntimeException(
                        "Attempting to add a data object to a pairData NicEvent.");
            } else {
                data = new ArrayList(5);
                setDataType(item);
            }
        } else {
            if (!item.getTypeName().equals(dataType.getTypeName())) {
                throw new RuntimeException(
                        "Attempting to add a data object " + item
                                + " to a NicEvent of type " + dataType + '.');
            }
        }
        data.add(item);
    }

    /**
     * Same scheme as addNetworkData, but the type check uses DataPair.isSameType against the
     * recorded template.
     */
    public void addDataPair(DataPair item) {
        if (pairData == null) {
            if (data != null) {
                throw new RuntimeException(
                        "Attempting to add a DataPair object to a networkData NicEvent.");
            } else {
                pairData = new ArrayList(5);
                setDataPairType(item);
            }
        } else {
            if (!item.isSameType(dataPairType)) {
                throw new RuntimeException(
                        "Attempting to add a pair object of type " + item
                                + " to a NicEvent of type " + dataPairType
                                + '.');
            }
        }
        pairData.add(item);
    }

    public NicServerInfo getSoliciter() {
        return soliciter;
    }

    public NicServerInfo getSource() {
        return source;
    }

    public boolean isActiveAgent() {
        return activeAgent;
    }

    public void setActiveAgent(boolean activeAgent) {
        this.activeAgent = activeAgent;
    }

    public void setSoliciter(NicServerInfo soliciter) {
        this.soliciter = soliciter;
    }

    /**
     * The lists are copied, so adding items to the clone leaves the original's lists unchanged.
     * Items, source, soliciter and the type templates stay shared. The catch cannot run, because
     * the class implements Cloneable.
     */
    public Object clone() {
        try {
            NicEvent cloned = (NicEvent) super.clone();
            if (data != null) {
                cloned.data = new ArrayList(data);
            }
            if (pairData != null) {
                cloned.pairData = new ArrayList(pairData);
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Example: a solicited ADD with one item x, from a passive source s, to soliciter t, prints as
     * "SOL_ADD[x] from PASSIVE_s to t".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (isSolicited()) {
            sb.append("SOL_");
        }
        sb.append(getTypeAsString(type));
        if (isPairEvent()) {
            sb.append(pairData);
        } else {
            if (data != null) {
                sb.append(data);
            }
        }

        sb.append(" from ");
        if (!isActiveAgent()) {
            sb.append("PASSIVE_");
        }
        sb.append(source);

        if (isSolicited()) {
            sb.append(" to ").append(soliciter);
        }
        return sb.toString();

    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Defaults that the data-carrying constructors keep, because they chain to the three-argument
     * constructor, which calls this first.
     */
    private final void this_() {
        activeAgent = true;
        timeToLive = FOREVER;
    }

    /**
     * No data is attached here, so isPairEvent is false and getData returns null until an item is
     * added.
     */
    public NicEvent(int _type, NicServerInfo _source,
            NicServerInfo _soliciter) {
        this_();
        type = _type;
        source = _source;
        soliciter = _soliciter;
    }

    public NicEvent(int _type, NicServerInfo _source, DataPair[] _pairData) {
        this(_type, _source, _pairData, null);
    }

    /**
     * _pairData must hold at least one element, because index 0 supplies the type. The list is an
     * Arrays.asList view backed by the caller's array, so later writes to that array show up in
     * the event.
     */
    public NicEvent(int _type, NicServerInfo _source, DataPair[] _pairData,
            NicServerInfo _soliciter) {
        this(_type, _source, _soliciter);
        pairData = Arrays.asList(_pairData);
        setDataPairType(_pairData[0]);
    }

    public NicEvent(int _type, NicServerInfo _source, NetworkData[] data) {
        this(_type, _source, data, null);
    }

    /**
     * data must be non-empty for the same reason; the list is also backed by the caller's array.
     */
    public NicEvent(int _type, NicServerInfo _source, NetworkData[] data,
            NicServerInfo _soliciter) {
        this(_type, _source, _soliciter);
        this.data = Arrays.asList(data);
        setDataType(data[0]);
    }

}
