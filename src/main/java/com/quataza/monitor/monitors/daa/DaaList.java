package com.quataza.monitor.monitors.daa;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A class containing Data Acquisition Agents (DAAs).
 *
 * DaaList is a thin wrapper around {@link java.util.ArrayList}, with very few methods for adding new DAAs
 * and getting them by name.
 */
public class DaaList implements IDaaContainer {
	/**
	 * Insertion order is kept, and duplicate names are allowed.
	 */
	private ArrayList<IDaa> mIDaaList = new ArrayList<IDaa>();

	@Override
	public void add(IDaa iDaa) {
		mIDaaList.add(iDaa);
	}

	/**
	 * Returns the first DAA whose name matches, or null if none does. Every stored DAA must have a
	 * non-null name, since equals is called on it.
	 */
	@Override
	public IDaa getDaa(String daaName) {
		for (IDaa daa : mIDaaList) {
			if (daa.getName().equals(daaName)) {
				return daa;
			}
		}

		return null;
	}

	/**
	 * Returns a new list on every call, in insertion order, with duplicates kept.
	 */
	@Override
	public ArrayList<String> getDaasNames(){
		ArrayList <String>daasNames = new ArrayList<String>();
		
		for (IDaa daa : mIDaaList) {
			daasNames.add(daa.getName());
		}
		
		return daasNames;
	}

	/**
	 * The iterator walks the live backing list, so removing through it removes from the container.
	 */
	@Override
	public Iterator<IDaa> getIterator() {
		return mIDaaList.listIterator();
	}

	@Override
	public void clearDaas() {
		mIDaaList.clear();
	}

    @Override
    public boolean isEmpty() {
        return mIDaaList.isEmpty();
    }

}
