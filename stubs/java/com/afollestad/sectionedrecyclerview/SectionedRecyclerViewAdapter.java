// Stand-in for the sectioned-recyclerview library's SectionedRecyclerViewAdapter, on AndroidX's
// RecyclerView: a list of sections, each a header followed by its items. Subclasses give the
// section and item counts and bind headers and items; the flat adapter positions are worked out
// here. As in the library, a section without items shows no header. Not the real library.
package com.afollestad.sectionedrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the sections out flat: each section with items takes one header slot and then its items,
 * and locate walks the sections to turn an adapter position into {section, index}, with -1 for the
 * header. For example, item counts 2, 0, 3 put headers at 0 and 3, items at 1–2 and 4–6, seven
 * positions in all.
 */
public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected static final int VIEW_TYPE_HEADER = -2;
    protected static final int VIEW_TYPE_ITEM = -1;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    /** The view type of an item; items default to VIEW_TYPE_ITEM. */
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int items = getItemCount(section);
            if (items > 0) {
                count += 1 + items;
            }
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        int[] place = locate(position);
        return place[1] < 0 ? VIEW_TYPE_HEADER : getItemViewType(place[0], place[1], position);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        int[] place = locate(position);
        if (place[1] < 0) {
            onBindHeaderViewHolder(holder, place[0]);
        } else {
            onBindViewHolder(holder, place[0], place[1], position);
        }
    }

    /** {section, position within the section}, the latter -1 for the section's header. */
    private int[] locate(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int items = getItemCount(section);
            if (items == 0) {
                continue;
            }
            if (position <= start + items) {
                return new int[]{section, position - start - 1};
            }
            start += 1 + items;
        }
        throw new IndexOutOfBoundsException("No item at adapter position " + position);
    }
}
