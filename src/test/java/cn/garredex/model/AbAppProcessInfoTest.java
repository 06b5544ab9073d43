/*
 * Checks the natural order of AbAppProcessInfo: names ascending, and within one name, memory from
 * largest to smallest. Equal name and memory must compare as 0.
 */
package cn.garredex.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AbAppProcessInfoTest {

    private static AbAppProcessInfo info(String name, long memory) {
        // The constructor's other two arguments are fixed at 1. Memory is set on the field
        // directly because the test needs it to vary.
        AbAppProcessInfo info = new AbAppProcessInfo(name, 1, 1);
        info.memory = memory;
        return info;
    }

    @Test
    public void sortsByNameThenLargerMemoryFirst() {
        List<AbAppProcessInfo> list = new ArrayList<AbAppProcessInfo>(Arrays.asList(
                info("b", 1), info("a", 200), info("a", 500), info("a", 300)));
        Collections.sort(list);
        StringBuilder order = new StringBuilder();
        for (AbAppProcessInfo i : list) {
            order.append(i.processName).append(i.memory).append(' ');
        }
        // Each entry adds its name, its memory and a space, which leaves a trailing space at the
        // end.
        assertEquals("a500 a300 a200 b1 ", order.toString());
        assertEquals(0, info("a", 5).compareTo(info("a", 5)));
    }
}
