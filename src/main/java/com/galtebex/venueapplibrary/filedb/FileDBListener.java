/*
 * Callback whose one method receives the key of client information to update.
 */
package com.galtebex.venueapplibrary.filedb;

public interface FileDBListener {
    void updateClientInfo(String key);
}
