/*
 * Drives the image picker, the photo editor and the full-screen viewer under Robolectric. Each
 * screen starts from an intent like the one its caller builds, and the test reads back the result
 * intent it sets. Photos are written into public storage folders with chosen modification times,
 * so the picker's folder list and newest-first order are known beforehand. Screens started for a
 * result are chained: open launches the intent the caller recorded, and answer feeds the callee's
 * result code and data back to the caller. The main looper is idled after taps and answers so that
 * posted work has run before anything is asserted.
 */
package com.valsavik.steven.houseinspector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.valsavik.steven.houseinspector.activity.image.ImageSelectorActivity;
import com.valsavik.steven.houseinspector.activity.user.ActivityAddWord;
import com.valsavik.steven.houseinspector.activity.user.ActivityEditImage;
import com.valsavik.steven.houseinspector.activity.user.ActivityImageView;
import com.valsavik.steven.houseinspector.activity.user.ActivityInWord;
import com.valsavik.steven.houseinspector.activity.user.ActivitySelectPicture;
import com.valsavik.steven.houseinspector.entities.EntityImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture picker, the photo editor and the photo viewer, from the side of the
 * screens that start them.
 */
public class PictureJobsTest extends AppTestCase {

    /** The picker as CardImguploadAct starts it: a camera tile, several photos, at most max. */
    private static ActivitySelectPicture openPicker(int max) {
        // max is the limit that the 完成(n/N) label and the limit toast report; openPicker(2) makes
        // the label read 完成(2/2) once two photos are ticked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectPicture.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", max);
        intent.putExtra("select_count_mode", 1);
        return launch(intent);
    }

    private static File photo(String dir, String folder, String name, long modified) {
        // Every photo is filled with 0xff3366cc, whose red 0x33 and blue 0xcc are what the photo
        // count in annotatesACameraPhoto looks for. setLastModified fixes the file's place in the
        // newest-first order, so 3000000 sorts before 2000000.
        File file = writePhoto(new File(new File(Environment.getExternalStoragePublicDirectory(dir), folder), name), 0xff3366cc);
        file.setLastModified(modified);
        return file;
    }

    private static void tap(Activity picker, int position) {
        ((GridView) picker.findViewById(R.id.gv_activity_select_picture)).performItemClick(null, position, position);
        // Item clicks can post work to the main looper; idling it lets the counter, toasts and
        // grid reflect the tap before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that `from` started last for a result, started as the system would start it. */
    private static Activity open(Activity from) {
        // Taking the next started-for-result record removes it, so successive calls walk through
        // the screens in the order they were started. Null means nothing was started since the
        // last call, and that fails here.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no screen was started", started);
        return launch(started.intent);
    }

    /** Hands what `screen` answered back to `from`, which started it. */
    private static void answer(Activity from, Activity screen) {
        // The callee's own start intent identifies the request, so the caller gets back the
        // request code it used together with the callee's result code and data, as if the callee
        // had finished.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0 and the current uptime as event time, a single pointer at (x, y) and no meta
        // state, dispatched straight to the view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void picksPhotosGroupedByFolderUpToTheMaximum() {
        // The times 3000000 > 2000000 > 1000000 make the expected grid order a, b, c. a and b
        // share DCIM/Camera, while c is alone in Pictures/Screenshots.
        File a = photo(Environment.DIRECTORY_DCIM, "Camera", "a.jpg", 3000000L);
        File b = photo(Environment.DIRECTORY_DCIM, "Camera", "b.jpg", 2000000L);
        File c = photo(Environment.DIRECTORY_PICTURES, "Screenshots", "c.jpg", 1000000L);
        ActivitySelectPicture picker = openPicker(2);
        Spinner folders = picker.findViewById(R.id.sp_activity_select_picture_folder);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getCount(); i++) {
            names.add((String) folders.getItemAtPosition(i));
        }
        // The first entry counts every photo (3); after it comes one entry per folder with that
        // folder's own count.
        assertEquals(Arrays.asList("所有图片(3)", "Camera(2)", "Screenshots(1)"), names);
        GridView grid = picker.findViewById(R.id.gv_activity_select_picture);
        // the camera tile, then the newest first
        assertEquals(4, grid.getCount());
        // Position 0 is the camera tile and holds no EntityImage, so photo positions are shifted
        // by one: 1 is a, 2 is b, 3 is c.
        assertNull(grid.getItemAtPosition(0));
        assertEquals(a.getPath(), ((EntityImage) grid.getItemAtPosition(1)).pathOriginalImage);

        tap(picker, 1);
        tap(picker, 2);
        assertEquals("完成(2/2)", text(picker, R.id.tv_activity_select_picture_ok));
        // Index 2 is Screenshots, so the grid shrinks to the tile plus c, with c at position 1.
        // Two photos are already ticked, so ticking c is refused with the limit toast.
        folders.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getCount());
        tap(picker, 1);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        folders.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        tap(picker, 1); // a tapped again: unticked
        // With a unticked only b remains, so c at position 3 is accepted and the count is back to
        // 2 of 2.
        tap(picker, 3);
        assertEquals("完成(2/2)", text(picker, R.id.tv_activity_select_picture_ok));
        click(picker, R.id.tv_activity_select_picture_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result holds b then c, because a was unticked.
        assertEquals(Arrays.asList(b.getPath(), c.getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picksAnAvatarCroppedToASquare() {
        photo(Environment.DIRECTORY_DCIM, "Camera", "a.jpg", 1000000L);
        Activity host = Robolectric.setupActivity(Activity.class);
        // as UserInfoActivity starts it: one photo, single mode, no camera, preview, crop
        ImageSelectorActivity.start(host, 1, 2, false, true, true);
        // The request code must be ImageSelectorActivity.REQUEST_IMAGE, the code that start passes
        // on with the picker intent.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.REQUEST_IMAGE, started.requestCode);
        Activity picker = launch(started.intent);
        // In this mode the done button is hidden, so a tap has to lead straight to the crop panel.
        assertEquals(View.GONE, picker.findViewById(R.id.tv_activity_select_picture_ok).getVisibility());

        // No camera tile was asked for, so position 0 is the only photo, a.jpg.
        tap(picker, 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_activity_select_picture_crop).getVisibility());
        click(picker, R.id.tv_activity_select_picture_crop_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // This path returns its list under outputList as a serializable ArrayList, not under
        // select_result as the multi-photo path does.
        ArrayList<String> images = (ArrayList<String>) shadowOf(picker).getResultIntent().getSerializableExtra("outputList");
        assertEquals(1, images.size());
        Bitmap avatar = BitmapFactory.decodeFile(images.get(0));
        assertTrue(avatar.getWidth() > 0);
        // Only a non-zero width and equal sides are checked, so any crop size passes.
        assertEquals(avatar.getWidth(), avatar.getHeight());
    }

    /**
     * Native graphics mode makes canvas drawing and bitmap encoding produce real pixels, which the
     * pixel count at the end depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void annotatesACameraPhoto() {
        installCamera();
        ActivitySelectPicture picker = openPicker(2);
        // No photos are written, so position 0 is the camera tile. Once the camera answers, the
        // picker's next screen started for a result is expected to be the editor.
        tap(picker, 0);
        answerCamera(picker);
        Activity edit = open(picker);
        assertTrue(edit instanceof ActivityEditImage);

        // paint a green stroke across the upper part of the frame
        click(edit, R.id.iv_activity_edit_image_green);
        View clip = edit.findViewById(R.id.cil_activity_edit_image);
        // A quarter of the width above the vertical centre: for a 480 by 800 view, 400 - 120 gives
        // y = 280. x runs from 30 to width - 30, so the stroke stays inside the side edges.
        float y = clip.getHeight() / 2f - clip.getWidth() / 4f;
        touch(clip, MotionEvent.ACTION_DOWN, 30, y);
        touch(clip, MotionEvent.ACTION_MOVE, clip.getWidth() / 2f, y);
        touch(clip, MotionEvent.ACTION_MOVE, clip.getWidth() - 30, y);
        touch(clip, MotionEvent.ACTION_UP, clip.getWidth() - 30, y);

        // then a text, typed in ActivityInWord and placed by ActivityAddWord
        click(edit, R.id.tv_activity_edit_image_word);
        Activity addWord = open(edit);
        assertTrue(addWord instanceof ActivityAddWord);
        // Tapping the text opens ActivityInWord; what is typed there reaches ActivityAddWord only
        // when answer hands over the result.
        click(addWord, R.id.tv_activity_add_word_content);
        Activity inWord = open(addWord);
        assertTrue(inWord instanceof ActivityInWord);
        type(inWord, R.id.et_activity_in_word, "墙面裂缝");
        click(inWord, R.id.tv_activity_in_word_ok);
        answer(addWord, inWord);
        assertEquals("墙面裂缝", text(addWord, R.id.tv_activity_add_word_content));

        // dragged a little, then written again, the text stays where it was put
        View area = addWord.findViewById(R.id.rl_activity_add_word), word = addWord.findViewById(R.id.tv_activity_add_word_content);
        drag(area, area.getHeight() * 0.7f, 20, 20);
        // The position is recorded after the drag, so the check below fails if rewriting the text
        // resets where it was placed.
        String place = word.getLeft() + "," + word.getTop();
        click(addWord, R.id.tv_activity_add_word_content);
        inWord = open(addWord);
        type(inWord, R.id.et_activity_in_word, "墙面裂缝处");
        click(inWord, R.id.tv_activity_in_word_ok);
        answer(addWord, inWord);
        // Lets delayed layout work posted for the new text run before the position is read again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(place, word.getLeft() + "," + word.getTop());
        click(addWord, R.id.iv_activity_add_word_gou);
        // Results flow back in the reverse order of starting: ActivityAddWord answers the editor
        // here, and the editor answers the picker after saving.
        answer(edit, addWord);

        click(edit, R.id.tv_activity_edit_image_save);
        answer(picker, edit);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(1, result.size());
        Bitmap saved = BitmapFactory.decodeFile(result.get(0));
        // Three counts with independent thresholds. Strong green with little red and blue counts
        // as the stroke. All channels above 220 count as the white text. Red and blue within 20 of
        // 0x33 and 0xcc count as the photo colour. A pixel can fall in none of them.
        int green = 0, white = 0, photo = 0;
        for (int py = 0; py < saved.getHeight(); py++) {
            for (int px = 0; px < saved.getWidth(); px++) {
                int c = saved.getPixel(px, py);
                if (Color.green(c) > 200 && Color.red(c) < 80 && Color.blue(c) < 80) green++;
                if (Color.green(c) > 220 && Color.red(c) > 220 && Color.blue(c) > 220) white++;
                if (Math.abs(Color.blue(c) - 0xcc) < 20 && Math.abs(Color.red(c) - 0x33) < 20) photo++;
            }
        }
        // the camera's small photo, with the green stroke and the white framed text over it
        assertEquals(saved.getWidth(), saved.getHeight());
        // Only lower bounds are checked, so stroke width, text size and photo scaling can vary
        // without failing.
        assertTrue("the paint: " + green, green > 30);
        assertTrue("the text: " + white, white > 30);
        assertTrue("the photo: " + photo, photo > 200);
    }

    @Test
    public void cameraTileWithoutCameraOrPhotoLeavesThePickerOpen() {
        ActivitySelectPicture picker = openPicker(2);
        // No camera is installed yet, so the tile shows the toast and starts nothing.
        tap(picker, 0);
        assertEquals("没有系统相机", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivityForResult());

        installCamera();
        tap(picker, 0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        // The camera intent carries the output file's Uri; writing a photo there imitates a camera
        // that saved a shot before the user cancelled.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePhoto(shot, 0xff3366cc);
        // A cancelled result must delete that file and must not open the editor.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse("a cancelled photo is removed", shot.exists());
        assertNull(shadowOf(picker).getNextStartedActivityForResult());

        tap(picker, 0);
        answerCamera(picker);
        Activity edit = open(picker);
        // Cancelling the editor finishes it. After its result reaches the picker, the picker stays
        // open instead of returning a result.
        click(edit, R.id.tv_activity_edit_image_cancel);
        assertTrue(edit.isFinishing());
        answer(picker, edit);
        assertFalse(picker.isFinishing());
    }

    @Test
    public void viewsADefectPhotoFullScreen() {
        File file = photo(Environment.DIRECTORY_DCIM, "Camera", "a.jpg", 1000000L);
        // as ActQuestionDetail starts it for a defect's photo
        EntityImage image = new EntityImage();
        // Both paths name the same local file, while imageurl is a relative upload path; the
        // checks below read only the local-image view.
        image.type = "local";
        image.pathOriginalImage = file.getPath();
        image.pathThumbnail = file.getPath();
        image.setImageurl("upload/a.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageView.class);
        intent.putExtra("image", (Serializable) image);
        Activity viewer = launch(intent);

        ImageView content = viewer.findViewById(R.id.iv_activity_image_view_content_loc);
        // The cast requires the view to hold a BitmapDrawable; any other drawable fails the test
        // with a ClassCastException.
        Bitmap shown = ((BitmapDrawable) content.getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // The back control must finish the viewer.
        click(viewer, R.id.iv_activity_image_view_back);
        assertTrue(viewer.isFinishing());
    }
}
