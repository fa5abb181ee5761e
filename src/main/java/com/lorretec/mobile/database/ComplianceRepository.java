package com.lorretec.mobile.database;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.models.Compliance;

import java.util.List;

/**
 * Process-wide holder of the compliance LiveData. Writes are made on the caller's thread, a
 * compliance check's background task, so that a round reads back its own results.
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
        List<Compliance> rows = getCompliances();
        if (rows == null) {
            return null;
        }

        for (Compliance compliance : rows) {
            if (compliance.getComplianceFlag() == complianceFlag) {
                return compliance;
            }
        }

        return null;
    }

    /**
     * Off the main thread the rows are read from the database. The main thread may not query it,
     * so there they come from the LiveData, which stays null until it is observed (the home screen
     * observes it) and its first query has finished.
     */
    public List<Compliance> getCompliances() {
        return Looper.myLooper() == Looper.getMainLooper() ? compliances.getValue() : dao.loadAll();
    }

    public LiveData<List<Compliance>> observeCompliances() {
        return compliances;
    }

    public void insert(Compliance compliance) {
        dao.insert(compliance);
    }
}
