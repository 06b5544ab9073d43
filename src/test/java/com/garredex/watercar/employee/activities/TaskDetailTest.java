/*
 * Tests the task detail screen's wash flow. Photos taken before and after the wash come from the
 * camera or the album, are cropped in CropImageActivity, shown in their slots and uploaded; each
 * upload moves the server's reservation first to washing and then to finished. takeAndCropPhoto
 * stands in for the camera: it writes an 80x60 JPEG where the camera intent asks, returns the
 * result, rotates and confirms in the crop screen, and hands the 60x60 output back to the detail.
 * Further tests cover an upload with no photo, a screen recreated while the camera is out, replies
 * that are not JSON, a task that already has a before photo, and crop cancel or unreadable input.
 */
package com.garredex.watercar.employee.activities;

import static com.garredex.watercar.employee.framents.TaskListTest.fragmentView;
import static com.garredex.watercar.employee.framents.TaskListTest.row;
import static com.garredex.watercar.employee.framents.TaskListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import cn.garredex.util.FileUtil;

import com.garredex.watercar.employee.AppTestCase;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.framents.MyTaskMainFragment;
import com.garredex.watercar.employee.framents.TaskListTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import carwash.backend.Reservation;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.Supplier;

public class TaskDetailTest extends AppTestCase {

    @Before
    public void mountStorage() {
        // Before each test, external storage is reported as mounted for the photo and crop steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Logs in as 10001, opens the task list's row i (from 0) and the detail it starts, loaded. */
    static MyTaskDetailActivity openTask(int i) {
        login("10001", "123456");
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        ListView list = fragmentView(main, MyTaskMainFragment.class).findViewById(R.id.my_task_listview);
        waitUntil(() -> rows(list) == 5);
        // The position passed is i + 1 and the id is i. For i = 0 this opens the first task,
        // reservation 101.
        list.performItemClick(row(list, i), i + 1, i);
        MyTaskDetailActivity detail = start(MyTaskDetailActivity.class, nextStarted(main));
        waitUntil(() -> !text(detail, R.id.order_no).isEmpty());
        return detail;
    }

    private static int shown(Activity a, int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE, for comparison against those constants.
        return a.findViewById(id).getVisibility();
    }

    private static Bitmap bitmap(Drawable d) {
        // Gives null for any drawable that is not a BitmapDrawable, so callers can poll until a
        // real bitmap is shown.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Chooses the camera in the photo dialog, "takes" an 80x60 JPEG, turns it right and back and crops it. */
    private static void takeAndCropPhoto(MyTaskDetailActivity detail) throws Exception {
        // The camera returns to the same detail instance.
        takeAndCropPhoto(detail, () -> detail);
    }

    /** The same; the results go to the screen that the camera returns to. */
    private static void takeAndCropPhoto(MyTaskDetailActivity detail, Supplier<MyTaskDetailActivity> returnTo)
            throws Exception {
        // The photo source dialog must already be open, since the caller's click on a photo label
        // is what opens it.
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        choose.findViewById(R.id.choose_cam).performClick();
        assertFalse(choose.isShowing());
        // No camera runs. The test reads where the intent asks for the picture and writes a file
        // there itself.
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A file URI lets the test write to output.getPath() directly.
        assertEquals("file", output.getScheme());
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen that gets the result may be a new instance, as after a recreate, so the
        // result goes to whatever the supplier returns.
        detail = returnTo.get();
        // The data intent is null here. The crop intent checked next still carries the output
        // path, so the detail relies on the path it chose for the camera.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropIntent = shadowOf(detail).getNextStartedActivity();
        // The crop screen is handed the same file path the camera wrote.
        assertEquals(output.getPath(), cropIntent.getStringExtra("PATH"));
        CropImageActivity crop = start(CropImageActivity.class, cropIntent);
        ImageView shown = crop.findViewById(R.id.crop_image);
        assertEquals(80, bitmap(shown.getDrawable()).getWidth());
        // Rotating right swaps the sides, so 80x60 becomes 60x80; rotating left turns it back.
        crop.findViewById(R.id.rotateRight).performClick();
        assertEquals(60, bitmap(shown.getDrawable()).getWidth());
        assertEquals(80, bitmap(shown.getDrawable()).getHeight());
        crop.findViewById(R.id.rotateLeft).performClick();
        assertEquals(80, bitmap(shown.getDrawable()).getWidth());
        assertEquals(60, bitmap(shown.getDrawable()).getHeight());
        crop.findViewById(R.id.okBtn).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        File file = new File(cropped.getStringExtra("PATH"));
        // OK saves the crop into the image download directory and returns its path in the PATH
        // extra.
        assertEquals(FileUtil.getImageDownloadDir(crop), file.getParent());
        byte[] head = Files.readAllBytes(file.toPath());
        // A JPEG file begins with the bytes 0xFF 0xD8; masking with 0xff prints them unsigned as
        // 255 and 216.
        assertEquals("JPEG start", "255 216", (head[0] & 0xff) + " " + (head[1] & 0xff));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size and decodes no pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        // The crop output is square at 60x60, the shorter side of the 80x60 photo.
        assertEquals(60, size.outWidth);
        assertEquals(60, size.outHeight);
        // receiveResult matches the crop request through the intent that started it, so the detail
        // gets the cropped path as that request's answer.
        shadowOf(detail).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
    }

    @Test
    public void photosBeforeAndAfterTheWashAreCroppedUploadedAndEndTheWash() throws Exception {
        MyTaskDetailActivity detail = openTask(0);
        assertEquals("WC20261201004", text(detail, R.id.order_no));
        assertEquals("2026-12-01 16:00:00", text(detail, R.id.send_order_time));
        assertEquals("大众 朗逸", text(detail, R.id.car_name));
        assertEquals("浙A12345", text(detail, R.id.car_no));
        assertEquals("白色", text(detail, R.id.car_color));
        assertEquals("杭州市西湖区文三路 90 号", text(detail, R.id.car_location));
        assertEquals("车在地下车库 B2", text(detail, R.id.note));
        assertFalse(((CheckBox) detail.findViewById(R.id.inside_sample_wash)).isChecked());
        // Before any photo, only the start-wash label shows. The reset label, the photo slot, its
        // upload button and the after-wash section all stay hidden.
        assertEquals(View.VISIBLE, shown(detail, R.id.tx_beginwash));
        for (int id : new int[] {R.id.tx_beginwash_reset, R.id.first_imageview, R.id.first_addBtn, R.id.second_linearlayout}) {
            assertEquals(View.GONE, shown(detail, id));
        }

        detail.findViewById(R.id.connect_car_owner).performClick();
        // The contact button dials the car owner's number from the task reply.
        assertEquals("tel:13700000001", shadowOf(detail).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.tx_beginwash).performClick();
        takeAndCropPhoto(detail);
        // the cropped 60x60 photo in its slot (checked before the looper runs again)
        ImageView before = detail.findViewById(R.id.first_imageview);
        assertEquals(60, bitmap(before.getDrawable()).getWidth());
        assertEquals(View.VISIBLE, before.getVisibility());
        assertEquals(View.VISIBLE, shown(detail, R.id.first_addBtn));
        // the after-wash photo waits for the before-wash upload
        detail.findViewById(R.id.text_second).performClick();
        assertEquals("请您先上传洗车前照片!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Uploading the before photo moves reservation 101 to washing and hides this upload
        // button.
        detail.findViewById(R.id.first_addBtn).performClick();
        waitForToast("上传成功!");
        Reservation r = server.reservation("101");
        assertEquals("洗车中", r.state);
        assertFalse(r.beforeWashCarPhoto.isEmpty());
        assertEquals(View.GONE, shown(detail, R.id.first_addBtn));

        detail.findViewById(R.id.text_second).performClick();
        // The after-wash photo goes through the same camera and crop steps into the second slot.
        takeAndCropPhoto(detail);
        assertEquals(60, bitmap(((ImageView) detail.findViewById(R.id.second_imageview)).getDrawable()).getWidth());
        detail.findViewById(R.id.second_addBtn).performClick();
        // Uploading the after photo ends the wash. The detail starts the main screen, and the
        // server stores the photo and a non-empty waterEnd.
        Intent next = nextStarted(detail);
        assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so reading 1 proves the index extra was set.
        assertEquals(1, next.getIntExtra("index", 0));
        assertEquals("洗车结束", r.state);
        assertFalse(r.afterWashCarPhoto.isEmpty());
        assertFalse(r.waterEnd.isEmpty());
    }

    @Test
    public void afterWashUploadWithoutItsPhotoIsRefused() throws Exception {
        MyTaskDetailActivity detail = openTask(0);
        detail.findViewById(R.id.tx_beginwash).performClick();
        takeAndCropPhoto(detail);
        detail.findViewById(R.id.first_addBtn).performClick();
        waitForToast("上传成功!");
        // Once the before photo is uploaded, the after-wash upload button shows even though no
        // after photo has been taken.
        assertEquals(View.VISIBLE, shown(detail, R.id.second_addBtn));

        // Clicking it with no photo path gives a refusal toast and sends nothing. The state stays
        // washing and no after photo is stored.
        detail.findViewById(R.id.second_addBtn).performClick();
        assertEquals("您选择的图片路径为空!", ShadowToast.getTextOfLatestToast());
        Reservation r = server.reservation("101");
        assertEquals("洗车中", r.state);
        assertTrue(r.afterWashCarPhoto.isEmpty());
    }

    @Test
    public void aPhotoTakenWhileTheSystemRecreatedTheScreenIsStillCropped() throws Exception {
        // buildActivity keeps a controller, so the test can recreate the very screen it started.
        ActivityController<MyTaskDetailActivity> screen = Robolectric.buildActivity(MyTaskDetailActivity.class,
                intent(MyTaskDetailActivity.class).putExtra("id", "101")).setup();
        waitUntil(() -> !text(screen.get(), R.id.order_no).isEmpty());
        screen.get().findViewById(R.id.tx_beginwash).performClick();
        // The supplier runs after the fake camera has written its file, so the screen is rebuilt
        // while the photo is out. The crop still starts with the right path, which shows the
        // pending path outlived the rebuild.
        takeAndCropPhoto(screen.get(), () -> {
            screen.recreate();
            waitUntil(() -> !text(screen.get(), R.id.order_no).isEmpty());
            return screen.get();
        });
        // The rebuilt screen shows the 60-wide crop in the first slot and offers its upload.
        assertEquals(60, bitmap(((ImageView) screen.get().findViewById(R.id.first_imageview)).getDrawable()).getWidth());
        assertEquals(View.VISIBLE, shown(screen.get(), R.id.first_addBtn));
    }

    @Test
    public void repliesThatAreNotJsonOrLackTheirErrorAreFailures() throws Exception {
        // An HTML page instead of JSON makes the detail fetch fail: the no-data toast appears and
        // the loading dialog closes.
        answers.put("reservation/findOneTaskOrOrderDetails.action", "<html>502 Bad Gateway</html>");
        start(MyTaskDetailActivity.class, intent(MyTaskDetailActivity.class).putExtra("id", "101"));
        waitForToast("没有数据!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing answers restores the server's normal replies for the rest of the test.
        answers.clear();

        MyTaskDetailActivity detail = openTask(0);
        detail.findViewById(R.id.tx_beginwash).performClick();
        takeAndCropPhoto(detail);
        // Both replies count as a failed upload: the first is not JSON, the second is JSON with
        // only a response field set to error.
        for (String reply : new String[] {"<html>502 Bad Gateway</html>", "{\"response\":\"error\"}"}) {
            answers.put("reservation/waterCar.action", reply);
            // The reset makes each pass wait for its own failure toast.
            ShadowToast.reset();
            detail.findViewById(R.id.first_addBtn).performClick();
            waitForToast("上传失败!");
        }
        // After both failures the upload button is still shown, so the upload can be tried again.
        assertEquals(View.VISIBLE, shown(detail, R.id.first_addBtn));
    }

    @Test
    public void aTaskWithABeforePhotoOffersTheAfterPhotoAndTheChoiceCanBeCancelled() {
        // Reservation 106 already has a before photo on the server, so the reset label and the
        // after-wash section show in place of the start label.
        MyTaskDetailActivity detail = start(MyTaskDetailActivity.class, intent(MyTaskDetailActivity.class).putExtra("id", "106"));
        ImageView before = detail.findViewById(R.id.first_imageview);
        // The image loads asynchronously. Waiting for width 64 rules out any other bitmap shown
        // first.
        waitUntil(() -> bitmap(before.getDrawable()) != null && bitmap(before.getDrawable()).getWidth() == 64);
        assertEquals(48, bitmap(before.getDrawable()).getHeight());
        assertTrue(((CheckBox) detail.findViewById(R.id.inside_sample_wash)).isChecked());
        assertEquals(View.GONE, shown(detail, R.id.tx_beginwash));
        assertEquals(View.VISIBLE, shown(detail, R.id.tx_beginwash_reset));
        assertEquals(View.VISIBLE, shown(detail, R.id.second_linearlayout));

        detail.findViewById(R.id.text_second).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        // Cancel closes the chooser without starting the camera or the album.
        choose.findViewById(R.id.choose_cancel).performClick();
        assertFalse(choose.isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The reset label reopens the chooser for a new before photo, this time from the album.
        detail.findViewById(R.id.tx_beginwash_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        Intent album = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());
        // A file URI to a path that does not exist gives the not-found toast, and no crop starts.
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("未在存储卡中找到这个文件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // a gallery whose provider answers with no cursor
        ShadowToast.reset();
        detail.findViewById(R.id.tx_beginwash_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("未在存储卡中找到这个文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropCancelReturnsNothingAndAnUnreadableFileIsRefused() throws Exception {
        // A 40x30 JPEG in the cache directory gives the crop screen a readable file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CropImageActivity crop = start(CropImageActivity.class, intent(CropImageActivity.class).putExtra("PATH", photo.getPath()));
        // Cancel finishes with RESULT_CANCELED and no data intent.
        crop.findViewById(R.id.cancelBtn).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertNull(shadowOf(crop).getResultIntent());

        // With .gone appended the path names no file. The crop screen shows the read-failure toast
        // and finishes cancelled as it starts.
        crop = start(CropImageActivity.class, intent(CropImageActivity.class).putExtra("PATH", photo.getPath() + ".gone"));
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
