/*
 * Callback interface delivering an ArrayList of GetApp results to its implementer.
 */
package com.js.autochangers.interfaces;

import com.js.autochangers.constructor.GetApp;

import java.util.ArrayList;

public interface interf_GetApp {
    abstract public void onDBTaskComplete(ArrayList<GetApp> task);
}
