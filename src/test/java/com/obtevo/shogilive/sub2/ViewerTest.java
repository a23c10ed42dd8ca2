package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The game viewer (KansenActivity, KansenView), started with the extras the home list gives
 * (game_id, today_flg "0" for the full viewer, "1" for the free view), on a 1080x1920 phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ViewerTest {

    @After
    public void tearDown() {
        StubServers.pauseScreens();
    }

    private static ActivityController<KansenActivity> open(String gameId, String todayFlg) throws Exception {
        StubServers.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KansenActivity.class)
                .putExtra("game_id", gameId).putExtra("today_flg", todayFlg);
        ActivityController<KansenActivity> controller = Robolectric.buildActivity(KansenActivity.class, intent).setup();
        StubServers.idleUntil(() -> !controller.get().busy);
        return controller;
    }

    /** The texts the board draws: player names, date and title, move label, times. */
    private static List<String> drawn(KansenView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static void touch(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** A tap on the board's right third (forward) or left third (back), row 5. */
    private static void tapBoard(KansenView v, boolean right) {
        float x = v.BOARD_LEFT + v.sq_size_x * (right ? 8 : 1);
        touch(v, x, v.y0 + v.sq_size_y * 4, x, v.y0 + v.sq_size_y * 4);
    }

    /** A horizontal flick over the upper board: to the right goes to the last move, left to the start. */
    private static void flick(KansenView v, boolean right) {
        float a = v.BOARD_LEFT + 50, b = v.BOARD_LEFT + 500, y = v.y0 + v.sq_size_y * 4;
        touch(v, right ? a : b, y, right ? b : a, y);
    }

    @Test
    public void finishedGameStepsByButtonsAndGesturesAndReopensAtSavedMove() throws Exception {
        ActivityController<KansenActivity> controller = open("1002", "0");
        KansenActivity a = controller.get();
        KansenView v = a.boardView;
        assertEquals(0, a.gameState.moveNumber);
        assertEquals("王座戦第2局は森下王座の先手。", a.commentView2.getText().toString());
        List<String> start = drawn(v);
        assertTrue(start.toString(), start.containsAll(List.of("森", "下", "中", "田", "  0.", "5:00")));
        assertTrue(start.toString(), start.stream().anyMatch(s -> s.endsWith("王座戦五番勝負第2局")));

        a.onClick(a.nextButton);
        assertEquals(1, a.gameState.moveNumber);
        tapBoard(v, true);
        assertEquals(2, a.gameState.moveNumber);
        tapBoard(v, false);
        assertEquals(1, a.gameState.moveNumber);
        flick(v, true);
        assertEquals(24, a.gameState.moveNumber);
        assertEquals("歩を取って角に当てた。ここで後手が投了。", a.commentView2.getText().toString());
        List<String> end = drawn(v);
        assertTrue(end.toString(), end.containsAll(List.of(" 24.☖投了", "Final", "4:48")));
        assertFalse(a.nextButton.isEnabled());
        flick(v, false);
        assertEquals(0, a.gameState.moveNumber);

        a.onClick(a.nextRapidButton);
        a.onClick(a.replayEndButton);
        assertEquals(24, a.gameState.moveNumber);
        a.onClick(a.backRapidButton);
        a.onClick(a.replayStartButton);
        assertEquals(0, a.gameState.moveNumber);
        a.onClick(a.nextRapidButton);
        a.onClick(a.replayEndButton);
        a.onClick(a.backButton);
        a.onClick(a.backButton);
        assertEquals(22, a.gameState.moveNumber);
        controller.pause();

        // the kifu was cached, and the viewer opens again at the saved move
        assertTrue(new File(a.getCacheDir(), "1002.kif").length() > 0);
        ActivityController<KansenActivity> again = open("1002", "0");
        assertTrue(again.get().kifuCache.indexOf(1002) >= 0);
        assertEquals(22, again.get().gameState.moveNumber);
        again.pause();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phoneShowsPiecesAtSquareSizeTimesAndCommentBelow() throws Exception {
        ActivityController<KansenActivity> controller = open("1002", "0");
        KansenView v = controller.get().boardView;
        assertEquals(v.koma_size_y, v.pieceBitmaps[1][8].getHeight());
        assertTrue(drawn(v).contains("5:00"));
        assertTrue(controller.get().commentScroll2.getTop() >= v.getTimeGraphBottom());
        controller.pause();
    }

    @Test
    public void liveGameUpdatesByButtonAndTimerWithSound() throws Exception {
        // game 1001 gains one move per kifu request: this test makes three
        ActivityController<KansenActivity> controller = open("1001", "0");
        KansenActivity a = controller.get();
        assertTrue(a.liveMode);
        a.boardView.updateTimerCount = 0; // the board's timer fetches every 30 ticks (seconds)
        flick(a.boardView, true);
        int latest = a.gameState.moveNumber;
        assertTrue(latest >= 20);
        ShadowSoundPool sound = shadowOf(a.boardView.soundPool);
        sound.clearPlayed();

        a.onClick(a.updateButton);
        StubServers.idleUntil(() -> a.gameState.moveNumber > latest);
        assertEquals(latest + 1, a.gameState.moveNumber);
        assertTrue(sound.wasResourcePlayed(R.raw.ke22c));
        sound.clearPlayed();

        // half a minute later the board's update timer fetches again by itself
        a.boardView.updateTimerCount = 29;
        StubServers.idleUntil(() -> a.gameState.moveNumber > latest + 1);
        assertFalse(a.gameState.isGameOver()); // still at the newest move
        assertTrue(sound.wasResourcePlayed(R.raw.ke22c));
        controller.pause();
    }

    @Test
    public void freeViewStopsAtMoveThirtyWithBuyPopup() throws Exception {
        // 1007 has 34 moves; the free view (today_flg 1, as moveKansenFree opens it) loads 30
        ActivityController<KansenActivity> controller = open("1007", "1");
        KansenActivity a = controller.get();
        a.onClick(a.nextRapidButton);
        a.onClick(a.replayEndButton);
        assertEquals(30, a.gameState.moveNumber);
        assertTrue(a.nextButton.isEnabled());

        // a tap forward on the board shows the popup; its close button takes it away
        tapBoard(a.boardView, true);
        Free30OverPopView popup = a.analysisView;
        assertNotNull(popup);
        assertSame(a.container, popup.getParent());
        touch(popup, popup.closeLeft + popup.closeWidth / 2, popup.closeTop + popup.closeHeight / 2,
                popup.closeLeft + popup.closeWidth / 2, popup.closeTop + popup.closeHeight / 2);
        assertEquals(null, popup.getParent());
        assertEquals(30, a.gameState.moveNumber);
        // another tap shows it again; a tap outside the panel takes it away
        tapBoard(a.boardView, true);
        assertSame(a.container, a.analysisView.getParent());
        touch(a.analysisView, 1, 1, 1, 1);
        // a long press forward shows it under the repeat bar; after pause, Next lays a second on
        // top: each goes by its own tap
        KansenView v = a.boardView;
        long t = SystemClock.uptimeMillis();
        float x = v.BOARD_LEFT + v.sq_size_x * 8, y = v.y0 + v.sq_size_y * 4;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Free30OverPopView lower = a.analysisView;
        a.onClick(a.pauseButton);
        a.onClick(a.nextButton);
        touch(a.analysisView, 1, 1, 1, 1);
        touch(lower, 1, 1, 1, 1);
        assertEquals(null, lower.getParent());

        // Next at move 30 shows it again; its buy button opens the purchase screen
        a.onClick(a.nextButton);
        Free30OverPopView again = a.analysisView;
        assertSame(a.container, again.getParent());
        touch(again, again.buyLeft + 10, again.buyTop + 10, again.buyLeft + 10, again.buyTop + 10);
        assertEquals(null, again.getParent());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(BillingActivity5.class.getName(), started.getComponent().getClassName());
        controller.pause();
    }
}
