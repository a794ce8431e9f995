package com.lanberio.module;

import static org.junit.Assert.assertEquals;

import com.lanberio.bean.ChatBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatModuleTest {

    private static ArrayList<ChatBean> messages(int from, int count, int role) {
        ArrayList<ChatBean> list = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            ChatBean bean = new ChatBean();
            bean.setMessage("m" + i);
            bean.setRole(role);
            list.add(bean);
        }
        return list;
    }

    @Test
    public void keepsTheNewestThousandAndFilesTeacherAndAssistantMessages() {
        ChatModule module = new ChatModule();
        module.upateAllMsg(messages(0, 990, 2));
        module.upateAllMsg(messages(990, 20, 1));
        module.upateAllMsg(messages(1010, 3, 4));

        ArrayList<ChatBean> all = module.getAllChatMsg();
        assertEquals(1000, all.size());
        assertEquals("m13", all.get(0).getMessage());
        assertEquals("m1012", all.get(999).getMessage());
        assertEquals(20, module.getAllTeacherChatMsg().size());
        assertEquals(3, module.getAllAssistantrChatMsg().size());
    }
}
