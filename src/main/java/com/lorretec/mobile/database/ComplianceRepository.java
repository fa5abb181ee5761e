package com.lorretec.mobile.database;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.models.Compliance;

import java.util.List;

/**
 * Process-wide holder of the compliance LiveData. Writes go through AsyncTask so they never block
 * the calling thread.
 */
public class ComplianceRepository {

    private static ComplianceRepository instance;

    private final ComplianceDao dao;

    private final LiveData<List<Compliance>> compliances;

    private ComplianceRepository() {
        dao = MdmDatabase.getInstance(MdmApplication.getContext()).complianceDao();
        compliances = dao.getAllLive();
    }

    public static ComplianceRepository getInstance() {
        if (instance == null) {
            instance = new ComplianceRepository();
        }
        return instance;
    }

    public Compliance findByFlag(ComplianceFlag complianceFlag) {
        // getValue() stays null until the LiveData is observed and its first query has finished,
        // so callers get null instead of a search result.
        if (compliances.getValue() == null) {
            return null;
        }

        for (Compliance compliance : compliances.getValue()) {
            if (compliance.getComplianceFlag() == complianceFlag) {
                return compliance;
            }
        }

        return null;
    }

    /**
     * Returns null under the same conditions as findByFlag.
     */
    public List<Compliance> getCompliances() {
        return compliances.getValue();
    }

    public LiveData<List<Compliance>> observeCompliances() {
        return compliances;
    }

    public void insert(Compliance compliance) {
        // The row is written later on a background thread, and observers see it through the
        // LiveData.
        new InsertComplianceTask(dao).execute(compliance);
    }

    private static class InsertComplianceTask extends AsyncTask<Compliance, Void, Void> {

        private final ComplianceDao dao;

        InsertComplianceTask(ComplianceDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Compliance... compliances) {
            dao.insert(compliances[0]);
            return null;
        }
    }
}
