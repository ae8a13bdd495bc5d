/*
 * A stand-in for the SectionedRecyclerViewAdapter library 1.2.0 (see SectionParameters).
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of sections. As in the library, each section added gets view
 * types of its own (a header's, +1 for an item's) that no later section reuses, so a section's
 * holders are never bound by another one.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Section> sections = new ArrayList<>();
    private final List<Integer> viewTypes = new ArrayList<>();
    private int viewTypeCount;

    public String addSection(Section section) {
        sections.add(section);
        viewTypes.add(viewTypeCount);
        viewTypeCount += 2;
        return String.valueOf(sections.size() - 1);
    }

    public void removeAllSections() {
        sections.clear();
        viewTypes.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** The item's position within its section's items (its header not counted). */
    public int getPositionInSection(int position) {
        for (Section section : sections) {
            int size = section.getSectionItemsTotal();
            if (position < size) {
                return position - (section.hasHeader() ? 1 : 0);
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("no item at this position");
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int size = section.getSectionItemsTotal();
            if (position < size) {
                return viewTypes.get(i) + (section.hasHeader() && position == 0 ? 0 : 1);
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("no item at this position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewTypes.indexOf(viewType - viewType % 2));
        boolean header = viewType % 2 == 0;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        android.view.View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        Section section = sections.get(viewTypes.indexOf(type - type % 2));
        if (type % 2 == 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, getPositionInSection(position));
        }
    }
}
