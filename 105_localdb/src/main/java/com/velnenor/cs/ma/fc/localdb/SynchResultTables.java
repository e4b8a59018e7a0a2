package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIconSynchError;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIconSynchSecure;

import java.util.ArrayList;

/**
 * Contains the tables returned from the database after a software synch call.
 * Creates the arrayList and sets them to empty tables.
 * Checks for errors.
 *
 */
public abstract class SynchResultTables {

    /**
     * Both lists stay null until a subclass calls init.
     */
    protected ArrayList<DataIconSynchSecure> aIconList;

    protected ArrayList<DataIconSynchError> aIconSynchErrors;

    /**
     * Creates and sets the list objects to new arrayLists.
     */
    protected void init() {
        aIconList = new ArrayList<DataIconSynchSecure>();

        aIconSynchErrors = new ArrayList<DataIconSynchError>();
    }


    /**
     * Adds an icon to {@link #aIconList}.
     *
     * @param dataIconSynchSecure The icon object that shall be stored in the result.
     */
    public void addIcon(DataIconSynchSecure dataIconSynchSecure) {
        aIconList.add(dataIconSynchSecure);
    }

    /**
     * Add a synch error to {@link #aIconSynchErrors}.
     *
     * @param error error
     */
    public void addIconSynchError(DataIconSynchError error) {
        aIconSynchErrors.add(error);
    }

    /**
     * Retrieves the number of sync errors.
     *
     * @return {@link #aIconSynchErrors} size
     */
    public int numberOfIconSynchErrors() {
        return aIconSynchErrors.size();
    }

    /**
     * Retrieves icons to synch.
     *
     * @return {@link #aIconList} as an array type of {@link DataIconSynchSecure}
     */
    public DataIconSynchSecure[] getIconsToSynch() {
        // The array is sized exactly to the list, so toArray fills it rather than allocating a new
        // one; an empty list gives an empty array.
        DataIconSynchSecure[] returnArray = new DataIconSynchSecure[aIconList.size()];
        aIconList.toArray(returnArray);
        return returnArray;
    }

    /**
     * Retrieves state of containing error lists.
     *
     * @return true if error(s) exist, false otherwise.
     */
    public abstract boolean hasErrors();
}
