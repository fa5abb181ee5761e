package com.lorretec.mobile.database;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.models.AppPermission;

import java.util.List;

/**
 * A single shared instance holding the AppPermission DAO and one LiveData over the whole table.
 */
public class AppPermissionRepository {
  private static AppPermissionRepository instance;

  private final AppPermissionDao dao;
  private final LiveData<List<AppPermission>> allPermissions;

  private AppPermissionRepository() {
    dao = MdmDatabase.getInstance(MdmApplication.getContext()).appPermissionDao();
    allPermissions = dao.getAll();
  }

  public static AppPermissionRepository getInstance() {
    if (instance == null) {
      instance = new AppPermissionRepository();
    }
    return instance;
  }

  public LiveData<List<AppPermission>> getAllPermissions() { return allPermissions; }

  /**
   * This replaces the whole table, because the task calls replaceAll. Permissions not in the array
   * are removed.
   */
  public void insert(AppPermission[] permissions) {
    new AppPermissionRepository.InsertPermissionTask(this.dao).execute(permissions);
  }

  private static class InsertPermissionTask extends AsyncTask<AppPermission[], Void, Void> {
    private final AppPermissionDao dao;

    InsertPermissionTask(AppPermissionDao dao) {
      this.dao = dao;
    }
    @Override
    protected Void doInBackground(AppPermission[]... perms) {
      // Only the first array passed to execute is used.
      this.dao.replaceAll(perms[0]);
      return null;
    }
  }
}
