package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A class for the free text filter. A custom implementation to add the possibility to filter
 * on several words. Note that in here a word is a set of characters, not only a word in the
 * English language.
 */
class FreeTextViewerFilter extends ViewerFilter {

    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s+"); //$NON-NLS-1$

    private String[] aElements = new String[0];

    /**
     * Gets the search elements.
     *
     * @return the elements
     */
    String[] getFilterElements() {
        return aElements;
    }

    /**
     * Sets the search string. It will be split on spaces.
     *
     * @param pFilterText the filter string
     */
    void setFilterText(String pFilterText) {
        // Filter words are lowercased. Item filter text is expected to be lowercase too, because
        // the plain matching is case sensitive.
        String vFilterText = pFilterText.toLowerCase();
        // Leading whitespace yields an empty first word. An empty word matches every item, and so
        // does an empty filter.
        aElements = SPACE_PATTERN.split(vFilterText); // matches whitespace
    }

    @Override
    public boolean select(Viewer pViewer, Object pParentElement, Object pElement) {
        // An empty word list shows everything. Elements that are not service list items are always
        // shown.
        if (aElements.length > 0) {
            if (pElement instanceof ServiceListItem) {
                ServiceListItem vItem = (ServiceListItem) pElement;
                return isNotFiltered(vItem);
            }
        }
        return true;
    }

    /**
     * Checks if an item should be filtered or not.
     *
     * @param pItem the service list item
     * @return true if it should be visible, else false
     */
    public boolean isNotFiltered(ServiceListItem pItem) {
        String vItemText = pItem.getFilterText();

        // Every word must match, so words combine with AND.
        for (String vElement : aElements) {
            // Add support for quoted exact match
            if (vElement.length() > 2 && vElement.startsWith("\"") && vElement.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
                boolean vFoundInAny = false;
                for (String vSplitItem : vItemText.split("\\|")) { //$NON-NLS-1$
                    if (vSplitItem.equals(vElement.substring(1, vElement.length() - 1))) {
                        vFoundInAny = true;
                        break;
                    }
                }

                if (!vFoundInAny) {
                    return false;
                }

            } else if (!vItemText.contains(vElement)) {
                return false;
            }
        }
        return true;
    }
}
