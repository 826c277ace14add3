/*
 * Drives the flow from home through picture selection and arranging, then on to the preview, using
 * Robolectric. Pictures are put on the device with HomeTest.addPicture. The helpers chain
 * together: selection opens the picker from home, pickAll taps through it into the editor, and
 * click taps a row of any RecyclerView. Each test then checks the shared selection through
 * selectedPaths, and follows the result codes as each screen returns.
 */
package cyvarix.slideshow.videomaker.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import unnamed.ImageItem;

import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.Spalsh_StartActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ImageEditActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ImageSelectionActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ParticularImageEditActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.VideoPreviewActivity;

/**
 * Picking photos from the home screen, ordering and editing them, on to the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangeTest {

    /**
     * Measuring with an UNSPECIFIED (0) spec and laying out at 720x1280 makes the list create view
     * holders. Without that, findViewHolderForAdapterPosition returns null and the click throws.
     */
    static void click(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens selection from the home screen, with the given pictures on the device. */
    static ImageSelectionActivity selection() {
        // Both storage permissions are granted first, because home checks them before loading
        // pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeTest.STORAGE);
        Spalsh_StartActivity home = Robolectric.buildActivity(Spalsh_StartActivity.class).setup().get();
        home.findViewById(R.id.ivStart).performClick();
        // Home starts the picker for a result, so the intent is taken from the for-result queue
        // and reused to build the picker.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ImageSelectionActivity.class, intent).setup().get();
    }

    /** Picks every picture on the device, in the grid's order, and goes on to arranging them. */
    static ImageEditActivity pickAll(File... pictures) throws Exception {
        ImageSelectionActivity selection = selection();
        // Only the count of the arguments matters: grid positions 0 to n-1 are tapped, whatever
        // order the grid shows the files in.
        for (int i = 0; i < pictures.length; i++) {
            click(selection, R.id.rvImages, i);
        }
        selection.findViewById(R.id.btnDone).performClick();
        // The editor must be built from the selection's own intent, so it sees what the selection
        // put into it.
        ShadowActivity.IntentForResult edit = shadowOf(selection).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ImageEditActivity.class, edit.intent).setup().get();
    }

    static ArrayList<String> selectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        // Reads the shared selection through a fresh MyApplication, the same way ImageEditAdapter
        // gets its list, so both see the same order.
        for (ImageItem item : new MyApplication().getSelectedImages()) {
            paths.add(item.imagePath);
        }
        return paths;
    }

    @Test
    public void pickedPicturesReachTheEditorAndDoneOpensThePreview() throws Exception {
        File red = HomeTest.addPicture("red.jpg", Color.RED, 64, 48);
        File blue = HomeTest.addPicture("blue.jpg", Color.BLUE, 64, 48);
        ImageSelectionActivity selection = selection();
        // One picture alone is refused with a toast, and the count stays at 1.
        click(selection, R.id.rvImages, 0);
        selection.findViewById(R.id.btnDone).performClick();
        assertEquals("Select at least 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals("1 selected", ((TextView) selection.findViewById(R.id.tvCount)).getText().toString());
        // Tapping a selected picture again deselects it, so the count returns to 0.
        click(selection, R.id.rvImages, 0);
        assertEquals("0 selected", ((TextView) selection.findViewById(R.id.tvCount)).getText().toString());
        // Picking position 1 before 0 makes the editor's order the reverse of the grid's, which
        // the checks below rely on.
        click(selection, R.id.rvImages, 1);
        click(selection, R.id.rvImages, 0);
        selection.findViewById(R.id.btnDone).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(selection).getNextStartedActivityForResult();
        assertEquals(ImageEditActivity.class.getName(), edit.intent.getComponent().getClassName());

        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit.intent).setup().get();
        RecyclerView grid = editor.findViewById(R.id.rvVideoAlbum);
        // Exactly the two picked pictures, with no leftover from the earlier taps that were
        // undone.
        assertEquals(2, grid.getAdapter().getItemCount());
        // In the order they were tapped.
        assertEquals(MyApplication.allImages.get(1).imagePath, editor.adapter.getItem(0).imagePath);
        assertEquals(MyApplication.allImages.get(0).imagePath, editor.adapter.getItem(1).imagePath);
        assertTrue(selectedPaths().contains(red.getAbsolutePath()) && selectedPaths().contains(blue.getAbsolutePath()));

        editor.findViewById(R.id.icDone).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(VideoPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // The editor starts the preview under request code 114, which is the code its result
        // handler must match.
        assertEquals(114, preview.requestCode);

        // The preview's OK unwinds the editor and the selection back to home.
        shadowOf(editor).receiveResult(preview.intent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
        // The selection receives whatever result code the editor set, so it finishes only if the
        // editor passed RESULT_OK on.
        shadowOf(selection).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        assertTrue(selection.isFinishing());
    }

    @Test
    public void draggingReordersTheSelection() throws Exception {
        File red = HomeTest.addPicture("red.jpg", Color.RED, 64, 48);
        File green = HomeTest.addPicture("green.jpg", Color.GREEN, 64, 48);
        File blue = HomeTest.addPicture("blue.jpg", Color.BLUE, 64, 48);
        // Three pictures, so the drag can move the first past a middle one.
        ImageEditActivity editor = pickAll(red, green, blue);
        ArrayList<String> before = selectedPaths();
        RecyclerView grid = editor.findViewById(R.id.rvVideoAlbum);
        // The grid is laid out the same way as in click, so view holders exist for positions 0 and
        // 2.
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder third = grid.findViewHolderForAdapterPosition(2);
        // onMove must return true for the move to be accepted; onMoved then reports it as from 0
        // to 2, passing 0 as the x and y of the drop.
        assertTrue(editor.itemTouchCallback.onMove(grid, first, third));
        editor.itemTouchCallback.onMoved(grid, first, 0, third, 2, 0, 0);
        ArrayList<String> after = selectedPaths();
        // The ends swap places: before [a, b, c], after [c, b, a].
        assertEquals(before.get(0), after.get(2));
        assertEquals(before.get(2), after.get(0));
    }

    @Test
    public void rotatedPictureReplacesTheTappedOne() throws Exception {
        File red = HomeTest.addPicture("red.jpg", Color.RED, 64, 48);
        File blue = HomeTest.addPicture("blue.jpg", Color.BLUE, 64, 48);
        ImageEditActivity editor = pickAll(red, blue);
        String tapped = selectedPaths().get(1);
        // Tapping the second picture opens single-picture editing under request code 112.
        click(editor, R.id.rvVideoAlbum, 1);
        ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(112, edit.requestCode);

        ParticularImageEditActivity one = Robolectric.buildActivity(ParticularImageEditActivity.class, edit.intent).setup().get();
        // One rotate turns the 64x48 picture on its side, so the saved file must be 48 wide and 64
        // high.
        one.findViewById(R.id.btnRotate).performClick();
        one.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size from the file into outWidth and outHeight,
        // without decoding the pixels.
        BitmapFactory.decodeFile(ParticularImageEditActivity.editedData, size);
        assertEquals(48, size.outWidth);
        assertEquals(64, size.outHeight);

        shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, null);
        // Work the editor posts to the main looper after the result is run here, before the
        // selection is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The edited file replaces the tapped picture at the same index, not appended or placed at
        // the front.
        assertEquals(ParticularImageEditActivity.editedData, selectedPaths().get(1));
        assertNotEquals(tapped, selectedPaths().get(1));
    }
}
