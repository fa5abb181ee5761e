/*
 * Process-wide access point for failed-command-complete rows. It caches one live list built at
 * creation and hands writes to background AsyncTasks, so insert and deleteByCommandId return
 * before the database changes. The instance is created lazily on the first getInstance call, and
 * readers should watch the LiveData to see writes land.
 */
package com.lorretec.mobile.database;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.models.FailedCommandComplete;

import java.util.List;

public class FailedCommandCompleteRepository {

    private static FailedCommandCompleteRepository instance;

    private final FailedCommandCompleteDao dao;

    private final LiveData<List<FailedCommandComplete>> completes;

    private FailedCommandCompleteRepository() {
        dao = MdmDatabase.getInstance(MdmApplication.getContext()).failedCommandCompleteDao();
        completes = dao.observeAll();
    }

    public static FailedCommandCompleteRepository getInstance() {
        if (instance == null) {
            instance = new FailedCommandCompleteRepository();
        }
        return instance;
    }

    public void deleteByCommandId(long commandId) {
        // The id is boxed into a Long and the task deletes on a worker thread, so a read made
        // right after this call may still see the row.
        new DeleteFailedCompleteTask(dao).execute(commandId);
    }

    /**
     * Returns the same LiveData on every call; it holds no value until it is observed and its
     * first query finishes.
     */
    public LiveData<List<FailedCommandComplete>> getCompletes() {
        return completes;
    }

    /**
     * Reads the rows now; blocks, so it runs off the main thread.
     */
    public List<FailedCommandComplete> loadCompletes() {
        return dao.loadAll();
    }

    public void insert(FailedCommandComplete failedCommandComplete) {
        new InsertFailedCompleteTask(dao).execute(failedCommandComplete);
    }

    private static class DeleteFailedCompleteTask extends AsyncTask<Long, Void, Void> {

        private final FailedCommandCompleteDao dao;

        DeleteFailedCompleteTask(FailedCommandCompleteDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Long... commandIds) {
            // Only the first argument is used; each task deletes one id.
            dao.deleteByCommandId(commandIds[0]);
            return null;
        }
    }

    private static class InsertFailedCompleteTask extends AsyncTask<FailedCommandComplete, Void, Void> {

        private final FailedCommandCompleteDao dao;

        InsertFailedCompleteTask(FailedCommandCompleteDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(FailedCommandComplete... failedCommandCompletes) {
            dao.insert(failedCommandCompletes[0]);
            return null;
        }
    }
}
