/*
 * Keeps the stored certificates in step with a set handed in by the caller. sync() starts a
 * background task that loads the stored rows and works out which bodies to delete and which to
 * add. The task applies both changes through the DAO and then passes the two lists to
 * CertificateManager. The LiveData of all certificates is fetched once in the constructor and
 * shared.
 */
package com.lorretec.mobile.database;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.manager.CertificateManager;
import com.lorretec.mobile.models.Certificate;
import com.lorretec.mobile.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CertificateRepository {
  private static CertificateRepository instance;

  private final CertificateDao dao;
  private final LiveData<List<Certificate>> allCertificates;

  private CertificateRepository() {
    dao = MdmDatabase.getInstance(MdmApplication.getContext()).certificateDao();
    allCertificates = dao.getAllLive();
  }

  public static CertificateRepository getInstance() {
    if (instance == null) {
      instance = new CertificateRepository();
    }

    return instance;
  }

  public LiveData<List<Certificate>> getAllCertificates() {
    return allCertificates;
  }

  public void sync(Certificate[] certificates) {
    // Returns at once; the diff and the writes happen on an AsyncTask thread.
    new SyncCertificatesTask(this.dao, certificates).execute();
  }

  // Brings the stored certificates in line with the given set, matching by certificate body.
  private static class SyncCertificatesTask extends AsyncTask<Void, Void, Void> {
    private final CertificateDao dao;
    private final Certificate[] certificates;

    SyncCertificatesTask(CertificateDao dao, Certificate[] certificates) {
      this.dao = dao;
      this.certificates = certificates;
    }

    @Override
    protected Void doInBackground(Void... v) {
      boolean certExists;
      
      // Read on the background thread, so the diff is against the table as it stands when the task
      // runs.
      List<Certificate> dbCerts = dao.getAll();
      List<Certificate> removedCerts = new ArrayList<>();
      List<Certificate> addedCerts = new ArrayList<>();

      // Worked case: stored bodies A and B, given bodies B and C. A has no match, so removedCerts
      // is [A]; the second loop finds C missing, so addedCerts is [C]; B is left alone.
      for (Certificate dbCert : dbCerts) {
        certExists = false;
        
        for (Certificate cert : certificates) {
          if (dbCert.getCertificateBody().equals(cert.getCertificateBody())) {
            certExists = true;
            break;
          }
        }
        
        if (!certExists) removedCerts.add(dbCert);
      }

      // A body repeated in the given array and absent from the table is added to addedCerts once
      // per repeat.
      for (Certificate cert : certificates) {
        certExists = false;
        
        for (Certificate dbCert : dbCerts) {
          if (cert.getCertificateBody().equals(dbCert.getCertificateBody())) {
            certExists = true;
            break;
          }
        }
        
        if (!certExists) addedCerts.add(cert);
      }

      if (removedCerts.size() > 0) {
        Log.debug("Removing %d certificates", removedCerts.size());
        dao.delete(removedCerts);
      }
      if (addedCerts.size() > 0) {
        Log.debug("Adding %d certificates", addedCerts.size());
        dao.insert(addedCerts);
      }

      // Called even when both lists are empty.
      CertificateManager.getInstance().updateCertificates(removedCerts, addedCerts);

      return null;
    }
  }
}
