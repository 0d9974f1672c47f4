/*
 * Generic wrapper for a JSON body whose list sits under an "items" key.
 */
package it.zalberel.data.model;

import java.util.ArrayList;

public class MyJson<T> {
    public ArrayList<T> items;
    public ArrayList<T> getItems() {
        return items;
    }
}
