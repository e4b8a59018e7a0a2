package com.velnenor.cs.ma3.updateservice.ui.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Focus traversal policy following a fixed order of components, skipping disabled ones.
 */
class USFocusTraversalPolicy extends FocusTraversalPolicy {

    private final LinkedList<JComponent> aOrder = new LinkedList<>();

    /**
     * The list is copied, so later changes to the caller's list do not change the traversal order.
     */
    USFocusTraversalPolicy(List<JComponent> aLinkList) {
        for (JComponent tComp : aLinkList) {
            aOrder.add(tComp);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.FocusTraversalPolicy#getComponentAfter(java.awt.Container, java.awt.Component)
     */
    @Override
    public Component getComponentAfter(Container aAroundParent, Component aAroundChild) {
        //Avoid getting stuck in the loop if no component are enabled.
        Component tAroundChild = aAroundChild;
        // The loop runs at most once per list entry, so it ends even when nothing is enabled. In
        // that case it returns null.
        for (int i = 0; i < aOrder.size(); i++) {
            // If the current component is not in the list, indexOf gives -1. The search then
            // starts from the first entry.
            int tIdx = aOrder.indexOf(tAroundChild) + 1;
            if (tIdx >= aOrder.size()) {
                tIdx = 0;
            }
            //When cycling through buttons which has been disabled we need to keep track of the correct index so
            //we don't reach the end of the list. So if any of them is enabled we return it otherwise we move
            //through the entire list visiting all buttons until we find one that is enabled.
            tAroundChild = aOrder.get(tIdx);
            if (tAroundChild.isEnabled()) {
                return tAroundChild;
            }
        }

        return null;
    }

    /* (non-Javadoc)
     * @see java.awt.FocusTraversalPolicy#getComponentBefore(java.awt.Container, java.awt.Component)
     */
    @Override
    public Component getComponentBefore(Container aAroundParent, Component aAroundChild) {
      //Avoid getting stuck in the loop if no component are enabled.
        Component tAroundChild = aAroundChild;
        for (int i = 0; i < aOrder.size(); i++) {
            // If the current component is not in the list, indexOf gives -1. The index becomes -2,
            // which wraps around to the last entry.
            int tIdx = aOrder.indexOf(tAroundChild) - 1;
            if (tIdx < 0) {
                tIdx = aOrder.size() - 1;
            }
            //When cycling through buttons which has been disabled we need to keep track of the correct index so
            //we don't reach the end of the list. So if any of them is enabled we return it otherwise we move
            //through the entire list visiting all buttons until we find one that is enabled.
            tAroundChild = aOrder.get(tIdx);
            if (tAroundChild.isEnabled()) {
                return tAroundChild;
            }
        }

        return null;
    }

    /* (non-Javadoc)
     * @see java.awt.FocusTraversalPolicy#getDefaultComponent(java.awt.Container)
     */
    @Override
    public Component getDefaultComponent(Container aAroundParent) {
        // The default component is the first one in the list, even if it is disabled. An empty
        // list makes this throw NoSuchElementException.
        return aOrder.getFirst();
    }

    /* (non-Javadoc)
     * @see java.awt.FocusTraversalPolicy#getLastComponent(java.awt.Container)
     */
    @Override
    public Component getLastComponent(Container aAroundParent) {
        return aOrder.getLast();
    }

    /* (non-Javadoc)
     * @see java.awt.FocusTraversalPolicy#getFirstComponent(java.awt.Container)
     */
    @Override
    public Component getFirstComponent(Container aAroundParent) {
        return aOrder.getFirst();
    }

}
