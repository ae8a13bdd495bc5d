/*
 * Keeps DAAs in an ArrayList in insertion order and finds them by a linear scan on getName.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.daa;

import java.util.ArrayList;
import java.util.Iterator;

public class DaaList implements IDaaContainer {

    private ArrayList<IDaa> mIDaaList = new ArrayList<IDaa>();

    @Override
    public void add(IDaa daa) {
        // There is no duplicate check, so a second DAA with the same name is stored, but getDaa
        // returns only the first match.
        mIDaaList.add(daa);
    }

    @Override
    public IDaa getDaa(String name) {
        for (IDaa iDaa : mIDaaList) {
            if (iDaa.getName().equals(name)) {
                return iDaa;
            }
        }
        return null;
    }

    @Override
    public ArrayList<String> getDaasNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (IDaa iDaa : mIDaaList) {
            names.add(iDaa.getName());
        }
        return names;
    }

    @Override
    public Iterator<IDaa> getIterator() {
        // The iterator runs over the live list, so adding a DAA during iteration throws
        // ConcurrentModificationException.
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
