package com.renrilio.atma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrilio.atma.Database.AppDatabase;
import com.renrilio.atma.Database.AppExecutor;
import com.renrilio.atma.Database.WorkDao;
import com.renrilio.atma.model.Work;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Work records in the app's Room database, through the first commit's WorkDao_Impl, off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class WorkDaoTest {

    private static Work work(int id, int village, String hours) {
        return new Work(id, village, 3, 4, "Meeting", "17-12-2026", "9", "17", hours, "25.5", "85.1",
                "Rampur market", "/photos/" + village + ".jpg");
    }

    @Test
    public void storesListsFindsUpdatesAndDeletesWorkRecords() throws Exception {
        WorkDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).workDao();
        FutureTask<Void> task = new FutureTask<>(() -> {
            dao.insertWork(work(0, 101, "8"));
            dao.insertWork(work(0, 102, "6"));
            List<Work> all = dao.loadAllWorks();
            assertEquals(2, all.size());
            Work first = all.get(0);
            assertEquals(1, first.getId());
            assertEquals(2, all.get(1).getId());
            assertEquals(102, all.get(1).getVillageId());
            assertEquals(3, first.getActivityId());
            assertEquals(4, first.getSubActivityId());
            assertEquals("Meeting", first.getOtherActivity());
            assertEquals("17-12-2026", first.getWorkDate());
            assertEquals("9", first.getFromTime());
            assertEquals("17", first.getToTime());
            assertEquals("8", first.getWorkHours());
            assertEquals("25.5", first.getLatitude());
            assertEquals("85.1", first.getLongtitude());
            assertEquals("Rampur market", first.getCurrentLocation());
            assertEquals("/photos/101.jpg", first.getImageUrl());
            assertEquals(102, dao.selectWorkById(2).getVillageId());
            assertNull(dao.selectWorkById(3));

            dao.updateWork(work(2, 102, "7"));
            assertEquals("7", dao.loadAllWorks().get(1).getWorkHours());
            dao.deleteWork(first);
            all = dao.loadAllWorks();
            assertEquals(1, all.size());
            assertEquals(2, all.get(0).getId());
            return null;
        });
        new AppExecutor().diskIO().execute(task);
        task.get();
    }
}
