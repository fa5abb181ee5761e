package com.lorretec.mobile.database;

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

  /** Reads the rows now; blocks, so it runs off the main thread. */
  public List<AppPermission> loadPermissions() { return dao.loadAll(); }

  /**
   * This replaces the whole table at once, so the permissions can be applied right after; it
   * blocks, so it runs off the main thread. Permissions not in the array are removed.
   */
  public void insert(AppPermission[] permissions) {
    this.dao.replaceAll(permissions);
  }
}
