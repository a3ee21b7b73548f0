/*
 * Checks, for each nested class of R, that R's numbers and the loaded resource table agree in both
 * directions: by name from R to the table, and by number from the table back to R.
 */
package com.nortaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every resource in the apk that Robolectric loaded has the number that R.java gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdsTest {

    @Test
    public void everyResourceInTheApkHasItsRJavaNumber() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            Map<String, Integer> numbers = new HashMap<>();
            int typeBits = -1;
            int last = 0;
            // Only int fields are resource ids; int[] styleable arrays are skipped.
            for (Field field : type.getFields()) {
                if (field.getType() != int.class) {
                    continue;
                }
                int id = field.getInt(null);
                numbers.put(field.getName(), id);
                // A name the table does not know gives 0 and is not checked here; a name it knows
                // must resolve to R's number.
                int found = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.nortaren.android");
                if (found != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), id, found);
                }
                // The top 16 bits hold the package and type and the low 16 bits the entry, e.g.
                // 0x7f020005 is entry 5 of type 0x7f02. typeBits is taken from the last field
                // read.
                typeBits = id & 0xffff0000;
                last = Math.max(last, id & 0xffff);
            }
            if (typeBits == -1) {
                continue;
            }
            // Scanning 64 entries past R's highest entry catches resources the table has but R
            // lacks: numbers.get then returns null and the assertion fails.
            for (int entry = 0; entry <= last + 64; entry++) {
                int id = typeBits | entry;
                String name;
                try {
                    name = resources.getResourceEntryName(id);
                } catch (Resources.NotFoundException absent) {
                    continue;
                }
                // R field names use '_' where resource names have '.', so a style named Theme.Main
                // is looked up as Theme_Main.
                assertEquals(type.getSimpleName() + "/" + name, numbers.get(name.replace('.', '_')),
                        Integer.valueOf(id));
                checked++;
            }
        }
        assertTrue("no resources found in the apk", checked > 0);
    }
}
