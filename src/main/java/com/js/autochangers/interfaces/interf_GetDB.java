/*
 * Callback interface delivering an ArrayList of GetDB results to its implementer.
 */
package com.js.autochangers.interfaces;

import com.js.autochangers.constructor.GetDB;

import java.util.ArrayList;

public interface interf_GetDB {
    abstract public void onDBTaskComplete(ArrayList<GetDB> task);
}
