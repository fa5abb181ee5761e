package com.lorretec.mobile.database;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.models.FailedCommandComplete;

import java.util.List;

/**
 * Access to the FailedCommandComplete table, visible only within this package.
 */
abstract class FailedCommandCompleteDao {
    abstract LiveData<List<FailedCommandComplete>> observeAll();
    /**
     * Reads the rows now; blocks, so it runs off the main thread.
     */
    abstract List<FailedCommandComplete> loadAll();
    abstract void insert(FailedCommandComplete failedCommandComplete);
    /**
     * Removes every row with this commandId. Having no matching row is not an error.
     */
    abstract void deleteByCommandId(long commandId);
    // <editor-fold desc="Constructor">

    FailedCommandCompleteDao() {

    }
}
