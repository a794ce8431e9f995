package com.lanberio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanberio.bean.DrawPointBean;
import com.lanberio.common.DBYHelper;
import com.lanberio.type.LiveMessage;
import com.lanberio.type.VoteType;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.DbNetConstants;
import com.lanberio.util.PlayerUtils;
import com.lanberio.util.RoomPolicyConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {

    @Test
    public void voteBroadcastsMapToTheMessagesLivePlayerHandles() {
        assertEquals(Integer.valueOf(LiveMessage.VOTE_START), VoteType.voteMap.get("voteStart"));
        assertEquals(Integer.valueOf(LiveMessage.VOTE_END), VoteType.voteMap.get("voteEnd"));
        assertEquals(Integer.valueOf(LiveMessage.VOTE_CLOSE), VoteType.voteMap.get("voteClose"));
        assertEquals(Integer.valueOf(LiveMessage.VOTE), VoteType.voteMap.get("vote"));
        assertNull(VoteType.voteMap.get("ACR"));
    }

    @Test
    public void aLineIsSentUnlessTheRoomDeniesDrawing() {
        ArrayList<DrawPointBean> line = new ArrayList<>(Arrays.asList(new DrawPointBean(1, 2), new DrawPointBean(3, 4)));
        RoomPolicyConfig.configMap.put("denyDraw", "false");
        assertArrayEquals(new float[]{1, 2, 3, 4}, PlayerUtils.changeLine(line), 0f);
        RoomPolicyConfig.configMap.put("denyDraw", "true");
        assertNull(PlayerUtils.changeLine(line));
        RoomPolicyConfig.configMap.remove("denyDraw");
        assertArrayEquals(new float[]{1, 2, 3, 4}, PlayerUtils.changeLine(line), 0f);
    }

    @Test
    public void timesConvertBetweenTextAndMilliseconds() {
        assertEquals(3723000L, CommonUtils.stringTime2long("01:02:03"));
        assertEquals(312000L, CommonUtils.stringTime2long("5:12"));
        assertEquals(-1L, CommonUtils.stringTime2long("a:b"));
        assertEquals("01:02:03", CommonUtils.long2TimeString(3723999L));
        assertEquals("00:00:00", CommonUtils.long2TimeString(-5L));
        assertEquals(CommonUtils.stringTime2long("10:00:00"), CommonUtils.stringTime2long(CommonUtils.long2TimeString(36000000L)));
    }

    @Test
    public void theOtherDomainSetReplacesTheAddresses() throws Exception {
        Map<Field, Object> saved = new HashMap<>();
        for (Field f : Constants.class.getDeclaredFields()) {
            saved.put(f, f.get(null));
        }
        String before = Constants.AUTHINFOBASEURL;
        DBYHelper.getInstance().setUseDBNetDomain(false);
        assertEquals(before, Constants.AUTHINFOBASEURL);
        DBYHelper.getInstance().setUseDBNetDomain(true);
        assertEquals(DbNetConstants.AUTHINFOBASEURL, Constants.AUTHINFOBASEURL);
        assertEquals(DbNetConstants.CLIENT_CONFIG, Constants.CLIENT_CONFIG);
        assertEquals(DbNetConstants.PLAYBACK_URL, Constants.PLAYBACK_URL);
        DBYHelper.getInstance().setUseDBNetDomain(false);
        for (Map.Entry<Field, Object> e : saved.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }
}
