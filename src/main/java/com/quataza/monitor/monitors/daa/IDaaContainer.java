package com.quataza.monitor.monitors.daa;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Named collection of DAAs that can be looked up by name and iterated.
 */
public interface IDaaContainer {

	/**
	 * Adds a Data Acquisition Agent (DAA).
	 *
	 * @param iDaa
	 *            DAA to add
	 */
	public void add(IDaa iDaa);

	/**
	 * Get a DAA that has a particular name
	 *
	 * @param monitorServiceName
	 *            Name of the DAA to find. You can get this name from
	 *            {@link IDaa#getName()}.
	 * @return DAA or null if couldn't find a DAA with that name
	 */
	public IDaa getDaa(String monitorServiceName);

	/**
	 * Returns the names of all DAAs in the container, one entry per DAA.
	 */
	public ArrayList<String> getDaasNames();

	public Iterator<IDaa> getIterator();

	public void clearDaas();

    /**
     * True when no DAA has been added since the last clear.
     */
    boolean isEmpty();
}
