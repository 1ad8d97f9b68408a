/*
 * Checks that ChannelInfo keeps its cached messages sorted by time, replaces duplicates and trims
 * from the oldest end, and that ChannelList keeps a wrapper that is already in use. The message
 * helper varies only the local id, the server id and the time, so each case is driven by those
 * three values.
 */
package com.dalrolio.ecg.chat.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrolio.ecg.chat.model.channel.ChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelInfoTest {

    @Test
    public void cachedMessagesStayOrderedWithoutDuplicates() {
        ChannelInfo info = new ChannelInfo("g1", ChannelType.GROUP);
        MessageInfo late = message("l2", "s2", 2000);
        MessageInfo early = message("l1", "s1", 1000);
        // Added newest first (2000, then 1000), yet the list is read back as l1, l2, l3, so the
        // cache sorts by time rather than by insertion order.
        info.addMessage(late);
        info.addMessage(early);
        // Has the same local and server ids as late: the count stays at 3 rather than 4, and
        // lookup by "s2" returns this newer object, so the duplicate replaces the old entry.
        MessageInfo lateAgain = message("l2", "s2", 2000);
        info.addMessages(Arrays.asList(lateAgain, message("l3", "s3", 3000)));
        assertEquals(3, info.getMessages().size());
        assertEquals(Arrays.asList("l1", "l2", "l3"), Arrays.asList(info.getMessageList().get(0).getLocalUUID(),
                info.getMessageList().get(1).getLocalUUID(), info.getMessageList().get(2).getLocalUUID()));
        assertSame(lateAgain, info.getMessages().getMessageById("s2"));
        assertTrue(info.containMessage(early));
        assertEquals("l3", info.getLastMessage().getLocalUUID());

        // clear(1) keeps only the newest message: of l1, l2 and l3 only l3 remains, and the lookup
        // by "s1" also finds nothing afterwards.
        info.getMessages().clear(1);
        assertEquals(1, info.getMessages().size());
        assertEquals("l3", info.getLastMessage().getLocalUUID());
        assertNull(info.getMessages().getMessageById("s1"));
    }

    /** The database load runs on its own thread: a channel already in use keeps its wrapper and messages. */
    @Test
    public void channelLoadedFromTheDatabaseLeavesTheWrapperInUse() {
        ChannelList list = new ChannelList();
        ChannelInfoWrapper used = new ChannelInfoWrapper(new ChannelInfo("ub", ChannelType.SINGLE));
        list.addChannel(used);
        // A bare ChannelInfo with the same id and type as the wrapper already in the list.
        list.addChannel(new ChannelInfo("ub", ChannelType.SINGLE));
        assertSame(used, list.getChannel("ub", ChannelType.SINGLE));
    }

    /**
     * Both time arguments receive the same value, so ordering depends only on time.
     */
    private static MessageInfo message(String localId, String serverId, long time) {
        return new MessageInfo(1, localId, ChannelType.GROUP.value(), "g1", "me", "", "hi", 1, time, time, serverId, 0,
                1, 3, 0, null, null, null, null, null);
    }
}
