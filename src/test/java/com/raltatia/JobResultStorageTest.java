/*
 * Stores two job results through MeasurementDao and reads them back by task name. The test checks
 * each part of that path: the stored fields, the extras a result writes into its JSON, renaming a
 * row, and counting by job id.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A completed job's result is stored in the SDK's database (through its provider) and read back for upload. */
@RunWith(RobolectricTestRunner.class)
public class JobResultStorageTest {
    @Test
    public void storesAndReadsBackResultsByTaskName() throws Exception {
        AppGraph graph = AppGraph.getCurrent();
        graph.init(RuntimeEnvironment.getApplication());
        MeasurementDao dao = graph.getMeasurementDao();
        // Two rows under different task names, so a lookup by "other" must find exactly one.
        dao.insert(new UpdateConfigResult(5, "core", 1234));
        dao.insert(new PublicIpResult(6, 2, "other", "PUBLIC_IP", "results", 99, "10.0.0.1", null));

        List<Long> ids = dao.getIdsByName("other");
        assertEquals(1, ids.size());
        JobResult read = dao.getByIds(ids).get(0);
        assertEquals("PUBLIC_IP", read.getJobType());
        assertEquals(99, read.getTimeOfResult());
        JSONObject extras = new JSONObject();
        // applyExtras writes the job-specific field, here the address under PUBLIC_IP.
        read.applyExtras(extras);
        assertEquals("10.0.0.1", extras.getString("PUBLIC_IP"));

        assertTrue(dao.getAllNames().containsAll(List.of("core", "other")));
        // Renaming to "sent" takes the row out of the "other" lookup, but countByJobId still finds
        // it under job id 6.
        assertTrue(dao.updateName(ids.get(0), "sent"));
        assertEquals(0, dao.getIdsByName("other").size());
        assertEquals(1, dao.countByJobId(6));
    }
}
