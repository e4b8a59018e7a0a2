/*
 * Builds SWT widgets for typing a free-text filter and connects them to a FreeTextFilterApplier.
 * Both the plain text field and the combo box re-apply the filter with their current contents on
 * every key release. ESC empties the widget on key press, and the release of that same key then
 * applies the empty text. The combo box is also filled from a FreeTextFilterHistory, and picking
 * one of its items applies that history entry directly.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist.filter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class FreeTextFilterCompositeFactory
{
    public static Text createFilterText(Composite pParent, final FreeTextFilterApplier pFilterApplier)
    {
        final Text vFilterText = new Text(pParent, SWT.BORDER | SWT.SEARCH);

        vFilterText.addKeyListener(new KeyListener()
        {
            @Override
            public void keyPressed(KeyEvent pEvent)
            {
                if (pEvent.keyCode == SWT.ESC)
                {
                    // Only the text is cleared here; the keyReleased for the same ESC key reads
                    // the now empty field and applies it, which resets the filter.
                    vFilterText.setText("");
                }
            }

            @Override
            public void keyReleased(KeyEvent pEvent)
            {
                // This runs for every released key, including arrows and modifiers, so the filter
                // is re-applied even when the text has not changed.
                String vFulltext = vFilterText.getText();
                pFilterApplier.applyTextFilter(vFulltext);
            }
        });

        // Stop ESC from traversing out of the field, so that it only clears the filter text
        vFilterText.addTraverseListener(pEvent ->
        {
            if (pEvent.detail == SWT.TRAVERSE_ESCAPE)
            {
                pEvent.doit = false;
            }
        });
        
        return vFilterText;
    }

    public static CCombo createFilterComboBox(Composite pParent, final FreeTextFilterApplier pFilterApplier,
            FreeTextFilterHistory pFilterHistory)
    {
        final CCombo vFilterCombo = new CCombo(pParent, SWT.FLAT | SWT.BORDER);
        vFilterCombo.setVisibleItemCount(10);

        // This is a snapshot of the history taken once; entries added to the history later do not
        // appear in this combo.
        final List<String> vHistoryEntries = new ArrayList<>(pFilterHistory.getAll());
        for (String vEntry: vHistoryEntries)
        {
            vFilterCombo.add(vEntry);
        }

        vFilterCombo.addKeyListener(new KeyListener()
        {
            @Override
            public void keyPressed(KeyEvent pEvent)
            {
                if (pEvent.keyCode == SWT.ESC)
                {
                    // As with the plain text field, the following keyReleased applies the empty
                    // text and so clears the filter.
                    vFilterCombo.setText("");
                }
            }

            @Override
            public void keyReleased(KeyEvent pEvent)
            {
                String vFulltext = vFilterCombo.getText();
                // Typed text is applied but is not added to the history list shown by this combo.
                pFilterApplier.applyTextFilter(vFulltext);
            }
        });

        vFilterCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent pE)
            {
                // The selection index is used against the copy taken at creation, whose order
                // matches the combo items while this combo exists.
                int vIndex = vFilterCombo.getSelectionIndex();
                String vFilterText = vHistoryEntries.get(vIndex);
                pFilterApplier.applyTextFilter(vFilterText);
            }
        });
        return vFilterCombo;
    }
}
