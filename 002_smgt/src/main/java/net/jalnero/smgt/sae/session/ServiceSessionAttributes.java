/*
 * Holds a set of session attribute values plus a block of aggregate identifiers, where -1 and null
 * mean unset. modify copies only the set fields of another instance into this one. It first
 * snapshots the prior values so reaplyOldValues can roll them back, and returns flags saying what
 * changed. setLocalAttributes and getNonLocalAttr move values between this object and Attr arrays
 * by calling accessors found through reflection in the static tables. The object serializes itself
 * as a version number, a byte length and a nested object-stream block. getView hands out a cached
 * subclass whose setters throw and whose getters read this instance.
 */
package net.jalnero.smgt.sae.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.subst.SubstEngineFactory;
import net.jalnero.smgt.lib.subst.Substitution;
import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.sae.sae.Attr;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class ServiceSessionAttributes implements Externalizable, Cloneable
{

	/**
	 * Attribute name constants; they serve as log labels and as Attr names, and setter and getter
	 * names are derived from them by capitalizing the first letter.
	 */
	public static final String INTERIM_TIME				= "interimTime";
	public static final String SESSION_TAG				= "sessionTag";
	public static final String SESSION_TIMEOUT			= "sessionTimeout";
	public static final String SESSION_VOLUME_QUOTA		= "sessionVolumeQuota";
	public static final String SUBSTITUTIONS			= "substitutions";
	public static final String UPSTREAMBANDWIDTH		= "upStreamBandwidth";
	public static final String DOWNSTREAMBANDWIDTH		= "downStreamBandwidth";

	static final long serialVersionUID					= -1122066958746063586L;

	private static final LogWriter log = LogWriter.getLogWriter("ServiceSessionAttributes", (byte) 10);
	/**
	 * Format version that writeExternal always writes; readExternal reads only the sections whose
	 * threshold the incoming version reaches.
	 */
	private static final int version					= 4;
	/**
	 * Names walked by getNonLocalAttr; each is turned into a getter name, so an entry needs a
	 * matching public getX method or it is skipped.
	 */
	private static String[] aggregateAttributeNames		= new String[]
														{
		"aggregateServiceName",
		"aggregateSessionName",
		"aggregateVr",
		"aggregateLoginName",
		"aggregateUserIdType",
		"aggregateUserDn",
		"aggregateUserIp",
		"aggregateSessionId",
		"aggregateAccountingId",
		"aggregateAuthUserId",
		"requireAggregateSubscription",
		"aggregateFragmentIsLocal",
		"aggregateFragmentSessionId",
		"aggregateUserSessionId"
														};
	/**
	 * Public methods of this class keyed by name, filled once by the static initializer; overloads
	 * sharing a name keep whichever getMethods listed last.
	 */
	private static Map getterMethods					= new HashMap();
	private static Map setterMethods					= new HashMap();
	/**
	 * Attribute names that setLocalAttributes passes through as plain strings or parses into
	 * integers before calling the setter.
	 */
	private static Set integerAttributeNames;
	private static Set stringAttributeNames;

	/**
	 * Int fields use -1 for unset (see reset); modify ignores any update value of -1 or below.
	 */
	private int interimTime;
	private String sessionTag;
	private int sessionTimeout;
	private String sessionVolumeQuota;

	private String subscriptionUsername;
	/**
	 * Never written by writeExternal, logged without its value by modify, and left out of
	 * toString.
	 */
	private String subscriptionPassword;

	/**
	 * Parsed substitutions in insertion order; substitutionStrings holds their toString forms, is
	 * rebuilt whenever this list changes, and is what serialization and getNonLocalAttr use.
	 */
	private List substitutions;
	private List substitutionStrings;
	private int upStreamBandwidth;
	private int downStreamBandwidth;
	private String acctSessionId;
	/**
	 * Snapshot taken at the start of each modify call and restored by reaplyOldValues.
	 */
	private int savedInterimTime;
	private String savedSessionTag;
	private int savedSessionTimeout;
	private String savedSessionVolumeQuota;
	private String savedSubscriptionUsername;
	private String savedSubscriptionPassword;
	private List savedSubstitutions;
	private int savedUpStreamBandwidth;
	private int savedDownStreamBandwidth;
	/**
	 * Maps each substitution's variable name to its position in substitutions, so
	 * mergeSubstitutions can replace a variable in place; created by reset.
	 */
	private Map substitutionIndex;

	/**
	 * Aggregate identifiers; they travel through the version 2 and 3 stream sections and
	 * getNonLocalAttr, and modify does not touch them.
	 */
	private String aggregateServiceName;
	private String aggregateSessionName;
	private String aggregateVr;
	private String aggregateLoginName;
	private String aggregateUserIdType;
	private String aggregateUserDn;
	private String aggregateUserIp;
	private String aggregateSessionId;
	private String aggregateAccountingId;
	private String aggregateAuthUserId;
	private boolean requireAggregateSubscription;
	private boolean aggregateFragmentIsLocal;
	private String aggregateFragmentSessionId;
	private String aggregateUserSessionId;

	/**
	 * Properties for the Service Session
	 */
	private AttributeMap properties;

	/**
	 * Lazily built by getView and cleared by clone, so a copy never reuses the original's view.
	 */
	private ReadOnlyView view;

	/** Reflection Support **/

	static Class serviceSessionAttributesClass;

	/**
	 * Fills the reflection tables and the name sets once, when the class loads.
	 */
	static
	{
		// Resolves the array class of this type and takes its component type, which is this class,
		// then lists every public method, including inherited ones such as getClass.
		Method[] allMethods = (serviceSessionAttributesClass == null) ? (serviceSessionAttributesClass = loadClass("[Lnet.jalnero.smgt.sae.session.ServiceSessionAttributes;", false))
				.getMethods()
				: serviceSessionAttributesClass.getMethods();
		for (int i = 0; i < allMethods.length; i++)
		{
			try
			{
				String name = allMethods[i].getName();
				if (name.startsWith("get"))
				{
					getterMethods.put(name, allMethods[i]);
				}
				else
					if (name.startsWith("set"))
					{
						setterMethods.put(name, allMethods[i]);
					}
			}
			catch (Throwable ignore)
			{
			}
		}
		integerAttributeNames = new HashSet();
		stringAttributeNames = new HashSet();
		stringAttributeNames.add(SESSION_TAG);
		stringAttributeNames.add(SESSION_VOLUME_QUOTA);
		stringAttributeNames.add("subscriptionUsername");
		stringAttributeNames.add("subscriptionPassword");
		stringAttributeNames.add("acctSessionId");
		integerAttributeNames.add(INTERIM_TIME);
		integerAttributeNames.add(SESSION_TIMEOUT);
		integerAttributeNames.add(UPSTREAMBANDWIDTH);
		integerAttributeNames.add(DOWNSTREAMBANDWIDTH);

	}

	/**
	 * Applies each field of updatedAttrs that is set (int above -1, non-null string, non-empty
	 * substitution list) and differs from the current value. Example: current sessionTimeout 300
	 * and update 600 set it to 600 and raise both timeoutChanged and changed, while an update of
	 * -1 leaves 300 alone.
	 */
	AttributeModification modify(ServiceSessionAttributes updatedAttrs)
	{
		AttributeModification client = new AttributeModification();
		// Record every modifiable value before any change so reaplyOldValues can undo the whole
		// call; the temp copies keep the old values for the log lines.
		int tempOldInterimTime = savedInterimTime = interimTime;
		String tempOldSessionTag = savedSessionTag = sessionTag;
		int tempOldSessionTimeout = savedSessionTimeout = sessionTimeout;
		String tempOldSessionVolumeQuota = savedSessionVolumeQuota = sessionVolumeQuota;
		String tempOldSubscriptionUsername = savedSubscriptionUsername = subscriptionUsername;
		savedSubscriptionPassword = subscriptionPassword;
		// Copy the list rather than keep the reference, because setSubstitutions may merge into
		// the current list in place and would otherwise alter the snapshot.
		savedSubstitutions = (substitutions == null) ? null
				: new ArrayList(substitutions);
		int tempOldUpStreamBandwidth = savedUpStreamBandwidth = upStreamBandwidth;
		int tempOldDownStreamBandwidth = savedDownStreamBandwidth = downStreamBandwidth;

		if ((updatedAttrs.interimTime > -1)
				&& !(new Integer(interimTime).equals(new Integer(updatedAttrs.interimTime))))
		{
			interimTime = updatedAttrs.interimTime;
			client.changed = true;
			if (log.isActive()) log.println("Service session attribute '" + INTERIM_TIME + "' has changed. Old value: ["
					+ tempOldInterimTime + "]. New value: [" + interimTime + "].");
		}

		// Only a non-null tag that differs replaces the current one, so an update can never set
		// the tag back to null.
		if ((updatedAttrs.sessionTag != null) && !(updatedAttrs.sessionTag.equals(sessionTag)))
		{
			sessionTag = updatedAttrs.sessionTag;
			client.changed = true;
			if (log.isActive()) log.println("Service session attribute '" + SESSION_TAG + "' has changed. Old value: ["
					+ tempOldSessionTag + "]. New value: [" + sessionTag + "].");
		}

		if ((updatedAttrs.sessionTimeout > -1)
				&& !(new Integer(sessionTimeout).equals(new Integer(updatedAttrs.sessionTimeout))))
		{
			sessionTimeout = updatedAttrs.sessionTimeout;
			client.timeoutChanged = true;
			client.changed = true;
			if (log.isActive()) log.println("Service session attribute '" + SESSION_TIMEOUT
					+ "' has changed. Old value: [" + tempOldSessionTimeout + "]. New value: [" + sessionTimeout + "].");
		}

		if ((updatedAttrs.sessionVolumeQuota != null)
				&& !(updatedAttrs.sessionVolumeQuota.equals(sessionVolumeQuota)))
		{
			sessionVolumeQuota = updatedAttrs.sessionVolumeQuota;
			client.changed = true;
			if (log.isActive()) log.println("Service session attribute '" + SESSION_VOLUME_QUOTA
					+ "' has changed. Old value: [" + tempOldSessionVolumeQuota + "]. New value: [" + sessionVolumeQuota
					+ "].");
		}

		if ((updatedAttrs.subscriptionUsername != null)
				&& !(updatedAttrs.subscriptionUsername.equals(subscriptionUsername)))
		{
			subscriptionUsername = updatedAttrs.subscriptionUsername;
			client.changed = true;
			if (log.isActive()) log.println("Service session attribute '" + "subscriptionUsername"
					+ "' has changed. Old value: [" + tempOldSubscriptionUsername + "]. New value: [" + subscriptionUsername
					+ "].");
		}

		// A password change is applied but does not set changed, and its value is not logged.
		if ((updatedAttrs.subscriptionPassword != null)
				&& !(updatedAttrs.subscriptionPassword.equals(subscriptionPassword)))
		{
			subscriptionPassword = updatedAttrs.subscriptionPassword;
			if (log.isActive()) log.println("Service session attribute '" + "subscriptionPassword" + "' has changed.");
		}

		// Any non-empty list counts as a change, with no comparison against current entries; it is
		// merged by variable name and also sets notifyRouter.
		if ((updatedAttrs.substitutions != null) && !(updatedAttrs.substitutions.isEmpty()))
		{
			client.notifyRouter = true;
			client.changed = true;
			setSubstitutions(updatedAttrs.substitutions);
			if (log.isActive()) log.println("Service session attribute '" + SUBSTITUTIONS + "' has changed.");
		}

		if ((updatedAttrs.upStreamBandwidth > -1)
				&& !(new Integer(upStreamBandwidth).equals(new Integer(updatedAttrs.upStreamBandwidth))))
		{
			upStreamBandwidth = updatedAttrs.upStreamBandwidth;
			client.changed = true;
			if (log.isActive()) log.println("Service session attribute '" + UPSTREAMBANDWIDTH
					+ "' has changed. Old value: [" + tempOldUpStreamBandwidth + "]. New value: [" + upStreamBandwidth
					+ "].");
		}

		if ((updatedAttrs.downStreamBandwidth > -1)
				&& !(new Integer(downStreamBandwidth).equals(new Integer(updatedAttrs.downStreamBandwidth))))
		{
			downStreamBandwidth = updatedAttrs.downStreamBandwidth;
			client.changed = true;
			if (log.isActive()) log.println("Service session attribute '" + DOWNSTREAMBANDWIDTH
					+ "' has changed. Old value: [" + tempOldDownStreamBandwidth + "]. New value: [" + downStreamBandwidth
					+ "].");
		}

		return client;
	}

	/**
	 * Rolls back to the snapshot from the last modify call. This only has meaning after modify,
	 * since before the first call the saved fields still hold Java defaults, 0 and null.
	 * Substitutions go through restoreSubstitutions so the index and string list match the
	 * restored list.
	 */
	void reaplyOldValues()
	{
		interimTime = savedInterimTime;
		sessionTag = savedSessionTag;
		sessionTimeout = savedSessionTimeout;
		sessionTag = savedSessionTag;
		sessionVolumeQuota = savedSessionVolumeQuota;
		subscriptionUsername = savedSubscriptionUsername;
		subscriptionPassword = savedSubscriptionPassword;
		restoreSubstitutions(savedSubstitutions);
		upStreamBandwidth = savedUpStreamBandwidth;
		downStreamBandwidth = savedDownStreamBandwidth;
	}

	/**
	 * Returns a new list holding each element's toString in the same order, or null for null
	 * input.
	 */
	private final List toStringList(List list)
	{
		if (list == null)
		{
			return null;
		}
		List result = new ArrayList();
		Iterator iter = list.iterator();
		while (iter.hasNext())
		{
			result.add(iter.next().toString());
		}
		return result;
	}

	/**
	 * Unlike toStringList, null input gives an empty array, so callers always get an array.
	 */
	private final String[] toStringArray(List list)
	{
		if (list == null)
		{
			return new String[0];
		}
		String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}

	/**
	 * Precondition: substitutions and substitutionIndex are non-null and in step. A variable
	 * already indexed is replaced at its old position, and a new one is appended with the next
	 * index. Example: [a, b] indexed a=0, b=1, merged with [b', c], gives [a, b', c] with c=2.
	 */
	private final void mergeSubstitutions(List newSubstitutions)
	{

		// Next free index for appended entries, advanced once for each new variable.
		int substitutionCount = substitutions.size();
		String varName;
		Substitution substitution;
		for (Iterator iter = newSubstitutions.iterator(); iter.hasNext();)
		{
			substitution = (Substitution) iter.next();
			varName = substitution.getVar();
			int index;
			if (substitutionIndex.containsKey(varName))
			{
				index = ((Integer) substitutionIndex.get(varName)).intValue();
				// Removing and then inserting at the same index keeps every other entry's
				// position, so the index map stays valid.
				substitutions.remove(index);
				substitutions.add(index, substitution);
			}
			else
			{
				substitutions.add(substitution);
				substitutionIndex.put(varName, new Integer(substitutionCount++));
			}
		}

	}

	/**
	 * Reads the layout that writeExternal produces: format version, byte length, then a nested
	 * object stream holding the fields. The version 1 to 4 sections are read in order, each only
	 * when inputVersion reaches it. Fields from later sections keep the defaults set by the
	 * constructor's reset. The password is not in the stream.
	 */
	public void readExternal(ObjectInput input) throws IOException
	{
		int inputVersion = input.readInt();
		int size = input.readInt();
		// A negative length throws NegativeArraySizeException here, and readFully throws
		// EOFException if the stream ends early.
		byte[] bytes = new byte[size];
		input.readFully(bytes);
		ObjectInput attributes = new ObjectInputStream(new ByteArrayInputStream(bytes));
		if (inputVersion >= 1)
		{
			interimTime = attributes.readInt();
			sessionTag = attributes.readUTF();
			// writeExternal stores null as an empty string, so an empty string reads back as null;
			// a real empty value also becomes null after a round trip.
			sessionTag = (sessionTag.length() == 0) ? null : sessionTag;
			sessionTimeout = attributes.readInt();
			sessionVolumeQuota = attributes.readUTF();
			sessionVolumeQuota = (sessionVolumeQuota.length() == 0) ? null : sessionVolumeQuota;
			subscriptionUsername = attributes.readUTF();
			subscriptionUsername = (subscriptionUsername.length() == 0) ? null : subscriptionUsername;
			upStreamBandwidth = attributes.readInt();
			downStreamBandwidth = attributes.readInt();
			// size is reused as the substitution count; zero means no substitutions.
			if ((size = attributes.readInt()) != 0)
			{
				String[] subs = new String[size];
				for (int i = 0; i < size; i++)
				{
					subs[i] = attributes.readUTF();
				}
				try
				{
					// On a freshly constructed object setSubstitutions takes the parsed list as it
					// is and builds the index from it.
					setSubstitutions(SubstEngineFactory.anInstance().createSubstitutions(subs));
				}catch (SubstitutionFormatException ex)
				{
					// Wraps the parse error so callers see it as a stream failure.
					throw new IOException("Could not restore substitutions: " + ex);
				}
			}
			else
			{
				substitutions = null;
				substitutionStrings = null;
			}

		}
		if (inputVersion >= 2)
		{
			aggregateServiceName = attributes.readUTF();
			aggregateServiceName = (aggregateServiceName.length() == 0) ? null : aggregateServiceName;
			aggregateSessionName = attributes.readUTF();
			aggregateSessionName = (aggregateSessionName.length() == 0) ? null : aggregateSessionName;
			aggregateVr = attributes.readUTF();
			aggregateVr = (aggregateVr.length() == 0) ? null : aggregateVr;
			aggregateLoginName = attributes.readUTF();
			aggregateLoginName = (aggregateLoginName.length() == 0) ? null : aggregateLoginName;
			aggregateUserIdType = attributes.readUTF();
			aggregateUserIdType = (aggregateUserIdType.length() == 0) ? null : aggregateUserIdType;
			aggregateUserDn = attributes.readUTF();
			aggregateUserDn = (aggregateUserDn.length() == 0) ? null : aggregateUserDn;
			aggregateUserIp = attributes.readUTF();
			aggregateUserIp = (aggregateUserIp.length() == 0) ? null : aggregateUserIp;
			aggregateSessionId = attributes.readUTF();
			aggregateSessionId = (aggregateSessionId.length() == 0) ? null : aggregateSessionId;
			aggregateAccountingId = attributes.readUTF();
			aggregateAccountingId = (aggregateAccountingId.length() == 0) ? null : aggregateAccountingId;
			aggregateAuthUserId = attributes.readUTF();
			aggregateAuthUserId = (aggregateAuthUserId.length() == 0) ? null : aggregateAuthUserId;
			requireAggregateSubscription = attributes.readBoolean();
			aggregateFragmentIsLocal = attributes.readBoolean();
			aggregateFragmentSessionId = attributes.readUTF();
			aggregateFragmentSessionId = (aggregateFragmentSessionId.length() == 0) ? null : aggregateFragmentSessionId;
		}

		if (inputVersion >= 3)
		{
			aggregateUserSessionId = attributes.readUTF();
			aggregateUserSessionId = (aggregateUserSessionId.length() == 0) ? null : aggregateUserSessionId;
		}

		if (inputVersion >= 4)
		{
			acctSessionId = attributes.readUTF();
			acctSessionId = (acctSessionId.length() == 0) ? null : acctSessionId;
		}
		attributes.close();
	}

	/**
	 * Writes every section up to version 4 whatever the content, mapping null strings to empty
	 * strings. The field order here must match readExternal exactly, and a new field needs a new
	 * version section on both sides.
	 */
	public void writeExternal(ObjectOutput output) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Fields go to a separate buffer first so their total length can be written ahead of them.
		ObjectOutput attributes = new ObjectOutputStream(bytes);
		attributes.writeInt(interimTime);
		attributes.writeUTF(sessionTag == null ? "" : sessionTag);
		attributes.writeInt(sessionTimeout);
		attributes.writeUTF(sessionVolumeQuota == null ? "" : sessionVolumeQuota);
		attributes.writeUTF(subscriptionUsername == null ? "" : subscriptionUsername);
		attributes.writeInt(upStreamBandwidth);
		attributes.writeInt(downStreamBandwidth);
		// The string forms, not the parsed list, are serialized; a count of zero also covers null.
		int substitutionCount = 0;
		if (substitutionStrings != null)
		{
			substitutionCount = substitutionStrings.size();
		}
		attributes.writeInt(substitutionCount);
		if (substitutionStrings != null)
		{
			for (Iterator iter = substitutionStrings.iterator(); iter.hasNext();)
			{
				attributes.writeUTF((String) iter.next());
			}
		}

		// VERSION 2
		attributes.writeUTF(aggregateServiceName == null ? "" : aggregateServiceName);
		attributes.writeUTF(aggregateSessionName == null ? "" : aggregateSessionName);
		attributes.writeUTF(aggregateVr == null ? "" : aggregateVr);
		attributes.writeUTF(aggregateLoginName == null ? "" : aggregateLoginName);
		attributes.writeUTF(aggregateUserIdType == null ? "" : aggregateUserIdType);
		attributes.writeUTF(aggregateUserDn == null ? "" : aggregateUserDn);
		attributes.writeUTF(aggregateUserIp == null ? "" : aggregateUserIp);
		attributes.writeUTF(aggregateSessionId == null ? "" : aggregateSessionId);
		attributes.writeUTF(aggregateAccountingId == null ? "" : aggregateAccountingId);
		attributes.writeUTF(aggregateAuthUserId == null ? "" : aggregateAuthUserId);
		attributes.writeBoolean(requireAggregateSubscription);
		attributes.writeBoolean(aggregateFragmentIsLocal);
		attributes.writeUTF(aggregateFragmentSessionId == null ? "" : aggregateFragmentSessionId);

		// VERSION 3
		attributes.writeUTF(aggregateUserSessionId == null ? "" : aggregateUserSessionId);

		// VERSION 4
		attributes.writeUTF(acctSessionId == null ? "" : acctSessionId);

		// Closing flushes the object stream into the buffer; bytes.size() is only complete after
		// this.
		attributes.close();
		output.writeInt(version);
		output.writeInt(bytes.size());
		output.write(bytes.toByteArray());
	}

	/**
	 * Includes the main settings and acctSessionId but leaves out the password and the aggregate
	 * fields.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n        " + "version=" + version);
		buffer.append("\n        " + INTERIM_TIME + "=" + interimTime);
		buffer.append("\n        " + SESSION_TAG + "=" + sessionTag);
		buffer.append("\n        " + SESSION_TIMEOUT + "=" + sessionTimeout);
		buffer.append("\n        " + SESSION_VOLUME_QUOTA + "=" + sessionVolumeQuota);
		buffer.append("\n        " + "subscriptionUsername" + "=" + subscriptionUsername);
		buffer.append("\n        " + SUBSTITUTIONS + "=" + substitutions);
		buffer.append("\n        " + UPSTREAMBANDWIDTH + "=" + upStreamBandwidth);
		buffer.append("\n        " + DOWNSTREAMBANDWIDTH + "=" + downStreamBandwidth);
		buffer.append("\n        " + "acctSessionId" + "=" + acctSessionId);
		return buffer.toString();
	}

	public int getInterimTime()
	{
		return interimTime;
	}

	public void setInterimTime(int interimTime)
	{
		this.interimTime = interimTime;
	}

	public String getSessionTag()
	{
		return sessionTag;
	}

	public void setSessionTag(String sessionTag)
	{
		this.sessionTag = sessionTag;
	}

	public int getSessionTimeout()
	{
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout)
	{
		this.sessionTimeout = sessionTimeout;
	}

	public String getSessionVolumeQuota()
	{
		return sessionVolumeQuota;
	}

	public void setSessionVolumeQuota(String sessionVolumeQuota)
	{
		this.sessionVolumeQuota = sessionVolumeQuota;
	}

	public String getSubscriptionUsername()
	{
		return subscriptionUsername;
	}

	public void setSubscriptionUsername(String subscriptionUsername)
	{
		this.subscriptionUsername = subscriptionUsername;
	}

	public String getSubscriptionPassword()
	{
		return subscriptionPassword;
	}

	public void setSubscriptionPassword(String subscriptionPassword)
	{
		this.subscriptionPassword = subscriptionPassword;
	}

	/**
	 * Returns a read-only wrapper over the live list, so later changes here show through it;
	 * returns null when no substitutions are set.
	 */
	public List getSubstitutions()
	{
		if (substitutions == null)
		{
			return null;
		}
		else
		{
			return Collections.unmodifiableList(substitutions);
		}
	}

	public List getSubstitutionsAsStrings()
	{
		if (substitutionStrings == null)
		{
			return null;
		}
		else
		{
			return Collections.unmodifiableList(substitutionStrings);
		}
	}

	/**
	 * Null or empty input is ignored, so this cannot clear substitutions. With no current entries
	 * the caller's list itself is stored and indexed, and otherwise entries are merged by variable
	 * name. Example: no current entries and input [x, y] give the index x=0, y=1.
	 */
	public void setSubstitutions(List newSubstitutions)
	{

		if ((newSubstitutions == null) || (newSubstitutions.isEmpty()))
		{
			return;
		}
		if ((substitutions == null) || (substitutions.isEmpty()))
		{
			substitutions = newSubstitutions;
			for (int i = 0; i < substitutions.size(); i++)
			{
				Substitution subst = (Substitution) (substitutions.get(i));
				substitutionIndex.put(subst.getVar(), new Integer(i));
			}
		}
		else
		{
			mergeSubstitutions(newSubstitutions);
		}
		// Rebuild the string forms after either branch so serialization and getNonLocalAttr see
		// the new list.
		substitutionStrings = toStringList(substitutions);
	}

	/**
	 * Replaces the list wholesale (null allowed) and rebuilds the index from scratch, dropping any
	 * variable absent from old.
	 */
	private final void restoreSubstitutions(List old)
	{
		substitutions = old;
		substitutionIndex.clear();
		if (substitutions != null)
		{
			for (int i = 0; i < substitutions.size(); i++)
			{
				Substitution subst = (Substitution) (substitutions.get(i));
				substitutionIndex.put(subst.getVar(), new Integer(i));
			}
		}
		substitutionStrings = toStringList(substitutions);
	}

	public int getUpStreamBandwidth()
	{
		return upStreamBandwidth;
	}

	public void setUpStreamBandwidth(int upStreamBandwidth)
	{
		this.upStreamBandwidth = upStreamBandwidth;
	}

	public int getDownStreamBandwidth()
	{
		return downStreamBandwidth;
	}

	public void setDownStreamBandwidth(int downStreamBandwidth)
	{
		this.downStreamBandwidth = downStreamBandwidth;
	}

	/**
	 * Returns the constant that writeExternal writes, not the version of any stream that was read.
	 */
	public int getVersion()
	{
		return version;
	}

	/***********************************************************************
	 * Aggregate attributes
	 **/

	public String getAcctSessionId()
	{
		return acctSessionId;
	}

	public void setAcctSessionId(String acctSessionId)
	{
		this.acctSessionId = acctSessionId;
	}

	public String getAggregateServiceName()
	{
		return aggregateServiceName;
	}

	public void setAggregateServiceName(String aggregateServiceName)
	{
		this.aggregateServiceName = aggregateServiceName;
	}

	public String getAggregateSessionName()
	{
		return aggregateSessionName;
	}

	public void setAggregateSessionName(String aggregateSessionName)
	{
		this.aggregateSessionName = aggregateSessionName;
	}

	public String getAggregateVr()
	{
		return aggregateVr;
	}

	public void setAggregateVr(String aggregateVr)
	{
		this.aggregateVr = aggregateVr;
	}

	public String getAggregateLoginName()
	{
		return aggregateLoginName;
	}

	public void setAggregateLoginName(String aggregateLoginName)
	{
		this.aggregateLoginName = aggregateLoginName;
	}

	public String getAggregateUserIdType()
	{
		return aggregateUserIdType;
	}

	/**
	 * Only "ip" or "dn", in any letter case, is stored, and it is kept as given; anything else,
	 * null included, is ignored and the old value stays.
	 */
	public void setAggregateUserIdType(String aggregateUserIdType)
	{
		if (("ip".equalsIgnoreCase(aggregateUserIdType)) || ("dn".equalsIgnoreCase(aggregateUserIdType)))
		{
			this.aggregateUserIdType = aggregateUserIdType;
		}
	}

	public String getAggregateUserDn()
	{
		return aggregateUserDn;
	}

	public void setAggregateUserDn(String aggregateUserX500Name)
	{
		this.aggregateUserDn = aggregateUserX500Name;
	}

	public String getAggregateUserIp()
	{
		return aggregateUserIp;
	}

	public void setAggregateUserIp(String aggregateUserIp)
	{
		this.aggregateUserIp = aggregateUserIp;
	}

	public String getAggregateSessionId()
	{
		return aggregateSessionId;
	}

	public void setAggregateSessionId(String aggregateSessionId)
	{
		this.aggregateSessionId = aggregateSessionId;
	}

	public String getAggregateAccountingId()
	{
		return aggregateAccountingId;
	}

	public void setAggregateAccountingId(String aggregateAccountingId)
	{
		this.aggregateAccountingId = aggregateAccountingId;
	}

	public String getAggregateAuthUserId()
	{
		return aggregateAuthUserId;
	}

	public void setAggregateAuthUserId(String aggregateAuthUserId)
	{
		this.aggregateAuthUserId = aggregateAuthUserId;
	}

	public boolean getRequireAggregateSubscription()
	{
		return requireAggregateSubscription;
	}

	public void setRequireAggregateSubscription(boolean requireAggregateSubscription)
	{
		this.requireAggregateSubscription = requireAggregateSubscription;
	}

	public boolean getAggregateFragmentIsLocal()
	{
		return aggregateFragmentIsLocal;
	}

	public void setAggregateFragmentIsLocal(boolean aggregateFragmentIsLocal)
	{
		this.aggregateFragmentIsLocal = aggregateFragmentIsLocal;
	}

	public String getAggregateFragmentSessionId()
	{
		return aggregateFragmentSessionId;
	}

	public void setAggregateFragmentSessionId(String aggregateFragmentSessionId)
	{
		this.aggregateFragmentSessionId = aggregateFragmentSessionId;
	}

	public String getAggregateUserSessionId()
	{
		return aggregateUserSessionId;
	}

	public void setAggregateUserSessionId(String aggregateUserSessionId)
	{
		this.aggregateUserSessionId = aggregateUserSessionId;
	}

	/**
	 * Collects the aggregate attributes whose getters return non-null, each as a single-valued
	 * Attr holding its toString form. Getter names come from capitalizing the first letter, so
	 * aggregateVr becomes getAggregateVr. The two boolean flags box to non-null Boolean values, so
	 * they are always included as true or false. Order follows HashMap iteration, and any
	 * substitutions go last as one Attr holding every string.
	 */
	Attr[] getNonLocalAttr()
	{
		Map ht = new HashMap();
		String getter;
		String attrName;
		boolean gotSubstitutions;
		gotSubstitutions = (substitutionStrings != null) && !substitutionStrings.isEmpty();
		for (int i = 0; i < aggregateAttributeNames.length; i++)
		{
			attrName = aggregateAttributeNames[i];
			getter = "get" + attrName.substring(0, 1).toUpperCase() + attrName.substring(1);
			Method method = (Method) getterMethods.get(getter);
			if (method == null)
			{
				continue;
			}
			try
			{
				Object value = null;
				// Passing null as the argument array invokes a method that takes no arguments.
				if ((value = method.invoke(this, null)) != null)
				{
					ht.put(attrName, value.toString());
				}
			}catch (Throwable t)
			{
				// attributes whose getter fails are left out
			}
		}

		// One extra slot is reserved at the end for substitutions. Example: three non-null values
		// plus substitutions give length 4, with substitutions at index 3.
		Attr[] attrs = new Attr[gotSubstitutions ? ht.size() + 1 : ht.size()];
		int index = 0;
		Iterator iter = ht.entrySet().iterator();
		String name, value;
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			name = (String) entry.getKey();
			value = (String) entry.getValue();
			attrs[index++] = new Attr(name, new String[]
			{ value });
		}
		if (gotSubstitutions)
		{
			attrs[attrs.length - 1] = new Attr(SUBSTITUTIONS, toStringArray(substitutionStrings));
		}
		return attrs;
	}

	/**
	 * For each Attr, converts its values according to its name and calls the matching setter
	 * through reflection. Only values[0] is used for string and integer names. Names outside the
	 * string set, the integer set, substitutions and properties raise SSG_Exception, so aggregate
	 * attributes are rejected here. Null input does nothing.
	 */
	public void setLocalAttributes(Attr[] attributes) throws SSG_Exception
	{

		Object convertValue;
		Method method;
		if (attributes == null)
		{
			return;
		}
		for (int i = 0; i < attributes.length; i++)
		{
			Object[] params = new Object[]
			{ null };
			if (stringAttributeNames.contains(attributes[i].name))
			{
				params[0] = attributes[i].values[0];
			}
			else
				if (integerAttributeNames.contains(attributes[i].name))
				{
					// Parsing happens outside the try below, so non-numeric text escapes as
					// NumberFormatException rather than SSG_Exception.
					params[0] = new Integer(attributes[i].values[0]);
				}
				else
					if (SUBSTITUTIONS.equals(attributes[i].name))
					{
						String[] substitutions = attributes[i].values;
						try
						{
							// Parsing and validating finish before this attribute's setter is
							// called; attributes earlier in the array have already been applied.
							convertValue = SubstEngineFactory.anInstance().createSubstitutions(substitutions);
							Iterator j = ((List) convertValue).iterator();
							Substitution substitution;
							while (j.hasNext())
							{
								substitution = (Substitution) j.next();
								substitution.validate();
							}
						}catch (SubstitutionFormatException ex)
						{
							throw new SSG_Exception("Unparsable substitutions were specified: " + java.util.Arrays.asList(substitutions));
						}
						params[0] = convertValue;
					}
					else
						if ("properties".equals(attributes[i].name))
						{
							String[] props = attributes[i].values;
							Set propSet = new HashSet(props.length);
							for (int j = 0; j < props.length; j++)
							{
								propSet.add(props[j]);
							}
							// The values become a set, so duplicate entries collapse into one.
							params[0] = new AttributeMap(propSet);

						}
						else
						{
							throw new SSG_Exception("Unknown Attribute: " + attributes[i].name);
						}

			// The setter name is derived the way getter names are, so sessionTimeout becomes
			// setSessionTimeout; for the int setters reflection unboxes the Integer.
			method = (Method) setterMethods.get("set" + attributes[i].name.substring(0, 1).toUpperCase()
					+ attributes[i].name.substring(1));
			if (method == null)
			{
				// Reached when an accepted name has no public setter.
				throw new AssertionError("ReadOnly Attribute: " + attributes[i].name);
			}
			try
			{
				// On a ReadOnlyView the overridden setters throw, reflection wraps that exception,
				// and the catch below turns it into SSG_Exception.
				method.invoke(this, params);
			}catch (Exception ex)
			{
				throw new SSG_Exception("Problem Setting Attribute " + attributes[i] + " to " + attributes[i].values
						+ " : " + ex.getMessage());
			}
		}

	}

	/**
	 * Shallow copy: the clone shares the substitutions list, substitutionStrings and
	 * substitutionIndex with this object, so merging into one can change the other. The view is
	 * dropped so the clone builds its own view bound to itself.
	 */
	public Object clone()
	{
		try
		{
			ServiceSessionAttributes clone = (ServiceSessionAttributes) super.clone();
			clone.view = null;
			return clone;
		}catch (CloneNotSupportedException ex)
		{
			return null;
		}
	}

	/**
	 * Synchronized so that callers racing on the first call share one view. The view is a subclass
	 * instance, so it can be passed anywhere this type is expected.
	 */
	synchronized ServiceSessionAttributes getView()
	{
		if (view == null)
		{
			view = new ReadOnlyView();
			view.setDelegate(this);
		}
		return view;
	}

	AttributeMap getProperties()
	{
		return properties;
	}

	/**
	 * A non-null but empty map is ignored, while null clears the properties.
	 */
	public void setProperties(AttributeMap properties)
	{
		if ((properties != null) && (properties.isEmpty()))
		{
			return;
		}
		this.properties = properties;
	}

	/**
	 * Snapshot of the main settings under display labels, with ints turned into strings and unset
	 * strings stored as null values; the Substitutions entry is the current substitutionStrings
	 * list object itself.
	 */
	public synchronized Map getAttributes()
	{
		HashMap attrMap = new HashMap();
		attrMap.put("Attributes Version", version + "");
		attrMap.put("Interim Time", interimTime + "");
		attrMap.put("Session Timeout", sessionTimeout + "");
		attrMap.put("Session Tag", sessionTag);
		attrMap.put("Session volume quota", sessionVolumeQuota);
		attrMap.put("Subscription username", subscriptionUsername);
		attrMap.put("Substitutions", substitutionStrings);
		attrMap.put("Upstream Bandwidth", upStreamBandwidth + "");
		attrMap.put("Downstream Bandwidth", downStreamBandwidth + "");
		return attrMap;
	}

	/**
	 * Read-only facade: overridden setters throw UnsupportedOperationException and overridden
	 * getters read the delegate. Its own fields hold the reset defaults from the inherited
	 * constructor. Any member not overridden here, such as getAcctSessionId, setProperties or
	 * toString, works on those fields rather than on the delegate.
	 */
	private static class ReadOnlyView extends ServiceSessionAttributes
	{
		/**
		 * Set by getView right after construction; until then the overridden getters throw
		 * NullPointerException.
		 */
		ServiceSessionAttributes delegate;

		ReadOnlyView()
		{
			super();
		}

		void setDelegate(ServiceSessionAttributes delegate)
		{
			this.delegate = delegate;
		}

		public void setInterimTime(int interimTime)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public int getInterimTime()
		{
			return delegate.getInterimTime();
		}

		public void setSessionTag(String sessionTag)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getSessionTag()
		{
			return delegate.getSessionTag();
		}

		public void setSessionTimeout(int sessionTimeout)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public int getSessionTimeout()
		{
			return delegate.getSessionTimeout();
		}

		public void setSessionVolumeQuota(String sessionVolumeQuota)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getSessionVolumeQuota()
		{
			return delegate.getSessionVolumeQuota();
		}

		public void setSubscriptionUsername(String subscriptionUsername)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getSubscriptionUsername()
		{
			return delegate.getSubscriptionUsername();
		}

		public void setSubscriptionPassword(String subscriptionPassword)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getSubscriptionPassword()
		{
			// Reads the field directly, which gives the same value as the delegate's getter.
			return delegate.subscriptionPassword;
		}

		public void setSubstitutions(List newSubstitutions)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public List getSubstitutions()
		{
			return delegate.getSubstitutions();
		}

		public List getSubstitutionsAsStrings()
		{
			return delegate.getSubstitutionsAsStrings();
		}

		public void setUpStreamBandwidth(int upStreamBandwidth)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public int getUpStreamBandwidth()
		{
			return delegate.getUpStreamBandwidth();
		}

		public void setDownStreamBandwidth(int downStreamBandwidth)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public int getDownStreamBandwidth()
		{
			return delegate.getDownStreamBandwidth();
		}

		public int getVersion()
		{
			return delegate.getVersion();
		}

		public void setAggregateServiceName(String aggregateServiceName)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateServiceName()
		{
			return delegate.getAggregateServiceName();
		}

		public void setAggregateSessionName(String aggregateSessionName)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateSessionName()
		{
			return delegate.getAggregateSessionName();
		}

		public void setAggregateVr(String aggregateVr)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateVr()
		{
			return delegate.getAggregateVr();
		}

		public void setAggregateLoginName(String aggregateLoginName)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateLoginName()
		{
			return delegate.getAggregateLoginName();
		}

		public void setAggregateUserIdType(String aggregateUserIdType)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateUserIdType()
		{
			return delegate.aggregateUserIdType;
		}

		public void setAggregateUserDn(String aggregateUserDn)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateUserDn()
		{
			return delegate.getAggregateUserDn();
		}

		public void setAggregateUserIp(String aggregateUserIp)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateUserIp()
		{
			return delegate.getAggregateUserIp();
		}

		public void setAggregateSessionId(String aggregateSessionId)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateSessionId()
		{
			return delegate.getAggregateSessionId();
		}

		public void setAggregateAccountingId(String aggregateAccountingId)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateAccountingId()
		{
			return delegate.getAggregateAccountingId();
		}

		public void setAggregateAuthUserId(String aggregateAuthUserId)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateAuthUserId()
		{
			return delegate.getAggregateAuthUserId();
		}

		public void setRequireAggregateSubscription(boolean requireAggregateSubscription)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public boolean getRequireAggregateSubscription()
		{
			return delegate.getRequireAggregateSubscription();
		}

		public void setAggregateFragmentIsLocal(boolean aggregateFragmentIsLocal)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public boolean getAggregateFragmentIsLocal()
		{
			return delegate.getAggregateFragmentIsLocal();
		}

		public void setAggregateFragmentSessionId(String aggregateFragmentSessionId)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateFragmentSessionId()
		{
			return delegate.getAggregateFragmentSessionId();
		}

		public void setAggregateUserSessionId(String aggregateUserSessionId)
		{
			throw new UnsupportedOperationException("Cannot modify read-only view");
		}

		public String getAggregateUserSessionId()
		{
			return delegate.getAggregateUserSessionId();
		}
	}

	/**
	 * Resolves a class by name; unless keepArrayType is set, the component
	 * type of the named array class is returned. A missing class is rethrown
	 * as NoClassDefFoundError.
	 */
	static Class loadClass(String className, boolean keepArrayType)
	{
		try
		{
			Class cl = Class.forName(className);
			return keepArrayType ? cl : cl.getComponentType();
		}catch (ClassNotFoundException cnfe)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
	}

	/**
	 * Sets every field to its "unset" value: -1 for ints and null for strings. Unlike the other
	 * aggregate flags, aggregateFragmentIsLocal defaults to true.
	 */
	private final void reset()
	{
		interimTime = -1;
		sessionTag = null;
		sessionTimeout = -1;
		sessionVolumeQuota = null;
		subscriptionUsername = null;
		subscriptionPassword = null;
		substitutions = null;
		substitutionStrings = null;
		upStreamBandwidth = -1;
		downStreamBandwidth = -1;
		acctSessionId = null;
		// setSubstitutions, mergeSubstitutions and restoreSubstitutions use this map without a
		// null check, so it must exist.
		substitutionIndex = new HashMap();

		aggregateServiceName = null;
		aggregateSessionName = null;
		aggregateVr = null;
		aggregateLoginName = null;
		aggregateUserIdType = null;
		aggregateUserDn = null;
		aggregateUserIp = null;
		aggregateSessionId = null;
		aggregateAccountingId = null;
		aggregateAuthUserId = null;
		requireAggregateSubscription = false;
		aggregateFragmentIsLocal = true;
		aggregateFragmentSessionId = null;
		aggregateUserSessionId = null;
		properties = null;
		view = null;
	}

	/**
	 * Externalizable deserialization calls this public constructor first, so reset's defaults and
	 * the substitutionIndex map are in place before readExternal runs.
	 */
	public ServiceSessionAttributes()
	{
		reset();

	}

}
