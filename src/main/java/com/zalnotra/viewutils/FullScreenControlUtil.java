/*
 * Switches a room user's video between a full-screen overlay and hidden, and toggles a background
 * notice overlay. The full-screen method finds the renderer and two placeholder images inside the
 * given container. When asked to show a user whose stream is playable, it makes the renderer
 * visible and starts playback on it; every other case hides the renderer, the placeholders and the
 * container. The overloads differ only in the role value they pass, and both changeInBackground
 * variants pick the notice text from that role.
 */
package com.zalnotra.viewutils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.ui.holder.TKBaseRootHolder;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

/*****
 * 通用全屏控制
 ****/
public class FullScreenControlUtil {


    public static void changeFullSreenSate(final RelativeLayout rel_fullscreen_videoitem, RoomUser user, boolean show, int role) {

        // A null container makes the call do nothing.
        if(rel_fullscreen_videoitem != null) {
            SurfaceViewRenderer fullscreen_sf_video = (SurfaceViewRenderer)((rel_fullscreen_videoitem.findViewById(R.id.fullscreen_sf_video)));
            ImageView fullscreen_bg_video_back = (ImageView)(rel_fullscreen_videoitem.findViewById(R.id.fullscreen_bg_video_back));
            ImageView fullscreen_img_video_back = (ImageView)(rel_fullscreen_videoitem.findViewById(R.id.fullscreen_img_video_back));

            if(show) {
                rel_fullscreen_videoitem.setVisibility(View.VISIBLE);

                // Playable means a non-null user with a non-empty peer id, a publish state of 2 or
                // 3, video not disabled and video present. Example: publishState 4 fails this test
                // and everything is hidden.
                if ((user != null && !user.peerId.isEmpty() && user.publishState > 1 && user.publishState < 4) &&
                        !user.disablevideo && user.hasVideo) {
                    fullscreen_sf_video.setVisibility(View.VISIBLE);
                    fullscreen_bg_video_back.setVisibility(View.INVISIBLE);
                    fullscreen_img_video_back.setVisibility(View.INVISIBLE);
                    TKRoomManager.getInstance().playVideo(user.peerId, fullscreen_sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);

                    // Returns so the hiding steps below do not run.
                    return;
                }
            }

            // Reached when show is false or the user is not playable; in the second case the
            // container made visible above is hidden again.
            fullscreen_sf_video.setVisibility(View.GONE);
            fullscreen_img_video_back.setVisibility(View.INVISIBLE);
            fullscreen_bg_video_back.setVisibility(View.INVISIBLE);
            rel_fullscreen_videoitem.setVisibility(View.GONE);
        }
    }

    public static void changeFullSreenSate(final RelativeLayout rel_fullscreen_videoitem, RoomUser user, boolean show) {

        // The role comes from the user, or is 0 when the user is null.
        if(user != null)
            changeFullSreenSate(rel_fullscreen_videoitem, user, show, user.role);
        else
            changeFullSreenSate(rel_fullscreen_videoitem, user, show, 0);
    }

    /**
     * The student and teacher variants differ only in the role they pass: 2 and 0.
     */
    public static void changeStudentFullSreenSate(final RelativeLayout rel_fullscreen_videoitem, RoomUser user, boolean show) {
        changeFullSreenSate(rel_fullscreen_videoitem, user, show, 2);
    }

    public static void changeTeacherFullSreenSate(final RelativeLayout rel_fullscreen_videoitem, RoomUser user, boolean show) {
        changeFullSreenSate(rel_fullscreen_videoitem, user, show, 0);
    }

    public static void changeInBackground(TKBaseRootHolder mHolder, boolean show, int role){

        if(show) {
            mHolder.fullscreen_inback.setVisibility(View.VISIBLE);

            // Role 0 and role 2 each get their own text; any other role keeps the text already
            // set.
            if(role == 0)
                mHolder.fullscreen_inback_txt.setText(R.string.tea_background);
            else if(role == 2)
                mHolder.fullscreen_inback_txt.setText(R.string.background);
        }
        else
            mHolder.fullscreen_inback.setVisibility(View.GONE);
    }

    public static void changeInBackground(RelativeLayout relativeLayout, boolean show, int role){

        // Works like the holder variant, but finds the overlay and its text view inside the given
        // layout.
        RelativeLayout sufbackground =(RelativeLayout) relativeLayout.findViewById(R.id.re_suf_background);
        TextView fullscreen_inback_txt = (TextView)(relativeLayout.findViewById(R.id.tv_inback));

        if(show) {
            sufbackground.setVisibility(View.VISIBLE);

            if(role == 0)
                fullscreen_inback_txt.setText(R.string.tea_background);
            else if(role == 2)
                fullscreen_inback_txt.setText(R.string.background);
        }
        else
            sufbackground.setVisibility(View.GONE);
    }
}
