/*
 * Exercises the video and images of goods 305 on the detail screen. The video starts only after
 * the non-WiFi prompt is accepted, and its control switches between pause and play icons. Moving
 * to the last image returns the control to its play icon, and clicking an image opens a big-image
 * screen at that index. The second test drives the screen's lifecycle through an
 * ActivityController and checks that the player stops once the activity is destroyed.
 */
package com.bravivan.yicloudstore.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.stx.xhb.xbanner.XBanner;
import com.tencent.rtmp.TXLivePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods video through the player stand-in, and the big images. */
public class GoodsMediaTest extends AppTestCase {

    private static int icon(Activity a) {
        // Reads the resource id the control's drawable was created from, which tells the play icon
        // from the pause icon.
        return shadowOf(((ImageView) a.findViewById(R.id.goods_detail_video_control)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void videoPlaysAndPausesAndImagesOpenBig() {
        Activity a = GoodsDetailTest.openGoods("305");
        assertEquals("1/3", text(a, R.id.goods_detail_images_indicator));
        click(a, R.id.goods_detail_video_control);
        TwoButtonDialog ask = GoodsDetailTest.dialog(a, TwoButtonDialog.class);
        assertEquals("当前为非WIFI环境，是否使用流量观看视频？", text(ask.getView(), R.id.dialog_content));
        // The negative button consents to watching over mobile data.
        ask.getView().findViewById(R.id.dialog_negative_button).performClick();
        settle();
        // Once playback starts, the cover over the video is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.goods_detail_video_cover).getVisibility());
        assertEquals(R.mipmap.pause_3x, icon(a));
        click(a, R.id.goods_detail_video_control);
        // Each click of the control toggles between pause and play, and the icon shows the action
        // the next click will take.
        assertEquals(R.mipmap.play_3x, icon(a));
        click(a, R.id.goods_detail_video_control);
        assertEquals(R.mipmap.pause_3x, icon(a));

        ViewPager images = (ViewPager) a.findViewById(R.id.goods_detail_images);
        images.setCurrentItem(2);
        // Page changes are delivered through the looper, so settle runs them before the indicator
        // is read.
        settle();
        assertEquals("3/3", text(a, R.id.goods_detail_images_indicator));
        // After leaving the first page, the control shows its play icon again.
        assertEquals(R.mipmap.play_3x, icon(a));
        images.getChildAt(2).performClick();
        Activity big = startNext();
        assertEquals("查看大图", text(big, R.id.container_navigation_bar_title_text));
        ViewPager pages = ((XBanner) big.findViewById(R.id.product_detail_banner)).getViewPager();
        // The big-image screen holds all 3 images and opens at index 2, the page that was showing.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());
        // The last child the viewer has attached is a PhotoView, which is checked by type.
        assertTrue(pages.getChildAt(pages.getChildCount() - 1) instanceof PhotoView);
    }

    @Test
    public void videoStopsWhenTheScreenCloses() throws Exception {
        Bundle args = new Bundle();
        args.putString("goodsId", "305");
        // Building through the controller allows pause, stop and destroy to be driven by hand
        // afterwards.
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                        .putExtra("fragmentName", GoodsDetailFragment.class.getName()).putExtra("fragmentArgs", args)).setup();
        Activity a = screen.get();
        waitForText(a, R.id.goods_detail_stock);
        click(a, R.id.goods_detail_video_control);
        GoodsDetailTest.dialog(a, TwoButtonDialog.class).getView().findViewById(R.id.dialog_negative_button).performClick();
        settle();
        // player is a private field of the fragment, read by reflection so its state can be
        // checked after the screen is gone.
        Field f = GoodsDetailFragment.class.getDeclaredField("player");
        f.setAccessible(true);
        TXLivePlayer player = (TXLivePlayer) f.get(shown(a));
        assertTrue(player.isPlaying());
        click(a, R.id.goods_detail_back);
        // The back button only finishes the activity. The lifecycle calls that follow are what
        // reach the fragment's teardown.
        assertTrue(a.isFinishing());
        // Pause, stop and destroy run in the order Android uses when closing a screen.
        screen.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }

    private static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
