/*
 * Holds two in-memory tag tables: valid tag ids, and a count for each invalid tag.
 */
package com.brilevex.divingphotopro.app;

import java.util.HashMap;

public class TagId {

    public static String SHARED_PREFERENCES_NAME = "tagid";

    HashMap<String, Integer> validTag;
    HashMap<String, Integer> invalidTag;

    public TagId() {
        validTag = new HashMap<String, Integer>();
        invalidTag = new HashMap<String, Integer>();
    }

    public void addValidTagId(String tag) {
        // The stored 0 is never read; isValid checks only whether the key is present.
        validTag.put(tag, 0);
    }

    public void setInvalidTagId(String tag, int count) {
        // Replaces any earlier count for the same tag.
        invalidTag.put(tag, count);
    }

    public boolean isValid(String tag) {
        Integer i = validTag.get(tag);

        if (i == null) {
            return false;
        } else {
            return true;
        }
    }

    public int getInvalidCount(String tag) {
        Integer i = invalidTag.get(tag);

        if (i == null) {
            // -1 means the tag was never given an invalid count.
            return -1;
        } else {
            return i;
        }
    }
}
