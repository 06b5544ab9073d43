/*
 * Reads aapt's generated R.java line by line and tracks the current inner class. For each int id
 * outside styleable, it finds the field of the same name in the compiled R class by reflection and
 * compares the two as hex strings. The test fails if the file is missing, if any id differs, or if
 * no id was checked.
 */
package com.garredex.watercar.employee;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** Every id that aapt actually assigned (its R.java, generated to target/aapt-r and never compiled)
 *  must equal the id of the same name in the hand-kept R class. Catches public.xml drift. */
public class RConsistencyTest {
    @Test
    public void aaptIdsEqualHandKeptIds() throws Exception {
        Path gen = Paths.get("target/aapt-r/com/garredex/watercar/employee/R.java");
        // Requires the build to have generated the file first; the message shows the path that was
        // looked for.
        assertTrue(gen.toString(), Files.isRegularFile(gen));
        Pattern cls = Pattern.compile("public static final class (\\w+) \\{");
        Pattern fld = Pattern.compile("public static final int (\\w+)=(0x[0-9a-fA-F]+);");
        String type = null;
        int checked = 0;
        for (String line : Files.readAllLines(gen)) {
            Matcher c = cls.matcher(line);
            // A class header sets the type used for the fields that follow it.
            if (c.find()) { type = c.group(1); continue; }
            Matcher f = fld.matcher(line);
            // styleable is skipped because its ints are attribute indices, not resource ids.
            if (f.find() && !"styleable".equals(type)) {
                // Parsed as a long and then narrowed, because Integer.parseInt would overflow on
                // hex values of 0x80000000 or more.
                int aapt = (int) Long.parseLong(f.group(2).substring(2), 16);
                int hand = Class.forName("com.garredex.watercar.employee.R$" + type).getField(f.group(1)).getInt(null);
                // Both sides are formatted as 8-digit hex, so a failure shows readable ids.
                assertEquals(type + "/" + f.group(1), String.format("0x%08x", hand), String.format("0x%08x", aapt));
                checked++;
            }
        }
        System.out.println("R consistency: " + checked + " aapt ids match the hand-kept R");
        // Stops a file with no matching lines from passing without checking anything.
        assertTrue(checked > 0);
    }
}
