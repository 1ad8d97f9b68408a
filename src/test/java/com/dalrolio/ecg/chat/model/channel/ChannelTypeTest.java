package com.dalrolio.ecg.chat.model.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.dalrolio.ecg.chat.core.model.RedPackageInfo;
import com.dalrolio.ecg.chat.persistence.db.model.RedPackageColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChannelTypeTest {

    @Test
    public void roundTripsThroughItsNumber() {
        Set<Integer> numbers = new HashSet<>();
        for (ChannelType type : ChannelType.values()) {
            assertTrue("distinct: " + type.name(), numbers.add(type.value()));
            // Keys of extra.channelList and of the visibility config are parsed back from toString().
            assertEquals(type, ChannelType.fromInt(Integer.valueOf(type.toString())));
            if (type == ChannelType.DEFAULT) {
                // The Channel table refuses it (CHECK(ChannelType >= 0)).
                assertTrue(type.value() < 0);
                continue;
            }
            assertTrue(type.value() >= 0);
            MatrixCursor cursor = new MatrixCursor(RedPackageColumns.getColumns());
            cursor.addRow(new Object[]{40, type.value(), "env", "srv", "room", 1, "local", "ch"});
            cursor.moveToFirst();
            RedPackageInfo info = new RedPackageInfo(cursor);
            assertEquals(type, info.getChannelType());
            assertEquals(type.value(), (int) info.getContentValues().getAsInteger("ChannelType"));
        }
        assertEquals(ChannelType.DEFAULT, ChannelType.fromInt(999));
    }
}
