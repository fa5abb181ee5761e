package com.lorretec.mobile.database;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.models.FailedCommand;

import java.util.List;

/**
 * Access to FailedCommand rows, which are keyed by commandId and grouped by an int commandType.
 */
abstract class FailedCommandDao {
    abstract LiveData<List<FailedCommand>> observeAll();
    /**
     * Reads the rows now; blocks, so it runs off the main thread.
     */
    abstract List<FailedCommand> loadAll();
    abstract void deleteAll(FailedCommand[] failedCommands);
    abstract void insert(FailedCommand failedCommand);
    /**
     * Takes the stored int value of the type and removes every row that has it.
     */
    abstract void deleteByType(int commandType);
    abstract void updateAll(FailedCommand[] failedCommands);
    // <editor-fold desc="Constructor">

    FailedCommandDao() {

    }
}
