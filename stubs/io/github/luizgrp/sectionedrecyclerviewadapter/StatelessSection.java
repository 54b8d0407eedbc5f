/*
 * Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection
 * (SectionedRecyclerViewAdapter, 1.x API): a Section that always shows its content items.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import androidx.annotation.LayoutRes;

public abstract class StatelessSection extends Section {

    public StatelessSection(@LayoutRes int headerResourceId, @LayoutRes int itemResourceId) {
        super(headerResourceId, itemResourceId);
    }

    public StatelessSection(@LayoutRes int itemResourceId) {
        super(itemResourceId);
    }
}
