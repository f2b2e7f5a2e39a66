/*
 * Binds a new SectionAdapter and a click listener to a section list view. The adapter is kept in a
 * static field so that find can turn a position back into a Section.
 */
package com.cyvotia.app520845.section;

import android.app.Activity;
import android.widget.ListView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.config.Section;

public final class Sections {
    /**
     * Only the most recently created adapter is kept, shared across all activities, so find
     * reflects the last initSections call.
     */
    private static SectionAdapter adapter;

    public static final void initSections (Activity activityContext, SectionOnClickListener onClickListener) {
        // The activity's layout must contain a ListView with id section_list.
        ListView sections = (ListView) activityContext.findViewById(R.id.section_list);
        initSections(activityContext, sections, onClickListener);
    }

    public static final void initSections (Activity activityContext, ListView sections, SectionOnClickListener onClickListener) {
        adapter = new SectionAdapter(activityContext);
        sections.setAdapter(adapter);
        sections.setOnItemClickListener(onClickListener);
    }

    public static final Section find (Activity activityContext, int position) {
        // activityContext is not used. Calling this before any initSections throws a
        // NullPointerException, since adapter is still null.
        return (Section) adapter.getItem(position);
    }
}
