/*
 * Immutable id and name pair for a state within a country, displayed and ordered by the text "name
 * (id)".
 */
package com.velnenor.cs.ma.fc.core.user;

public class State implements Comparable<State> {
    
    private final long aId;
    private final String aName;
    
    public State(long aStateId, String aStateName) {
        this.aId = aStateId;
        this.aName = aStateName;
    }
    
    /**
     * @return the name of the state
     */
    public String getName() {
        return aName;
    }
    
    /**
     * @return the id of the state
     */
    public long getId() {
        return aId;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(aName);
        sb.append(" (");
        sb.append(aId);
        sb.append(")");
        return sb.toString();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(final State aAnotherState) {
        // Compares the display text, not the numeric id, so "Ohio (12)" sorts before "Ohio (3)"
        // because '1' precedes '3'.
        return toString().compareTo(aAnotherState.toString());
    }
    
}
