/*
 * Receives a parsed JSON reply and may throw any exception.
 */
package com.melvitix.iap.util;

import org.json.JSONObject;

public interface JsonCallback {
    void execute(JSONObject json) throws Exception;
}
