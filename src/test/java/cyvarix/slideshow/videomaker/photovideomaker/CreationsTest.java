/*
 * Robolectric checks of the creations screen, reached the way a user reaches it: a home screen is
 * set up, its creations button is clicked, and the intent it records is replayed into a new
 * MyCreationActivity. Videos are plain placeholder files written into StorageUtils.outputDir
 * before the screen opens, so the screen's own scan decides what gets listed. Storage permission
 * is granted up front, except in the last case, which walks the screen's own request, refusal and
 * later grant.
 */
package cyvarix.slideshow.videomaker.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.StorageUtils;

import cyvarix.slideshow.videomaker.photovideomaker.Splash.Spalsh_StartActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.MyCreationActivity;

/**
 * My Creations, opened from the home screen's button.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /**
     * Replaying the recorded intent, rather than building MyCreationActivity bare, means the
     * screen gets exactly the extras the home button sends.
     */
    static MyCreationActivity openCreations() {
        Spalsh_StartActivity home = Robolectric.buildActivity(Spalsh_StartActivity.class).setup().get();
        home.findViewById(R.id.btn_creation).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MyCreationActivity.class, intent).setup().get();
    }

    /**
     * Writes 16 zero bytes, creating the output folder if it is missing; only the name and the
     * existence of the file matter, and the File is returned so a caller can compare it with a
     * played Uri.
     */
    static File video(String name) throws Exception {
        File file = new File(StorageUtils.outputDir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        return file;
    }

    @Test
    public void listsTheVideosNewestPathFirstAndPlaysTheTappedOne() throws Exception {
        // The grant must come before the screen is built, so that it lists at once instead of
        // opening a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeTest.STORAGE);
        video("Video_1.mp4");
        File newer = video("Video_2.mp4");
        // A non-video file sits beside the two videos, so the count of 2 below shows it is left
        // out of the list.
        video("notes.txt");
        MyCreationActivity creations = openCreations();
        assertEquals(View.GONE, creations.findViewById(R.id.txtNoVideo).getVisibility());
        RecyclerView list = creations.findViewById(R.id.rv_videolist);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 0 must be Video_2.mp4 for the played Uri to equal the newer file, which is what puts
        // the larger name first.
        ArrangeTest.click(creations, R.id.rv_videolist, 0);
        Intent play = shadowOf(creations).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(newer), play.getData());
        assertEquals("video/*", play.getType());

        creations.findViewById(R.id.iv_back).performClick();
        assertTrue(creations.isFinishing());
    }

    @Test
    public void withoutVideosShowsTheEmptyText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeTest.STORAGE);
        MyCreationActivity creations = openCreations();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.txtNoVideo).getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.rv_videolist).getVisibility());
    }

    @Test
    public void withoutPermissionAsksWithCode5AndListsTheVideosOnceAllowed() throws Exception {
        video("Video_1.mp4");
        video("Video_2.mp4");
        // Built with no intent and no grant, so the screen itself must ask; until an answer comes
        // it shows the empty text.
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(5, shadowOf(creations).getLastRequestedPermission().requestCode);
        assertEquals(View.VISIBLE, creations.findViewById(R.id.txtNoVideo).getVisibility());

        // Refused for good ("don't ask again"): it stops asking.
        HomeTest.answerPermissions(creations, -1);
        // Nothing further is opened for result, meaning no second permission dialog.
        assertNull(shadowOf(creations).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeTest.STORAGE);
        // Delivers a later approval straight to the result handler under the same code 5, with 0
        // as the granted result, as if the user allowed it from elsewhere.
        creations.onRequestPermissionsResult(5, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{0});
        assertEquals(View.GONE, creations.findViewById(R.id.txtNoVideo).getVisibility());
        RecyclerView list = creations.findViewById(R.id.rv_videolist);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Without a measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName);
        assertEquals("Video_2.mp4", first.getText().toString());
    }
}
