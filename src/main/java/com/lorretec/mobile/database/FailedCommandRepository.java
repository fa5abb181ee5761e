/*
 * Process-wide gateway to the failed-command table that hands every write to its own AsyncTask, so
 * deleteAll, deleteByType, insert and updateAll return before the database changes. Reads come
 * either as LiveData built anew on each observeFailedCommands call or as a blocking list. The
 * instance is created on the first getInstance call and keeps one DAO for all tasks.
 */
package com.lorretec.mobile.database;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.CommandType;
import com.lorretec.mobile.models.FailedCommand;

import java.util.List;

public class FailedCommandRepository {

    private static FailedCommandRepository instance;

    private final FailedCommandDao dao;

    private FailedCommandRepository() {
        dao = MdmDatabase.getInstance(MdmApplication.getContext()).failedCommandDao();
    }

    public static FailedCommandRepository getInstance() {
        if (instance == null) {
            instance = new FailedCommandRepository();
        }
        return instance;
    }

    public void deleteAll(FailedCommand[] failedCommands) {
        // The array is passed as one argument, so the task receives it as element 0 of its varargs
        // and deletes all its commands in one call.
        new DeleteFailedCommandsTask(dao).execute(failedCommands);
    }

    public void deleteByType(CommandType commandType) {
        // The enum is turned into its int value only inside the task, on the worker thread.
        new DeleteFailedCommandsByTypeTask(dao).execute(commandType);
    }

    public LiveData<List<FailedCommand>> observeFailedCommands() {
        // No LiveData is cached here; each call builds a new one with its own query, so two
        // callers do not share one.
        return dao.observeAll();
    }

    /**
     * Reads the rows now; blocks, so it runs off the main thread.
     */
    public List<FailedCommand> loadFailedCommands() {
        return dao.loadAll();
    }

    public void insert(FailedCommand failedCommand) {
        new InsertFailedCommandTask(dao).execute(failedCommand);
    }

    public void updateAll(FailedCommand[] failedCommands) {
        new UpdateFailedCommandsTask(dao).execute(failedCommands);
    }

    private static class UpdateFailedCommandsTask extends AsyncTask<FailedCommand[], Void, Void> {

        private final FailedCommandDao dao;

        UpdateFailedCommandsTask(FailedCommandDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(FailedCommand[]... failedCommands) {
            // Element 0 is the whole array handed to execute; any further arguments are ignored.
            dao.updateAll(failedCommands[0]);
            return null;
        }
    }

    private static class DeleteFailedCommandsByTypeTask extends AsyncTask<CommandType, Void, Void> {

        private final FailedCommandDao dao;

        DeleteFailedCommandsByTypeTask(FailedCommandDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(CommandType... commandTypes) {
            // getValue gives the stored int that deleteByType matches against commandType.
            dao.deleteByType(commandTypes[0].getValue());
            return null;
        }
    }

    private static class DeleteFailedCommandsTask extends AsyncTask<FailedCommand[], Void, Void> {

        private final FailedCommandDao dao;

        DeleteFailedCommandsTask(FailedCommandDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(FailedCommand[]... failedCommands) {
            dao.deleteAll(failedCommands[0]);
            return null;
        }
    }

    private static class InsertFailedCommandTask extends AsyncTask<FailedCommand, Void, Void> {

        private final FailedCommandDao dao;

        InsertFailedCommandTask(FailedCommandDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(FailedCommand... failedCommands) {
            dao.insert(failedCommands[0]);
            return null;
        }
    }
}
