package com.quataza.websecurity.logdogmonitoring.monitors.daa;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This container is for holding and accessing the DAAs info.
 */
public interface IDaaContainer  {

	/**
	 * Add a new DAA object to the container
	 * @param daa - DAA to add
	 */
	public void add(IDaa daa);

	/**
	 * Get the DAA object with the requested name
	 * @param name - The name of the requested DAA
	 * @return The DAA object with this name or null
	 */
	public IDaa getDaa(String name);

    /**
     * Names come back in container order and may repeat.
     */
    public ArrayList<String> getDaasNames();

    /**
     * Get an iterator for the list
     * @return Iterator
     */
    public Iterator<IDaa> getIterator();

    /**
     * Clear all DAAs from the container
     */
    public void clearDaas();

    /**
     * True when no DAA has been added since the last clear.
     */
    public boolean isEmpty();
}
