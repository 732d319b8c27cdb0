/*
 * LtksDao_Impl carries these out as blocking writes in a transaction; inserts replace a
 * conflicting row, and product_ids is stored through ProductIdsConverter.
 */
package com.cyrorio.liketoknowit.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.discover.model.Ltk;

import java.util.List;

/**
 * The cached LTK posts, table "ltks".
 */
@Dao
public interface LtksDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Ltk> ltks);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Ltk ltk);

    @Query("DELETE FROM ltks")
    void clearAllLtks();
}
