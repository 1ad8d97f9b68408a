package com.dalrolio.ecg.chatui;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatUiLayoutsTest {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private static final int[] ACTIONBAR = {R.id.ecg_chatui_actionbar, R.id.ecg_chatui_actionbar_top, R.id.ecg_chatui_actionbar_back,
            R.id.ecg_chatui_actionbar_title, R.id.ecg_actionbar_center_title, R.id.ecg_chatui_actionbar_add, R.id.ecg_chatui_actionbar_create,
            R.id.ecg_chatui_actionbar_detail, R.id.ecg_chatui_actionbar_add_menu_list, R.id.ecg_chatui_actionbar_close, R.id.ecg_actionbar_close_iv,
            R.id.ecg_fl_auto_trans, R.id.ecg_iv_auto_trans_no, R.id.ecg_chatui_actionbar_send, R.id.ecg_chatui_actionbar_zoom_in,
            R.id.ecg_chatui_actionbar_config_channel, R.id.ecg_chatui_actionbar_group_tips, R.id.ecg_chatui_actionbar_half_screen,
            R.id.ecg_chatui_actionbar_half_screen_back, R.id.ecg_chatui_actionbar_half_img_back, R.id.ecg_actionbar_half_screen_center_title,
            R.id.ecg_fl_half_srceen_close, R.id.ecg_chatui_actionbar_zoom_out, R.id.ecg_half_unread_indicate};
    private static final int[] MESSAGE = {R.id.ecg_chatui_chat_message_item, R.id.ecg_chatui_chat_message_time_tip, R.id.ecg_chatui_avater_container,
            R.id.ecg_chatui_chat_message_title, R.id.ecg_chatui_name_text, R.id.ecg_chatui_user_job_title, R.id.ecg_chatui_chat_message_error_tip,
            R.id.ecg_rl_message_view, R.id.ecg_tv_withdraw, R.id.ecg_chatui_friends_item_choice_container, R.id.ecg_chatui_friends_item_choice,
            R.id.ecg_chatui_chat_message_content_container};
    private static final int[] TEXT = {R.id.ecg_chatui_chat_message_text_container, R.id.ecg_chatui_chat_message_content,
            R.id.ecg_chatui_chat_message_content_tip, R.id.ecg_chatui_chat_message_translate, R.id.ecg_chat_message_translate_content,
            R.id.ecg_message_translate_container, R.id.ecg_chatui_chat_message_time, R.id.ecg_chatui_chat_replied_message,
            R.id.ecg_chat_message_content_bubble_top, R.id.ecg_chat_message_content_bubble_bottom, R.id.ecg_chat_message_content_bubble_left_bottom,
            R.id.space_bubble_top, R.id.space_bubble_bottom, R.id.space_bubble_left_bottom};
    private static final int[] IMAGE = {R.id.ecg_chatui_chat_message_content, R.id.ecg_chatui_chat_upload_picture_progressbar};
    private static final int[] FRIEND_ROW = {R.id.root_layout, R.id.ecg_chatui_friends_item_title, R.id.ecg_chatui_avater_container,
            R.id.ecg_chatui_user_official_rank, R.id.ecg_chatui_user_job_title_container, R.id.ecg_chatui_user_job_title,
            R.id.ecg_chatui_friends_item_button, R.id.ecg_chatui_friends_item_choice_container, R.id.ecg_chatui_friends_item_choice};
    private static final int[] DIALOG = {R.id.tv_new_group_title, R.id.tv_new_group_conent, R.id.btn_nagative, R.id.btn_positive};

    /** Each layout with the ids that the class inflating it looks up (or binds). */
    private static final Object[][] LAYOUTS = {
            {R.layout.ecg_chatui_actionbar, ACTIONBAR},
            {R.layout.ecg_chatui_chat_tab_item, new int[]{R.id.ecg_chatui_chat_tab_item_title, R.id.ecg_chatui_chat_tab_icon, R.id.ecg_chatui_chat_tab_item_indicate_text}},
            {R.layout.ecg_chatui_name_view, new int[]{R.id.ecg_chatui_name_text, R.id.ecg_chatui_user_tag_left, R.id.ecg_chatui_user_tag_right,
                    R.id.ecg_chatui_user_job_title_container, R.id.ecg_chatui_user_job_title_frame, R.id.ecg_chatui_user_job_title,
                    R.id.ecg_chatui_user_modType, R.id.ecg_chatui_user_kvk_season}},
            {R.layout.ecg_chatui_fragment_friend, concat(ACTIONBAR, R.id.ecg_chatui_friend_list, R.id.ecg_chatui_friend_choice_search, R.id.ll_chat_close, R.id.iv_chat_close)},
            {R.layout.ecg_chatui_fragment_custom, new int[]{R.id.ecg_chatui_custom_list, R.id.ecg_chatui_empty_message_tip_title,
                    R.id.ecg_chatui_friend_choice_search, R.id.root_header_layout, R.id.tv_fold_top_conv, R.id.iv_top_conv_arrow}},
            {R.layout.ecg_chatui_fragment_group_chat_info2, concat(ACTIONBAR, R.id.tv_group_name, R.id.ecg_chatui_chat_group_member_list,
                    R.id.ll_rename_group, R.id.tg_mute_notification, R.id.ecg_chatuichat_group_quit_button, R.id.ll_manage_group, R.id.cl_check_all,
                    R.id.tv_change_name, R.id.tv_sticky_on_top, R.id.tg_sticky_on_top, R.id.tg_translate, R.id.view_rename_divider,
                    R.id.view_manage_group_divider, R.id.view_sticky_divider, R.id.tv_check_all, R.id.tv_translate_group, R.id.tv_no_prompt,
                    R.id.tv_manage_group, R.id.modity_founder_divider, R.id.ll_translate)},
            {R.layout.ecg_chatui_fragment_new_friend_choice, concat(ACTIONBAR, R.id.ecg_chatui_friend_choice_search, R.id.ecg_chatui_friend_choice_list,
                    R.id.rv_ecg_chatui_friend_has_chosen, R.id.space4, R.id.ecg_chatui_friend_choice_confirm, R.id.ecg_chatuichat_friend_choice_button)},
            {R.layout.ecg_chatui_fragment_new_group, concat(ACTIONBAR, R.id.ecg_recyclerview_new_group, R.id.et_new_group_name, R.id.tv_new_group,
                    R.id.tv_new_group_participants, R.id.ecg_chatuichat_friend_choice_button, R.id.ecg_chatui_friend_choice_confirm)},
            {R.layout.ecg_chatui_friend_item, concat(FRIEND_ROW, R.id.ecg_chatui_user_modType)},
            {R.layout.recycler_friend_choice_item, concat(FRIEND_ROW, R.id.title, R.id.ecg_chatui_friends_item_des)},
            {R.layout.ecg_chatui_friend_item_section, new int[]{R.id.ecg_chatui_friends_item_section_header,
                    R.id.ecg_chatui_friends_item_group_header_container, R.id.ecg_chatui_friends_item_group_header}},
            {R.layout.ecg_chatui_avatar_view, new int[]{R.id.ecg_chatui_avater, R.id.ecg_chatui_avater_frame}},
            {R.layout.ecg_chatui_avatar_layout, new int[]{R.id.ecg_chatui_avater_container}},
            {R.layout.ecg_chatui_avatar_with_name_layout, new int[]{R.id.ecg_chatui_avater_container, R.id.ecg_chatui_friends_item_title}},
            {R.layout.ecg_share_dialog, concat(DIALOG, R.id.ll_send_people, R.id.ecg_chatui_input_edit)},
            {R.layout.ecg_send_image_dialog, concat(DIALOG, R.id.btn_positive_single, R.id.img, R.id.img_close)},
            {R.layout.ecg_chatui_top_msg, new int[]{R.id.ll_container, R.id.ll_top_msg_collapse, R.id.img_top_msg_collapse, R.id.img_avatar,
                    R.id.tv_top_msg, R.id.tv_top_msg_by, R.id.ll_top_msg_x, R.id.ll_top_msg_expand, R.id.img_top_msg_expand}},
            {R.layout.ecg_chatui_conversation_item, new int[]{R.id.ecg_fl_conversation_read, R.id.ecg_fl_conversation_top, R.id.ecg_fl_conversation_confirm_delete}},
            {R.layout.ecg_chatui_message_text_left, concat(MESSAGE, TEXT)},
            {R.layout.ecg_chatui_message_text_right, concat(concat(MESSAGE, TEXT), R.id.ecg_chatui_chat_message_fail, R.id.ecg_chatui_chat_message_progressbar)},
            {R.layout.ecg_chatui_message_image_left, concat(MESSAGE, IMAGE)},
            {R.layout.ecg_chatui_message_image_right, concat(concat(MESSAGE, IMAGE), R.id.ecg_chatui_chat_message_fail, R.id.ecg_chatui_chat_message_progressbar)},
            {R.layout.ecg_chatui_message_buildings_occupy, concat(MESSAGE, R.id.ecg_message_buildings_title, R.id.ecg_message_buildings_content)},
            {R.layout.ecg_chatui_popup_menu_list_item, POPUP_MENU_ITEM()},
            {R.layout.ecg_chatui_chat_gif_preview_layout, new int[]{R.id.iv_gif_preview}},
            {R.layout.ecg_chatui_friend_at, new int[]{R.id.ecg_recyclerview_friend_at}},
            {R.layout.ecg_chatui_friend_at_header, new int[]{R.id.ecg_tv_friend_at_all}},
    };

    private static int[] POPUP_MENU_ITEM() {
        return new int[]{R.id.ecg_chatui_popup_menu_item_container, R.id.popup_menu_avatar, R.id.popup_menu_content, R.id.popup_menu_toggle,
                R.id.ecg_chatui_popup_menu_title_ll, R.id.ecg_chatui_popup_menu_title_top_divider, R.id.ecg_chatui_popup_menu_title_bottom_divider,
                R.id.ecg_chatui_popup_menu_title};
    }

    @Test
    public void everyLayoutHoldsTheIdsItsClassLooksUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Object[] layout : LAYOUTS) {
            Set<Integer> ids = idsOf(context, (Integer) layout[0]);
            List<String> missing = new ArrayList<>();
            for (int id : (int[]) layout[1]) {
                if (!ids.contains(id)) {
                    missing.add(context.getResources().getResourceEntryName(id));
                }
            }
            assertTrue(context.getResources().getResourceEntryName((Integer) layout[0]) + " lacks " + missing, missing.isEmpty());
        }
    }

    /** The layouts whose views all exist already inflate under the chat theme and show their ids. */
    @Test
    public void plainLayoutsInflateUnderChatUITheme() {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ChatUITTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        FrameLayout parent = new FrameLayout(themed);

        View menuItem = inflater.inflate(R.layout.ecg_chatui_popup_menu_list_item, parent, false);
        for (int id : POPUP_MENU_ITEM()) {
            assertTrue(menuItem.findViewById(id) != null);
        }
        TextView title = menuItem.findViewById(R.id.ecg_chatui_popup_menu_title);
        title.setText("Channels");
        assertEquals("Channels", title.getText().toString());

        View gif = inflater.inflate(R.layout.ecg_chatui_chat_gif_preview_layout, null);
        assertTrue(gif.findViewById(R.id.iv_gif_preview) instanceof GifImageView);
        View at = inflater.inflate(R.layout.ecg_chatui_friend_at, parent, false);
        assertTrue(at.findViewById(R.id.ecg_recyclerview_friend_at) instanceof RecyclerView);
        View header = inflater.inflate(R.layout.ecg_chatui_friend_at_header, null);
        assertTrue(header.findViewById(R.id.ecg_tv_friend_at_all) instanceof TextView);
        inflater.inflate(R.layout.ecg_chatui_avatar_view, parent, true);
        assertTrue(parent.findViewById(R.id.ecg_chatui_avater) != null && parent.findViewById(R.id.ecg_chatui_avater_frame) != null);
    }

    /** The ids in a compiled layout, with those of the layouts it includes (an include's own id replaces the root's). */
    private static Set<Integer> idsOf(Context context, int layout) throws Exception {
        Set<Integer> ids = new HashSet<>();
        XmlResourceParser parser = context.getResources().getLayout(layout);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            int id = parser.getAttributeResourceValue(ANDROID, "id", 0);
            if ("include".equals(parser.getName())) {
                Set<Integer> included = idsOf(context, parser.getAttributeResourceValue(null, "layout", 0));
                if (id != 0) {
                    included.remove(rootId(context, parser.getAttributeResourceValue(null, "layout", 0)));
                }
                ids.addAll(included);
            }
            if (id != 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static int rootId(Context context, int layout) throws Exception {
        XmlResourceParser parser = context.getResources().getLayout(layout);
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        return parser.getAttributeResourceValue(ANDROID, "id", 0);
    }

    private static int[] concat(int[] ids, int... more) {
        int[] all = new int[ids.length + more.length];
        System.arraycopy(ids, 0, all, 0, ids.length);
        System.arraycopy(more, 0, all, ids.length, more.length);
        return all;
    }
}
