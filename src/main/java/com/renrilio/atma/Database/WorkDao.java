/*
 * Declares the Room calls on the work table: every record in id order, insert, update and delete
 * of one Work matched by primary key, and a lookup by id.
 */
package com.renrilio.atma.Database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.renrilio.atma.model.Work;

import java.util.List;

/** The work records of the app's database; WorkDao_Impl runs them. */
@Dao
public interface WorkDao {

    @Query("SELECT * FROM WORK ORDER BY ID")
    List<Work> loadAllWorks();

    @Insert
    void insertWork(Work work);

    @Update
    void updateWork(Work work);

    @Delete
    void deleteWork(Work work);

    /**
     * Room returns null here when no row has that id.
     */
    @Query("SELECT * FROM WORK WHERE id = :workId")
    Work selectWorkById(int workId);
}
